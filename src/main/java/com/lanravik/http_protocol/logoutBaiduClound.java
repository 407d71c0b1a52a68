/*
 * Posts the signed-in user id, password and push channel values to end the session, and parses a
 * result header plus a single Boolean.
 */
package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.lanravik.data.Res;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登出，注销推送通道信息
 */
public class logoutBaiduClound extends HttpRequesterBase {

    public boolean post(String userId, String passWord, String channelId, String userAppId, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.LOGOUT_BAIDU_CLOUND;
        // Here the base parameters carry the real user id, unlike login's "0".
        List<NameValuePair> params = userid2PairParams2(userId);
        params.add(new BasicNameValuePair("passWord", passWord));
        params.add(new BasicNameValuePair("logType", "3"));
        params.add(new BasicNameValuePair("channelId", channelId));
        params.add(new BasicNameValuePair("userAppId", userAppId));
        params.add(new BasicNameValuePair("appType", "1"));

        return getHttpAdapter().POST(url, params, liteJsonHandler(Result.class, callback));
    }

    public class Result {
        public Res res;
        /**
         * Boxed, so it stays null when the reply carries no value, and unboxing it without a check
         * would throw.
         */
        public Boolean data;
    }
}
