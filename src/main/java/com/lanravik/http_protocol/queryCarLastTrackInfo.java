/*
 * Posts through the shared forwarding endpoint, naming the target method and server as parameters,
 * and parses the car's last known position into LastPointResult.
 */
package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 查询车辆最后位置（经通用转发接口）
 */
public class queryCarLastTrackInfo extends HttpRequesterBase {

    // API_CAR_LAST_TRACK is the shared commonPost proxy: these two name the forwarded method.
    private static String s_methodName = "track/VehicleTrack/queryCarLastTrackInfo";
    private static String s_serverName = "track";

    public boolean post(String userId, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_CAR_LAST_TRACK;
        List<NameValuePair> params = userid2PairParams2(userId);
        params.add(new BasicNameValuePair("methodName", s_methodName));
        params.add(new BasicNameValuePair("serverName", s_serverName));
        // retType is a fixed value sent on every call.
        params.add(new BasicNameValuePair("retType", "1"));

        return getHttpAdapter().POST(url, params, liteJsonHandler(LastPointResult.class, callback));
    }

    public class LastPointResult {
        public Data data;

        public class Data {
            /**
             * Both coordinates stay strings, as with getCarTrackData's points, and callers must
             * parse them.
             */
            public String lat;
            public String lng;
        }
    }
}
