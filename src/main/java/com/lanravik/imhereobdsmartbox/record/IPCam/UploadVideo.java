/*
 * Uploads a local video file to the same upload.action endpoint used for photos, signed with an
 * MD5 of uid plus s_tokenKey. upload sends the file with uid, sign and fid fields. It passes the
 * parsed Result, which also carries packageName, to the lite callback. The request logic is the
 * same as UploadQZonePhoto's, so changes to the upload protocol apply to both.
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

public class UploadVideo extends HttpRequesterBase {
    /**
     * Read once in a static initializer, so the app context must be ready before this class is
     * first used.
     */
    private static final String s_url = ProxyApplication.getAppContext().getString(R.string.record_file_url);
    private static final String s_urlInterface = "fileService/upload.action";

    /**
     * Each upload class keeps its own copy of this key, and the sign is built identically in both.
     */
    public static final String s_tokenKey = "YOUR_UPLOAD_TOKEN_KEY";
    public static final String s_fileTypeVideo = "t_video";

    public boolean upload(String uid, String fid,String filePath, HttpCallbacks.IHttpServiceResponseLite callback) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("uid", uid));
        // For example, uid "1001" signs "1001" followed by s_tokenKey; neither fid nor the file is
        // covered by the sign.
        String loginReq = uid + s_tokenKey;
        String sign = SimpleMD5.encrypt(loginReq, 0, 32);
        pairs.add(new BasicNameValuePair("sign", sign));
        pairs.add(new BasicNameValuePair("fid", fid));

        // Caching is turned off for this call, and filePath goes to UPLOAD without being checked
        // here.
        getHttpAdapter().configCurrentHttpCacheExpiry(0).UPLOAD(s_url + s_urlInterface, filePath, pairs, new HttpCallbacks.IHttpResponseJsonHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int progress, int max) {

            }

            @Override
            public void onSuccess(Header[] headers, JSONObject json) {
                Result result = JsonToPOJO(json, Result.class);
                // Forwarded without a null check under CODE_SUCCESS; the upload outcome is in
                // retCode.
                callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, result, 0, "");
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // Failure gives code 2 with the status and error text; CODE_FAILED is used only on
                // cancellation.
                callback.onResponseLite(
                        2, null, statusCode, error_msg);
            }

            @Override
            public void onCancelled() {
                callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, 0, "");
            }
        });
        return true;
    }

    /**
     * Reply shape with retCode, url and packageName fields from the JSON reply.
     */
    public class Result {
        public String retCode;
        public String url;
        public String packageName;
    }
}
