/*
 * Fetches the terminal's 4S shop with a GET whose query string carries the user parameters, and
 * parses the XML reply with SAX into a ServiceInfo. A fresh XmlHandler goes to the adapter with
 * each request; on success the adapter hands that handler back, and its filled ServiceInfo is
 * passed to the callback. Outcomes map to onResponseLite codes the same way as in the JSON
 * requests.
 */
package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.lanravik.data.ServiceInfo;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import org.apache.http.Header;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 获取终端所属4S店（服务商）信息，回复为 XML
 */
public class getServiceInfo extends HttpRequesterBase {

    public boolean get(String userId, final HttpCallbacks.IHttpServiceResponseLite callback) {
        // Unlike the POST requests, the parameters travel in the URL string.
        final String url = NetConfig.OBD + NetConfig.METHOD_NANME_GET_SERVICE_INFO + "?" + userid2StringParam(userId);

        return getHttpAdapter().GET(url, new HttpCallbacks.IHttpResponseSaxHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, errorCode, errorMessage);
            }

            @Override
            public void onCancelled() {
                callback.onResponseLite(HttpCallbacks.CODE_CANCELED, null, 0, "");
            }

            @Override
            public void onSuccess(Header[] headers, DefaultHandler handler) {
                // The cast holds because the handler given to GET is always an XmlHandler.
                callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, ((XmlHandler) handler).m_result, 0, "");
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }

        }, new XmlHandler());
    }

    /**
     * One instance per request; reusing one would mix values from two replies into a single
     * ServiceInfo.
     */
    class XmlHandler extends DefaultHandler {
        private StringBuffer buffer = new StringBuffer();
        private final ServiceInfo m_result = new ServiceInfo();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            // Clearing at each start tag means the end tag reads only the text after the latest
            // start tag, which gives the right value for leaf elements such as sName.
            buffer.setLength(0);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            // For <sName>A</sName> the buffer holds "A" here and sName becomes "A"; tags not
            // listed below are ignored.
            String value = buffer.toString();
            if ("resultCode".equals(qName)) {
                m_result.resultCode = value;
            } else if ("msg".equals(qName)) {
                m_result.msg = value;
            } else if ("sName".equals(qName)) {
                m_result.setsName(value);
            } else if ("sAddress".equals(qName)) {
                m_result.setsAddress(value);
            } else if ("sPhoneNum".equals(qName)) {
                m_result.setsPhoneNum(value);
            } else if ("sImgUrl".equals(qName)) {
                m_result.setsImgUrl(value);
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            // Appended rather than set, because SAX may deliver one text node in several chunks.
            buffer.append(ch, start, length);
        }
    }
}
