// Part of the push stand-ins (JPush, Baidu push): the connection to the push server. Every second it
// asks the server for the messages queued for one device (GET <server>push/poll?device=<id> →
// {"messages":["<text>",...]}) on a worker thread and hands each to the stand-in's delivery on the main
// thread. The server is a setting: the system property "push.server", by default the stand-in back end
// on this machine.
package com.lanravik.stubpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class PushPoller {
    private static final long POLL_MILLIS = 1000;

    public interface Delivery {
        void deliver(Context context, String message);
    }

    private final Context context;
    private final String device;
    private final Delivery delivery;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean stopped;

    /** Connects: the first poll is a second from now. */
    public PushPoller(Context context, String device, Delivery delivery) {
        this.context = context;
        this.device = device;
        this.delivery = delivery;
        schedule();
    }

    /** A later connection replaces this one. */
    public void stop() {
        stopped = true;
    }

    private void schedule() {
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (stopped) {
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final JSONArray messages = fetch();
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (stopped) {
                                    return;
                                }
                                for (int i = 0; messages != null && i < messages.length(); i++) {
                                    delivery.deliver(context, messages.optString(i));
                                }
                                schedule();
                            }
                        });
                    }
                }, "push-poll").start();
            }
        }, POLL_MILLIS);
    }

    private JSONArray fetch() {
        try {
            String server = System.getProperty("push.server", "http://127.0.0.1:18080/");
            HttpURLConnection c = (HttpURLConnection) new URL(server + "push/poll?device="
                    + URLEncoder.encode(device, "UTF-8")).openConnection();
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
}
