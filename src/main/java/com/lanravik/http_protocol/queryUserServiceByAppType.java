package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 查询用户开通的高级服务（按业务大类和应用类型）
 */
public class queryUserServiceByAppType extends HttpRequesterBase {

    public boolean get(String userId, String bigTypeNumber, String appTypeNumber,
                       final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_QueryUserSerivce + "?userId=" + userId
                + "&bigTypeNumber=" + bigTypeNumber + "&appTypeNumber=" + appTypeNumber;

        return getHttpAdapter().GET(url, new HttpCallbacks.IHttpResponseJsonHandler() {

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
        public Retval retval;

        public class Retval {
            /** i2001 / i3001 / i3002 未开通, i3003 已开通 */
            public String enableStatu;
            public String merchanrId;
        }
    }
}
