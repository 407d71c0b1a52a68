// Stand-in for Baidu push (com.baidu.android.pushservice) PushManager: startWork binds this install to the
// push service: it answers, as the service would, with a bind broadcast (PushConstants.ACTION_RECEIVE,
// method_bind) to the app's PushMessageReceiver, carrying the app id (derived from the api key), a user id
// and channel id generated once per install and kept in SharedPreferences, and a fresh request id.
// Then it stays connected as the service does: every second it asks the push server for the messages queued
// for this channel id (GET <server>push/poll?device=<channel id> → {"messages":["<text>",...]}) and hands
// each one to the receiver as a transparent message (PushConstants.ACTION_MESSAGE). The server is a
// setting: the system property "push.server", by default the stand-in back end on this machine.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanravik.stubpush.PushPoller;

import org.json.JSONObject;

import java.security.SecureRandom;

public class PushManager {
    private static final String PREFS = "baidu_push_stand_in";
    /** the running connection (of the running application); a later startWork replaces it and the older one stops */
    private static PushPoller session;

    private PushManager() {
    }

    /**
     * loginType is ignored in this stub, so apiKey is always read as an API key; the Baidu SDK
     * also accepts an access token when loginType says so.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", null);
        String channelId = prefs.getString("channel_id", null);
        if (userId == null || channelId == null) {
            userId = digits(18);
            channelId = digits(19);
            prefs.edit().putString("user_id", userId).putString("channel_id", channelId).commit();
        }
        Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
        intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
        // The real service assigns the app id on its server; this stub derives it from the key's
        // hash, made non-negative and cut to at most seven digits.
        intent.putExtra(PushConstants.EXTRA_APP_ID, String.valueOf((String.valueOf(apiKey).hashCode() & 0x7fffffff) % 10000000));
        intent.putExtra(PushConstants.EXTRA_USER_ID, userId);
        intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, channelId);
        intent.putExtra(PushConstants.EXTRA_REQUEST_ID, digits(10));
        context.sendBroadcast(intent);
        if (session != null) {
            session.stop();
        }
        session = new PushPoller(context.getApplicationContext(), channelId, PushManager::deliver);
    }

    /** A transparent message: its text, and its "custom_content" object (if any) as the custom content string. */
    private static void deliver(Context context, String message) {
        String custom = null;
        try {
            JSONObject o = new JSONObject(message).optJSONObject("custom_content");
            if (o != null) {
                custom = o.toString();
            }
        } catch (Exception e) {
            // not JSON: handed on as it is
        }
        Intent intent = new Intent(PushConstants.ACTION_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, message);
        intent.putExtra(PushConstants.EXTRA_EXTRA, custom);
        context.sendBroadcast(intent);
    }

    private static String digits(int count) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        sb.append(1 + random.nextInt(9));
        while (sb.length() < count) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
