// Stand-in for the JPush Android SDK (cn.jpush.android.api.JPushInterface): init registers this install
// (a registration id generated once and kept in SharedPreferences) and announces it; deliver(...) hands
// a custom message, as the push server would, to the app's receivers as ACTION_MESSAGE_RECEIVED,
// a broadcast scoped to the app's package with the package name as category.
// After init it stays connected as the SDK does: every second it asks the push server for the messages
// queued for this registration id (GET <server>push/poll?device=<id> → {"messages":["<text>",...]}) and
// delivers each. The server is a setting: the system property "push.server", by default the stand-in
// back end on this machine.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanravik.stubpush.PushPoller;


import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final AtomicLong MSG_SEQ = new AtomicLong(System.currentTimeMillis());
    /** the running connection (of the running application); a later init replaces it and the older one stops */
    private static PushPoller session;

    private JPushInterface() {
    }

    /** Registers this install: the first call creates its registration id; each call announces it. */
    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        if (id == null) {
            byte[] random = new byte[10];
            new SecureRandom().nextBytes(random);
            StringBuilder hex = new StringBuilder();
            for (byte b : random) {
                hex.append(String.format("%02x", b));
            }
            id = hex.substring(0, 19);
            prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
        }
        Intent intent = packageIntent(context, ACTION_REGISTRATION_ID);
        intent.putExtra(EXTRA_REGISTRATION_ID, id);
        // The registration is broadcast at once on the calling thread. The real SDK broadcasts it
        // only after its server has registered the device.
        context.sendBroadcast(intent);
        if (session != null) {
            session.stop();
        }
        session = new PushPoller(context.getApplicationContext(), id, JPushInterface::deliver);
    }

    /** The id init registered, or "" before registration. */
    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REGISTRATION_ID, "");
    }

    /** Usage statistics in the real SDK; nothing to count here. */
    public static void onResume(Context context) {
    }

    /** Usage statistics in the real SDK; nothing to count here. */
    public static void onPause(Context context) {
    }

    /** Hands one custom message (the push server's text) to the app's receivers. */
    public static void deliver(Context context, String message) {
        Intent intent = packageIntent(context, ACTION_MESSAGE_RECEIVED);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_MSG_ID, String.valueOf(MSG_SEQ.incrementAndGet()));
        context.sendBroadcast(intent);
    }

    private static Intent packageIntent(Context context, String action) {
        Intent intent = new Intent(action);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        return intent;
    }
}
