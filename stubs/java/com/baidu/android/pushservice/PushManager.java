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
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;

public class PushManager {
    private static final String PREFS = "baidu_push_stand_in";
    private static final long POLL_MILLIS = 1000;
    /** the running connection (of the running application); a later startWork replaces it and the older one stops */
    private static volatile Object session;

    private PushManager() {
    }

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
        intent.putExtra(PushConstants.EXTRA_APP_ID, String.valueOf((String.valueOf(apiKey).hashCode() & 0x7fffffff) % 10000000));
        intent.putExtra(PushConstants.EXTRA_USER_ID, userId);
        intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, channelId);
        intent.putExtra(PushConstants.EXTRA_REQUEST_ID, digits(10));
        context.sendBroadcast(intent);
        Object mine = new Object();
        session = mine;
        poll(context.getApplicationContext(), new Handler(Looper.getMainLooper()), channelId, mine);
    }

    /** Asks the server once, on a worker thread; delivers what it gets on the main thread, then asks again. */
    private static void poll(final Context context, final Handler main, final String channelId, final Object mine) {
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (session != mine) {
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final JSONArray messages = fetch(channelId);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (session != mine) {
                                    return;
                                }
                                for (int i = 0; messages != null && i < messages.length(); i++) {
                                    deliver(context, messages.optString(i));
                                }
                                poll(context, main, channelId, mine);
                            }
                        });
                    }
                }, "baidu-push-poll").start();
            }
        }, POLL_MILLIS);
    }

    private static JSONArray fetch(String channelId) {
        try {
            String server = System.getProperty("push.server", "http://127.0.0.1:18080/");
            HttpURLConnection c = (HttpURLConnection) new URL(server + "push/poll?device="
                    + URLEncoder.encode(channelId, "UTF-8")).openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(5000);
            try {
                if (c.getResponseCode() != 200) {
                    return null;
                }
                InputStream in = c.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return new JSONObject(out.toString("UTF-8")).optJSONArray("messages");
            } finally {
                c.disconnect();
            }
        } catch (Exception e) {
            // no push server reachable now: ask again later
            return null;
        }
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
