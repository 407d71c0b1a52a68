/*
 * Sends a signed POST to NetConfig.API_PUSHMSG_LOG that carries a user id and the isMainTen and
 * isYearcheck flags. post builds the form fields and computes an MD5 sign from the user id, a
 * hashed salt and the current time. It then hands the request to the base class's HTTP adapter.
 * The JSON reply is parsed into a CarData, and its result code decides whether the caller's lite
 * callback sees success or failure. Transport failure and cancel pass straight through as
 * CODE_FAILED and CODE_CANCELED, and post returns whatever the adapter's POST returns.
 */
package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.lanravik.data.CarData;
import com.zenvonex.encryption.SimpleMD5;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpdatePushMsgLog extends HttpRequesterBase
{
	/**
	 * Sent as the serverName form field, next to methodName; the request URL comes from NetConfig
	 * instead.
	 */
	private static String s_serverName = "canbox";
	private static String s_methodName = "cnbop/api/msgBack/updateMsgLog";
	
	public boolean post(String userId, String isMainTen, String isYearcheck, final HttpCallbacks.IHttpServiceResponseLite callback) 
	{		
		String url = NetConfig.API_PUSHMSG_LOG;
        
        List<NameValuePair>  params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("methodName", s_methodName));
        params.add(new BasicNameValuePair("serverName", s_serverName));
        params.add(new BasicNameValuePair("retType", "1"));
    	params.add(new BasicNameValuePair("userId", userId));
    	
    	// sign = md5(userId + md5(salt) + timestamp)
    	String timestamp = String.valueOf(System.currentTimeMillis());
    	String s = SimpleMD5.encrypt("SIGN_SALT_PLACEHOLDER", 0, 32);
    	String sign = SimpleMD5.encrypt( userId +s + timestamp, 0, 32);
        params.add(new BasicNameValuePair("timestamp", timestamp));
    
    	params.add(new BasicNameValuePair("sign", sign));
        
    	// Both flags go out exactly as the caller passed them; post does not check their values.
    	params.add(new BasicNameValuePair("isMainTen", isMainTen));
    	params.add(new BasicNameValuePair("isYearcheck", isYearcheck));
        
        return getHttpAdapter().POST(url, params, new HttpCallbacks.IHttpResponseJsonHandler() 
        {			
			@Override
			public void onStart() 
			{
				
			}
			
			@Override
			public void onSuccess(Header[] header, JSONObject jsonObject) 
			{
				CarData data = JsonToPOJO(jsonObject, CarData.class);
				// If the reply yields no CarData, no callback fires at all.
				if(data != null)
				{
				// Only a result code that parses to 0 counts as success. For example, "0" gives
				// CODE_SUCCESS with the parsed data, while "3" gives CODE_FAILED, null data and
				// error code 3.
				if( Integer.parseInt( data.res.getResultCode() ) == 0)
				{
					callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, data, 0, "");
				}
				else
				{
					callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, Integer.parseInt( data.res.getResultCode() ) , "");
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
