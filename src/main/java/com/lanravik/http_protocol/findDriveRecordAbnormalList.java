/*
 * Posts one trip's record id with paging values and parses the reply into a count per event kind
 * plus the located events.
 */
package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取一次行程中的异常驾驶事件列表
 */
public class findDriveRecordAbnormalList extends HttpRequesterBase {

    public boolean post(String userId, String recordId, String start, String limit, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_ABNORMAL_LIST;
        // The user's base parameters come first, and the request fields are appended to the same
        // list.
        List<NameValuePair> params = userid2PairParams2(userId);
        params.add(new BasicNameValuePair("recordId", recordId));
        // start and limit are passed through unchanged as strings for the server to page by.
        params.add(new BasicNameValuePair("start", start));
        params.add(new BasicNameValuePair("limit", limit));

        // The boolean is whatever the adapter's POST returns; the parsed Result reaches the caller
        // through callback.
        return getHttpAdapter().POST(url, params, liteJsonHandler(Result.class, callback));
    }

    public class Result {
        public int exceedSpeedCount;
        public int reduceCount;
        public int rapeAcceCount;
        public int slamBrakeCount;
        public int idleCount;
        public int fatigueCount;
        /**
         * One entry per abnormal event, with its position.
         */
        public List<Rec> rec;

        public class Rec {
            public double lat;
            public double lng;
            /** 2..7 */
            public int type;
        }
    }
}
