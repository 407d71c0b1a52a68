/*
 * Waiting dialog with a fixed layout and one line of text. setMessage works before and after the
 * first show: it stores the text, which onCreate applies, and it updates the TextView directly
 * once the view exists.
 */
package com.lanravik.imhereobdsmartbox.record.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.lanravik.imhereobdsmartbox.R;

/**
 * 等待提示框（退出记录仪、上传分享时显示）：图标加一行提示
 */
public class ExitRecordDialog extends Dialog {

	private String mMessage;
	private TextView mMessageTv;

	public ExitRecordDialog(Context context) {
		super(context, R.style.recordDialogStyle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.record_exist_tip_dialog);
		mMessageTv = (TextView) findViewById(R.id.tv_exist_tip);
		mMessageTv.setText(mMessage);
	}

	public void setMessage(String message) {
		mMessage = message;
		if (mMessageTv != null) {
			mMessageTv.setText(message);
		}
	}
}
