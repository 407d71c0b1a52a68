/*
 * Builds the common signed parameters: userID under two key spellings, a millisecond timestamp,
 * and a sign equal to MD5 of userID + MD5(token) + timestamp.
 */
package com.lanravik.http_protocol;

import com.lanravik.data.DataMgr;
import com.zenvonex.encryption.SimpleMD5;

import org.kymjs.kjframe.http.HttpParams;

public class KJRequestHelper {
	public static HttpParams getBasicToken2Params(){
		HttpParams params = new HttpParams();
		params.put("userID",DataMgr.mUserID);
		params.put("userId",DataMgr.mUserID);
		String token = "SIGN_TOKEN_PLACEHOLDER";
		token = SimpleMD5.encrypt(token, 0, 32);
		String timestamp = String.valueOf(System.currentTimeMillis());
		// 相关请求参数生成签名（签名初始化）
		String auth = String.valueOf(DataMgr.mUserID) + token + timestamp;
		auth = SimpleMD5.encrypt(auth, 0, 32);
		params.put("sign", auth);
		params.put("timestamp", timestamp);
		return params;
	}
}
