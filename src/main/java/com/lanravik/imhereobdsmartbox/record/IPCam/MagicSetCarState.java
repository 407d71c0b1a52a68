/*
 * Sends one command for the box to a setCarState endpoint and reports only how the HTTP call
 * itself ended. The request fields are whatever userid2PairParams2 returns for the user, plus cmd,
 * seq and registerId. The POST is asynchronous, so post always returns true at once. The outcome
 * reaches the caller later through callback.onResponseLite.
 */
package com.lanravik.imhereobdsmartbox.record.IPCam;

import com.lanravik.smartboxhost.ProxyApplication;
import com.lanravik.imhereobdsmartbox.R;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 向联车魔方下发指令（GET_BOX_STATE、ST、CMDLIST、A、1、D、4、5、E、F、6、N），
 * 执行结果由极光推送 "&lt;cmd&gt;_ACK" 返回
 */
public class MagicSetCarState extends HttpRequesterBase {
    /**
     * Built once, when the class is first loaded, so the application context must already exist by
     * then. The path is appended with no separator, so the resource value has to supply the
     * trailing slash.
     */
    private static final String s_url = ProxyApplication.getAppContext().getString(R.string.record_magicbox_url) + "api/magicBox/setCarState";

    public boolean post(String userId, String cmd, String seq, String registerId, final HttpCallbacks.IHttpServiceResponseLite callback) {
        // userid2PairParams2 supplies the user fields, and the rest are appended to that same
        // list, so it has to be a list that accepts add.
        List<NameValuePair> pairs = userid2PairParams2(userId);
        pairs.add(new BasicNameValuePair("cmd", cmd));
        pairs.add(new BasicNameValuePair("seq", seq));
        pairs.add(new BasicNameValuePair("registerId", registerId));
        getHttpAdapter()
                .configCurrentHttpCacheExpiry(0) // Not using default cache time
                .POST(s_url, pairs, new HttpCallbacks.IHttpResponseJsonHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int progress, int max) {
                    }

                    @Override
                    public void onSuccess(Header[] headers, JSONObject json) {
                        // The reply JSON is passed on unparsed, with status code 0 and an empty
                        // message.
                        callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, json, 0, "");
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        // The HTTP status and the body text of the failed call are passed through
                        // unchanged, so the caller can show or log them.
                        callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, statusCode, content);
                    }

                    @Override
                    public void onCancelled() {
                        // A cancelled request is reported as CODE_FAILED with status 0 and empty
                        // content. Callers therefore cannot tell it apart from a failure that
                        // carried no status.
                        callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, 0, "");
                    }
                });
        return true;
    }
}
