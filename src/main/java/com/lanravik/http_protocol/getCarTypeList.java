/*
 * Posts a brand and parses its series, grouped by factory, as a map from factory name to a list of
 * loosely typed entries.
 */
package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取品牌下的车系列表（按车厂分组）
 */
public class getCarTypeList extends HttpRequesterBase {

    public boolean post(String userId, String carBrand, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_CAR_TYPE_LIST;
        List<NameValuePair> params = userid2PairParams2(userId);
        // Sent under the key carBrand, the same name as the Carinfo field.
        params.add(new BasicNameValuePair("carBrand", carBrand));

        return getHttpAdapter().POST(url, params, liteJsonHandler(Result.class, callback));
    }

    public class Result {
        /** 车厂名称 -> 该车厂的车系，每项含 "hierarchy"、"cartype" */
        public Map<String, List<HashMap<String, Object>>> data;
    }
}
