/*
 * Asks which premium service state a user has for one business type and app type, sending all
 * three values as GET query parameters and mapping the JSON reply into Result.retval.
 */
package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

/**
 * 查询用户开通的高级服务（按业务大类和应用类型）
 */
public class queryUserServiceByAppType extends HttpRequesterBase {

    public boolean get(String userId, String bigTypeNumber, String appTypeNumber,
                       final HttpCallbacks.IHttpServiceResponseLite callback) {
        // Values are concatenated in this fixed order; a null argument ends up in the URL as the
        // text null.
        final String url = NetConfig.API_QueryUserSerivce + "?userId=" + userId
                + "&bigTypeNumber=" + bigTypeNumber + "&appTypeNumber=" + appTypeNumber;

        return getHttpAdapter().GET(url, liteJsonHandler(Result.class, callback));
    }

    public class Result {
        public Retval retval;

        public class Retval {
            /** i2001 / i3001 / i3002 未开通, i3003 已开通 */
            public String enableStatu;
            public String merchanrId;
        }
    }
}
