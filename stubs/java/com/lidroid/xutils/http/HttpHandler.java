// Stand-in for xUtils 2 (com.lidroid.xutils) HttpHandler: one request HttpUtils started. It runs on a
// background thread over java.net.HttpURLConnection and posts its callbacks to the main Looper:
// onStart, onLoading, then exactly one of onSuccess / onFailure / onCancelled. cancel() stops it.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;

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
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpHandler<T> implements Runnable {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils");
            thread.setDaemon(true);
            return thread;
        }
    });
    /** GET replies by URL: {body, headers, expiry time}. */
    private static final Map<String, Object[]> CACHE = new HashMap<String, Object[]>();

    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final File target;
    private final boolean autoResume;
    private final int timeout;
    private final int retryCount;
    private final long cacheExpiry;
    private final RequestCallBack<T> callBack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    /** Set on the main thread when the final callback has run. */
    private boolean done;
    private long lastProgress;

    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, File target, boolean autoResume,
                       int timeout, int retryCount, long cacheExpiry, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.target = target;
        this.autoResume = autoResume;
        this.timeout = timeout;
        this.retryCount = retryCount;
        this.cacheExpiry = cacheExpiry;
        this.callBack = callBack;
    }

    public void start() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    callBack.onStart();
                }
            }
        });
        EXECUTOR.execute(this);
    }

    /** Stops the request; onCancelled follows unless a final callback has already been posted. */
    public void cancel() {
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
        finish(new Runnable() {
            @Override
            public void run() {
                callBack.onCancelled();
            }
        });
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        if (cacheExpiry > 0) {
            Object[] cached;
            synchronized (CACHE) {
                cached = CACHE.get(url);
            }
            if (cached != null && (Long) cached[2] > System.currentTimeMillis()) {
                succeed(cached[0], (Header[]) cached[1]);
                return;
            }
        }
        int tries = 0;
        while (true) {
            try {
                execute();
                return;
            } catch (HttpException e) {
                fail(e);
                return;
            } catch (IOException e) {
                if (cancelled) {
                    return;
                }
                // A POST is sent once only: a retry could apply it twice.
                if (method != HttpRequest.HttpMethod.GET || ++tries > retryCount) {
                    fail(new HttpException(e));
                    return;
                }
            } catch (RuntimeException e) {
                if (!cancelled) {
                    fail(new HttpException(e));
                }
                return;
            }
        }
    }

    private void execute() throws IOException, HttpException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        connection = conn;
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method.name());
            long existing = 0;
            if (target != null && autoResume && target.isFile()) {
                existing = target.length();
                if (existing > 0) {
                    conn.setRequestProperty("Range", "bytes=" + existing + "-");
                }
            }
            if (params != null && method == HttpRequest.HttpMethod.POST) {
                writeBody(conn);
            }
            int code = conn.getResponseCode();
            Header[] headers = headersOf(conn);
            if (code == 416 && existing > 0) {
                // The partial file is already complete.
                succeed(target, headers);
                return;
            }
            if (code >= 300) {
                throw new HttpException(code, conn.getResponseMessage());
            }
            long total = conn.getContentLengthLong();
            InputStream in = conn.getInputStream();
            try {
                if (target != null) {
                    boolean append = code == 206;
                    File dir = target.getParentFile();
                    if (dir != null && !dir.isDirectory()) {
                        dir.mkdirs();
                    }
                    OutputStream out = new FileOutputStream(target, append);
                    try {
                        copy(in, out, append ? existing : 0, total < 0 ? -1 : total + (append ? existing : 0));
                    } finally {
                        out.close();
                    }
                    if (!cancelled) {
                        succeed(target, headers);
                    }
                } else {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    copy(in, out, 0, total);
                    if (cancelled) {
                        return;
                    }
                    String body = new String(out.toByteArray(), charsetOf(conn.getContentType()));
                    if (cacheExpiry > 0) {
                        synchronized (CACHE) {
                            // An entry stays until the same URL is fetched again, and the map has
                            // no size bound, unlike the size-limited HTTP cache of xUtils.
                            CACHE.put(url, new Object[]{body, headers, System.currentTimeMillis() + cacheExpiry});
                        }
                    }
                    succeed(body, headers);
                }
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
            connection = null;
        }
    }

    private void copy(InputStream in, OutputStream out, long current, final long total) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while (!cancelled && (n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            current += n;
            long now = SystemClock.uptimeMillis();
            // The interval is fixed at 200 ms here, while xUtils takes it from the callback's
            // rate, 1000 ms unless the caller sets another.
            if (now - lastProgress >= 200 || current == total) {
                lastProgress = now;
                final long reached = current;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!done && !cancelled) {
                            // Here isUploading is always false and a POST body is sent with no
                            // progress calls, while xUtils also reports upload progress with
                            // isUploading true.
                            callBack.onLoading(total, reached, false);
                        }
                    }
                });
            }
        }
    }

    private void writeBody(HttpURLConnection conn) throws IOException {
        conn.setDoOutput(true);
        Charset utf8 = Charset.forName("UTF-8");
        if (params.fileParams.isEmpty()) {
            StringBuilder form = new StringBuilder();
            for (NameValuePair pair : params.bodyParams) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
            byte[] body = form.toString().getBytes(utf8);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            return;
        }
        String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setChunkedStreamingMode(8192);
        OutputStream out = conn.getOutputStream();
        try {
            for (NameValuePair pair : params.bodyParams) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair.getName()
                        + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes(utf8));
                out.write((pair.getValue() == null ? "" : pair.getValue()).getBytes(utf8));
                out.write("\r\n".getBytes(utf8));
            }
            for (Map.Entry<String, File> part : params.fileParams.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
                        + "\"; filename=\"" + part.getValue().getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(utf8));
                InputStream in = new FileInputStream(part.getValue());
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes(utf8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(utf8));
        } finally {
            out.close();
        }
    }

    private static Header[] headersOf(HttpURLConnection conn) {
        List<Header> headers = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
            if (field.getKey() == null) {
                continue; // the status line
            }
            for (String value : field.getValue()) {
                headers.add(new BasicHeader(field.getKey(), value));
            }
        }
        return headers.toArray(new Header[headers.size()]);
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    try {
                        return Charset.forName(part.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException e) {
                        break;
                    }
                }
            }
        }
        return Charset.forName("UTF-8");
    }

    @SuppressWarnings("unchecked")
    private void succeed(Object result, Header[] headers) {
        final ResponseInfo<T> info = new ResponseInfo<T>((T) result, headers);
        finish(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(info);
            }
        });
    }

    private void fail(final HttpException e) {
        finish(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, e.getMessage());
            }
        });
    }

    /** Posts a final callback; only the first one posted runs. */
    private void finish(final Runnable finalCallBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (done) {
                    return;
                }
                done = true;
                finalCallBack.run();
            }
        });
    }
}
