/*
 * Uploads the file at a local path to NetConfig.UPLOAD_HEAD_IMG, tagged with uid, fid and an MD5
 * sign of uid joined with s_tokenKey. Unlike the lite requesters, it forwards every adapter event
 * (start, progress, success, failure, cancel) to the caller's full IHttpServiceResponse. On
 * success it first parses the JSON reply into Result.
 */
package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.zenvonex.encryption.SimpleMD5;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Uploader  extends HttpRequesterBase
{
	public static final String s_fileTypeImage = "t_pic";	
	public static final String s_fileTypeAudio = "t_audio";	
	public static final String s_fileTypePhoto = "t_photo";
	public static final String s_tokenKey = "abcdefg";
	/**
	 * This value is copied once when the class loads, so later run-time changes to
	 * NetConfig.UPLOAD_HEAD_IMG are not seen here.
	 */
	private static final String url = NetConfig.UPLOAD_HEAD_IMG;
		
	/**
	 * Parsed upload reply, giving a numeric retCode, the url of the stored file and a packageName.
	 */
	public class Result
	{
		public int retCode;
		public String url;
		public String packageName;
	}
	
	public boolean upload(String uid, String fid, String filePath, final HttpCallbacks.IHttpServiceResponse callback) 
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		// The sign covers uid only. For example, uid "42" is signed as the MD5 of "42abcdefg", and
		// fid is sent unsigned.
		String signString = SimpleMD5.encrypt(uid+s_tokenKey, 0, 32);
		params.add(new BasicNameValuePair("sign", signString));
		params.add(new BasicNameValuePair("fid", fid));		
		
		getHttpAdapter().UPLOAD(url, filePath, params, new HttpCallbacks.IHttpResponseJsonHandler()
		{
			@Override
			public void onStart()
			{
				callback.onStart();
			}
			
			@Override
			public void onSuccess(Header[] header, JSONObject jsonObject)
			{
				Result data = JsonToPOJO(jsonObject, Result.class);
				callback.onSuccess(data);
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize)
			{
				callback.onProgress(bytesWritten, totalSize);
			}
			
			@Override
			public void onFailure(int errorCode, String errorMessage)
			{
				// Only the error code reaches the caller; errorMessage is dropped here.
				callback.onFailure(errorCode);
			}
			
			@Override
			public void onCancelled()
			{
				callback.onCancelled();
			}
		});
		
		// Returns true on every call; the upload's real outcome reaches the caller only through
		// the callbacks.
		return true;
	}
}
