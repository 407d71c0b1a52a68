// Stand-in for Baidu push (com.baidu.android.pushservice) PushConstants: the login type PushManager.startWork
// takes, and the broadcasts the stand-in sends to the app's PushMessageReceiver (its manifest entry
// listens for ACTION_RECEIVE, ACTION_MESSAGE and ACTION_RECEIVER_NOTIFICATION_CLICK).
package com.baidu.android.pushservice;

public class PushConstants {
    public static final int LOGIN_TYPE_API_KEY = 0;

    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String ACTION_RECEIVER_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    /** ACTION_RECEIVE: which operation answered ("method_bind"), its error code and the bind ids. */
    public static final String EXTRA_METHOD = "method";
    public static final String EXTRA_ERROR_CODE = "error_msg";
    public static final String METHOD_BIND = "method_bind";
    static final String EXTRA_APP_ID = "app_id";
    static final String EXTRA_USER_ID = "user_id";
    static final String EXTRA_CHANNEL_ID = "channel_id";
    static final String EXTRA_REQUEST_ID = "request_id";

    /** ACTION_MESSAGE / notification: the text, the notification's title and its custom content (JSON). */
    public static final String EXTRA_PUSH_MESSAGE_STRING = "message_string";
    public static final String EXTRA_NOTIFICATION_TITLE = "notification_title";
    public static final String EXTRA_NOTIFICATION_CONTENT = "notification_content";
    public static final String EXTRA_EXTRA = "extra_extra_custom_content";

    private PushConstants() {
    }
}
