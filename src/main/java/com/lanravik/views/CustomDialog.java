/*
 * Static helpers that show the app's confirm and choice dialogs and turn a confirmed choice into
 * an action. That action is a ViewMgr notification, an HttpProtocolFactory request, an activity
 * start, or a call on the hosting activity. Each dialog acts only on its positive button or list
 * item. The cancel button has a null listener, which just dismisses the dialog. Several helpers
 * cast the activity they are given, so they need a particular Activity subclass as caller.
 */
package com.lanravik.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.data.DataMgr;
import com.lanravik.imhereobd.ScanLife.CaptureActivity;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.me.views.RelevanceSocialActivity;
import com.lanravik.me.views.UnbindPhoneActivity;

import java.io.File;

/**
 * 通用的提示对话框
 */
public class CustomDialog {

	/**
	 * 退出提示：确定后通知所有界面退出（EXIT_SYSTEM），并关闭当前界面
	 */
	public static void exitSystemPrompt(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.custom_dialog_title)
				.setMessage(R.string.custom_dialog_exit_msg)
				.setPositiveButton(R.string.custom_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The notification goes out before finish, so every screen that handles
						// EXIT_SYSTEM can close along with this one.
						ViewMgr.getIns().NotifyUpdate(ViewMgr.EXIT_SYSTEM, 0, 0);
						activity.finish();
					}
				})
				.setNegativeButton(R.string.custom_dialog_cancel, null)
				.show();
	}

	/**
	 * 选择头像来源：拍照存到savePath（请求码reqCamera），或从相册选取（请求码reqPick）
	 */
	public static void showPhotoDialog(final Activity activity, final String savePath,
			final int reqCamera, final int reqPick) {
		String[] items = { activity.getString(R.string.custom_dialog_photo_camera),
				activity.getString(R.string.custom_dialog_photo_pick) };
		new AlertDialog.Builder(activity)
				.setTitle(R.string.custom_dialog_photo_title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// which is the index into items: 0 is the camera entry, and anything else
						// is the gallery.
						if (which == 0) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// With EXTRA_OUTPUT set, the camera app saves the full-size picture at
							// savePath, so the caller reads it from that file rather than from the
							// result Intent.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(savePath)));
							activity.startActivityForResult(intent, reqCamera);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							activity.startActivityForResult(intent, reqPick);
						}
					}
				})
				.setNegativeButton(R.string.custom_dialog_cancel, null)
				.show();
	}

	/**
	 * 确认后拨打电话
	 */
	public static void showCallDialog(Context context, String phone) {
		showCall(context, context.getString(R.string.custom_dialog_call_msg, phone), phone);
	}

	/**
	 * 请求未能受理时，提示拨打客服电话
	 */
	public static void showCallDialog2(Context context, String phone) {
		showCall(context, context.getString(R.string.custom_dialog_call2_msg, phone), phone);
	}

	/**
	 * Both call dialogs end here and differ only in their message text. phone goes into the format
	 * string and the tel: URI unchanged.
	 */
	private static void showCall(final Context context, String message, final String phone) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.custom_dialog_title)
				.setMessage(message)
				.setPositiveButton(R.string.custom_dialog_call, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// ACTION_CALL dials straight away without showing the dialer, so this
						// dialog is the only confirmation before the call. It needs the CALL_PHONE
						// permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
						// Starting an activity from a non-Activity context needs
						// FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
						if (!(context instanceof Activity)) {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						context.startActivity(intent);
					}
				})
				.setNegativeButton(R.string.custom_dialog_cancel, null)
				.show();
	}

	/**
	 * 未绑定终端时提示，确定后进入扫码绑定界面
	 */
	public static void toBindTeminal(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.custom_dialog_title)
				.setMessage(R.string.custom_dialog_bind_msg)
				.setPositiveButton(R.string.custom_dialog_bind, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The scan screen is started without requesting a result, so this dialog
						// never learns whether binding succeeded.
						activity.startActivity(new Intent(activity, CaptureActivity.class));
					}
				})
				.setNegativeButton(R.string.custom_dialog_cancel, null)
				.show();
	}

	/**
	 * 确认后解除手机号绑定（UnbindPhoneActivity.unbind）
	 */
	public static void unBindPhoneBox(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.custom_dialog_title)
				.setMessage(R.string.custom_dialog_unbind_phone_msg)
				.setPositiveButton(R.string.custom_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// activity must be an UnbindPhoneActivity; the cast that follows throws
						// ClassCastException for any other screen, after the dialog has already
						// closed.
						dialog.dismiss();
						((UnbindPhoneActivity) activity).unbind();
					}
				})
				.setNegativeButton(R.string.custom_dialog_cancel, null)
				.show();
	}

	/**
	 * 确认后解除第三方账号绑定（RelevanceSocialActivity.unbind，结果回到UpdateViews 69）
	 * @param uid 第三方账号id
	 * @param type 1 QQ，2 微博，3 微信
	 */
	public static void unBindThridAccount(final Activity activity, final String uid,
			final String type) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.custom_dialog_title)
				.setMessage(R.string.custom_dialog_unbind_third_msg)
				.setPositiveButton(R.string.custom_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// activity must be a RelevanceSocialActivity; uid and type pass unchanged
						// to its unbind.
						dialog.dismiss();
						((RelevanceSocialActivity) activity).unbind(uid, type);
					}
				})
				.setNegativeButton(R.string.custom_dialog_cancel, null)
				.show();
	}

	/**
	 * 选择性别：写入用户资料（"1"男，"0"女）并显示在sexView上，返回时由界面提交
	 */
	public static void showSexSelectDialog(Activity activity, final TextView sexView) {
		final String[] items = { activity.getString(R.string.custom_dialog_sex_male),
				activity.getString(R.string.custom_dialog_sex_female) };
		// The stored sex pre-selects the list: "1" ticks the first item, "0" the second, and
		// anything else, null included, ticks none (-1).
		String sex = DataMgr.getIns().getUserData().getData().getSzSex();
		int checked = "0".equals(sex) ? 1 : ("1".equals(sex) ? 0 : -1);
		new AlertDialog.Builder(activity)
				.setTitle(R.string.custom_dialog_sex_title)
				.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only the in-memory user data changes here. Index 0 stores "1" and index
						// 1 stores "0", the reverse of the index.
						DataMgr.getIns().getUserData().getData().setSzSex(which == 0 ? "1" : "0");
						sexView.setText(items[which]);
					}
				})
				.setNegativeButton(R.string.custom_dialog_cancel, null)
				.show();
	}

	/**
	 * 确认后清空消息：本地记录（CMD_DEL_PUSH_MSG）和服务器记录（delPushMsgRecorded）
	 */
	public static void cleanMsgHit(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.custom_dialog_title)
				.setMessage(R.string.custom_dialog_clean_msg)
				.setPositiveButton(R.string.custom_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Local records are cleared at once, before the server request and
						// regardless of its outcome.
						ViewMgr.getIns().NotifyUpdate(ViewMgr.CMD_DEL_PUSH_MSG, 0, 0);
						// activity must implement BaseViewCallBack to receive the server response,
						// otherwise the cast throws.
						HttpProtocolFactory.getIns().delPushMsgRecorded((BaseViewCallBack) activity);
					}
				})
				.setNegativeButton(R.string.custom_dialog_cancel, null)
				.show();
	}

	/**
	 * 普通提示框的构造器
	 */
	public static class Builder {
		/**
		 * Each setter forwards to this wrapped builder and returns this for chaining. create
		 * builds the dialog but does not show it.
		 */
		private AlertDialog.Builder mBuilder;

		public Builder(Context context) {
			mBuilder = new AlertDialog.Builder(context);
		}

		public Builder setTitle(int title) {
			mBuilder.setTitle(title);
			return this;
		}

		public Builder setMessage(int message) {
			mBuilder.setMessage(message);
			return this;
		}

		public Builder setMessage(String message) {
			mBuilder.setMessage(message);
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			mBuilder.setPositiveButton(text, listener);
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			mBuilder.setNegativeButton(text, listener);
			return this;
		}

		public Dialog create() {
			return mBuilder.create();
		}
	}
}
