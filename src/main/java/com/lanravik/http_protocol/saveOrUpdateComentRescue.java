/*
 * Posts a rescue evaluation: dataid, rescuetype and type are appended to the user-id pair list and
 * sent by POST, and the JSON reply is mapped to Result.
 */
package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 保存或更新救援评价
 */
public class saveOrUpdateComentRescue extends HttpRequesterBase {

    /**
     * Returns the adapter's POST return value; the outcome arrives later in callback as a Result
     * carrying the result code and extMsg.
     */
    public boolean post(String userId, String dataid, String rescuetype, String type, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_SAVECOMENT;
        List<NameValuePair> params = userid2PairParamsBythirdser(userId);
        params.add(new BasicNameValuePair("dataid", dataid));
        params.add(new BasicNameValuePair("rescuetype", rescuetype));
        params.add(new BasicNameValuePair("type", type));

        return getHttpAdapter().POST(url, params, liteJsonHandler(Result.class, callback));
    }

    public class Result {
        public int result;
        public String extMsg;
    }
}
