/*
 * Asks the server to wake the mirror device with a command, by POSTing a signed form, and hands
 * back the parsed reply. Unlike MagicSetCarState it builds its own parameter list. It also adds a
 * sign field: the MD5 of the user id followed by the key held in SendShareMediaInfo. On success
 * the JSON is mapped onto the nested Result type. The call is asynchronous, and post always
 * returns true.
 */
package com.lanravik.imhereobdsmartbox.record.IPCam;

import com.lanravik.smartboxhost.ProxyApplication;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.data.Res;
import com.zenvonex.encryption.SimpleMD5;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 远程唤醒后视镜拍照(0001)或拍短视频(0002)，拍摄进度和结果由极光推送 "wakestatus" 返回
 */
public class WakeUpMirrorDevice extends HttpRequesterBase {
    private static final String s_url = ProxyApplication.getAppContext().getString(R.string.record_wake_url);
    private static final String s_urlInterface = "api/modifyDevice/wakeUpMirrorDevice";

    public boolean post(String userId, String cmd, String seq, String registerId, HttpCallbacks.IHttpServiceResponseLite callback) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("userId", userId));
        // The signed string is userId immediately followed by the shared key, with no delimiter.
        // Changing the order, the key or the encrypt arguments changes every signature sent.
        String loginReq = userId + SendShareMediaInfo.s_tokenKey;
        String sign = SimpleMD5.encrypt(loginReq, 0, 32);
        pairs.add(new BasicNameValuePair("sign", sign));
        pairs.add(new BasicNameValuePair("cmd", cmd));
        pairs.add(new BasicNameValuePair("seq", seq));
        pairs.add(new BasicNameValuePair("registerId", registerId));

        getHttpAdapter()
                .configCurrentHttpCacheExpiry(0) // Not using default cache time
                .POST(s_url + s_urlInterface, pairs, new HttpCallbacks.IHttpResponseJsonHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int progress, int max) {
                    }

                    @Override
                    public void onSuccess(Header[] headers, JSONObject json) {
                        // JsonToPOJO maps the reply onto Result, so the callback receives a Result
                        // object rather than the raw JSON used by MagicSetCarState.
                        Result result = JsonToPOJO(json, Result.class);
                        callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, result, 0, "");
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, statusCode, content);
                    }

                    @Override
                    public void onCancelled() {
                        // Cancellation uses the same failure shape as a status-less error:
                        // CODE_FAILED, null, 0, "".
                        callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, 0, "");
                    }
                });
        return true;
    }

    /**
     * Shape of a successful reply: a single res object, filled in by JsonToPOJO.
     */
    public class Result {
        public Res res;
    }
}
