// Stand-in for KJFrame (org.kymjs.kjframe) KJHttp: posts form fields over java.net.HttpURLConnection on
// a background thread and calls back on the main thread. A successful reply is kept in a disk cache
// under the application's cache folder, by URL, for HttpConfig.cacheTime minutes; getStringCache reads it.
package org.kymjs.kjframe;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class KJHttp {
    private static final int TIMEOUT = 15 * 1000;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "KJHttp");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final HttpConfig config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public KJHttp() {
        this(new HttpConfig());
    }

    public KJHttp(HttpConfig config) {
        this.config = config;
    }

    public void post(final String url, final HttpParams params, final HttpCallBack callback) {
        callback.onPreStart();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String message;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        conn.setConnectTimeout(TIMEOUT);
                        conn.setReadTimeout(TIMEOUT);
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        byte[] body = formOf(params).getBytes("UTF-8");
                        conn.setFixedLengthStreamingMode(body.length);
                        OutputStream out = conn.getOutputStream();
                        try {
                            out.write(body);
                        } finally {
                            out.close();
                        }
                        code = conn.getResponseCode();
                        if (code < 300) {
                            final String reply = new String(readAll(conn.getInputStream()), "UTF-8");
                            if (config.cacheTime > 0) {
                                writeCache(url, reply, config.cacheTime);
                            }
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(reply);
                                }
                            });
                            return;
                        }
                        message = conn.getResponseMessage();
                    } finally {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    message = String.valueOf(e.getMessage());
                }
                final int errorNo = code;
                final String strMsg = message;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(errorNo, strMsg);
                    }
                });
            }
        });
    }

    /** The cached reply of the last successful request to url, or "" when there is none or it has expired. */
    public String getStringCache(String url) {
        File file = cacheFile(url);
        if (file == null || !file.isFile()) {
            return "";
        }
        try {
            String content = new String(readAll(new FileInputStream(file)), "UTF-8");
            int newline = content.indexOf('\n');
            if (newline < 0 || Long.parseLong(content.substring(0, newline)) < System.currentTimeMillis()) {
                return "";
            }
            return content.substring(newline + 1);
        } catch (IOException e) {
            return "";
        } catch (NumberFormatException e) {
            return "";
        }
    }

    private static String formOf(HttpParams params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> field : params.getUrlParams().entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
        }
        return form.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static synchronized void writeCache(String url, String reply, int minutes) throws IOException {
        File file = cacheFile(url);
        if (file == null) {
            return;
        }
        file.getParentFile().mkdirs();
        long expiry = System.currentTimeMillis() + minutes * 60L * 1000L;
        OutputStream out = new FileOutputStream(file);
        try {
            out.write((expiry + "\n" + reply).getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    private static File cacheFile(String url) {
        if (ActivityThread.currentApplication() == null) {
            return null;
        }
        File dir = new File(ActivityThread.currentApplication().getCacheDir(), "kjhttp");
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                name.append(String.format("%02x", b));
            }
            return new File(dir, name.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
