/*
 * Fetches the user's fortify settings and hands them to a lite callback as a Result. post builds
 * the parameters from the given user id plus retType. The handler maps failure, cancellation and
 * success onto onResponseLite; on success it logs the raw reply before parsing it.
 */
package com.lanravik.http_protocol;

import android.util.Log;

import com.lanravik.config.NetConfig;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.io.Serializable;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 获取用户的设防设置
 */
public class GetUserFortifySet extends HttpRequesterBase {

	public boolean post(String userId, final HttpCallbacks.IHttpServiceResponseLite callback) {
		String url = NetConfig.GET_WARNING;
		List<NameValuePair> params = userid2PairParams2(userId);
		params.add(new BasicNameValuePair("retType", "1"));// 1是终端，2是网页

		return getHttpAdapter().POST(url, params,
				new HttpCallbacks.IHttpResponseJsonHandler() {
					@Override
					public void onStart() {

					}

					@Override
					public void onProgress(int arg1, int arg2) {

					}

					@Override
					public void onFailure(int statusCode, String msg) {

						callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, statusCode,
								msg);
					}

					@Override
					public void onCancelled() {

						callback.onResponseLite(HttpCallbacks.CODE_CANCELED, null, 0, "");
					}

					@Override
					public void onSuccess(Header[] h, JSONObject response) {
						Log.v("wzj_yujing", "_get:" + response.toString());
						// Any parsed reply is reported as CODE_SUCCESS; the server's own status is
						// left in result.res.resultCode for the caller.
						Result result = JsonToPOJO(response, Result.class);
						callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, result, 0, "");

					}
				});
	}

	/**
	 * The result and its nested parts are marked Serializable. The nested Res, with an int
	 * resultCode, is used here, not com.lanravik.data.Res.
	 */
	public class Result implements Serializable {
		public Data data;
		public Res res;

		public class Res implements Serializable {
			public int resultCode;
			public String msg;
		}

		/**
		 * Times, dates, the interval and the weekday parameter arrive as strings and are kept
		 * unparsed; only timeFlag and openFlag are ints.
		 */
		public class Data implements Serializable{
			public String id;
			public String userid;
			public int timeFlag;
			public String time;
			public String beginTime;
			public String endTime;
			public String interVal;
			public String beginDate;
			public String endDate;
			public String mobile;
			public String weekpara;
			public String source;
			
			public String onceWarningFlag;
			
			
			public int openFlag;
			public String sysTime;
		}
	}
}
