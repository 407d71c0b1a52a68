/*
 * Checks whether the device has a connected network and keeps one CarData.CarInfo in the app's
 * private files directory through Java serialization. The read and the save share the file name
 * CAR_INFO_CACHE_FILE, so each save replaces the previous cache and the next read returns it.
 */
package com.lanravik.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanravik.data.CarData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 网络状态判断，以及车辆信息的本地缓存
 */
public class NetWorkUtils {

	private static final String CAR_INFO_CACHE_FILE = "local_cache_carinfo";

	/**
	 * 判断是否有可用的网络连接
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when there is no default network, for example in airplane
		// mode, so that case counts as not connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 读取本地缓存的车辆信息，没有缓存时返回null
	 */
	public static CarData.CarInfo getLocalCacheCarInfo(Context context) {
		File file = new File(context.getFilesDir(), CAR_INFO_CACHE_FILE);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			// Any read failure, such as a truncated file or a stored class that no longer matches,
			// returns null just like a missing cache.
			return (CarData.CarInfo) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 把车辆信息保存到本地缓存
	 */
	public static void saveLocalCacheCarInfo(CarData.CarInfo carInfo, Context context) {
		ObjectOutputStream out = null;
		try {
			// FileOutputStream truncates the existing file first, so a write that fails midway
			// leaves a cache that the next read turns into null.
			out = new ObjectOutputStream(new FileOutputStream(new File(
					context.getFilesDir(), CAR_INFO_CACHE_FILE)));
			out.writeObject(carInfo);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
