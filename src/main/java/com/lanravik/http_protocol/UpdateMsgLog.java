/*
 * Sends a request to NetConfig.API_PUSHMSG_LOG carrying a server name, a method name, a JSON
 * return type, the user id, a timestamped sign and an insurance id. It then checks res.resultCode
 * in the reply itself, turning a non-zero code into a failure before the caller sees it.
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
 * 更新消息日志
 */
public class UpdateMsgLog extends HttpRequesterBase {

    /**
     * s_serverName and s_methodName are sent unchanged as serverName and methodName on every call.
     */
    private static String s_serverName = "canbox";
    private static String s_methodName = "cnbop/api/userInsure/mergeUserInsurance";

    public boolean post(String userId, String insuranceID, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_PUSHMSG_LOG;
        List<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("methodName", s_methodName));
        params.add(new BasicNameValuePair("serverName", s_serverName));
        params.add(new BasicNameValuePair("retType", "1"));//1 表示json格式

        params.add(new BasicNameValuePair("userId", userId));
        // 参数签名
        String token = "SIGN_TOKEN_PLACEHOLDER";
        token = SimpleMD5.encrypt(token, 0, 32);
        // This timestamp is both signed and sent, so the two must be the same value. The sign is
        // MD5(userId + MD5(token) + timestamp); for example, userId "8" at 1700 ms signs "8" +
        // MD5(token) + "1700".
        String timestamp = String.valueOf(System.currentTimeMillis());
        // 相关请求参数生成签名（签名初始化）
        String auth = String.valueOf(userId) + token + timestamp;
        auth = SimpleMD5.encrypt(auth, 0, 32);
        params.add(new BasicNameValuePair("timestamp", timestamp));
        params.add(new BasicNameValuePair("sign", auth));

        params.add(new BasicNameValuePair("isEdit", "0"));
        params.add(new BasicNameValuePair("insuranceId",insuranceID));
        return getHttpAdapter().POST(url, params, new HttpCallbacks.IHttpResponseJsonHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, errorCode, errorMessage);
            }

            @Override
            public void onCancelled() {
                callback.onResponseLite(HttpCallbacks.CODE_CANCELED, null, 0, "");
            }

            @Override
            public void onSuccess(Header[] headers, JSONObject obj) {
                UpdateMsgLogRes res = JsonToPOJO(obj, UpdateMsgLogRes.class);
                // If JsonToPOJO yields null, no callback is made.
                if (res != null) {
                    // resultCode arrives as a string, and "0" means success. Any other number
                    // becomes CODE_FAILED with that number as the error code and null data; for
                    // example, "3" reports errorCode 3. A non-numeric code makes parseInt throw.
                    if (Integer.parseInt(res.res.resultCode) == 0) {
                        callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, res, 0, "");
                    } else {
                        callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, Integer.parseInt(res.res.resultCode), "");
                    }
                }
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }

        });
    }

    /**
     * Reply shape checked in onSuccess: res.resultCode and res.msg, both strings.
     */
    public class UpdateMsgLogRes{
        public Res res;
        public class Res{
            public String msg;
            public String resultCode;
        }
    }
}
