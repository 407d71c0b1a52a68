// Stand-in for xUtils 2 (com.lidroid.xutils) HttpUtils: sends GET/POST requests and downloads files
// over java.net.HttpURLConnection on background threads; callbacks arrive on the main thread.
// GET replies are kept in a shared in-memory cache for the current expiry (60 s unless configured).
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpUtils {
    private static long sDefaultCacheExpiry = 60 * 1000;

    private int timeout = 15 * 1000;
    private int retryCount = 3;
    private long currentCacheExpiry = sDefaultCacheExpiry;

    public HttpUtils() {
    }

    /** Connect and read timeout, in milliseconds. */
    public HttpUtils configTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /** How often a GET or download is tried again after a connection or I/O error. */
    public HttpUtils configRequestRetryCount(int count) {
        this.retryCount = count;
        return this;
    }

    /** Cache lifetime of this instance's GET replies, in milliseconds; 0 turns the cache off. */
    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        this.currentCacheExpiry = expiry;
        return this;
    }

    /** Cache lifetime every HttpUtils created afterwards starts with. */
    public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
        // xUtils 2 also sets this instance's current expiry to the new default; this stub leaves
        // currentCacheExpiry unchanged, so only instances created later see the change.
        sDefaultCacheExpiry = expiry;
        return this;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(method, url, params, null, false, timeout, retryCount,
                method == HttpRequest.HttpMethod.GET ? currentCacheExpiry : 0, callBack);
        handler.start();
        return handler;
    }

    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
        return download(url, target, false, callBack);
    }

    /** With autoResume, a partial file already at target is continued through a Range request. */
    public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>(HttpRequest.HttpMethod.GET, url, null, new File(target),
                autoResume, timeout, retryCount, 0, callBack);
        handler.start();
        return handler;
    }
}
