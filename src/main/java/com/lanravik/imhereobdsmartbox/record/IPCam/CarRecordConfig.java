/*
 * Builds Config.cgi URLs on the recorder and turns the replies into lite callbacks. command sends
 * a get or set of one property and maps the JSON body to CarRecordResponse, while list asks for a
 * page of directory entries and leaves XML parsing to the caller's SAX handler. Both report
 * success as CODE_SUCCESS with the parsed object, error 0 and an empty message, and turn failure
 * or cancellation into CODE_FAILED with a null result.
 */
package com.lanravik.imhereobdsmartbox.record.IPCam;

import com.lanravik.imhereobdsmartbox.record.utils.LogTool;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import org.apache.http.Header;
import org.json.JSONObject;
import org.xml.sax.helpers.DefaultHandler;

/***
 * 记录仪的 Config.cgi 请求：SD 卡归属的查询/切换（JSON 返回 CarRecordResponse），
 * 以及分页的文件列表（XML 返回，由传入的 SAX handler 解析）
 */
public class CarRecordConfig extends HttpRequesterBase {
    private static final String TAG = "CarRecordConfig";
    private static final String ACTION_PATH = "/cgi-bin/Config.cgi";

    /***
     * 查询或设置记录仪的一个属性
     *
     * @param serverip 记录仪地址（含端口）
     * @param action   get / set
     * @param property 属性名
     * @param value    设置的值，get 时为 null
     * @param callback 回调，成功时为 CarRecordResponse
     */
    public void command(String serverip, String action, String property, String value,
                        final HttpCallbacks.IHttpServiceResponseLite callback) {
        String url = "http://" + serverip + ACTION_PATH + "?action=" + action + "&property=" + property
                + (value == null ? "" : "&value=" + value);
        LogTool.e(TAG, " url = " + url);
        getHttpAdapter().configCurrentHttpCacheExpiry(0).GET(url, new HttpCallbacks.IHttpResponseJsonHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onSuccess(Header[] headerInfos, JSONObject jsonObj) {
                CarRecordResponse result = JsonToPOJO(jsonObj, CarRecordResponse.class);
                callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, result, 0, "");
            }

            @Override
            public void onFailure(int err, String msg) {
                callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, err, msg);
            }

            @Override
            public void onCancelled() {
                // Cancellation is reported as an ordinary failure with error 0, so callers cannot
                // tell it apart from a failure that had no code.
                callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, 0, "");
            }
        });
    }

    /***
     * 取记录仪目录下某种格式文件的一页
     *
     * @param serverip  记录仪地址
     * @param directory 目录（DCIM）
     * @param format    文件格式
     * @param from      起始序号
     * @param count     每页个数
     * @param handler   解析列表的 SAX handler
     * @param callback  回调，成功时为解析过的 handler
     */
    public void list(String serverip, String directory, String format, int from, int count,
                     final DefaultHandler handler, final HttpCallbacks.IHttpServiceResponseLite callback) {
        // from is an item index, not a page number; from 40 with count 20 asks for the third page
        // of 20.
        String url = "http://" + serverip + ACTION_PATH + "?action=dir&property=" + directory
                + "&format=" + format + "&from=" + from + "&count=" + count;
        LogTool.e(TAG, " url = " + url);
        // handler is passed with the request so the XML body is parsed into it before onSuccess
        // runs.
        getHttpAdapter().configCurrentHttpCacheExpiry(0).GET(url, new HttpCallbacks.IHttpResponseSaxHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onSuccess(Header[] headerInfos, DefaultHandler dataHandler) {
                // The parsed handler itself is the result object; the caller reads the file list
                // out of it.
                callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, dataHandler, 0, "");
            }

            @Override
            public void onFailure(int err, String msg) {
                callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, err, msg);
            }

            @Override
            public void onCancelled() {
                callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, 0, "");
            }
        }, handler);
    }
}
