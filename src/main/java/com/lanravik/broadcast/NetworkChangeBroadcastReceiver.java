/*
 * Turns each connectivity broadcast into one of three listener calls, chosen from the active
 * network's state when the broadcast arrives. The owner sets the listener; nothing is kept between
 * broadcasts.
 */
package com.lanravik.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络变化广播接收者。注册在 android.net.conn.CONNECTIVITY_CHANGE 上，按当前活动网络的状态
 * 通知监听者：已连接、正在连接或未连接。
 */
public class NetworkChangeBroadcastReceiver extends BroadcastReceiver {

	public interface OnNetworkChangeListener {
		void onNetworkUnconnected();

		void onNetworkConnected();

		void onNetworkConnecting();
	}

	private OnNetworkChangeListener mListener;

	public void setOnNetworkChangeListener(OnNetworkChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// With no listener set, the connectivity service is never looked up.
		if (mListener == null) {
			return;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both leave info null, and that is
		// reported as unconnected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// isConnected is tested first because isConnectedOrConnecting is also true for a network
		// that is already connected.
		if (info != null && info.isConnected()) {
			mListener.onNetworkConnected();
		} else if (info != null && info.isConnectedOrConnecting()) {
			mListener.onNetworkConnecting();
		} else {
			mListener.onNetworkUnconnected();
		}
	}
}
