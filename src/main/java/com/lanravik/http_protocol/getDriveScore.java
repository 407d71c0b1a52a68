/*
 * Posts a date range and parses one statistics row for each driving day.
 */
package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 驾驶评分统计（按天）
 */
public class getDriveScore extends HttpRequesterBase {

    public boolean post(String userId, String startTime, String endTime, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_DRIVE_SCORE;
        // Uses the same base parameters and time keys as findDriveRecordForWeek; the times are
        // sent unchanged.
        List<NameValuePair> params = userid2PairParams2(userId);
        params.add(new BasicNameValuePair("startTime", startTime));
        params.add(new BasicNameValuePair("endTime", endTime));

        return getHttpAdapter().POST(url, params, liteJsonHandler(Result.class, callback));
    }

    public class Result {
        /**
         * One Rec per day, dated by driveDateStr.
         */
        public List<Rec> list;

        public class Rec {
            /**
             * Every figure, including score and speeds, arrives as a string; callers convert it
             * and must handle empty or non-numeric text themselves.
             */
            public String mileage;
            public String onlineTime;
            /** yyyy-MM-dd */
            public String driveDateStr;
            public String acceltimes;
            public String braketimes;
            public String speedtimes;
            public String turntimes;
            public String longIding;
            public String tiredDrive;
            public String score;
            public String maxSpeed;
        }
    }
}
