/*
 * Checks registration inputs with anchored regular expressions; null is rejected before any match
 * is tried.
 */
package com.zenvonex.tools;

import android.content.Context;

import java.util.regex.Pattern;

/**
 * @Description 注册及个人信息输入的格式检查
 * 
 */
public class RegisterUtil {

	/**
	 * @Description 昵称是否只由汉字、字母、数字、下划线组成
	 * @param context 上下文对象
	 * @param nickName 昵称
	 * @return true 合法
	 */
	public static boolean checkNickName(Context context, String nickName) {
		// The class covers the common CJK ideograph block plus ASCII letters, digits and
		// underscore. context is not used.
		return nickName != null && Pattern.matches("^[\u4e00-\u9fa5A-Za-z0-9_]+$", nickName);
	}

	/**
	 * @Description 密码是否只由字母和数字组成
	 * @param pwd 密码
	 * @return true 合法
	 */
	public static boolean isPwdPattern(String pwd) {
		return pwd != null && Pattern.matches("^[A-Za-z0-9]+$", pwd);
	}
}
