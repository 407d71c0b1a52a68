/*
 * Uploads or edits one car record: post copies carId, carNumber, carType, purchaseTime and
 * insureTime from the CarInfo getters into form pairs after the user-id pairs, POSTs them and
 * reports the reply as HttpResult.
 */
package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.lanravik.data.CarData;
import com.lanravik.data.HttpResult;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 上传或修改车辆信息
 */
public class updateCarInfo extends HttpRequesterBase {

    public boolean post(String userId, CarData.CarInfo carInfo, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_UPDATE_CARINFO;
        List<NameValuePair> params = userid2PairParams2(userId);
        // carInfo must be non-null, because its getters are called directly while the pairs are
        // built.
        params.add(new BasicNameValuePair("carId", carInfo.getCarId()));
        params.add(new BasicNameValuePair("carNumber", carInfo.getCarNumber()));
        params.add(new BasicNameValuePair("carType", carInfo.getCarType()));
        params.add(new BasicNameValuePair("purchaseTime", carInfo.getPurchaseTime()));
        params.add(new BasicNameValuePair("insureTime", carInfo.getInsureTime()));

        return getHttpAdapter().POST(url, params, liteJsonHandler(HttpResult.class, callback));
    }
}
