// Stand-in for xUtils 2 (com.lidroid.xutils) ResponseInfo: a successful reply: its result (the body
// text, or the downloaded File) and its headers.
package com.lidroid.xutils.http;

import org.apache.http.Header;

public final class ResponseInfo<T> {
    public final T result;
    private final Header[] headers;

    ResponseInfo(T result, Header[] headers) {
        this.result = result;
        this.headers = headers;
    }

    public Header[] getAllHeaders() {
        return headers;
    }
}
