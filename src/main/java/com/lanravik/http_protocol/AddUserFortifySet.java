/*
 * Uploads a user's warning schedule and receiving phone number as a signed form POST and maps the
 * JSON reply into Result. The caller picks either a week mask or a date range through timeFlag,
 * but the request always carries both kinds of fields. Success passes the parsed Result to the
 * callback, while failure and cancel pass null with the adapter's error code and message.
 */
package com.lanravik.http_protocol;

import android.util.Log;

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
 *   启动预警
 *
 */
public class AddUserFortifySet extends HttpRequesterBase {
	/**
	 *
	 * @param userId		手机产品唯一ID
	 * @param openFlag		开关0:关1:开
	 * @param beginTime		开始时间
	 * @param endTime		结束时间
	 * @param weekpara		7位数字串，从左往右周日~周六
	 * @param beginDate		日历开始日期
	 * @param endDate		日历结束日期
	 * @param timeFlag		是日历还是周  选日历传 "1"  选周传"0"
	 * @param mobile		接收警报电话号码
	 * @param callback		回调
	 */
	public boolean post(String userId , String openFlag ,String beginTime , String endTime ,String weekpara, String beginDate,String endDate,String timeFlag,String mobile, final HttpCallbacks.IHttpServiceResponseLite callback) {
		String url=NetConfig.START_WARNING;	
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));//手机用户优一ID
		// time is the current epoch milliseconds as text and is not part of the signature.
		String time_str = String.valueOf(System.currentTimeMillis());
		params.add(new BasicNameValuePair("time", time_str));
		// The sign depends only on userId and a fixed suffix hashed by SimpleMD5.encrypt, so it is
		// the same for every request from one user.
		String str_sign = userId + "YOUR_SIGN_KEY";
		String sign =  SimpleMD5.encrypt(str_sign, 0, 32);
		
		
		params.add(new BasicNameValuePair("sign", sign));//Md5验证码
		params.add(new BasicNameValuePair("openFlag", openFlag));//开启关闭：1：开;0：关
		params.add(new BasicNameValuePair("beginTime", beginTime));//开始点
		params.add(new BasicNameValuePair("endTime", endTime));//结束点
		params.add(new BasicNameValuePair("weekpara", weekpara));//周，从左往右周日至周六
		params.add(new BasicNameValuePair("beginDate", beginDate));//开始日期
		params.add(new BasicNameValuePair("endDate", endDate));//结束日期
		params.add(new BasicNameValuePair("timeFlag", timeFlag));//时间选择方式:1按日期选择;0按周选择
		params.add(new BasicNameValuePair("mobile", mobile));//手机号码
		
		
		// source and retType are the constant "1" in every request.
		params.add(new BasicNameValuePair("source", "1"));
		params.add(new BasicNameValuePair("retType", "1"));
		return getHttpAdapter().POST(url, params,new HttpCallbacks.IHttpResponseJsonHandler(){

			@Override
			public void onSuccess(Header[] header, JSONObject ins) {
				Log.v("wzj_yujing", "_up:"+ins.toString());
				// JsonToPOJO fills Result from the reply object; SetWarningPhoneActivity treats
				// any non-zero res.resultCode as a failed upload.
				Result result = JsonToPOJO(ins, Result.class);
				callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, result, 0, "");
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int written, int totalSize) {
			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {
				callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, errorCode, errorMessage);
			}
			@Override
			public void onCancelled() {
				callback.onResponseLite(HttpCallbacks.CODE_CANCELED, null, 0, "");
			}
			
		});
	}
	/**
	 * Mirrors a reply shaped as an object whose res member holds resultCode and msg.
	 */
	public class Result {
		
		public Res res;
		
		public class Res {
			public int resultCode;
			public String msg;
		}
	}

}
