/*
 * Accepts optional sign plus digits only: "+12" and "-0" pass, "1.5" and " 12" fail.
 */
package com.lanravik.imhereobdsmartbox.record.utils;

import android.text.TextUtils;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 是否是整数（可带正负号）
	 */
	public static boolean isInteger(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		return str.matches("[+-]?\\d+");
	}
}
