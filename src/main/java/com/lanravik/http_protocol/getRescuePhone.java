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
 * 获取救援服务商电话
 */
public class getRescuePhone extends HttpRequesterBase {

    // NetConfig has no constant for this request; it sits beside the other road-rescue requests.
    private static final String s_url = NetConfig.thirdserAddr + "thirdser/roadRescue/getRescuePhone";

    public boolean post(String userId, String typeValue, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = s_url;
        List<NameValuePair> params = userid2PairParamsBythirdser(userId);
        params.add(new BasicNameValuePair("type", typeValue));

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
        public Info info;

        public class Info {
            public String phone;
            public String name;
        }
    }
}
