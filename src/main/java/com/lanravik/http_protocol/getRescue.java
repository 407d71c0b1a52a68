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
 * 获取人工紧急服务记录
 */
public class getRescue extends HttpRequesterBase {

    public boolean post(String userId, String status, String beginTime, String endTime, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_HUMANRESCUERCORD;
        List<NameValuePair> params = userid2PairParamsBythirdser(userId);
        params.add(new BasicNameValuePair("status", status));
        params.add(new BasicNameValuePair("beginTime", beginTime));
        params.add(new BasicNameValuePair("endTime", endTime));

        return getHttpAdapter().POST(url, params, new HttpCallbacks.IHttpResponseJsonHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                callback.onResponseLite(2, null, errorCode, errorMessage);
            }

            @Override
            public void onCancelled() {
                callback.onResponseLite(3, null, 0, "");
            }

            @Override
            public void onSuccess(Header[] headers, JSONObject obj) {
                callback.onResponseLite(0, JsonToPOJO(obj, Result.class), 0, "");
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }

        });
    }

    public class Result {
        public int result;
        public List<lists> list;

        public class lists {
            public int alarmid;
            public String responsetimeStr;
            /** "0".."5" */
            public String handstatus;
            public String info;
            public String cityname;
        }
    }
}
