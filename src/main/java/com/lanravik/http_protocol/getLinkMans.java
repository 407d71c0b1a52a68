/*
 * Posts the key1-style base parameters for the user and parses the emergency contacts into the
 * shared HttpResult type.
 */
package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.lanravik.data.HttpResult;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 获取紧急联系人
 */
public class getLinkMans extends HttpRequesterBase {

    public boolean post(String userId, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_LINK_MAN;
        // Built by a different helper from the ones the drive-record and rescue requests use.
        List<NameValuePair> params = userid2PairParamsBykey1(userId);

        return getHttpAdapter().POST(url, params, liteJsonHandler(HttpResult.class, callback));
    }
}
