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
 * 查询车辆最后位置（经通用转发接口）
 */
public class queryCarLastTrackInfo extends HttpRequesterBase {

    // API_CAR_LAST_TRACK is the shared commonPost proxy: these two name the forwarded method.
    private static String s_methodName = "track/VehicleTrack/queryCarLastTrackInfo";
    private static String s_serverName = "track";

    public boolean post(String userId, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_CAR_LAST_TRACK;
        List<NameValuePair> params = userid2PairParams2(userId);
        params.add(new BasicNameValuePair("methodName", s_methodName));
        params.add(new BasicNameValuePair("serverName", s_serverName));
        params.add(new BasicNameValuePair("retType", "1"));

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
                callback.onResponseLite(0, JsonToPOJO(obj, LastPointResult.class), 0, "");
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }

        });
    }

    public class LastPointResult {
        public Data data;

        public class Data {
            public String lat;
            public String lng;
        }
    }
}
