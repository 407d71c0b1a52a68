/*
 * Posts a series identifier and parses the models under it as loosely typed maps rather than
 * beans.
 */
package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 通过车系获取详细车型
 */
public class getCarNameList extends HttpRequesterBase {

    public boolean post(String userId, String hierarchy, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_CAR_NAME_LIST;
        List<NameValuePair> params = userid2PairParams2(userId);
        // The key matches the "hierarchy" field of getCarTypeList's series entries.
        params.add(new BasicNameValuePair("hierarchy", hierarchy));

        return getHttpAdapter().POST(url, params, liteJsonHandler(Result.class, callback));
    }

    /**
     * Values are held as Object, so callers must cast or convert carId and carName themselves.
     */
    public class Result {
        /** 每项含 "carId"、"carName" */
        public List<Map<String, Object>> data;
    }
}
