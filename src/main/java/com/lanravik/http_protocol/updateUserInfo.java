/*
 * Submits user profile fields by POST: object2PairParams turns the UserInfo object and its user id
 * into form pairs, and the reply is parsed as HttpResult.
 */
package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.lanravik.data.HttpResult;
import com.lanravik.data.UserData;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 修改用户信息：UserInfo 中除 @NotHttpParam 外的非空字段都作为参数提交
 */
public class updateUserInfo extends HttpRequesterBase {

    public boolean post(UserData.UserInfo userInfo, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_UPDATE_USERINFO;
        // userInfo must be non-null, because getUserId is called on it before the pairs are built.
        List<NameValuePair> params = object2PairParams(userInfo, userInfo.getUserId());

        return getHttpAdapter().POST(url, params, liteJsonHandler(HttpResult.class, callback));
    }
}
