/*
 * Validates input strings by length or by character class. Every check treats null as failing
 * except stringFormat_Number, which reports null as a format error by returning true.
 */
package com.zenvonex.tools;

import java.util.regex.Pattern;

/**
 * @Description 输入内容的格式检查
 * 
 */
public class StringUtils {

	/** 密码长度下限 **/
	public static final int PWD_MIN_LENGTH = 6;
	/** 密码长度上限 **/
	public static final int PWD_MAX_LENGTH = 16;

	/**
	 * @Description 密码长度是否合法（6到16位）
	 * @param pwd 密码
	 * @return true 合法
	 */
	public static boolean isInputPwd(String pwd) {
		return requireLength(pwd, PWD_MIN_LENGTH, PWD_MAX_LENGTH);
	}

	/**
	 * @Description 是否只由字母、数字、下划线三类字符组成
	 * @param str 输入内容
	 * @return true 合法
	 */
	public static boolean stringFormat_three(String str) {
		return str != null && Pattern.matches("^[A-Za-z0-9_]+$", str);
	}

	/**
	 * @Description 长度是否在min到max之间（含两端）
	 */
	public static boolean requireLength(String str, int min, int max) {
		// Both ends are inclusive: with 6 and 16, "abc123" (length 6) passes and "abc" (length 3)
		// fails.
		return str != null && str.length() >= min && str.length() <= max;
	}

	/**
	 * @Description 数字格式检查
	 * @param str 输入内容
	 * @return true 格式错误（含有数字以外的字符）；false 全是数字
	 */
	public static boolean stringFormat_Number(String str) {
		// "123" gives false; "12a" and "" give true, since the pattern needs at least one digit.
		return str == null || !Pattern.matches("^[0-9]+$", str);
	}
}
