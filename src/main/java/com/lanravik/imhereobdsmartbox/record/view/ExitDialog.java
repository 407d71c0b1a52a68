/*
 * Confirmation dialog built from record_dialog with a title, a message and two text buttons. The
 * Builder only records ids, text and listeners; create inflates the layout, fills it and wires
 * each button to call its listener with the new dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE.
 * Clicking a button does not close the dialog by itself, so a listener has to dismiss it.
 */
package com.lanravik.imhereobdsmartbox.record.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanravik.imhereobdsmartbox.R;

/**
 * 记录仪的确认框：标题、内容、确定和取消按钮
 */
public class ExitDialog extends Dialog {

	public ExitDialog(Activity activity) {
		super(activity, R.style.recordDialogStyle);
	}

	public static class Builder {
		private final Activity mActivity;
		private int mTitleId;
		private String mMessage;
		private int mPositiveTextId;
		private int mNegativeTextId;
		private DialogInterface.OnClickListener mPositiveListener;
		private DialogInterface.OnClickListener mNegativeListener;

		public Builder(Activity activity) {
			mActivity = activity;
		}

		public Builder setTitle(int titleId) {
			mTitleId = titleId;
			return this;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			mPositiveTextId = textId;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			mNegativeTextId = textId;
			mNegativeListener = listener;
			return this;
		}

		/**
		 * 按钮的监听收到的第一个参数就是这个对话框
		 */
		public Dialog create() {
			// Title and both button texts go through setText(int), so they must be set to real
			// string resources before create; an id left at 0 makes the resource lookup throw.
			final ExitDialog dialog = new ExitDialog(mActivity);
			// With a null parent the root's own layout params are dropped, and the dialog window
			// decides the size.
			View layout = LayoutInflater.from(mActivity).inflate(R.layout.record_dialog, null);
			((TextView) layout.findViewById(R.id.tv_record_dialog_title)).setText(mTitleId);
			((TextView) layout.findViewById(R.id.tv_record_dialog_message)).setText(mMessage);
			TextView positive = (TextView) layout.findViewById(R.id.tv_record_dialog_positive);
			positive.setText(mPositiveTextId);
			positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a null listener the button does nothing.
					if (mPositiveListener != null) {
						mPositiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				}
			});
			TextView negative = (TextView) layout.findViewById(R.id.tv_record_dialog_negative);
			negative.setText(mNegativeTextId);
			negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mNegativeListener != null) {
						mNegativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
