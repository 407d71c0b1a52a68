/*
 * Asks the record server for a video web address for one user and terminal IP. It posts the user
 * id, a sign derived from that id, and the terminal address through the inherited HTTP adapter. It
 * then maps the JSON reply onto Result and hands it to the lite callback. Cancellation and failure
 * both report CODE_FAILED with a null result.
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

/***
 * 获取视频接口
 */

public class GetVideoHtmlUrl extends HttpRequesterBase {
    /**
     * The base address is read from a string resource once, when the class loads. The interface
     * path is appended without a separator, so the resource must end with a slash.
     */
    private static final String s_url = ProxyApplication.getAppContext().getString(R.string.record_tsi_url);
    private static final String s_urlInterface = "api/getVideInfo";
    public static final String s_tokenKey = "TOKEN_KEY_PLACEHOLDER";

    /**
     * The fields are named after the JSON keys that the reply is mapped from.
     */
    public class Result {
        public String url;
        public String result;
        public String msg;
    }

    /***
     * 获取 视频 web地址
     *
     * @param userid   服务分配id
     * @param M5CarRecordIP  终端IP
     * @param callback 回调
     * @return true 成功
     */
    public boolean post(final String userid, final String M5CarRecordIP, final HttpCallbacks.IHttpServiceResponseLite callback) {

        List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
        httpParams.add(new BasicNameValuePair("userid", userid));
        // The sign is an MD5-based value computed from the user id followed by the token key.
        String key = userid + s_tokenKey;
        String sign = SimpleMD5.encrypt(key, 0, 32);
        SimpleMD5.MD5Encrypt(key);
        httpParams.add(new BasicNameValuePair("sign", sign));//生成token
        httpParams.add(new BasicNameValuePair("url", M5CarRecordIP));
        getHttpAdapter().POST(s_url + s_urlInterface, httpParams, new HttpCallbacks.IHttpResponseJsonHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onCancelled() {
                callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, 0, "");
            }

            @Override
            public void onSuccess(Header[] headers, JSONObject response) {
                Result rst = JsonToPOJO(response, Result.class);

                callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, rst, 0, "");
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }

            @Override
            public void onFailure(int statusCode, String error) {
                callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, statusCode, error);
            }
        });
        // This always returns true, and the real outcome arrives only through the callback.
        return true;
    }
}
