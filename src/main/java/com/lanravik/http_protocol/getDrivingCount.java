/*
 * Posts a time range but, unlike the other requests, installs its own JSON handler, so the
 * callback receives the raw JSONObject and reads the fields itself. Each handler outcome becomes
 * one onResponseLite call carrying a result code.
 */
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
 * 驾驶次数统计；回调直接交回 JSONObject
 */
public class getDrivingCount extends HttpRequesterBase {

    public boolean post(String userId, String startTime, String endTime, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_DRIVE_CONUT;
        List<NameValuePair> params = userid2PairParams2(userId);
        params.add(new BasicNameValuePair("startTime", startTime));
        params.add(new BasicNameValuePair("endTime", endTime));

        return getHttpAdapter().POST(url, params, new HttpCallbacks.IHttpResponseJsonHandler() {

            // Start and progress events are not forwarded to the callback.
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // A failure passes no data, along with the adapter's error code and message
                // unchanged.
                callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, errorCode, errorMessage);
            }

            @Override
            public void onCancelled() {
                // A cancellation reports error code 0 and an empty message.
                callback.onResponseLite(HttpCallbacks.CODE_CANCELED, null, 0, "");
            }

            @Override
            public void onSuccess(Header[] headers, JSONObject obj) {
                // The whole parsed object is handed over; no field is checked here.
                callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, obj, 0, "");
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }

        });
    }

    public class Result {
        public DrivingCount drivingCount;

        public class DrivingCount {
            public String speedTimes;
        }
    }
}
