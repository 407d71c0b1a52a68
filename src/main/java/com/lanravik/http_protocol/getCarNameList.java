package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 通过车系获取详细车型
 */
public class getCarNameList extends HttpRequesterBase {

    public boolean post(String userId, String hierarchy, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_CAR_NAME_LIST;
        List<NameValuePair> params = userid2PairParams2(userId);
        params.add(new BasicNameValuePair("hierarchy", hierarchy));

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
        /** 每项含 "carId"、"carName" */
        public List<Map<String, Object>> data;
    }
}
