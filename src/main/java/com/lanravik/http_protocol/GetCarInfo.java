/*
 * Loads the car's information into the shared DataMgr.mCarInfoBean and fetches the logo for its
 * brand. getData builds a KJHttp with the longest possible cache time. getDataFromCache then
 * applies any cached reply and always follows with getDataFromWeb. That method parses the fresh
 * reply and, when a brand is present, calls getCarImgUrl to store the icon URL and save the logo.
 * post is a separate path to the same endpoint through the shared adapter; setPairParams signs it,
 * and it hands a CarData to a lite callback.
 */
package com.lanravik.http_protocol;

import android.text.TextUtils;

import com.lanravik.config.NetConfig;
import com.lanravik.data.BaseBean;
import com.lanravik.data.CarData;
import com.lanravik.data.CarInfoBean;
import com.lanravik.data.DataMgr;
import com.lanravik.smartboxhost.ProxyApplication;
import com.lanravik.utils.BitmapUtils;
import com.zenvonex.encryption.SimpleMD5;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;
import com.zenvonex.tools.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.utils.StringUtils;

public class GetCarInfo extends HttpRequesterBase {

	/**
	 * Shared by all KJHttp calls; getData and getCarImgUrl each replace it, so getDataFromCache
	 * must not run before one of them has set it.
	 */
	private KJHttp kjh;
	private String cache;
	/**
	 * Serves both as the request URL and as the key for the cache lookup.
	 */
	private final String cacheUrl = NetConfig.API_GET_CARINFO;

	//获取车标图标url地址
	public void getCarImgUrl(String brand) {
		HttpConfig httpConfig = new HttpConfig();
        // This fresh KJHttp with the default config replaces the shared one, so afterwards kjh no
        // longer carries the long cache time set in getData.
        kjh = new KJHttp(httpConfig);
		HttpParams httpParams = KJRequestHelper.getBasicToken2Params();
		httpParams.put("brand", brand);
		kjh.post(NetConfig.GET_CAR_ICON, httpParams, new HttpBaseCallBack(){
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject obj = new JSONObject(t);
					// optString returns an empty string when icon is missing, so an empty URL is
					// then stored and passed on to the logo save.
					String url = obj.optString("icon");
					DataMgr.mCarInfoBean.carImgUrl = url;
					BitmapUtils.saveCarLogoFromUrl(url, CarInfoBean.CAR_LOGO);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void getData() {
		HttpConfig httpConfig = new HttpConfig();
		// Integer.MAX_VALUE makes the cache time as long as the int field allows.
		httpConfig.cacheTime = Integer.MAX_VALUE;
        kjh = new KJHttp(httpConfig);

		getDataFromCache();
	}

	public void getDataFromCache() {

		cache = kjh.getStringCache(cacheUrl);
		// When a cached body exists, it is shown in a toast and parsed into mCarInfoBean at once;
		// an empty cache skips straight to the web request.
		if (!StringUtils.isEmpty(cache)) {
			ToastUtil.show(ProxyApplication.getAppContext(), "cache:--->" + cache);
			String jsonStr = BaseBean.getJsonStr(cache);
			DataMgr.mCarInfoBean = CarInfoBean.parseJson(jsonStr);
		}
		getDataFromWeb();
	}

	private void getDataFromWeb() {
		HttpParams httpParams = KJRequestHelper.getBasicToken2Params();
		kjh.post(cacheUrl,httpParams ,new HttpBaseCallBack(){
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// mateInfo is not declared here; it belongs to HttpBaseCallBack and is read after
				// super.onSuccess(t) has run, and it overwrites whatever the cache step stored.
				DataMgr.mCarInfoBean = CarInfoBean.parseJson(mateInfo);
				// Only a non-null bean with a non-empty brand triggers the icon request.
				if(DataMgr.mCarInfoBean != null && !TextUtils.isEmpty(DataMgr.mCarInfoBean.brand)){
					getCarImgUrl(DataMgr.mCarInfoBean.brand);
				}
			}
		});
	}

	public boolean post(String szUserID, final HttpCallbacks.IHttpServiceResponseLite callback) {
		String url = NetConfig.API_GET_CARINFO;
		List<NameValuePair> iovePair = setPairParams(szUserID);

		return getHttpAdapter().POST(url, iovePair,
				new HttpCallbacks.IHttpResponseJsonHandler() {
					@Override
					public void onStart() {

					}

					@Override
					public void onProgress(int arg1, int arg2) {

					}

					@Override
					public void onFailure(int errCode, String msg) {
						callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, errCode, msg);

					}

					@Override
					public void onCancelled() {
						callback.onResponseLite(HttpCallbacks.CODE_CANCELED, null, 0, "");
					}

					@Override
					public void onSuccess(Header[] h, JSONObject response) {

						CarData carDatas = JsonToPOJO(response,
								CarData.class);
						callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, carDatas, 0, "");

					}
				});
	}

	public List<NameValuePair> setPairParams(String szUserID) {
		List<NameValuePair> iovePair = new ArrayList<NameValuePair>();
		iovePair.add(new BasicNameValuePair("userID", szUserID));

		String timestamp = String.valueOf(System.currentTimeMillis());
		// The sign is the MD5 of three parts joined in order: the user id, the MD5 of a fixed
		// secret string, and the timestamp. For userID "42" the hashed text is "42", then the
		// inner hash, then the millisecond timestamp. The server must use the same timestamp,
		// which is sent below.
		String sign = SimpleMD5.encrypt(szUserID + SimpleMD5.encrypt("YOUR_SIGN_SECRET", 0, 32) + timestamp, 0, 32);
		iovePair.add(new BasicNameValuePair("sign", sign));
		iovePair.add(new BasicNameValuePair("timestamp", timestamp));

		return iovePair;
	}
}
