package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 获取品牌下的车系列表（按车厂分组）
 */
public class getCarTypeList extends HttpRequesterBase {

    public boolean post(String userId, String carBrand, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_CAR_TYPE_LIST;
        List<NameValuePair> params = userid2PairParams2(userId);
        params.add(new BasicNameValuePair("carBrand", carBrand));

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
        /** 车厂名称 -> 该车厂的车系，每项含 "hierarchy"、"cartype" */
        public Map<String, List<HashMap<String, Object>>> data;
    }
}
