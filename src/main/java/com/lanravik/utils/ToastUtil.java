/*
 * Holds no state; context and info pass unchanged to the delegated show call.
 */
package com.lanravik.utils;

import android.content.Context;

/**
 * Same toast as com.zenvonex.tools.ToastUtil, under the name these screens import.
 */
public class ToastUtil {

	public static void show(Context context, String info) {
		com.zenvonex.tools.ToastUtil.show(context, info);
	}
}
