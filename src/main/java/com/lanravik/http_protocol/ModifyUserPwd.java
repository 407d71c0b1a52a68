/*
 * Sends a password change for the current DataMgr user. post() adds the current and new passwords
 * to the base-class parameters for mUserID and POSTs them. It then maps the adapter's callbacks
 * onto the caller's IHttpServiceResponseLite as CODE_SUCCESS, CODE_FAILED or CODE_CANCELED.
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

/**
 * 修改密码
 */
public class ModifyUserPwd extends HttpRequesterBase{

    /**
     * Returns whatever the adapter's POST returns; the server's answer arrives later through the
     * handler, not through this value.
     */
    public boolean post(String curPassWord, String newPassWord, final HttpCallbacks.IHttpServiceResponseLite callback){
        final String url = NetConfig.MODIFY_USER_PWD;
        List<NameValuePair> params = userid2PairParams2(DataMgr.mUserID);

        params.add(new BasicNameValuePair("curPassWord",curPassWord));
        params.add(new BasicNameValuePair("newPassWord", newPassWord));

        return getHttpAdapter().POST(url, params, new HttpCallbacks.IHttpResponseJsonHandler(){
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
                // A null JSON body produces no callback at all, so the caller gets no result in
                // that case.
                if (obj != null) {
                    Log.d("ksh","response="+obj.toString());
                    callback.onResponseLite(HttpCallbacks.CODE_SUCCESS,JsonToPOJO(obj,ResultModifyPwd.class),0, "");
                }
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }

        });
    }

    /**
     * Target type for JsonToPOJO; res is filled from the response's res object.
     */
    public class ResultModifyPwd{
        public Res res;
    }
}
