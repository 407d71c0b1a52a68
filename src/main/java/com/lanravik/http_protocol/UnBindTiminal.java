/*
 * Unbinds the current terminal. post() takes only a callback and reads both ids from DataMgr,
 * sending mTerminalID as timinalUserId alongside the base-class parameters for mUserID. It then
 * POSTs to NetConfig.UNBIND_TIMINAL.
 */
package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.lanravik.data.DataMgr;
import com.lanravik.data.Res;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 解绑终端
 */
public class UnBindTiminal extends HttpRequesterBase{

    public boolean post(final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.UNBIND_TIMINAL;
        List<NameValuePair> params = userid2PairParams2(DataMgr.mUserID);

        // DataMgr.mTerminalID must be set before calling, because its value at call time is what
        // gets sent.
        params.add(new BasicNameValuePair("timinalUserId",DataMgr.mTerminalID));

        return getHttpAdapter().POST(url, params, new HttpCallbacks.IHttpResponseJsonHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, errorCode, errorMessage);
            }

            @Override
            public void onCancelled() {
                callback.onResponseLite(HttpCallbacks.CODE_CANCELED, null, 0, "");
            }

            @Override
            public void onSuccess(Header[] headers, JSONObject obj) {
                // Every parsed reply is reported as CODE_SUCCESS; the caller must check the
                // server's status inside Result.res.
                callback.onResponseLite(HttpCallbacks.CODE_SUCCESS,JsonToPOJO(obj,Result.class),0, "");

            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }

        });

    }

    /**
     * Wraps the shared Res under the key res.
     */
    public class Result{
        public Res res;
    }
}
