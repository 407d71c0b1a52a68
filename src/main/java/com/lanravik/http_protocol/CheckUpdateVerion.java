/*
 * Asks the update endpoint whether a newer app version exists and hands the parsed answer to a
 * lite callback. post signs the request for DataMgr.mUserID and adds fixed platform and package
 * names along with the current version number. The handler maps failure, cancellation and success
 * onto onResponseLite. The reply exposes the update flag, download URL and new version through
 * ResultCheckVersion.Result.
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

/**
 * 检测更新版本
 */
public class CheckUpdateVerion extends HttpRequesterBase {
	 
	public boolean post(String versionNo,   final HttpCallbacks.IHttpServiceResponseLite callback)
	{ 
		String url = NetConfig.API_CHECK_UPDATE_VERSION;
		List<NameValuePair> params = signatureMethod(DataMgr.mUserID);
		// The platform and package names are constants; only versionNo changes from call to call.
		params.add(new BasicNameValuePair("platformName",  "android车联宝"));
		params.add(new BasicNameValuePair("versionNo",  versionNo));
		params.add(new BasicNameValuePair("packName",  "车联宝"));
		 
		return getHttpAdapter().POST(url, params, new HttpCallbacks.IHttpResponseJsonHandler() {
			@Override
			public void onStart() {
				  
			}

			@Override
			public void onProgress(int arg1, int arg2) {
				  
			}

			@Override
			public void onFailure(int errCode, String msg) {
				 
				callback.onResponseLite( HttpCallbacks.CODE_FAILED, null, errCode, msg );
			}

			@Override
			public void onCancelled() {
				  
				callback.onResponseLite( HttpCallbacks.CODE_CANCELED, null, 0, "" );
			}

			@Override
			public void onSuccess(Header[] h, JSONObject response) {
				// A null body produces no callback.
				if(response != null){
					Log.d("ksh", "response="+response.toString());

					ResultCheckVersion result =  JsonToPOJO( response, ResultCheckVersion.class );
					callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, result,0,"" );
				} 
			}
		});
	}
	
	public class ResultCheckVersion{
		public Result data;
		public Res res;
		
		
		public class Result{
			public String isUpdateVerion;
			public String upFileUrl;
			public String versionNo;  
			
			/**
			 * Compares the string flag case-sensitively, so only "true" gives true, while "True",
			 * "1" or "false" give false; the field must be non-null before this is called.
			 */
			public boolean isUpdateVerion(){
				boolean isUpdata = isUpdateVerion.equals("true") ? true : false;
				return isUpdata;
			}
			
			public String getUpFileUrl(){
				return upFileUrl;
			}
			
			public String getVersionNo(){
				return versionNo;
			}  
		}
	}
}
