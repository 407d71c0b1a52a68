/*
 * Builds and shows an AlertDialog with a title, an optional message, a cancel button and up to two
 * more buttons, and returns it so the caller can dismiss it. Every button reports back through the
 * one listener: cancel, or confirm with the pressed button's text.
 */
package com.lanravik.imhereobdsmartbox.record.magicbox.myview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示框：标题、可选的内容、取消按钮和其他按钮（点击时回调按钮文字）
 */
public class MyDialog {

	/**
	 * 按钮点击的回调
	 */
	public interface OnAlertViewClickListener {
		/** 点击了其他按钮，参数为按钮文字 */
		void confirm(String result);

		/** 点击了取消按钮 */
		void cancel();
	}

	/**
	 * @param style    样式（未区分）
	 * @param title    标题
	 * @param msg      内容，可为 null
	 * @param cancel   取消按钮文字
	 * @param others   其他按钮文字（最多两个）
	 * @param listener 回调
	 */
	public static AlertDialog showAlertView(Context context, int style, String title, String msg, String cancel,
			final String[] others, final OnAlertViewClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		if (msg != null) {
			builder.setMessage(msg);
		}
		// The cancel button is always added, and each button calls the listener, so the listener
		// must not be null.
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.cancel();
			}
		});
		// The first extra text becomes the positive button and the second the neutral one;
		// anything after that is ignored. For example, {"A","B","C"} shows only A and B.
		if (others != null && others.length > 0) {
			builder.setPositiveButton(others[0], new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.confirm(others[0]);
				}
			});
		}
		if (others != null && others.length > 1) {
			builder.setNeutralButton(others[1], new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.confirm(others[1]);
				}
			});
		}
		// No cancel listener is set on the dialog, so dismissing it without pressing a button
		// calls neither callback.
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}
}
