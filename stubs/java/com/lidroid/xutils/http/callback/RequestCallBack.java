// Stand-in for xUtils 2 (com.lidroid.xutils) RequestCallBack: the callbacks of one HttpUtils request,
// all called on the main thread: onStart, onLoading (progress), then one of onSuccess, onFailure or
// onCancelled.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public void onCancelled() {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
