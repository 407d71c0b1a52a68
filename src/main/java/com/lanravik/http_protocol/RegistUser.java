/*
 * Registers an account by mobile number. post() starts from the base-class parameters built for
 * the id "0", adds the mobile number, password, validation code and a fixed appType of 2, and
 * POSTs them to NetConfig.REGISTER_USER. Results reach the caller through onResponseLite, with the
 * parsed Result on success.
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
 * 注册用户
 */
public class RegistUser extends HttpRequesterBase {

    public boolean post(String mobileNo, String passWord, String validCode , final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.REGISTER_USER;
        List<NameValuePair> params = userid2PairParams2 ("0") ;

        params.add(new BasicNameValuePair("mobileNo",mobileNo));
        params.add(new BasicNameValuePair("passWord", passWord));
        params.add(new BasicNameValuePair("validCode",validCode));
        params.add(new BasicNameValuePair("appType","2"));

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
                // Cancellation reports CODE_CANCELED with null data, error code 0 and an empty
                // message, so callers can tell it apart from CODE_FAILED.
                callback.onResponseLite(HttpCallbacks.CODE_CANCELED, null, 0, "");
            }

            @Override
            public void onSuccess(Header[] headers, JSONObject obj) {
                Log.d("ksh","response="+obj.toString());
                callback.onResponseLite(HttpCallbacks.CODE_SUCCESS,JsonToPOJO(obj,Result.class),0, "");
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }

        });
    }

    /**
     * Shape of a successful reply: res carries the status, and data.userId is the user id string
     * returned by the server.
     */
    public class Result{
      public Res res;
      public ResultData data;

        public class ResultData{
            public String userId;
        }
    }
}
