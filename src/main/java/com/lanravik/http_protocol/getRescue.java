/*
 * Posts a status filter with a begin and end time and parses the matching manual emergency service
 * records.
 */
package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取人工紧急服务记录
 */
public class getRescue extends HttpRequesterBase {

    public boolean post(String userId, String status, String beginTime, String endTime, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_HUMANRESCUERCORD;
        // Uses the third-party service base parameters, as the other rescue requests do.
        List<NameValuePair> params = userid2PairParamsBythirdser(userId);
        params.add(new BasicNameValuePair("status", status));
        params.add(new BasicNameValuePair("beginTime", beginTime));
        // The key here is beginTime, not startTime as in the drive-record requests.
        params.add(new BasicNameValuePair("endTime", endTime));

        return getHttpAdapter().POST(url, params, liteJsonHandler(Result.class, callback));
    }

    public class Result {
        public int result;
        /**
         * One entry per alarm, identified by alarmid.
         */
        public List<lists> list;

        public class lists {
            public int alarmid;
            public String responsetimeStr;
            /** "0".."5" */
            public String handstatus;
            public String info;
            public String cityname;
        }
    }
}
