/*
 * Posts only the third-party base parameters and returns the road rescue records.
 */
package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 获取道路救援记录；回复与 queryRescueMessage 同形（两者都以 30 回报界面）
 */
public class getRoadRescues extends HttpRequesterBase {

    public boolean post(String userId, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_ROADRESCUERCORD;
        List<NameValuePair> params = userid2PairParamsBythirdser(userId);

        // Reuses queryRescueMessage's Result class, so any change to that class also changes how
        // this reply is read.
        return getHttpAdapter().POST(url, params, liteJsonHandler(queryRescueMessage.Result.class, callback));
    }
}
