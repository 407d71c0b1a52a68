/*
 * Submits a rescue request for a chosen service. post() starts from
 * userid2PairParamsBythirdser(userId) and adds the coordinates, fixed status and item values, the
 * service id, a sign, the phone and the plate. It POSTs them to NetConfig.API_REQUEST_RESCUE, and
 * the reply is parsed into a flat Result holding an int result and extMsg.
 */
package com.lanravik.http_protocol;

import android.util.Log;

import com.lanravik.config.NetConfig;
import com.zenvonex.encryption.SimpleMD5;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 异常救援接口
 */
public class RequsetPerRescue extends HttpRequesterBase{

   /**
     * 请求异常救援服务并上传相关信息
     */
    public boolean post(String userId,String lat,String lng,String serviceId,String phone,
                        String carNum,

                        final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_REQUEST_RESCUE;
        List<NameValuePair> params = userid2PairParamsBythirdser(userId);

        params.add(new BasicNameValuePair("lat",lat));
        // The longitude is sent under the key lon, not lng.
        params.add(new BasicNameValuePair("lon",lng));
        params.add(new BasicNameValuePair("status","1"));
        params.add(new BasicNameValuePair("item","1"));

        params.add(new BasicNameValuePair("serviceId",serviceId));
        //配置的md5
        String token = "RESCUE_SIGN_TOKEN_PLACEHOLDER";
        // The sign covers only userId and serviceId and has no timestamp. For example, userId "12"
        // and serviceId "7" give MD5 of "12" + token + "7", so a change to either value needs a
        // new sign.
        String auth = userId+token+serviceId;
        String sign = SimpleMD5.encrypt(auth, 0, 32);
        params.add(new BasicNameValuePair("sign",sign));
        params.add(new BasicNameValuePair("phone",phone));
        params.add(new BasicNameValuePair("carNum",carNum));
        // The full parameter list, sign included, is written to the log under the tag jsh.
        Log.d("jsh","jsh:"+params.toString());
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
                callback.onResponseLite(HttpCallbacks.CODE_SUCCESS,JsonToPOJO(obj,Result.class),0, "");

            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }

        });

    }

    public class Result{
        public int result;
        public String extMsg;
    }
}
