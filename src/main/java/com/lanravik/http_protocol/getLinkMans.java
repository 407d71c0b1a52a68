package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.lanravik.data.HttpResult;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 获取紧急联系人
 */
public class getLinkMans extends HttpRequesterBase {

    public boolean post(String userId, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_LINK_MAN;
        List<NameValuePair> params = userid2PairParamsBykey1(userId);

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
                callback.onResponseLite(0, JsonToPOJO(obj, HttpResult.class), 0, "");
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }

        });
    }
}
