/*
 * Converts dp to pixels using the screen density and rounds to nearest; for example, 10 dp at
 * density 2.75 gives 27.5 + 0.5, truncated to 28.
 */
package com.lanravik.imhereobdsmartbox.record.magicbox.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class ViewUtils {

	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
