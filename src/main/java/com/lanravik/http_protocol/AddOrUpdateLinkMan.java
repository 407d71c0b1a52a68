/*
 * Sends a frequent contact's phone number for a user to the server and reports the parsed XML
 * reply through an IHttpServiceResponseLite callback. post builds the form parameters and hands
 * the HTTP adapter an XmlHandler, which collects the resultCode and id elements into a Result.
 * Success, failure and cancel each map to one callback code, with the Result passed only on
 * success.
 */
package com.lanravik.http_protocol;

import android.text.TextUtils;

import com.lanravik.config.NetConfig;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 添加or更新常用联系人信息
 *
 */
public class AddOrUpdateLinkMan extends HttpRequesterBase {

	public AddOrUpdateLinkMan() {}

	/**
	 * Returns whatever the adapter's POST returns; the callback fires later from the handler
	 * methods below.
	 */
	public boolean post(String userId, String linkid ,String  linkPhone , final HttpCallbacks.IHttpServiceResponseLite callback) {
		String url = NetConfig.API_ADD_OR_UPATE_LINKMAN;
		List<NameValuePair> params = userid2PairParamsBykey1(userId);
		// The id parameter is added only for a non-empty linkid, so a call with a null or empty
		// linkid sends just the user parameters and linkPhone.
		if (linkid != null && !TextUtils.isEmpty(linkid) ) {
			params.add(new BasicNameValuePair("id", linkid));
		}
		params.add(new BasicNameValuePair("linkPhone", linkPhone));
		return getHttpAdapter().POST(url, params, new HttpCallbacks.IHttpResponseSaxHandler() {

			@Override
			public void onSuccess(Header[] header, DefaultHandler ins) {
				// The handler given here is the XmlHandler passed as the last POST argument, so
				// the cast holds and its Result becomes the reply.
				Result result = ((XmlHandler)ins).m_result;
				callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, result, 0, "");
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int written, int totalSize) {
			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {
				callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, errorCode, errorMessage);
			}
			@Override
			public void onCancelled() {
				callback.onResponseLite(HttpCallbacks.CODE_CANCELED, null, 0, "");
			}
		}, new XmlHandler());
	}
	
	/**
	 * resultCode is filled from the resultCode element and extMsg from the id element.
	 */
	public class Result {
		public int resultCode;
		public String extMsg;
	}
	
	class XmlHandler extends DefaultHandler {
		private StringBuffer buffer = new StringBuffer();
		private final Result m_result = new Result();

		public Result getData() {
			return m_result;
		}

		@Override
		public void startElement(String uri, String localName,
				String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			// Clearing the buffer at every start tag keeps one element's text from running into
			// the next.
			buffer.setLength(0);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			String data = buffer.toString();
			// An empty resultCode element gives an empty string, on which Integer.parseInt throws
			// NumberFormatException; elements other than resultCode and id are ignored.
			if( data != null ) {
				if( localName.equals("resultCode") ) {
					m_result.resultCode = Integer.parseInt(data);
				} else if( localName.equals("id") ) {
					m_result.extMsg = data;
				}
			}
		}
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			// SAX may deliver one element's text in several pieces, so the text is appended rather
			// than replaced.
			buffer.append(ch, start, length);
		}
	}

}
