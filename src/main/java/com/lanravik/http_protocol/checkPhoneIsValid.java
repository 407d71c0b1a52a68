/*
 * Posts a mobileNo for a userid to NetConfig.API_CHECK_PHONE_VALID and parses the XML reply with a
 * fresh XmlHandler per request. As the parse runs, the handler copies the resultCode, msg and
 * mobileNo element texts into its Result. onSuccess casts the handler back and gives that Result
 * to the caller as CODE_SUCCESS, so validity must be read from its fields. Transport failure and
 * cancel map to CODE_FAILED and CODE_CANCELED.
 */
package com.lanravik.http_protocol;

import android.util.Log;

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

public class checkPhoneIsValid extends HttpRequesterBase
{
	public class Result
	{
		public String resultCode;
		public String msg;
		public String bValid;
	}
	
	public boolean post(String userid, String phoneNum, final HttpCallbacks.IHttpServiceResponseLite callback) 
	{
		String url = NetConfig.API_CHECK_PHONE_VALID;
		
		// Apart from the id fields built by the base helper, mobileNo is the only field sent.
		List<NameValuePair> params = userid2PairParams2(userid);
        params.add(new BasicNameValuePair("mobileNo", phoneNum));
        Log.e("devtag", url);
        return getHttpAdapter().POST(url, params, new HttpCallbacks.IHttpResponseSaxHandler()
		{
			@Override
			public void onStart()
			{
				
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize)
			{
				
			}
			
			@Override
			public void onFailure(int errorCode, String errorMessage)
			{
				callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, errorCode, errorMessage);
			}
			
			@Override
			public void onCancelled()
			{
				callback.onResponseLite(HttpCallbacks.CODE_CANCELED, null, 0, "");
			}
			
			@Override
			public void onSuccess(Header[] header, DefaultHandler defaultHandler)
			{
				// The cast holds only because the adapter hands back the same XmlHandler passed as
				// POST's last argument.
				XmlHandler handler = (XmlHandler)defaultHandler;
				{
					callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, handler.m_result, 0, "");
				}
			}
		}
		, new XmlHandler());    
	}
	
	class XmlHandler extends DefaultHandler
	{
		private StringBuffer buffer = new StringBuffer();
		/**
		 * Each handler owns one Result, and since post creates a new handler per call, requests
		 * never share results.
		 */
		private final Result m_result = new Result();	
		public Result getData()
		{
			return m_result;
		}
	
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) 
				throws SAXException
		{
			super.startElement(uri, localName, qName, attributes);
			// The buffer is reset at every start tag, so only the text after the latest start tag
			// reaches endElement.
			buffer.setLength(0);
		}
	
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			super.endElement(uri, localName, qName);		
			String value = buffer.toString();	
			if (value != null)
			{
				if ("resultCode".equals(localName))
				{
					m_result.resultCode = value;
				} 
				else if ("msg".equals(localName))
				{
					m_result.msg = value;
				}
				else if ("mobileNo".equals(localName))
				{
					m_result.bValid = value;
				}
			}
		}
	
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException
		{
			super.characters(ch, start, length);
			// Text can arrive split across several calls, so it is appended until the end tag
			// reads it.
			buffer.append(ch, start, length);
		}	
	}
}
