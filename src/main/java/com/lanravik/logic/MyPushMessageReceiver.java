/*
 * Receives Baidu push callbacks. A bind result is stored and forwarded to LoginLogic, a
 * pass-through message is handed to PushMsgLogic for the message list, and a tapped notification
 * opens the message page. The tag, unbind and arrival callbacks do nothing here.
 */
package com.lanravik.logic;

import android.content.Context;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.lanravik.data.DataMgr;

import java.util.List;

/**
 * 百度云推送的接收器：绑定结果保存百度 userId/channelId 并交给 LoginLogic，
 * 透传消息存入消息列表（PushMsgLogic），点击通知打开消息页面。
 */
public class MyPushMessageReceiver extends PushMessageReceiver {
	private static final String TAG = "PushMessageReceiver";

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId) {
		Log.e(TAG, "onBind errorCode=" + errorCode + " userId=" + userId + " channelId=" + channelId);
		// The user and channel ids are saved only when the bind succeeds (error code 0).
		// LoginLogic still receives every result, failures included, with the ids exactly as
		// delivered.
		if (errorCode == 0) {
			DataMgr.getIns().saveBaiduUserID2Xml(userId);
			DataMgr.getIns().saveBaiduChannelID2Xml(channelId);
		}
		LoginLogic.bindBaiduCloundRespond(errorCode, userId, channelId);
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		Log.e(TAG, "onMessage " + message);
		// Both the message body and the custom content string are passed on unchanged.
		PushMsgLogic.addNewMessage(context, message, customContentString);
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContentString) {
		PushMsgLogic.startMsgActivity(context);
	}

	@Override
	public void onNotificationArrived(Context context, String title, String description,
			String customContentString) {
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId) {
	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId) {
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
	}
}
