/*
 * Checks a mobile verification code during third-party account binding. It POSTs the number, code
 * and code type with the user parameters for DataMgr.mUserID. The parsed reply goes to the
 * callback.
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
 * 第三方帐号绑定时校验手机验证码
 *
 */
public class CheckMbValidCode extends HttpRequesterBase {

    /***
     *
     * 第三方帐号绑定时校验手机验证码
     *
     * @param mobileNo 手机号
     * @param validCode 验证码
     * @param type 验证码类型
     * @param callback 回调函数
     */
    public boolean post(String mobileNo, String validCode, String type, final HttpCallbacks.IHttpServiceResponseLite callback) {
        String url = NetConfig.CHECK_MB_VALID_CODE;
        List<NameValuePair> params = userid2PairParams2(DataMgr.mUserID);
        params.add(new BasicNameValuePair("mobileNo", mobileNo));
        params.add(new BasicNameValuePair("validCode", validCode));
        params.add(new BasicNameValuePair("type", type));
        return getHttpAdapter().POST(url, params, new HttpCallbacks.IHttpResponseJsonHandler() {
            @Override
            public void onSuccess(Header[] header, JSONObject ins) {
                // A null reply object produces no callback.
                if (ins != null) {
                    Log.d("ksh", "response=" + ins.toString());
                    // The whole reply object is mapped straight into Res, not into a wrapper with
                    // a res member as in the other requests here, so the callback receives a Res.
                    Res result = JsonToPOJO(ins, Res.class);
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
                // Failure and cancel pass null with the adapter's code and message.
                callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, errorCode, errorMessage);
            }

            @Override
            public void onCancelled() {
                callback.onResponseLite(HttpCallbacks.CODE_CANCELED, null, 0, "");
            }

        });
    }

}
