/*
 * Posts a rescue kind and record id and parses the rating stored for that rescue, if any, into
 * Result.cr.
 */
package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 查询救援评价
 */
public class getCommentRescue extends HttpRequesterBase {

    public boolean post(String userId, String rescuetype, String dataid, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_GETCOMENT;
        // Uses the third-party service base parameters, like the other rescue requests, not the
        // ones the drive-record requests use.
        List<NameValuePair> params = userid2PairParamsBythirdser(userId);
        params.add(new BasicNameValuePair("rescuetype", rescuetype));
        params.add(new BasicNameValuePair("dataid", dataid));

        return getHttpAdapter().POST(url, params, liteJsonHandler(Result.class, callback));
    }

    public class Result {
        public int result;
        public String extMsg;
        public Cr cr;

        public class Cr {
            /** 1 人工救援, 2 道路救援 */
            public int rescuetype;
            /** 0 未评价, 1..4 评价值 */
            public int type;
            /**
             * Left untyped as Object, so callers must check its runtime type before using it.
             */
            public Object createtime;
        }
    }
}
