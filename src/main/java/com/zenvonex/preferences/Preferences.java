/*
 * Wraps one private SharedPreferences file per instance. The file is named after the package
 * alone, or the package plus "_" and a user id, which keeps each user's values in a separate file.
 * Every save opens an editor, writes one key and commits before returning. Every read returns the
 * caller's default when the key is absent.
 */
package com.zenvonex.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * @Description 存储在android本地的sharedPreference
 * 
 */
public class Preferences {
	private SharedPreferences mSharedPfs = null;

	public Preferences(Context context) {
		mSharedPfs = context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE);
	}
	
	public Preferences(Context context, String userid) {
		// A null userid gives a file ending in "_null", because of string concatenation.
		mSharedPfs = context.getSharedPreferences(context.getPackageName() + "_" + userid,
				Context.MODE_PRIVATE);
	}

	public boolean containKey(String key) {
		return mSharedPfs.contains(key);
	}
	
	public int readSpDataInt(String strKey, int defaultInt) {
		return mSharedPfs.getInt(strKey, defaultInt);

	}

	public void saveSpDataInt(String strKey, int intValue) {
		Editor preferencesEditor = mSharedPfs.edit();
		preferencesEditor.putInt(strKey, intValue);
		// commit() writes on the calling thread. Its boolean result is ignored here.
		preferencesEditor.commit();
	}
	
	public long readSpDataLong(String strKey, long defaultInt) {
		return mSharedPfs.getLong(strKey, defaultInt);

	}

	public void saveSpDataLong(String strKey, long intValue) {
		Editor preferencesEditor = mSharedPfs.edit();
		preferencesEditor.putLong(strKey, intValue);
		preferencesEditor.commit();
	}
	
	public void saveSpDataBoolean(String strKey, boolean intValue) {
		Editor preferencesEditor = mSharedPfs.edit();
		preferencesEditor.putBoolean(strKey, intValue);
		preferencesEditor.commit();
	}
	
	public boolean readSpDataBoolean(String strKey,
			boolean defaultBoolean) {
		return mSharedPfs.getBoolean(strKey, defaultBoolean);

	}

	public String readSpDataString(String strKey, String defaultStr) {
		return mSharedPfs.getString(strKey, defaultStr);

	}

	public void saveSpDataString(String strKey, String strValue) {
		Editor preferencesEditor = mSharedPfs.edit();
		preferencesEditor.putString(strKey, strValue);
		preferencesEditor.commit();
	}
	
	/**
	 * The card methods use the same file and key space as the String methods, so a key written by
	 * one can be read by the other.
	 */
	public String readCardString(String strKey, String defaultStr) {
		return mSharedPfs.getString(strKey, defaultStr);

	}

	public void saveCardString(String strKey, String strValue) {
		Editor preferencesEditor = mSharedPfs.edit();
		preferencesEditor.putString(strKey, strValue);
		preferencesEditor.commit();
	}
	
	public void clearCarValue() {
		// Removes every key in this instance's file, not only card values, and commits at once.
		mSharedPfs.edit().clear().commit() ;
	}
	
}
