/*
 * Declares the listener interfaces that request code reports to, plus four distinct result codes
 * numbered 0 to 3. HttpAdapter drives the first three, each with the response headers. The SAX
 * listener receives the DefaultHandler it filled, the JSON listener a JSONObject that may be null,
 * and the file listener the downloaded File. The remaining three take an already processed data
 * object or fold every outcome into one call.
 */
package com.zenvonex.http;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;
import org.xml.sax.helpers.DefaultHandler;

public class HttpCallbacks {

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_START = 1;
    public static final int CODE_FAILED = 2;
    public static final int CODE_CANCELED = 3;

    public interface IHttpResponseSaxHandler
    {
        void onStart();
        void onProgress(int current, int total);
        void onSuccess(Header[] headerInfos, DefaultHandler dataHandler);
        /**
         * err receives HttpException.getExceptionCode() when HttpAdapter reports a failure.
         */
        void onFailure(int err, String msg);
        void onCancelled();
    }

    public interface IHttpResponseJsonHandler
    {
        void onStart();
        void onProgress(int current, int total);
        void onSuccess(Header[] headerInfos, JSONObject jsonObj);
        void onFailure(int err, String msg);
        void onCancelled();
    }

    public interface IHttpResponseFileHandler
    {
        void onStart();
        void onProgress(int current, int total);
        void onSuccess(Header[] headerInfos, File file);
        void onFailure(int err, String msg);
        void onCancelled();
    }

    public interface IHttpServiceResponse
    {
        void onStart();
        void onProgress(int current, int total);
        void onSuccess(Object dataObj);
        void onFailure(int err);
        void onCancelled();
    }

    public interface IHttpServiceResponseLite
    {
        void onResponseLite(int resultCode, Object dataObj, int errCode, String errMsg);
    }

    public interface IHttpServiceResponse2UI
    {
        void onCancelled();
        void onFailure(int err, String msg);
        void onSuccess(Object dataObj);
    }
}
