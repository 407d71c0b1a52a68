/*
 * Schedules and cancels repeating starts of a service through AlarmManager. Both entry points
 * build their PendingIntent through getServiceIntent from the same class and action. Stop
 * therefore cancels the alarm that start set only when it is given the same pair.
 */
package com.zenvonex.tools;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * @Description 用AlarmManager定时启动服务的轮询工具
 * 
 */
public class PollingUtils {

	/**
	 * @Description 开启轮询服务：立即启动一次，之后每隔seconds秒启动一次
	 * @param context 上下文对象
	 * @param seconds 间隔秒数
	 * @param cls 服务类
	 * @param action 服务的action
	 */
	public static void startPoollingService(Context context, int seconds, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = getServiceIntent(context, cls, action);
		long triggerAtTime = SystemClock.elapsedRealtime();
		// ELAPSED_REALTIME counts from boot and does not wake the device. The first trigger is
		// now. seconds * 1000L keeps the product in long: 3600 gives 3600000 ms.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime, seconds * 1000L, pendingIntent);
	}

	/**
	 * @Description 停止轮询服务
	 * @param context 上下文对象
	 * @param cls 服务类
	 * @param action 服务的action
	 */
	public static void stopPollingService(Context context, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		manager.cancel(getServiceIntent(context, cls, action));
	}

	private static PendingIntent getServiceIntent(Context context, Class<?> cls, String action) {
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		// With request code 0 and FLAG_UPDATE_CURRENT, an equal intent maps to the existing
		// PendingIntent. That match is what lets cancel find the one that start registered.
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
