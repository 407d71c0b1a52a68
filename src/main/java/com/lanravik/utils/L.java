/*
 * Debug logging under the tag "L"; a null msg is logged as the text "null".
 */
package com.lanravik.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class L {

	private static final String TAG = "L";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
