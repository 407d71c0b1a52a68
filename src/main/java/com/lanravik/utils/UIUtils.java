/*
 * Small UI helpers: layout inflation without a parent, and dp-to-pixel conversion.
 */
package com.lanravik.utils;

import android.content.Context;
import android.view.View;

import com.lanravik.smartboxhost.ProxyApplication;

/**
 * 界面相关的工具方法
 */
public class UIUtils {

	/**
	 * 用应用上下文加载布局
	 */
	public static View inflate(int layoutId) {
		return View.inflate(ProxyApplication.getAppContext(), layoutId, null);
	}

	/**
	 * dp转px，四舍五入
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: 3dp at density 1.5 gives 4.5 + 0.5 = 5.0,
		// so the result is 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
