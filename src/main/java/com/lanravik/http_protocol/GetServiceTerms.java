/*
 * Fetches the text of the service terms for an app version and hands it to a lite callback as
 * ResultTerms. post builds the parameters with user id "0" rather than the current user, then adds
 * the version and two fixed app codes. The handler maps failure, cancellation and success onto
 * onResponseLite.
 */
package com.lanravik.http_protocol;

import android.util.Log;

import com.lanravik.config.NetConfig;
import com.lanravik.data.Res;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GetServiceTerms extends HttpRequesterBase {

	public boolean post(String version, final HttpCallbacks.IHttpServiceResponseLite callback) {
		String url = NetConfig.GET_SERVICE_TERMS;
		List<NameValuePair> params = userid2PairParams2("0");
		params.add(new BasicNameValuePair("appVersion", version));
		// appType and appCategory are the same for every call; only appVersion varies.
		params.add(new BasicNameValuePair("appType", "1"));
		params.add(new BasicNameValuePair("appCategory", "2"));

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
				// A null body produces no callback.
				if (response != null) {
					Log.d("ksh", "response=" + response.toString());

					ResultTerms result = JsonToPOJO(response, ResultTerms.class);
					callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, result, 0, "");
				}

			}
		});
	}

	/**
	 * The terms text arrives in data.termsDetail and the status in res.
	 */
	public class ResultTerms {
		public TermsDetail data;
		public Res res;

		public class TermsDetail {
			public String termsDetail;
		}
	}
}
