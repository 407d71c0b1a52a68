/*
 * Completes the profile of a user signed in through a third-party account. It POSTs the mobile
 * number, password and verification code along with the user parameters for DataMgr.mUserID. The
 * JSON reply is mapped into BindUserResult and passed to the callback.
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
 * 第三方帐号绑定用户信息请求
 *
 */
public class BindUserInfoForThird extends HttpRequesterBase {

    /***
     *
     * Ad一键通帐号根据手机号，密码，验证码，完善用户信息 第三方帐号绑定用户信息请求
     *
     * @param mobileNo 手机号
     * @param validCode 验证码
     * @param passWord 密码
     */
    public boolean post(String mobileNo, String validCode, String passWord, final HttpCallbacks.IHttpServiceResponseLite callback) {
        String url = NetConfig.BINDUSERINFO_THIRD;
        // The target account is whatever DataMgr.mUserID holds when post is called.
        List<NameValuePair> params = userid2PairParams2(DataMgr.mUserID);
        params.add(new BasicNameValuePair("mobileNo", mobileNo));
        params.add(new BasicNameValuePair("passWord", passWord));
        // Parameters are sent in the order mobileNo, passWord, validCode, independent of the
        // method's argument order.
        params.add(new BasicNameValuePair("validCode", validCode));
        return getHttpAdapter().POST(url, params, new HttpCallbacks.IHttpResponseJsonHandler() {
            @Override
            public void onSuccess(Header[] header, JSONObject ins) {
                Log.d("ksh", "response=" + ins.toString());
                // The parsed BindUserResult reaches the callback with CODE_SUCCESS; failure and
                // cancel below pass null with the adapter's code and message.
                BindUserResult result = JsonToPOJO(ins, BindUserResult.class);
                callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, result, 0, "");
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int written, int totalSize) {
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, errorCode, errorMessage);
            }

            @Override
            public void onCancelled() {
                callback.onResponseLite(HttpCallbacks.CODE_CANCELED, null, 0, "");
            }

        });
    }


    /**
     * Carries only the shared Res status block.
     */
    public class BindUserResult {
        public Res res;
    }

}
