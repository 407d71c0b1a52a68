/*
 * Sends the user's mobile number to the check-mobile endpoint and reports the outcome through a
 * lite callback. post builds the parameters from DataMgr.mUserID plus the number. The anonymous
 * JSON handler maps failure, cancellation and success onto onResponseLite, each with the matching
 * HttpCallbacks code.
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

public class CheckMobileNo extends HttpRequesterBase {

	public boolean post(String mobieNo,final HttpCallbacks.IHttpServiceResponseLite callback )
	{
		String url = NetConfig.CHECK_MOBILE_NO;
		// Parameters are appended to the list that userid2PairParams2 returns, so that list must
		// accept additions; mUserID is used as it stands, with no fallback when it is unset.
		List<NameValuePair> params = userid2PairParams2(DataMgr.mUserID);
		params.add(new BasicNameValuePair("mobileNo", mobieNo));
		return getHttpAdapter().POST(url, params, new HttpCallbacks.IHttpResponseJsonHandler() {
			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int arg1, int arg2) {

			}

			@Override
			public void onFailure(int statusCode, String msg) {
				callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, statusCode, msg);
			}

			@Override
			public void onCancelled() {

				callback.onResponseLite(HttpCallbacks.CODE_CANCELED, null, 0, "");
			}

			@Override
			public void onSuccess(Header[] headers, JSONObject response) {
				// A null body produces no callback at all.
				if(response != null){
					Log.d("ksh", "response="+response.toString());

					ResultCheckNo result =  JsonToPOJO( response,ResultCheckNo.class ) ;
					callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, result,0,"" );
				}

			}
		});
	}

	/**
	 * Holds only the res block of the reply.
	 */
	public class ResultCheckNo{
		public Res res;
		
	}
}
