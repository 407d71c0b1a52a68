/*
 * Records a shared video on the record API server. post sends the owner id, device serial,
 * address, creator and the video's size, length and URL as form fields. The request is signed with
 * an MD5 of the user id plus s_tokenKey. The parsed Result, holding msg and result strings, goes
 * back through the lite callback. s_tokenKey is public and also signs the Wake* media requests, so
 * changing it changes their signatures too.
 */
package com.lanravik.imhereobdsmartbox.record.IPCam;

import com.lanravik.smartboxhost.ProxyApplication;
import com.lanravik.imhereobdsmartbox.R;

import com.zenvonex.encryption.SimpleMD5;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SendShareMediaInfo extends HttpRequesterBase {
    /**
     * The base URL is read once in a static initializer, and the endpoint path is appended to it
     * for each request.
     */
    private static final String s_url = ProxyApplication.getAppContext().getString(R.string.record_api_url);
    private static final String s_urlInterface = "api/saveShareVideoRec";

    public static final String s_tokenKey = "YOUR_SIGN_TOKEN_KEY";

    public boolean post(String userid, String sn, String address, String creator, String videoSize, String videoLen, String videoUrl, HttpCallbacks.IHttpServiceResponseLite callback) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("userid", userid));
        // The signature depends only on the user id. For userid "1001" the digested string is
        // "1001" followed by s_tokenKey, so every request by that user carries the same sign.
        String loginReq = userid + s_tokenKey;
        String sign = SimpleMD5.encrypt(loginReq, 0, 32);
        pairs.add(new BasicNameValuePair("sign", sign));
        pairs.add(new BasicNameValuePair("sn", sn));
        pairs.add(new BasicNameValuePair("address", address));
        pairs.add(new BasicNameValuePair("creator", creator));
        pairs.add(new BasicNameValuePair("videoSize", videoSize));
        pairs.add(new BasicNameValuePair("videoLen", videoLen));
        pairs.add(new BasicNameValuePair("videoUrl", videoUrl));

        // Unlike the other requesters here, this POST does not call
        // configCurrentHttpCacheExpiry(0).
        getHttpAdapter().POST(s_url + s_urlInterface, pairs, new HttpCallbacks.IHttpResponseJsonHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int progress, int max) {

            }

            @Override
            public void onSuccess(Header[] headers, JSONObject json) {
                // There is no null check; whatever JsonToPOJO yields is passed on under
                // CODE_SUCCESS.
                Result result = JsonToPOJO(json, Result.class);
                callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, result, 0, "");
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // Failure forwards CODE_FAILED with the HTTP status and error text and a null
                // result.
                callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, statusCode, error_msg);
            }

            @Override
            public void onCancelled() {
                callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, 0, "");
            }
        });
        return true;
    }

    /**
     * Mirrors the msg and result fields of the JSON reply.
     */
    public class Result {
        public String msg;
        public String result;
    }
}
