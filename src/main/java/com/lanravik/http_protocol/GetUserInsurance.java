/*
 * Fetches the user's car insurance record and hands it to a lite callback. post sends the request
 * to NetConfig.API_PUSHMSG_LOG and names the target through the methodName and serverName
 * parameters. It also adds the user id and a signed timestamp. The handler reads the server's
 * resultCode and turns it into success or failure before the callback sees it.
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

/**
 * 车险信息获取
 */
public class GetUserInsurance extends HttpRequesterBase {
	/**
	 * The parsed form of the reply. Here res.resultCode is a String, unlike the int used by other
	 * result classes, and post parses it itself.
	 */
	public class ResultGetInsur {
		public Data data;
		public Res res;

		public class Data {
			public UpdateTime  updateTime;
			public InsureTime  insureTime;
			public int id;
			public int userId;
			public int insuranceId;
		}

		/**
		 * UpdateTime and InsureTime share one field layout: time as a long, plus separate int
		 * parts for the date and the time of day.
		 */
		public class UpdateTime {
			public long time;
			public int minutes;
			public int seconds;
			public int hours;
			public int nanos;
			public int day;
			public int date;
			public int timezoneOffset;
			public int month;
			public int year;
		}

		public class InsureTime {
			public long time;
			public int minutes;
			public int seconds;
			public int hours;
			public int nanos;
			public int day;
			public int date;
			public int timezoneOffset;
			public int month;
			public int year;
			
		}
		
		public class Res {
			public String resultCode;
			public String msg;
		}
	}

	
	/**
	 * Sent unchanged with every request as the methodName parameter; s_serverName is sent the same
	 * way as serverName.
	 */
	private static String s_methodName = "cnbop/api/userInsure/getUserInsurance";;
	private static String s_serverName = "canbox";


	public boolean post(String userId,final HttpCallbacks.IHttpServiceResponseLite callback) {
		String url = NetConfig.API_PUSHMSG_LOG;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("methodName", s_methodName));
        params.add(new BasicNameValuePair("serverName", s_serverName));
        params.add(new BasicNameValuePair("retType", "1"));
        
        params.add(new BasicNameValuePair("userId", userId));        
        String timestamp = String.valueOf(System.currentTimeMillis());
        // Same scheme as GetCarInfo.setPairParams: the MD5 of the user id, the MD5 of the fixed
        // secret and the timestamp, in that order. The timestamp sent is the one that was hashed,
        // because both come from a single currentTimeMillis call.
        String sign = SimpleMD5.encrypt(userId + SimpleMD5.encrypt("YOUR_SIGN_SECRET",0,32) + timestamp,0,32);
        params.add(new BasicNameValuePair("timestamp", timestamp));
        params.add(new BasicNameValuePair("sign", sign));
		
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
			public void onSuccess(Header[] h, JSONObject response) {
				ResultGetInsur result = JsonToPOJO(response, ResultGetInsur.class);
				// A reply that maps to null produces no callback at all.
				if(result != null)
				{
					// resultCode must be a decimal integer string. "0" gives CODE_SUCCESS with the
					// result. Any other value, such as "3", gives onResponseLite(CODE_FAILED,
					// null, 3, ""), so the server code arrives where an HTTP status would
					// otherwise go.
					if(Integer.parseInt(result.res.resultCode) == 0)
					{
						callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, result, 0, "");
					}
					else
					{
						callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, Integer.parseInt(result.res.resultCode), "");
					}
				}
			}
		});
	}
}
