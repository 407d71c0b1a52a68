/*
 * Reports a user's push channel registration. post() adds userId, channelId and userAppId to the
 * base-class parameters for that userId and POSTs them to its NetConfig URL. The parsed Result is
 * passed to the callback.
 */
package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 更新百度云推送登录信息
 */
public class UpdateBaiduCloudLoginInfo extends HttpRequesterBase {

    /**
     * 更新百度云推送信息
     */
    public boolean post(String userId, String channelId, String userAppId, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_UPDATE_BAIDU_CLOUD_LOGININFO;
        List<NameValuePair> params = userid2PairParams2 (userId) ;

        // userId is added here explicitly, in addition to whatever the base-class helper already
        // put in the list.
        params.add(new BasicNameValuePair("userId",userId));
        params.add(new BasicNameValuePair("channelId", channelId));
        params.add(new BasicNameValuePair("userAppId", userAppId));

        getHttpAdapter().POST(url, params, new HttpCallbacks.IHttpResponseJsonHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, errorCode, errorMessage);
            }

            @Override
            public void onCancelled() {
                // Cancellation is reported as CODE_FAILED, not CODE_CANCELED, with error code 0,
                // so callers see it the same way as a failure.
                callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, 0, "");
            }

            @Override
            public void onSuccess(Header[] headers, JSONObject obj) {
                    Result res = JsonToPOJO(obj,Result.class);
                    callback.onResponseLite(HttpCallbacks.CODE_SUCCESS,res,0, "");
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }

        });
        // Always returns true, whatever POST returned.
        return true;
    }

    public class Result{
        public Res res;

        /**
         * resultCode is kept as a string; callers must parse it if they need a number.
         */
        public class Res{
            public String resultCode;
            public String msg;
        }

    }
}
