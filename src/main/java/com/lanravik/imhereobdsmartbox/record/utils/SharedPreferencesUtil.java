/*
 * Process-wide wrapper around one private SharedPreferences file of boolean flags for the recorder
 * screens. It keeps only the application context, so the first caller's Activity is not retained.
 */
package com.lanravik.imhereobdsmartbox.record.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录仪页面使用的偏好设置
 */
public class SharedPreferencesUtil {
	private static final String PREFERENCES_NAME = "record_preferences";

	private static SharedPreferencesUtil mInstance;
	private final SharedPreferences mPreferences;

	private SharedPreferencesUtil(Context context) {
		mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SharedPreferencesUtil getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SharedPreferencesUtil(context);
		}
		return mInstance;
	}

	public boolean getValue(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public void setValue(String key, boolean value) {
		// commit writes synchronously and blocks the calling thread; its success result is
		// dropped.
		mPreferences.edit().putBoolean(key, value).commit();
	}

	/**
	 * After removal, getValue returns the caller's default.
	 */
	public void remove(String key) {
		mPreferences.edit().remove(key).commit();
	}
}
