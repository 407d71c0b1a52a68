/*
 * Requests an SMS verification code for a mobile number and reports the result through a lite
 * callback. post first makes sure a user id is set, then builds the parameters from that id plus
 * the number and type. The handler maps failure, cancellation and success onto onResponseLite,
 * with a Res on success.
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
 * register_sendCaptcha
 */
public class GetMbValidCode extends HttpRequesterBase {

	// userid：如果是登录后注册手机获取，这里传userid值；如果是登录成功后首次修改密码获取，这个值是”0”;
	// type：1-获取验证码;
	// 2-忘记密码重置后需要重新设置手机号码,如果用户手机号码已经注册，则
	// 不允许重设置
	public boolean post(String mbNumber, String type,final HttpCallbacks.IHttpServiceResponseLite callback ) {
		String url = NetConfig.REGISTER_SEND_CAPTCHA;
		// A missing or empty id is replaced by "0" in the static DataMgr.mUserID itself, not just
		// locally, so later requesters that read that field also see "0".
		if (DataMgr.mUserID == null || DataMgr.mUserID.equals("")) {
			DataMgr.mUserID = "0";
		}
		List<NameValuePair> params = userid2PairParams2(DataMgr.mUserID);
		params.add(new BasicNameValuePair("mobileNo", mbNumber));
		// type is sent as given; its values are listed in the comment above post.
		params.add(new BasicNameValuePair("type", type));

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
					public void onSuccess(Header[] headers, JSONObject response) {
						// A null body produces no callback.
						if (response != null) {
							Log.d("ksh", "response=" + response.toString());

							Res result = JsonToPOJO(response, Res.class);
							callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, result, 0, "");
						}

					}
				});
	}

}
