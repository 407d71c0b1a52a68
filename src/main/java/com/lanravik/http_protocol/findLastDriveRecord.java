/*
 * Posts only the user's base parameters and parses the single latest trip record into Result2.
 */
package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 查询终端最新一次行程记录
 */
public class findLastDriveRecord extends HttpRequesterBase {

    public boolean post(String userId, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_LastRecord;
        List<NameValuePair> params = userid2PairParams2(userId);

        return getHttpAdapter().POST(url, params, liteJsonHandler(Result2.class, callback));
    }

    public class Result2 {
        /**
         * Holds one record object rather than a list; its fields are a subset of
         * findDriveRecordForWeek's per-trip fields.
         */
        public Data data;

        public class Data {
            public int id;
            public String startTimeConvert;
            public String endTimeConvert;
            public float mileage;
            public int speedAvg;
            public int duration;
            public int score;
        }
    }
}
