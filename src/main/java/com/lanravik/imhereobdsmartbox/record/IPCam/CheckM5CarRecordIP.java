/*
 * Probes a recorder at a given address by sending an HTTP GET for its RTSP preview property, then
 * tells the caller whether that address answered. On success the probed address itself is passed
 * back as the result, so a caller can confirm which camera IP is reachable.
 */
package com.lanravik.imhereobdsmartbox.record.IPCam;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lanravik.imhereobdsmartbox.record.utils.LogTool;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

/***
 * 获取M5 车纪录仪IP
 */
public class CheckM5CarRecordIP extends HttpRequesterBase {
    private static final String ACTION_PARAMTER = "/cgi-bin/Config.cgi?action=get&property=Camera.Preview.RTSP.av";

    /***
     * 获取车纪录IP
     *
     * @param serverip 车纪录仪IP
     * @param callback 回调
     */
    public void get(final String serverip, final HttpCallbacks.IHttpServiceResponseLite callback) {
        String url = "http://" + serverip + ACTION_PARAMTER;

        HttpUtils http = new HttpUtils();
        // Setting both cache expiries to zero keeps a repeated probe from being answered out of
        // the GET cache.
        http.configCurrentHttpCacheExpiry(0);
        http.configDefaultHttpCacheExpiry(0);

        LogTool.e("Get", " url = " + url);
        http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Any non-null body counts as reachable, and its content is only logged,
                        // never parsed.
                        if (responseInfo.result != null) {
                            LogTool.e("checkCarRecordIP", "response = " + responseInfo.toString());
                            callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, serverip, 0, "");
                        } else {
                            callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, 0, "");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, error.hashCode(), msg);
                    }
                });
    }
}
