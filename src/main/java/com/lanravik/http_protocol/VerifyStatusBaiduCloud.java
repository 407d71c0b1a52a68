/*
 * Posts a login status check for a given userId to NetConfig.VERIFYSTATUS_LOGIN. It carries
 * channelId, userAppId and the fixed values logType "3" and appType "1". A non-null JSON reply is
 * parsed straight into Res and reported as CODE_SUCCESS, so the caller reads the status from Res
 * itself. A null reply fires no callback, and failure or cancel map to CODE_FAILED and
 * CODE_CANCELED.
 */
package com.lanravik.http_protocol;

import android.util.Log;

import com.lanravik.config.NetConfig;
import com.lanravik.data.Res;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class VerifyStatusBaiduCloud extends HttpRequesterBase
{			
	public boolean post(String userId,String channelId ,String userAppId,final HttpCallbacks.IHttpServiceResponseLite callback) 
	{		
		String url = NetConfig.VERIFYSTATUS_LOGIN;
		// The id comes from the caller rather than DataMgr, so this check can run for any given
		// user.
		List<NameValuePair> params = userid2PairParams2(userId);
		// logType and appType use the same fixed values that ValidateThirdLogin sends.
		params.add(new BasicNameValuePair("logType", "3"));
		params.add(new BasicNameValuePair("channelId", channelId));
		params.add(new BasicNameValuePair("userAppId", userAppId));
		params.add(new BasicNameValuePair("appType","1"));
        return getHttpAdapter().POST(url, params, new HttpCallbacks.IHttpResponseJsonHandler() 
        {			
			@Override
			public void onStart() 
			{	
			}
			
			@Override
			public void onSuccess(Header[] header, JSONObject jsonObject) 
			{
				if(jsonObject != null)
				{
					Log.d("ksh", "response="+jsonObject.toString());
					
					Res data = JsonToPOJO(jsonObject, Res.class);
					{
						callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, data, 0, "");
					}
				}
				
				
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
