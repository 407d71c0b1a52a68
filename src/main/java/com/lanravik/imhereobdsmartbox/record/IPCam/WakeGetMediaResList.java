/*
 * Fetches one page of the user's remote-wake media records from the record API server. post signs
 * with an MD5 of userId plus SendShareMediaInfo.s_tokenKey. It sends userId, sign, pageSize and
 * curPage without caching, then parses the reply into WakeResResult for the lite callback. Callers
 * page through the list by calling post again with the next curPage.
 */
package com.lanravik.imhereobdsmartbox.record.IPCam;

import com.lanravik.smartboxhost.ProxyApplication;
import com.lanravik.imhereobdsmartbox.R;

import com.lanravik.imhereobdsmartbox.record.remotewake.bean.WakeResResult;
import com.zenvonex.encryption.SimpleMD5;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WakeGetMediaResList extends HttpRequesterBase {
    /**
     * Read once in a static initializer, so the app context must be set up before first use.
     */
    private static final String s_url = ProxyApplication.getAppContext().getString(R.string.record_api_url);
    private static final String s_urlInterface = "api/modifyDevice/getMediaResList";
    /**
     * Preset page sizes offered to callers; pageSize is sent exactly as the string given.
     */
    public static final String pageSize_30 = "30";
    public static final String pageSize_8 = "8";
    
    public boolean post(String userId, int curPage, String pageSize, HttpCallbacks.IHttpServiceResponseLite callback) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("userId", userId));
        // Same sign scheme as the other Wake* requests, so it covers neither the page number nor
        // the page size.
        String loginReq = userId + SendShareMediaInfo.s_tokenKey;
        String sign = SimpleMD5.encrypt(loginReq, 0, 32);
        pairs.add(new BasicNameValuePair("sign", sign));
        pairs.add(new BasicNameValuePair("pageSize", pageSize));
        // The int page becomes text by concatenation, so curPage 3 is sent as "3".
        pairs.add(new BasicNameValuePair("curPage", curPage + ""));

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
                        // Parsed into the shared WakeResResult bean and passed on without a null
                        // check.
                        WakeResResult result = JsonToPOJO(json, WakeResResult.class);
                        callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, result, 0, "");
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        // Failure gives CODE_FAILED with the status and response text.
                        callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, statusCode, content);
                    }

                    @Override
                    public void onCancelled() {
                        callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, 0, "");
                    }
                });

        // Always true; the page arrives only through callback.
        return true;
    }
}
