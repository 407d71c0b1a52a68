package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.lanravik.data.HttpResult;
import com.lanravik.data.UserData;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 修改用户信息：UserInfo 中除 @NotHttpParam 外的非空字段都作为参数提交
 */
public class updateUserInfo extends HttpRequesterBase {

    public boolean post(UserData.UserInfo userInfo, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_UPDATE_USERINFO;
        List<NameValuePair> params = object2PairParams(userInfo, userInfo.getUserId());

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
