/*
 * Unbinds a third-party account from the current DataMgr user. post() adds openId, type and a
 * fixed appType to the base-class parameters for mUserID, POSTs them to
 * NetConfig.UNBIND_THIRD_ACCOUNT, and reports the result to the caller's callback.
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
 * 解绑第三方账号
 */
public class UnBindThirdAccount extends HttpRequesterBase {

    public boolean post(String openId, String type, final HttpCallbacks.IHttpServiceResponseLite callback){
        final String url = NetConfig.UNBIND_THIRD_ACCOUNT;
        List<NameValuePair> params = userid2PairParams2(DataMgr.mUserID);

        params.add(new BasicNameValuePair("openId", openId));
        params.add(new BasicNameValuePair("type", type));
        // appType here is "1", while registration sends "2"; the caller cannot change it.
        params.add(new BasicNameValuePair("appType","1"));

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
                if (obj != null) {
                    Log.d("ksh","response="+obj.toString());
                    // The whole reply object is mapped straight to com.lanravik.data.Res, not to a
                    // wrapper with a res field. The callback's data therefore holds only the Res
                    // fields found at the top level of the reply.
                    callback.onResponseLite(HttpCallbacks.CODE_SUCCESS,JsonToPOJO(obj,Res.class),0, "");
                }
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }

        });
    }

}
