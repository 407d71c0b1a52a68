/*
 * Shows a bottom-anchored, full-width list dialog and reports the tapped item through
 * DialogItemClickListener.confirm.
 */
package com.lanravik.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 底部弹出的选择列表
 */
public class CustomDialogBelow {

	/**
	 * 选中一项时回调
	 */
	public interface DialogItemClickListener {
		void confirm(String result);
	}

	/**
	 * 在屏幕底部显示选择列表，选中后把该项（数组里的同一个String对象）交给监听器
	 * @param context 上下文对象
	 * @param title 标题，为空时不显示
	 * @param items 选项
	 * @param listener 选中监听
	 */
	public static void ShowDialog(Context context, String title, final String[] items,
			final DialogItemClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A null or empty title leaves the dialog without a title bar.
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// listener must be non-null; it is called after the dialog is dismissed.
				listener.confirm(items[which]);
			}
		});
		AlertDialog dialog = builder.create();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		dialog.show();
		// The size is set after show, once the window exists with its default width; MATCH_PARENT
		// then stretches it edge to edge, while the gravity keeps it at the bottom.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}
}
