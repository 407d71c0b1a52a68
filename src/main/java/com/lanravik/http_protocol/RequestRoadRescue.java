/*
 * Submits a road-rescue request. post() builds its parameter list from scratch, with every key
 * under the roadHelp. prefix, no sign and no base-class parameters, and POSTs it to
 * NetConfig.API_REQUESTROADRESCUE. The reply is mapped onto the nested Result.Res, which has its
 * own error and success fields rather than the shared Res class.
 */
package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 异常救援接口
 */
public class RequestRoadRescue extends HttpRequesterBase{

   /**
     * 请求异常救援服务并上传相关信息
     */
    public boolean post(String userId,String lat,String lng,String userPhone,String carNum,String helpType,String requestTime,
                        final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_REQUESTROADRESCUE;
        // A fresh list is used instead of the base-class helper, so userId travels only as
        // roadHelp.userId.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("roadHelp.userId",userId));
        params.add(new BasicNameValuePair("roadHelp.mobile",userPhone));
        params.add(new BasicNameValuePair("roadHelp.latitude",lat));
        params.add(new BasicNameValuePair("roadHelp.longitude",lng));
        params.add(new BasicNameValuePair("roadHelp.helpType",helpType));
        params.add(new BasicNameValuePair("roadHelp.requestTime",requestTime));
        // requestFrom is always "2", whatever the caller passes; lat, lng and requestTime are sent
        // exactly as given, with no formatting.
        params.add(new BasicNameValuePair("roadHelp.requestFrom","2"));
        params.add(new BasicNameValuePair("roadHelp.plateNumbers",carNum));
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
        public Res res;
        /**
         * This Res is specific to this endpoint. JsonToPOJO fills it from the reply's res object,
         * reading result as an int and the other fields as strings.
         */
        public class Res{
            public String errCode;
            public String errId;
            public String errMsg;
            public String infor;
            public String sucMsg;
            public int result;
            public String sign;
        }
    }
}
