/*
 * Shows the bound terminal's type, number and GSM serial, read from local storage, and lets the
 * user unbind it after a confirmation dialog. The unbind request is sent with this activity as its
 * callback, and the reply comes back through UpdateViews. On success the terminal fields are wiped
 * in memory and in storage, the change is broadcast and the page closes; on failure only a toast
 * is shown.
 */
package com.lanravik.me.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.data.DataMgr;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.utils.ToastUtil;
import com.lanravik.views.CustomDialog;
import com.lanravik.views.ViewMgr;

/**
 * 我的设备：显示已绑定的终端，可解除绑定 (unBindTiminal, 命令 61)。
 * 解绑成功后清除本地保存的终端信息并通知 76 (UN_BOUND_TN)。
 */
@ContentView(R.layout.activity_my_device)
public class MyDeviceActivity extends Activity implements BaseViewCallBack {

	@ViewInject(R.id.tv_device_type)
	private TextView mTvType;
	@ViewInject(R.id.tv_device_no)
	private TextView mTvNo;
	@ViewInject(R.id.tv_device_sn)
	private TextView mTvSn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the text views are used: it sets the layout named in @ContentView, fills
		// the @ViewInject fields and binds the @OnClick methods.
		ViewUtils.inject(this);
		DataMgr d = DataMgr.getIns();
		mTvType.setText(d.readdeviceType2Xml());
		mTvNo.setText(d.readdeviceNO2Xml());
		mTvSn.setText(d.readGsmsn2Xml());
	}

	@OnClick(R.id.img_back)
	private void onClickBack(View v) {
		finish();
	}

	@OnClick(R.id.tv_unbind)
	private void onClickUnbind(View v) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_toast);
		builder.setMessage(R.string.my_device_unbind_msg);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The dialog is closed first; the result of the request arrives later in
				// UpdateViews under command 61.
				HttpProtocolFactory.getIns().unBindTiminal(MyDeviceActivity.this);
			}
		});
		builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void UpdateViews(int szCmd, Object wParam, Object lParam) {
		// Replies to other commands reach this callback too and are ignored.
		if (szCmd != 61) {
			return;
		}
		// Success is signalled only by an Integer 0 in wParam; anything else, null included, is
		// treated as failure.
		if (Integer.valueOf(0).equals(wParam)) {
			// 与登录时没有终端的处理相同 (DataMgr.getTeminalByInfo)
			DataMgr.mTerminalID = null;
			// 请求里用的是 HttpProtocolFactory 在 init 时取的副本，解绑后一并清除
			HttpProtocolFactory.mTerminalID = null;
			DataMgr.mDeviceType = null;
			DataMgr.mDeviceNO = null;
			DataMgr d = DataMgr.getIns();
			// Storage is overwritten with empty strings, and the service entry with null, so later
			// reads of the device fields show nothing.
			d.saveTiminalUserId2Xml("");
			d.saveGsmsn2Xml("");
			d.saveDeviceType2Xml("");
			d.saveDeviceNO2Xml("");
			d.saveDeviceService(null);
			ToastUtil.show(this, getString(R.string.my_device_unbind_success));
			// Views that listen on ViewMgr learn that the terminal is gone before this page
			// closes.
			ViewMgr.getIns().NotifyUpdate(ViewMgr.UN_BOUND_TN, 0, 0);
			finish();
		} else {
			// The server's text is shown when lParam is a non-empty String; otherwise the generic
			// failure text is shown.
			String msg = lParam instanceof String ? (String) lParam : null;
			ToastUtil.show(this, msg == null || msg.length() == 0
					? getString(R.string.my_device_unbind_failed) : msg);
		}
	}

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, MyDeviceActivity.class);
		context.startActivity(intent);
	}
}
