/*
 * Posts a new userAlias for the user currently held in DataMgr.mUserID to
 * NetConfig.UPDATE_USER_ALIAS. The id fields come from the base class helper, and the alias is
 * appended to them. A non-null JSON reply is parsed into UpdateUserMobileNo.ResultUp and passed on
 * as success; failure and cancel map to CODE_FAILED and CODE_CANCELED.
 */
package com.lanravik.http_protocol;

import android.util.Log;

import com.lanravik.config.NetConfig;
import com.lanravik.data.DataMgr;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpdateUserAlias extends HttpRequesterBase
{
	public class SetUserIdResult
	{
		public String resultCode;
		public String msg;
	}
	
	public boolean post(String userAlisa, final HttpCallbacks.IHttpServiceResponseLite callback) 
	{		
		String url = NetConfig.UPDATE_USER_ALIAS;
		// DataMgr.mUserID is read when post is called, so the alias goes to whichever user is
		// current at that moment.
		List<NameValuePair> params = userid2PairParams2(DataMgr.mUserID);
		params.add(new BasicNameValuePair("userAlias", userAlisa));
        
        return getHttpAdapter().POST(url, params, new HttpCallbacks.IHttpResponseJsonHandler() 
        {			
			@Override
			public void onStart() 
			{
				
			}
			
			@Override
			public void onSuccess(Header[] header, JSONObject jsonObject) 
			{
				// A null reply fires no callback. Any non-null reply is reported as CODE_SUCCESS,
				// so the caller must read the parsed res for the server's own result.
				if(jsonObject !=null)
				{
					Log.d("ksh", "response="+jsonObject.toString());
					
					{
						callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, JsonToPOJO(jsonObject, UpdateUserMobileNo.ResultUp.class), 0, "");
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
