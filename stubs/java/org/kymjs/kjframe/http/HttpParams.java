// Stand-in for KJFrame (org.kymjs.kjframe) HttpParams: the form fields KJHttp.post sends.
package org.kymjs.kjframe.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {
    private final Map<String, String> urlParams = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        urlParams.put(key, value);
    }

    public void put(String key, int value) {
        urlParams.put(key, String.valueOf(value));
    }

    public Map<String, String> getUrlParams() {
        return urlParams;
    }
}
