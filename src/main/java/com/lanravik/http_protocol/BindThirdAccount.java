/*
 * Binds a third-party account, given by app id, open id, type and access token, to the user in
 * DataMgr.mUserID. It POSTs these with the user parameters and maps the JSON reply into
 * ResultBind. Failure and cancel pass null with their codes to the callback.
 */
package com.lanravik.http_protocol;

import android.util.Log;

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

/***
 * 第三方帐号绑定Ad一键通帐号请求
 *
 */
public class BindThirdAccount extends HttpRequesterBase {

    /***
     *
     * 第三方帐号绑定Ad一键通帐号请求
     *
     * @param appId 第三方应用ID
     * @param openId 第三方openID
     * @param type 第三方类型
     * @param accessToken 第三方授权码
     * @param callback 回调函数
     */
    public boolean post(String appId, String openId, String type, String accessToken, final HttpCallbacks.IHttpServiceResponseLite callback) {
        String url = NetConfig.BIND_THIRD_ACCOUNT;
        // Base parameters come from userid2PairParams2 for DataMgr.mUserID, so the bind applies to
        // whatever user id it holds when post is called.
        List<NameValuePair> params = userid2PairParams2(DataMgr.mUserID);
        params.add(new BasicNameValuePair("appId", appId));
        params.add(new BasicNameValuePair("openId", openId));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("accessToken", accessToken));
        // appType is always sent as "1".
        params.add(new BasicNameValuePair("appType", "1"));
        return getHttpAdapter().POST(url, params, new HttpCallbacks.IHttpResponseJsonHandler() {
            @Override
            public void onSuccess(Header[] header, JSONObject ins) {
                // A null reply object produces no callback at all, so in that case the caller
                // hears neither success nor failure.
                if (ins != null) {
                    Log.d("ksh", "response=" + ins.toString());
                    BindThirdAccount.ResultBind result = JsonToPOJO(ins, BindThirdAccount.ResultBind.class);
                    callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, result, 0, "");
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int written, int totalSize) {
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Failure passes no result, only the adapter's error code and message.
                callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, errorCode, errorMessage);
            }

            @Override
            public void onCancelled() {
                callback.onResponseLite(HttpCallbacks.CODE_CANCELED, null, 0, "");
            }

        });
    }


    /**
     * Holds only the shared Res status block of the reply.
     */
    public class ResultBind {

        public Res res;
    }

}
