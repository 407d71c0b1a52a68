/*
 * Null-tolerant string checks: a blank test, a plate-number check, and parsing of latitude and
 * longitude text.
 */
package com.lanravik.utils;

import com.zenvonex.tools.CommonUtils;

/**
 * 字符串判断与转换
 */
public class StringUtils {

	/**
	 * 是否为null或去掉空白后为空
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 车牌号格式判断，例如 粤B12345
	 */
	public static boolean isPlateNumber(String plateNumber) {
		return plateNumber != null && CommonUtils.isCarId(plateNumber);
	}

	/**
	 * 经纬度字符串转double，空或格式不对时为0
	 */
	public static double latLngString2Double(String latLng) {
		// Blank or unparseable input returns 0, which callers can't tell apart from a real 0. For
		// example, " 22.5 " parses to 22.5 after trim.
		if (isNull(latLng)) {
			return 0;
		}
		try {
			return Double.parseDouble(latLng.trim());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
