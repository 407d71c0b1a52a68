/*
 * Posts the account's login id and password together with the push channel values, and parses the
 * user profile and bound terminal list into Result. Result.bLoginSuccuss starts false and is left
 * for the caller to set.
 */
package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.lanravik.data.Res;
import com.lanravik.data.TiminalInfo;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登录（账号密码），同时上报推送通道信息
 */
public class loginBaiduCloundNew extends HttpRequesterBase {

    public boolean post(String loginId, String passWord, String channelId, String userAppId, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.LOGIN_BAIDU_CLOUND;
        // The base parameters are built with user id "0"; the account is named by loginId instead.
        List<NameValuePair> params = userid2PairParams2("0");
        params.add(new BasicNameValuePair("loginId", loginId));
        params.add(new BasicNameValuePair("passWord", passWord));
        // logType and appType are fixed values sent on every login, the same pair that
        // logoutBaiduClound sends.
        params.add(new BasicNameValuePair("logType", "3"));
        // channelId and userAppId identify this device's push channel to the server.
        params.add(new BasicNameValuePair("channelId", channelId));
        params.add(new BasicNameValuePair("userAppId", userAppId));
        params.add(new BasicNameValuePair("appType", "1"));

        return getHttpAdapter().POST(url, params, liteJsonHandler(Result.class, callback));
    }

    public class Result {
        public Res res;
        public ResultData data;
        /** Not in the reply: set by the caller once the login has been accepted. */
        public boolean bLoginSuccuss;

        public class ResultData {
            public String userID;
            public String userName;
            public String phoneNumber;
            public String userAlias;
            public String age;
            public String sex;
            public String emergencyMobile;
            public String wxUid;
            public String sinaUid;
            public String qqUid;
            public String headImgPath;
            /**
             * Each entry describes one terminal bound to the user.
             */
            public ArrayList<TiminalInfo> timinalInfo;
        }
    }
}
