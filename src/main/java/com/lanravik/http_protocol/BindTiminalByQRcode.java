/*
 * Binds a terminal serial number to the current user, sending the user's name, mobile and car id
 * from DataMgr's user data alongside it. The JSON reply is mapped into Result, which carries the
 * status, a list of service strings and details of the bound device. Failure and cancel reach the
 * callback with no result.
 */
package com.lanravik.http_protocol;

import android.text.TextUtils;
import android.util.Log;

import com.lanravik.config.NetConfig;
import com.lanravik.data.DataMgr;
import com.lanravik.data.Res;
import com.lanravik.data.UserData;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/***
 *
 * 扫描车友卡输入序列号扫描绑定
 * FILENAME: BindTiminalByQRcode
 */
public class BindTiminalByQRcode extends HttpRequesterBase{

	public boolean post(final String sn, final HttpCallbacks.IHttpServiceResponseLite callback){
		String url = NetConfig.BINDTIMINAL_BYQRCODE;
		// All user fields come from the UserInfo held by DataMgr at call time, and the base
		// parameters use its user id rather than DataMgr.mUserID.
		UserData.UserInfo userInfo = DataMgr.getIns().getUserData().getData();
		List<NameValuePair> params = userid2PairParams2(userInfo.getUserId());
		//用户姓名
		if(!TextUtils.isEmpty(userInfo.getSzUserName())){
			params.add(new BasicNameValuePair("userName", userInfo.getSzUserName()));
		}else{
			params.add(new BasicNameValuePair("userName", userInfo.getUserId()));
		}
		//手机号码
		params.add(new BasicNameValuePair("mobile", userInfo.getSzPhoneNumber()));
		//车辆识别号码
		params.add(new BasicNameValuePair("carId", userInfo.getCarId()));
		//sn
		params.add(new BasicNameValuePair("sn", sn));

		//发起post请求
		return getHttpAdapter().POST(url, params, new HttpCallbacks.IHttpResponseJsonHandler() {
			@Override
			public void onSuccess(Header[] header, JSONObject ins) {
				Log.d("ksh", "response=" + ins.toString());
				// JsonToPOJO fills Result, including the nested data object, and success hands it
				// on with CODE_SUCCESS.
				BindTiminalByQRcode.Result result = JsonToPOJO(ins, BindTiminalByQRcode.Result.class);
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
				callback.onResponseLite(HttpCallbacks.CODE_FAILED,  null, errorCode, errorMessage);
			}

			@Override
			public void onCancelled() {
				callback.onResponseLite(HttpCallbacks.CODE_CANCELED, null, 0, "");
			}
		});
	}

	/**
	 * res holds the status, service the service strings returned for the bind, and data the bound
	 * device's details.
	 */
	public class Result{
		public Res res ;
		public ArrayList<String> service;
		public Result.ResultData data;
		public class ResultData{
			/**
			 * 新增服务标识
			 */
			public String deviceType;
			/**
			 * sn
			 */
			public String deviceNo;
			// 客户账号标识  服务用户号
			public String timinalUserId;

			// 通讯终端唯一内部序列号
			public String gsmsn;
		}

	}

}
