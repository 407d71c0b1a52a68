/*
 * Runs first in the app process. It stores the application context in a static field, initialises
 * JPush and the global ImageLoader configuration, and on first request opens the greenDAO session
 * over the database "record-db".
 */
package com.lanravik.smartboxhost;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.lanravik.imhereobdsmartbox.DaoMaster;
import com.lanravik.imhereobdsmartbox.DaoSession;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: keeps the context NetConfig and the managers read, the greenDAO session of the
 * downloaded recorder files, and starts the libraries the app uses.
 */
public class ProxyApplication extends Application {
	public static Context mAppContext;
	private static DaoSession daoSession;

	@Override
	public void onCreate() {
		super.onCreate();
		// Before anything touches NetConfig, whose URLs are read from resources at class load.
		mAppContext = getApplicationContext();
		JPushInterface.init(this);
		// Must happen before any ImageLoader use, such as AsyncBitmapLoader's loads.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static Context getAppContext() {
		return mAppContext;
	}

	public static DaoSession getDaoSession(Context context) {
		// Created on the first call and then shared. Only the application context of the passed
		// context is used, so any context of the app works.
		if (daoSession == null) {
			DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), "record-db", null);
			daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
		}
		return daoSession;
	}
}
