/*
 * Exposes a single call that cancels whatever the inherited HTTP adapter is running.
 */
package com.lanravik.imhereobdsmartbox.record.IPCam;

import com.zenvonex.http.HttpRequesterBase;

/***
 描述：管理取消上次网络请求
 ***/
public class CancelRequest extends HttpRequesterBase {

    /****
     * 取消上次网络请求
     */
    public void cancelRequest(){
        getHttpAdapter().cancel();
    }
}
