/*
 * Returns the handset's serial and brand, read directly from android.os.Build constants.
 */
package com.lanravik.imhereobdsmartbox.record.utils;

import android.os.Build;

/**
 * 手机信息
 */
public class DeviceUtils {

	/**
	 * 手机序列号
	 */
	public static String getSerialNumber() {
		return Build.SERIAL;
	}

	/**
	 * 手机品牌
	 */
	public static String getPhoneBrandName() {
		return Build.BRAND;
	}
}
