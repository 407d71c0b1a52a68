/*
 * Shows text messages as Android toasts; showToast reuses one shared toast and cancels it first,
 * so a new message replaces the previous one instead of queueing.
 */
package com.lanravik.imhereobdsmartbox.record.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	private static Toast mToast;

	public static void showToast(Context con, String text) {
		if (mToast == null && con != null) {
			mToast = Toast.makeText(con, text, 1500);
		} else {
			cancelToast();
			mToast = Toast.makeText(con, text, 1500);
		}
		mToast.show();
	}

	public static void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}
	/**
	 * These overloads never touch mToast, so cancelToast cannot cancel their toasts.
	 */
	public static void show(Context con, String info){
		Toast.makeText(con, info, 1500).show();
	}
	public static void show(Context con, int resId){
		Toast.makeText(con, resId, 1500).show();
	}
}
