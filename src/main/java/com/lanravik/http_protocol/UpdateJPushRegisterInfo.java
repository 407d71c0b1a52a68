/*
 * Sends a push registration id to the server. post() adds fixed logType, appType and channelId
 * values and the registration id as userAppId to the base-class parameters for userId. It POSTs
 * them and passes the parsed Result to the callback.
 */
package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.zenvonex.encryption.SimpleMD5;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 更新极光推送注册信息
 */
public class UpdateJPushRegisterInfo extends HttpRequesterBase {

    /**
     * 更新极光推送注册信息
     */
    public boolean post(String userId, String jPushRegistrationID, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_UPDATE_JPUSH_REGISTERNFO;
        List<NameValuePair> params = userid2PairParams2 (userId) ;

        // logType, appType and channelId are constants; only userId and the registration id change
        // from call to call.
        params.add(new BasicNameValuePair("logType", "3"));//  极光通道：3
        params.add(new BasicNameValuePair("appType", "6"));
        params.add(new BasicNameValuePair("userAppId", jPushRegistrationID));
        params.add(new BasicNameValuePair("channelId", "2"));

        getHttpAdapter().POST(url, params, new HttpCallbacks.IHttpResponseJsonHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, errorCode, errorMessage);
            }

            @Override
            public void onCancelled() {
                // As in the other push update, cancellation becomes CODE_FAILED with error code 0.
                callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, 0, "");
            }

            @Override
            public void onSuccess(Header[] headers, JSONObject obj) {
                Result res = JsonToPOJO(obj,Result.class);
                callback.onResponseLite(HttpCallbacks.CODE_SUCCESS,res,0, "");
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }

        });
        // Returns true regardless of the adapter's POST result.
        return true;
    }

    public class Result{
        public Res res;

        public class Res{
            public String resultCode;
            public String msg;
        }

    }

    /**
     * Builds userId, sign and timestamp pairs with sign = MD5(userId + MD5(token) + timestamp).
     * For example, userId "5" at 1000 ms signs "5" + MD5(token) + "1000". The timestamp is the
     * current time in milliseconds, so two calls produce different signs.
     */
    private List<NameValuePair> setUseridPairParams( String userId2Sign) {
        List<NameValuePair> pairs = new ArrayList<>();

        pairs.add(new BasicNameValuePair("userId", userId2Sign));

        String token = "PUSH_SIGN_TOKEN_PLACEHOLDER";
        token = SimpleMD5.encrypt(token, 0, 32);
        String timestamp = String.valueOf(System.currentTimeMillis());
        // 相关请求参数生成签名（签名初始化）
        String auth = String.valueOf(userId2Sign) + token + timestamp;
        auth = SimpleMD5.encrypt(auth, 0, 32);
        pairs.add(new BasicNameValuePair("sign", auth));
        pairs.add(new BasicNameValuePair("timestamp", timestamp));
        return pairs;
    }
}
