/*
 * Sends the user's feedback text by POST, using the pair list from userid2PairParams2 plus a
 * content field, and reports the reply to the lite callback parsed as the shared HttpResult type
 * rather than a class of its own.
 */
package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.lanravik.data.HttpResult;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 提交用户反馈
 */
public class submitFeedBack extends HttpRequesterBase {

    public boolean post(String userId, String content, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_FEEDBACK;
        List<NameValuePair> params = userid2PairParams2(userId);
        params.add(new BasicNameValuePair("content", content));

        return getHttpAdapter().POST(url, params, liteJsonHandler(HttpResult.class, callback));
    }
}
