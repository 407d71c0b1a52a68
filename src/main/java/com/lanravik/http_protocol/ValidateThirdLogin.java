/*
 * Checks a third-party login by posting appId, openId, accessToken and type to
 * NetConfig.LOGOUT_VALIDATE_THIRD. It also sends channelId, userBdAppId and the fixed values
 * logType "3" and appType "1". The JSON reply is parsed into Result, where res holds the server
 * status and data holds the account profile with its timinalInfo list. Every parsed reply reaches
 * the caller as CODE_SUCCESS, so the caller must check res, while failure and cancel become
 * CODE_FAILED and CODE_CANCELED.
 */
package com.lanravik.http_protocol;

import android.util.Log;

import com.lanravik.config.NetConfig;
import com.lanravik.data.Res;
import com.lanravik.data.TiminalInfo;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ValidateThirdLogin extends HttpRequesterBase
{

	public class Result
	{
		/**
		 * Account profile returned with the reply. It includes the linked wxUid, sinaUid and qqUid
		 * values, the emergency contact and the list of TiminalInfo entries.
		 */
		public class ResultData
		{
			public String userID;
			public String userName;
			public String phoneNumber; 
			public String userAlias;
			public String timinalSN;    //Sn
			public String age; 
			public String sex; 
			public String emergencyMobile; //emergency contact number
			public String wxUid;
			public String sinaUid;
			public String qqUid;
			public String headImgPath;
			public ArrayList<TiminalInfo> timinalInfo;
		}

		public Res res;
		public ResultData data;

	}
	
	public boolean post(String appId, String openId ,String accessToken, String type,
			String channelId,String userBdAppId, final HttpCallbacks.IHttpServiceResponseLite callback) 
	{		
		String url = NetConfig.LOGOUT_VALIDATE_THIRD;
		// The id helper gets the fixed string "0" here, and no stored DataMgr id is read by this
		// request.
		List<NameValuePair> params = userid2PairParams2("0");
		params.add(new BasicNameValuePair("appId", appId));
		params.add(new BasicNameValuePair("openId", openId));
		params.add(new BasicNameValuePair("accessToken", accessToken));
		params.add(new BasicNameValuePair("type", type));
		
		params.add(new BasicNameValuePair("logType", "3"));
		params.add(new BasicNameValuePair("channelId", channelId));
		params.add(new BasicNameValuePair("userBdAppId", userBdAppId));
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
				Log.d("ksh", "response="+jsonObject.toString());
				
				// The reply is passed on without its res being inspected, so a server-side
				// rejection still arrives as CODE_SUCCESS.
				Result data = JsonToPOJO(jsonObject, Result.class);
				{
					callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, data, 0, "");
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
