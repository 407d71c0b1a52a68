/*
 * Asks the gesture server whether the current user has a gesture password. On a "0" reply it
 * stores a hashed copy of that password in a per-user ACache, so it can be checked locally. post
 * builds the form from DataMgr.mUserID plus type 1 and sends it with caching turned off. It
 * reports back through the lite callback, and on success the caller gets the parsed
 * com.lanravik.data.Res.
 */
package com.lanravik.imhereobdsmartbox.record.IPCam;

import com.lanravik.imhereobdsmartbox.R;

import com.lanravik.data.DataMgr;
import com.lanravik.data.Res;
import com.lanravik.smartboxhost.ProxyApplication;
import com.zenvonex.encryption.SimpleMD5;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;
import com.zenvonex.tools.ACache;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MagicGetPwd extends HttpRequesterBase {
    /**
     * Resolved once in a static initializer, so ProxyApplication's context must be available
     * before this class is first used.
     */
    private static final String s_url = ProxyApplication.getAppContext().getString(R.string.record_gesture_url) + "api/userinfo/isExistGesturePwd";
    /**
     * Reassigned on every successful "0" reply and read only inside that same handler, so nothing
     * carries over between calls.
     */
    private ACache cache;

    public boolean post(String userId, HttpCallbacks.IHttpServiceResponseLite callback) {
        // The user id comes from DataMgr.mUserID, the same value that names the cache below, so it
        // must already hold the logged-in user.
        List<NameValuePair> pairs = userid2PairParams2(DataMgr.mUserID);
        pairs.add(new BasicNameValuePair("type", "1"));
        getHttpAdapter()
                .configCurrentHttpCacheExpiry(0) // Not using default cache time
                .POST(s_url, pairs, new HttpCallbacks.IHttpResponseJsonHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int progress, int max) {
                    }

                    @Override
                    public void onSuccess(Header[] headers, JSONObject json) {
                        Result result = JsonToPOJO(json, Result.class);
                        // A reply that does not parse into a Res ends here without calling
                        // callback, so the caller hears nothing for it.
                        if (result == null || result.res == null) {
                            return;
                        }
                        // Only resultCode "0" refreshes the cache. Any other code skips straight
                        // to the callback, still under CODE_SUCCESS with the server's Res.
                        if("0".equals(result.res.resultCode)){
                            // The cache name is the user id followed by "shoushipwd": user "1001"
                            // uses cache "1001shoushipwd", which keeps different users' gestures
                            // apart.
                            cache = ACache.get( ProxyApplication.mAppContext , DataMgr.mUserID + "shoushipwd");
                            // 服务器返回保存时上传的 MD5(手势)，缓存与手势设置页一致：再做一次 MD5
                            cache.put("shoushipwd", SimpleMD5.encrypt(result.res.msg, 0, 32));
                        }
                        callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, result.res, 0, "");
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        // Failure reports code 2 rather than the CODE_FAILED constant used for
                        // cancellation, along with the HTTP status and body.
                        callback.onResponseLite(
                                2, null, statusCode, content);
                    }

                    @Override
                    public void onCancelled() {
                        callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, 0, "");
                    }
                });
        // Always true; the outcome arrives only through callback.
        return true;
    }

    public class Result {
        public Res res;

    }

}
