/*
 * Handles incoming push messages. addNewMessage parses the JSON text into PushData and keeps only
 * messageType "1". It copies that message into a DBPushData row, stores the row through DB and the
 * in-memory list, posts a status-bar notification and asks ViewMgr to refresh. initDB opens the
 * per-user database once, guarded by bInitDab, and loads every stored row into mPushDataList.
 * getMsgList fills that list lazily, and del empties both the list and the table.
 */
package com.lanravik.logic;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lanravik.data.DBPushData;
import com.lanravik.data.DataMgr;
import com.lanravik.data.PushData;
import com.lanravik.data.PushMsgData;
import com.lanravik.found.views.MessageActivity;
import com.lanravik.smartboxbaselib.R;
import com.lanravik.views.ViewMgr;
import com.zenvonex.db.DB;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息管理类
 */
public class PushMsgLogic {

	/**
	 * Set at the end of the first initDB; after that, initDB neither reopens the database nor
	 * reloads the list.
	 */
	public static boolean bInitDab = false;
	/**
	 * Shared cache of stored rows; null until readFromDB runs.
	 */
	public static List<DBPushData> mPushDataList;

	/**
	 * Maps the warning switch to Notification defaults: voice and shake gives DEFAULT_ALL, voice
	 * only gives DEFAULT_SOUND, shake only gives DEFAULT_VIBRATE, and neither gives lights only.
	 * With no switch data the result is DEFAULT_ALL. Only getSwitch() is read here.
	 */
	private static int getNotifyHitWay() {
		int nRet = Notification.DEFAULT_ALL;
		PushMsgData.StartWarningSwitchData ss = PushMsgData.getIns().getSwitch();
		if (ss != null) {
			if (ss.isbVoice() && ss.isbShake())
				nRet = Notification.DEFAULT_ALL;
			else if (ss.isbVoice())
				nRet = Notification.DEFAULT_SOUND;
			else if (ss.isbShake())
				nRet = Notification.DEFAULT_VIBRATE;
			else
				nRet = Notification.DEFAULT_LIGHTS;
		}
		return nRet;
	}

	/**
	 * 推送消息提示消息信息，推送消息无反馈处理
	 */
	private static PendingIntent getDefalutIntent(int flags, Context context) {
		// The fixed request code 1 with FLAG_UPDATE_CURRENT makes each call update the same
		// PendingIntent, which opens MessageActivity.
		Intent intent = new Intent(context, MessageActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, flags);
		return pendingIntent;
	}

	/**
	 * 显示通知栏信息
	 */
	@SuppressLint("NewApi")
	public static void showFoundMsgNotification(Context context, String title, String content) {
		// Both start true, so a notification is shown when no switch data exists at all.
		boolean isRemid = true;
		boolean isNotifybar = true;

		PushMsgData.StartWarningSwitchData ss = PushMsgData.getIns().getSwitch();
		// Falls back to the switch settings kept for an offline user.
		if (ss == null)
			ss = PushMsgData.getIns().getSwitchOnUserOffline();
		if (ss != null) {
			isRemid = ss.isbRemind();
			isNotifybar = ss.isbNotifyBar();
		}

		// Both the reminder switch and the notify-bar switch must be on, or nothing is posted.
		if (isRemid && isNotifybar) {
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// API 19 and up use Notification.Builder; older releases use the legacy constructor.
			if (Build.VERSION.SDK_INT >= 19) {
				Notification notification = new Notification.Builder(context).setContentTitle(title).setContentText(content)
						.setContentIntent(getDefalutIntent(PendingIntent.FLAG_UPDATE_CURRENT, context))
						.setSmallIcon(com.lanravik.imhereobdsmartbox.R.drawable.icon).setWhen(System.currentTimeMillis())
						.setDefaults(getNotifyHitWay()).setAutoCancel(true)
						.setTicker(context.getResources().getString(R.string.app_name)).build();

				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				// The notification id is the app_name resource id, so each new message replaces
				// the previous notification rather than stacking.
				mNotificationManager.notify(R.string.app_name, notification);

			} else {
				// 消息bar消息
				Notification notification = new Notification(com.lanravik.imhereobdsmartbox.R.drawable.icon, context.getResources()
						.getString(R.string.app_name), System.currentTimeMillis());
				// 设置notification详细内容
				notification.contentIntent = getDefalutIntent(PendingIntent.FLAG_UPDATE_CURRENT, context);
				// 推送消息提示方式
				notification.defaults = getNotifyHitWay();
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				mNotificationManager.notify(R.string.app_name, notification);
			}
		}
	}
	/**
	 * Starts the message screen through an implicit action string; FLAG_ACTIVITY_NEW_TASK lets
	 * this run from a non-Activity context.
	 */
	public static void startMsgActivity(Context context) {
		Intent i = new Intent("switchto.com.lanravik.views.messageactivity");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	public static void addNewMessage(Context context, String msg, String customer) {
		if (msg != null) {
			PushData ds = message2Object(msg);
			// A null result means the JSON failed to parse; any messageType other than "1" is
			// dropped without being stored or shown.
			if (ds != null && ds.custom_content.messageType.equals("1")) {
				DBPushData dpd = copyData2DBData(ds);
				// initDB runs before the insert, so a first-time load reads the table without the
				// new row, and the append below adds that row exactly once.
				initDB(context);
				insert2DB(dpd);
				if (mPushDataList != null)
					mPushDataList.add(dpd);

				showFoundMsgNotification(context, dpd.title, dpd.description);
				// Tells the views that the message list has changed.
				ViewMgr.getIns().NotifyUpdate(ViewMgr.GET_PUSH_MSG_RESULT, 0, 0);
			}
		}
	}

	public static void initDB(Context context) {
		if (!bInitDab) {
			// The database is named by the saved user id, so each user has separate stored
			// messages; "my.db" is used when no id is saved.
			String userid = DataMgr.getIns().readUserIdFromXml();
			if (userid == null)
				userid = "my" + ".db";
			// Schema version 5; on upgrade the whole database is dropped, which discards every
			// stored message.
			DB.getIns().init(context, userid, 5, new DbUtils.DbUpgradeListener() {

				@Override
				public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
					try {
						db.dropDb();
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			});
			readFromDB();

			bInitDab = true;
		}
	}

	/**
	 * Returns null when the text is not valid JSON; the exception is printed and swallowed.
	 */
	public static PushData message2Object(String message) {
		PushData ds = null;
		try {
			JSONObject jsonObject = new JSONObject(message);
			ds = HttpRequesterBase.JsonToPOJO(jsonObject, PushData.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ds;
	}

	/**
	 * Flattens the nested custom_content fields into one row; source.custom_content must be
	 * non-null.
	 */
	public static DBPushData copyData2DBData(PushData source) {
		DBPushData dest = new DBPushData();
		dest.title = source.title;
		dest.description = source.description;
		dest.readStatus = source.readStatus;
		dest.messageId = source.custom_content.id;
		dest.messageType = source.custom_content.messageType;
		dest.sysTime = source.custom_content.sysTime;
		dest.friendPhone = source.custom_content.friendPhone;
		dest.friendName = source.custom_content.friendName;
		dest.lat = source.custom_content.lat;
		dest.lon = source.custom_content.lon;
		dest.address = source.custom_content.address;
		dest.mt = source.custom_content.mt;
		dest.url = source.custom_content.url;
		return dest;
	}

	public static void insert2DB(DBPushData pd) {
		// Writes through the shared DB instance, which initDB opens.
		DB.getIns().insertItemBindID(pd);
	}

	/**
	 * Reads from DB only while the cache is null; this path does not go through initDB.
	 */
	public static List<DBPushData> getMsgList() {
		if (mPushDataList == null)
			readFromDB();
		return mPushDataList;
	}

	public static void readFromDB() {
		mPushDataList = DB.getIns().findAll(DBPushData.class);
	}

	/**
	 * Precondition: mPushDataList must already be loaded, because clear() is called on it
	 * directly.
	 */
	public static void del() {
		mPushDataList.clear();
		DB.getIns().deleteAll(DBPushData.class);
	}

	public static int count = 1;

}
