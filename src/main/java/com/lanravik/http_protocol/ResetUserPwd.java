/*
 * Resets a password by mobile number and validation code. post() adds these and the new password
 * to the base-class parameters built for the id "0" and POSTs them to NetConfig.RESET_USER_PWD. It
 * reports success, failure or cancellation to the caller's IHttpServiceResponseLite.
 */
package com.lanravik.http_protocol;

import android.util.Log;

import com.lanravik.config.NetConfig;
import com.lanravik.data.Res;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 重置或忘记密码
 */
public class ResetUserPwd extends HttpRequesterBase {

    /**
     * The argument order is mobile, validCode, newPassWord, which differs from the key order in
     * the request body, so callers must follow this signature and not the body layout.
     */
    public boolean post(String mobileNo, String validCode, String newPassWord, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.RESET_USER_PWD;
        List<NameValuePair> params = userid2PairParams2 ("0") ;

        params.add(new BasicNameValuePair("mobileNo",mobileNo));
        params.add(new BasicNameValuePair("newPassWord",newPassWord));
        params.add(new BasicNameValuePair("validCode", validCode ));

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
                // A null body produces no callback, so only non-null replies reach the caller.
                if (obj != null) {
                    Log.d("ksh","response="+obj.toString());
                    callback.onResponseLite(HttpCallbacks.CODE_SUCCESS,JsonToPOJO(obj,ResetPwdResult.class),0, "");
                }
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }

        });
    }

    /**
     * Filled by JsonToPOJO from the reply's res object.
     */
    public class ResetPwdResult {
        public Res res;
    }
}
