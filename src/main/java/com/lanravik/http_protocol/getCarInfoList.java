/*
 * Posts the user's base parameters and parses the brand list into Carinfo beans; getCarTypeList
 * and getCarNameList make the later picks.
 */
package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.lanravik.data.Carinfo;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 获取车辆品牌列表
 */
public class getCarInfoList extends HttpRequesterBase {

    public boolean post(String userId, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_CAR_FACTORY_LIST;
        // No request fields beyond the base parameters.
        List<NameValuePair> params = userid2PairParams2(userId);

        return getHttpAdapter().POST(url, params, liteJsonHandler(Result.class, callback));
    }

    public class Result {
        public List<Carinfo> data;
    }
}
