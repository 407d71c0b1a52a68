/*
 * Sends GET, POST, upload and download requests through one xUtils HttpUtils. It turns each text
 * response into SAX events on a caller-supplied DefaultHandler or into a JSONObject, then hands
 * the result to the matching HttpCallbacks listener. Two handler fields act as busy flags:
 * m_httpHandler is shared by GET, POST and UPLOAD, and m_httpFileHandler by the two download
 * methods, so an adapter runs at most one request of each kind at a time. A request method returns
 * false without sending when its field is set, and each success, failure and cancel callback
 * clears the field so the next call can go through.
 */
package com.zenvonex.http;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class HttpAdapter {
    // 不解析外部实体，外部实体一律视为空内容
    private static final EntityResolver EMPTY_ENTITY_RESOLVER = new EntityResolver() {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            // Returning null here would make the parser fetch the systemId itself; an InputSource
            // over an empty StringReader gives it zero characters instead, so the parser never
            // opens the named URI.
            return new InputSource(new StringReader(""));
        }
    };

    /**
     * Shared by every request, so the timeout, retry and cache settings made through the setters
     * apply to the requests this adapter sends.
     */
    private HttpUtils m_httpUtils = new HttpUtils();
    /**
     * Non-null while a GET, POST or UPLOAD is in flight; the request's callbacks reset it to null
     * when it ends.
     */
    HttpHandler<String> m_httpHandler;
    /**
     * Same busy flag for DOWNLOAD and DownLoadManualResume, kept apart from m_httpHandler so a
     * download can run alongside another request.
     */
    HttpHandler<File> m_httpFileHandler;

    public void setTimeoutMilli(int value) {
        m_httpUtils.configTimeout(value);
    }

    public void setRetryTimes(int value) {
        m_httpUtils.configRequestRetryCount(value);
    }

    /**
     * The fields are not cleared here; each slot is freed when its request's onCancelled callback
     * sets it back to null.
     */
    public void cancel() {
        if (null != m_httpHandler) {
            m_httpHandler.cancel();
        }
        if (null != m_httpFileHandler) {
            m_httpFileHandler.cancel();
        }
    }

    /**
     * 将当前及默认的http缓存过期时间都设为0，传入的参数不被使用
     *
     * @param millisecond 毫秒（未使用）
     */
    public HttpAdapter configCurrentHttpCacheExpiry(long millisecond) {
        if (m_httpUtils != null) {
            m_httpUtils.configCurrentHttpCacheExpiry(0);
            m_httpUtils.configDefaultHttpCacheExpiry(0);
        }

        return this;
    }

    /**
     * 获取httpUtils
     */
    public HttpUtils getHttpUtils() {
        // m_httpUtils is set at construction, so this branch runs only if the field has been
        // nulled. The returned object is the same one the request methods use, so changes made to
        // it affect them.
        if (m_httpUtils == null) {
            m_httpUtils = new HttpUtils();
        }

        return m_httpUtils;
    }

    /**
     * 从参数列表中移除值为空的参数
     */
    private static void removeNullData(List<NameValuePair> params) {
        // Works in place on the caller's list through Iterator.remove, so the list must support
        // removal, and the caller sees the pruned list afterwards. A null list throws
        // NullPointerException. For [a=1, b=null, c=""] only b is removed, since an empty string
        // is not null.
        Iterator<NameValuePair> iterator = params.iterator();

        while (iterator.hasNext()) {
            NameValuePair param = iterator.next();

            if (param.getValue() == null) {
                iterator.remove();
            }
        }
    }

    /**
     * Sends a GET, feeds the response text to dataHandler as SAX events, then passes dataHandler
     * to responseXmlHandler.onSuccess, so the caller reads the parsed result from its own handler.
     * Returns false, sending nothing and calling no callback, when another GET, POST or UPLOAD is
     * in flight; true only means the request was handed to HttpUtils.
     */
    public boolean GET(String url, final HttpCallbacks.IHttpResponseSaxHandler responseXmlHandler, final DefaultHandler dataHandler) {
        boolean issuccess = false;

        do {
            if (m_httpHandler != null) {
                break;
            }

            m_httpHandler = m_httpUtils.send(HttpRequest.HttpMethod.GET,
                    url,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            responseXmlHandler.onStart();
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            // The library's (total, current) arguments are swapped into (current,
                            // total) order and narrowed to int, so byte counts above 2,147,483,647
                            // do not keep their value.
                            responseXmlHandler.onProgress((int) current, (int) total);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // Cleared before parsing and notifying, so a listener reacting in
                            // onSuccess can start the next request on this adapter.
                            m_httpHandler = null;
                            // The text the library already decoded is parsed directly as
                            // characters.
                            StringReader input = new StringReader(responseInfo.result);
                            // A new factory and parser are built for every response.
                            SAXParserFactory factory = SAXParserFactory.newInstance();
                            XMLReader xmlReader = null;

                            try {
                                SAXParser saxParser = factory.newSAXParser();
                                if (saxParser != null) {
                                    xmlReader = saxParser.getXMLReader();
                                }
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                            } catch (SAXException e) {
                                e.printStackTrace();
                            }

                            // If the parser could not be created, or parse throws partway, the
                            // error is only printed and onSuccess below still runs. In that case
                            // dataHandler holds whatever events it received, none in the first
                            // case.
                            if (xmlReader != null) {
                                xmlReader.setContentHandler(dataHandler);
                                xmlReader.setEntityResolver(EMPTY_ENTITY_RESOLVER);

                                try {
                                    // Parsing runs synchronously inside this callback, so
                                    // dataHandler has seen every event before
                                    // responseXmlHandler.onSuccess is called.
                                    xmlReader.parse(new InputSource(input));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (SAXException e) {
                                    e.printStackTrace();
                                }
                            }

                            responseXmlHandler.onSuccess(responseInfo.getAllHeaders(), dataHandler);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            m_httpHandler = null;
                            // Reports the HttpException's code together with its getMessage text.
                            responseXmlHandler.onFailure(error.getExceptionCode(), error.getMessage());
                        }

                        @Override
                        public void onCancelled() {
                            super.onCancelled();
                            m_httpHandler = null;
                            responseXmlHandler.onCancelled();
                        }
                    });

            issuccess = true;
        } while (false);

        return issuccess;
    }

    /**
     * Same busy check and slot handling as the SAX GET, but the body is parsed into a JSONObject.
     */
    public boolean GET(String url, final HttpCallbacks.IHttpResponseJsonHandler responseJsonHandler) {
        boolean issuccess = false;

        do {
            if (m_httpHandler != null) {
                break;
            }

            m_httpHandler = m_httpUtils.send(HttpRequest.HttpMethod.GET,
                    url,
                    new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            responseJsonHandler.onStart();
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            responseJsonHandler.onProgress((int) current, (int) total);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            m_httpHandler = null;
                            JSONObject jsonObj = null;
                            try {
                                // If the body is not a JSON object, the error is printed and
                                // onSuccess still runs with jsonObj null, so listeners must handle
                                // a null object on success.
                                jsonObj = new JSONObject(responseInfo.result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            responseJsonHandler.onSuccess(responseInfo.getAllHeaders(), jsonObj);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            m_httpHandler = null;
                            // This variant forwards the library's msg string as the message, not
                            // error.getMessage().
                            responseJsonHandler.onFailure(error.getExceptionCode(), msg);
                        }

                        @Override
                        public void onCancelled() {
                            super.onCancelled();
                            m_httpHandler = null;
                            responseJsonHandler.onCancelled();
                        }
                    });

            issuccess = true;
        } while (false);

        return issuccess;
    }

    /**
     * Form POST whose response is parsed with SAX exactly as in the SAX GET; params are first
     * pruned of null values in the caller's own list.
     */
    public boolean POST(String url, List<NameValuePair> params, final HttpCallbacks.IHttpResponseSaxHandler responseXmlHandler, final DefaultHandler dataHandler) {
        boolean issuccess = false;

        do {
            if (m_httpHandler != null) {
                break;
            }

            // Runs only after the busy check passes, so a rejected call leaves params unchanged.
            removeNullData(params);

            RequestParams rp = new RequestParams();
            rp.addBodyParameter(params);

            m_httpHandler = m_httpUtils.send(HttpRequest.HttpMethod.POST,
                    url,
                    rp,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            responseXmlHandler.onStart();
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            responseXmlHandler.onProgress((int) current, (int) total);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            m_httpHandler = null;
                            StringReader input = new StringReader(responseInfo.result);
                            SAXParserFactory factory = SAXParserFactory.newInstance();
                            XMLReader xmlReader = null;

                            try {
                                SAXParser saxParser = factory.newSAXParser();
                                if (saxParser != null) {
                                    xmlReader = saxParser.getXMLReader();
                                }
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                            } catch (SAXException e) {
                                e.printStackTrace();
                            }

                            if (xmlReader != null) {
                                xmlReader.setContentHandler(dataHandler);
                                xmlReader.setEntityResolver(EMPTY_ENTITY_RESOLVER);

                                try {
                                    xmlReader.parse(new InputSource(input));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (SAXException e) {
                                    e.printStackTrace();
                                }
                            }

                            responseXmlHandler.onSuccess(responseInfo.getAllHeaders(), dataHandler);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            m_httpHandler = null;
                            responseXmlHandler.onFailure(error.getExceptionCode(), msg);
                        }

                        @Override
                        public void onCancelled() {
                            super.onCancelled();
                            m_httpHandler = null;
                            responseXmlHandler.onCancelled();
                        }
                    });

            issuccess = true;
        } while (false);

        return issuccess;
    }

    /**
     * Form POST whose response becomes a JSONObject, which is null when the body does not parse,
     * as in the JSON GET.
     */
    public boolean POST(String url, List<NameValuePair> params, final HttpCallbacks.IHttpResponseJsonHandler responseJsonHandler) {
        boolean issuccess = false;

        do {
            if (m_httpHandler != null) {
                break;
            }

            removeNullData(params);

            RequestParams rp = new RequestParams();
            rp.addBodyParameter(params);

            m_httpHandler = m_httpUtils.send(HttpRequest.HttpMethod.POST,
                    url,
                    rp,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            responseJsonHandler.onStart();
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            responseJsonHandler.onProgress((int) current, (int) total);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            m_httpHandler = null;
                            JSONObject jsonObj = null;
                            try {
                                jsonObj = new JSONObject(responseInfo.result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            responseJsonHandler.onSuccess(responseInfo.getAllHeaders(), jsonObj);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            m_httpHandler = null;
                            // Unlike the JSON GET, the failure message here comes from
                            // error.getMessage().
                            responseJsonHandler.onFailure(error.getExceptionCode(), error.getMessage());
                        }

                        @Override
                        public void onCancelled() {
                            super.onCancelled();
                            m_httpHandler = null;
                            responseJsonHandler.onCancelled();
                        }
                    });

            issuccess = true;
        } while (false);

        return issuccess;
    }

    /**
     * Here issuccess starts true and only the busy check clears it, so the result still means sent
     * versus rejected. It passes true as download's third argument, which DownLoadManualResume
     * avoids by using the overload without it.
     */
    public boolean DOWNLOAD(String url, String savePath, final HttpCallbacks.IHttpResponseFileHandler responseFileHandler) {
        boolean issuccess = true;

        do {
            if (m_httpFileHandler != null) {
                issuccess = false;
                break;
            }

            m_httpFileHandler = m_httpUtils.download(url, savePath, true, new RequestCallBack<File>() {
                @Override
                public void onStart() {
                    super.onStart();
                    responseFileHandler.onStart();
                }


                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                    // Progress is narrowed to int in (current, total) order, as in the other
                    // methods.
                    responseFileHandler.onProgress((int) current, (int) total);
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    // Freeing the slot before notifying lets the listener start another download
                    // from its onSuccess.
                    m_httpFileHandler = null;
                    // responseInfo.result is the downloaded File, handed over with the response
                    // headers.
                    responseFileHandler.onSuccess(responseInfo.getAllHeaders(), responseInfo.result);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    m_httpFileHandler = null;
                    responseFileHandler.onFailure(error.getExceptionCode(), msg);
                }

                @Override
                public void onCancelled() {
                    super.onCancelled();
                    m_httpFileHandler = null;
                    responseFileHandler.onCancelled();
                }
            });

        } while (false);

        return issuccess;
    }

    //使用下载接口的默认续传设置
    public boolean DownLoadManualResume(String url, String savePath, final HttpCallbacks.IHttpResponseFileHandler responseFileHandler) {
        boolean issuccess = false;

        do {
            if (m_httpFileHandler != null) {
                break;
            }

            m_httpFileHandler = m_httpUtils.download(url, savePath, new RequestCallBack<File>() {
                @Override
                public void onStart() {
                    super.onStart();
                    responseFileHandler.onStart();
                }


                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                    responseFileHandler.onProgress((int) current, (int) total);
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    m_httpFileHandler = null;
                    responseFileHandler.onSuccess(responseInfo.getAllHeaders(), responseInfo.result);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    m_httpFileHandler = null;
                    responseFileHandler.onFailure(error.getExceptionCode(), msg);
                }

                @Override
                public void onCancelled() {
                    super.onCancelled();
                    m_httpFileHandler = null;
                    responseFileHandler.onCancelled();
                }
            });

            issuccess = true;
        } while (false);

        return issuccess;
    }

    /**
     * Multipart POST carrying the non-null params plus the file at filePath under the body field
     * name "f", with the response parsed as in the JSON POST. It shares m_httpHandler with GET and
     * POST. There is no onLoading override, so responseJsonHandler.onProgress is never called
     * during an upload.
     */
    public boolean UPLOAD(String url, String filePath, List<NameValuePair> params, final HttpCallbacks.IHttpResponseJsonHandler responseJsonHandler) {
        boolean issuccess = false;

        do {
            if (m_httpHandler != null) {
                break;
            }

            removeNullData(params);

            RequestParams rp = new RequestParams();
            rp.addBodyParameter(params);
            // The File is built from the path without checking that it exists.
            rp.addBodyParameter("f", new File(filePath));

            m_httpHandler = m_httpUtils.send(HttpRequest.HttpMethod.POST,
                    url,
                    rp,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            super.onStart();
                            responseJsonHandler.onStart();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            m_httpHandler = null;
                            JSONObject jsonObj = null;
                            try {
                                jsonObj = new JSONObject(responseInfo.result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            responseJsonHandler.onSuccess(responseInfo.getAllHeaders(), jsonObj);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            m_httpHandler = null;
                            responseJsonHandler.onFailure(error.getExceptionCode(), error.getMessage());
                        }

                        @Override
                        public void onCancelled() {
                            super.onCancelled();
                            m_httpHandler = null;
                            responseJsonHandler.onCancelled();
                        }
                    });

            issuccess = true;
        } while (false);

        return issuccess;
    }

}
