/*
 * Posts a time range and parses the track points the server returns for it, nested as data, then
 * trackList.
 */
package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 查询一段时间内的车辆轨迹点
 */
public class getCarTrackData extends HttpRequesterBase {

    public boolean post(String userId, String startTime, String endTime, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_CarTrackData;
        List<NameValuePair> params = userid2PairParams2(userId);
        params.add(new BasicNameValuePair("startTime", startTime));
        // Times pass through unchanged; nothing here checks that the start comes before the end.
        params.add(new BasicNameValuePair("endTime", endTime));

        return getHttpAdapter().POST(url, params, liteJsonHandler(Result2.class, callback));
    }

    public class Result2 {
        public Data data;

        public class Data {
            /**
             * Points are kept in the order the reply lists them.
             */
            public List<TrackList> trackList;
        }

        public class TrackList {
            /**
             * Coordinates stay strings, and callers must parse them before any arithmetic.
             */
            public String lat;
            public String lng;
        }
    }
}
