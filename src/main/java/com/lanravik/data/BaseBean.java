/*
 * Pulls the "data" member out of a JSON string, giving an empty string when parsing fails or the
 * member is absent.
 */
package com.lanravik.data;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseBean{
	public static String getJsonStr(String str){
		String data="";
		try {
			JSONObject jsonObject = new JSONObject(str);
			data=jsonObject.optString("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
}
