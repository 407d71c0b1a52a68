/*
 * Deletes one remote-wake media record on the record API server by its id. post signs the request
 * with an MD5 of the user id plus SendShareMediaInfo.s_tokenKey. It sends userId, sign and id with
 * caching turned off. The parsed Result, whose nested Res holds resultCode and msg, is handed to
 * the lite callback.
 */
package com.lanravik.imhereobdsmartbox.record.IPCam;

import com.lanravik.smartboxhost.ProxyApplication;
import com.lanravik.imhereobdsmartbox.R;

import com.zenvonex.encryption.SimpleMD5;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 删除媒体文件(根据文件存储服务器ID和媒体ID的对应关系删除,单次只能删除一张按键截图或一个虚拟按键视频)
 */
public class WakeDelMediaRes extends HttpRequesterBase {
    /**
     * Built in a static initializer, so the app context must exist before first use.
     */
    private static final String s_url = ProxyApplication.getAppContext().getString(R.string.record_api_url);
    private static final String s_urlInterface = "api/modifyDevice/delMediaRes";

    public boolean post(String userId, String id, HttpCallbacks.IHttpServiceResponseLite callback) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // The field is named userId here, unlike userid in SendShareMediaInfo, although the sign
        // is built the same way.
        pairs.add(new BasicNameValuePair("userId", userId));
        // Uses SendShareMediaInfo's key, so both classes sign identically: user "1001" yields the
        // MD5 of "1001" followed by that key.
        String loginReq = userId + SendShareMediaInfo.s_tokenKey;
        String sign = SimpleMD5.encrypt(loginReq, 0, 32);
        pairs.add(new BasicNameValuePair("sign", sign));
        // id is sent as given and is not signed, so the sign is the same whichever record is
        // targeted.
        pairs.add(new BasicNameValuePair("id", id));

        getHttpAdapter()
                .configCurrentHttpCacheExpiry(0) // Not using default cache time
                .POST(s_url + s_urlInterface, pairs, new HttpCallbacks.IHttpResponseJsonHandler() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(int progress, int max) {
                    }

                    @Override
                    public void onSuccess(Header[] headers, JSONObject json) {
                        Result result = JsonToPOJO(json, Result.class);

                        // No null check. CODE_SUCCESS means a reply arrived, and whether the
                        // record was deleted is in result.res.resultCode.
                        callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, result, 0, ""); //将返回结果返回给调用处
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        // Failures report CODE_FAILED with the HTTP status and body and no result.
                        callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, statusCode, content);
                    }

                    @Override
                    public void onCancelled() {
                        // Cancellation reports CODE_FAILED with status 0 and an empty message.
                        callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, 0, "");
                    }
                });

        return true;
    }

    public class Result {
        public Res res;
                
        /**
         * A nested type local to this reply, distinct from the com.lanravik.data.Res used by the
         * Magic* requesters.
         */
        public class Res {
            public String resultCode;
            public String msg;
        }
    }
}
