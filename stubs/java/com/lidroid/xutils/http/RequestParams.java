// Stand-in for xUtils 2 (com.lidroid.xutils) RequestParams: the body fields of a POST (text fields,
// and file parts, which make the body multipart/form-data).
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Only body fields and file parts can be set here; xUtils also takes headers and query-string
 * parameters.
 */
public class RequestParams {
    final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public void addBodyParameter(List<NameValuePair> nameValuePairs) {
        bodyParams.addAll(nameValuePairs);
    }

    public void addBodyParameter(String key, File file) {
        fileParams.put(key, file);
    }
}
