/*
 * Posts a rescue type and parses the provider's phone number and name, using a URL built here on
 * the third-party service address.
 */
package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取救援服务商电话
 */
public class getRescuePhone extends HttpRequesterBase {

    // NetConfig has no constant for this request; it sits beside the other road-rescue requests.
    private static final String s_url = NetConfig.thirdserAddr + "thirdser/roadRescue/getRescuePhone";

    public boolean post(String userId, String typeValue, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = s_url;
        List<NameValuePair> params = userid2PairParamsBythirdser(userId);
        // The value goes out under the key type.
        params.add(new BasicNameValuePair("type", typeValue));

        return getHttpAdapter().POST(url, params, liteJsonHandler(Result.class, callback));
    }

    public class Result {
        /**
         * Holds a single provider, not a list.
         */
        public Info info;

        public class Info {
            public String phone;
            public String name;
        }
    }
}
