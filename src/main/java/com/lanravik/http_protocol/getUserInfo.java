/*
 * Posts the user's base parameters and parses the reply straight into CarData.
 */
package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.lanravik.data.CarData;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 获取用户信息
 */
public class getUserInfo extends HttpRequesterBase {

    public boolean post(String userId, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_GETUSERINFO;
        List<NameValuePair> params = userid2PairParams2(userId);

        // The reply type is CarData rather than a class of its own.
        return getHttpAdapter().POST(url, params, liteJsonHandler(CarData.class, callback));
    }
}
