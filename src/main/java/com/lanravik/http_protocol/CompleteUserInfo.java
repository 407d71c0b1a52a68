/*
 * Uploads the user's profile and car details to the complete-user-info endpoint and reports the
 * result through a lite callback. The user id comes from readUserIdFromXml on the DataMgr
 * instance, not from the static DataMgr.mUserID that the sibling requesters use. The handler maps
 * failure, cancellation and success onto onResponseLite.
 */
package com.lanravik.http_protocol;

import android.util.Log;

import com.lanravik.config.NetConfig;
import com.lanravik.data.DataMgr;
import com.lanravik.data.Res;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CompleteUserInfo extends HttpRequesterBase {
	 
	public boolean post(String nickName, String userPhoto, String sex,
			String carId, String carNumber,   final HttpCallbacks.IHttpServiceResponseLite callback)
	{
		String url = NetConfig.COMPLETE_USERINFO;
		String userid = DataMgr.getIns().readUserIdFromXml();
		List<NameValuePair> params = userid2PairParams2(userid);
		// All five values are sent exactly as given, including null or empty strings; nothing is
		// checked here.
		params.add(new BasicNameValuePair("nickName",  nickName));
		params.add(new BasicNameValuePair("userPhoto",  userPhoto));
		params.add(new BasicNameValuePair("sex",  sex)); 
		params.add(new BasicNameValuePair("carId",  carId));
		params.add(new BasicNameValuePair("carNumber",  carNumber));
		
		return getHttpAdapter().POST(url, params, new HttpCallbacks.IHttpResponseJsonHandler() {
			@Override
			public void onStart() {
				  
			}

			@Override
			public void onProgress(int arg1, int arg2) {
				  
			}

			@Override
			public void onFailure(int statusCode, String msg) {
				 
				callback.onResponseLite( HttpCallbacks.CODE_FAILED, null, statusCode, msg );
			}

			@Override
			public void onCancelled() {
				  
				callback.onResponseLite( HttpCallbacks.CODE_CANCELED, null, 0, "" );
			}

			@Override
			public void onSuccess(Header[] headers, JSONObject response) {
				Log.d("ksh", "response="+response.toString());
					
					// The whole reply is mapped onto Res itself, not onto a wrapper with a res
					// field as in the other result classes.
					Res result =  JsonToPOJO( response, Res.class );
					callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, result,0,"" );
			}
		});
	}
	 
}
