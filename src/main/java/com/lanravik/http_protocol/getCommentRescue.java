package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 查询救援评价
 */
public class getCommentRescue extends HttpRequesterBase {

    public boolean post(String userId, String rescuetype, String dataid, final HttpCallbacks.IHttpServiceResponseLite callback) {
        final String url = NetConfig.API_GETCOMENT;
        List<NameValuePair> params = userid2PairParamsBythirdser(userId);
        params.add(new BasicNameValuePair("rescuetype", rescuetype));
        params.add(new BasicNameValuePair("dataid", dataid));

        return getHttpAdapter().POST(url, params, new HttpCallbacks.IHttpResponseJsonHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                callback.onResponseLite(2, null, errorCode, errorMessage);
            }

            @Override
            public void onCancelled() {
                callback.onResponseLite(3, null, 0, "");
            }

            @Override
            public void onSuccess(Header[] headers, JSONObject obj) {
                callback.onResponseLite(0, JsonToPOJO(obj, Result.class), 0, "");
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }

        });
    }

    public class Result {
        public int result;
        public String extMsg;
        public Cr cr;

        public class Cr {
            /** 1 人工救援, 2 道路救援 */
            public int rescuetype;
            /** 0 未评价, 1..4 评价值 */
            public int type;
            public Object createtime;
        }
    }
}
