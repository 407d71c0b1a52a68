/*
 * Posts a start and end time and parses a list of trips together with range totals: mileage, total
 * minutes and top speed.
 */
package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 查询一段日期内的行程记录及汇总
 */
public class findDriveRecordForWeek extends HttpRequesterBase {

    public boolean post(String userId, String startTime, String endTime, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_RECORD_FOR_WEEK;
        // Uses the same base parameters as the other record requests; the two times are sent as
        // given, with no format check here.
        List<NameValuePair> params = userid2PairParams2(userId);
        params.add(new BasicNameValuePair("startTime", startTime));
        params.add(new BasicNameValuePair("endTime", endTime));

        return getHttpAdapter().POST(url, params, liteJsonHandler(Result.class, callback));
    }

    public class Result {
        /**
         * Each element is one trip in the range.
         */
        public List<Rec> rec;
        /**
         * A range total, alongside totalTime and speedMax; each Rec carries its own mileage,
         * duration and speeds.
         */
        public float mileage;
        /** 分钟 */
        public int totalTime;
        public int speedMax;

        public class Rec {
            public int id;
            /**
             * Times are kept as the strings the reply carries; nothing here parses them.
             */
            public String startTimeConvert;
            public String endTimeConvert;
            public String createTimeConvert;
            public float mileage;
            public int speedAvg;
            public int speedMax;
            /** 分钟 */
            public int duration;
            public int score;
            public int isRescue;
            public double onlat;
            public double onlng;
            public double offlat;
            public double offlng;
        }
    }
}
