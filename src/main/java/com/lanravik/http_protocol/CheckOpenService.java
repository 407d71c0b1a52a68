/*
 * Asks the rescue-service endpoint about the given user and passes the parsed reply to a lite
 * callback. post sends only the parameters from signatureMethod. The handler turns failure,
 * cancellation and success into onResponseLite calls, passing on the error code and message for
 * failures.
 */
package com.lanravik.http_protocol;

import com.lanravik.config.NetConfig;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class CheckOpenService extends HttpRequesterBase {

	public boolean post(String userId, final HttpCallbacks.IHttpServiceResponseLite callback) {

		List<NameValuePair> iovePair = new ArrayList<NameValuePair>();
		iovePair = signatureMethod(userId);

		return getHttpAdapter().POST(NetConfig.API_Rescue_service, iovePair, new HttpCallbacks.IHttpResponseJsonHandler() {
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
				// Success here means only that a reply arrived; the server's own verdict is left
				// in res.resultCode for the caller to inspect.
				Result result = JsonToPOJO(response, Result.class);
				callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, result, 0, "");

			}
		});
	}
	
	public class Result {
		public Res res;
		
		/**
		 * This nested Res, with an int resultCode, is the one the reply is mapped onto, not
		 * com.lanravik.data.Res.
		 */
		public class Res{
			public int resultCode;
			public String msg;
		}
	}
}
