/*
 * Posts a userId and appType to NetConfig.DEL_PUSH_MSG_RECORDED. The JSON reply is parsed into
 * HttpResult and always reported as CODE_SUCCESS, so the server's own outcome must be read from
 * HttpResult. Transport failure and cancel become CODE_FAILED and CODE_CANCELED.
 */
package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.lanravik.data.HttpResult;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class delPushMsgRecord extends HttpRequesterBase
{
	public boolean post(String userId ,String appType, final HttpCallbacks.IHttpServiceResponseLite callback) 
	{
		String url = NetConfig.DEL_PUSH_MSG_RECORDED;
		
		List<NameValuePair> params = userid2PairParams2(userId);
		// appType comes from the caller here, whereas the login checks fix it at "1".
		params.add(new BasicNameValuePair("appType", appType));

        return getHttpAdapter().POST(url, params, new HttpCallbacks.IHttpResponseJsonHandler() 
        {
			@Override
			public void onStart() 
			{
				
			}
			
			@Override
			public void onSuccess(Header[] header, JSONObject jsonObject) 
			{
				// The parsed result goes to the caller without any check of its content.
				HttpResult data = JsonToPOJO(jsonObject, HttpResult.class);
				callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, data, 0, "");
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
		});
	}
}
