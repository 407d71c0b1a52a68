// Stand-in for Baidu push (com.baidu.android.pushservice) PushMessageReceiver: the BroadcastReceiver the app
// extends; it turns the push service's broadcasts (PushConstants.ACTION_*) into the hooks below.
// Of the operation answers only the bind is ever sent (PushManager.startWork); nothing in the app unbinds
// or sets tags, so onUnbind / onSetTags / onDelTags / onListTags have no sender.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (PushConstants.ACTION_RECEIVE.equals(action)) {
            // Only bind answers are dispatched here. The Baidu receiver also hands unbind and tag
            // answers to onUnbind, onSetTags, onDelTags and onListTags, which this stub never
            // calls.
            if (PushConstants.METHOD_BIND.equals(intent.getStringExtra(PushConstants.EXTRA_METHOD))) {
                onBind(context, intent.getIntExtra(PushConstants.EXTRA_ERROR_CODE, 0),
                        intent.getStringExtra(PushConstants.EXTRA_APP_ID),
                        intent.getStringExtra(PushConstants.EXTRA_USER_ID),
                        intent.getStringExtra(PushConstants.EXTRA_CHANNEL_ID),
                        intent.getStringExtra(PushConstants.EXTRA_REQUEST_ID));
            }
        } else if (PushConstants.ACTION_MESSAGE.equals(action)) {
            if (intent.hasExtra(PushConstants.EXTRA_NOTIFICATION_TITLE)) {
                onNotificationArrived(context, intent.getStringExtra(PushConstants.EXTRA_NOTIFICATION_TITLE),
                        intent.getStringExtra(PushConstants.EXTRA_NOTIFICATION_CONTENT),
                        intent.getStringExtra(PushConstants.EXTRA_EXTRA));
            } else {
                onMessage(context, intent.getStringExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING),
                        intent.getStringExtra(PushConstants.EXTRA_EXTRA));
            }
        } else if (PushConstants.ACTION_RECEIVER_NOTIFICATION_CLICK.equals(action)) {
            onNotificationClicked(context, intent.getStringExtra(PushConstants.EXTRA_NOTIFICATION_TITLE),
                    intent.getStringExtra(PushConstants.EXTRA_NOTIFICATION_CONTENT),
                    intent.getStringExtra(PushConstants.EXTRA_EXTRA));
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);
}
