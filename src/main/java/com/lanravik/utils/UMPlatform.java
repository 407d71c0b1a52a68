/*
 * Keeps one shared Umeng social controller and a lazily created singleton wrapper around it.
 * registerPlatform must run before login so the WeChat, QQ and Sina handlers are in the SDK. login
 * then runs OAuth, and only when that returns a uid does it fetch the profile and pass it to the
 * callback. Every failure or cancel ends in a toast rather than a callback, so callers hear only
 * of success.
 */
package com.lanravik.utils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanravik.callback.SSOCompleteCallBack;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;

/**
 * Third-party sign-in (WeChat, QQ, Sina Weibo) through the Umeng social service. login hands the signed-in
 * account's data (uid / openid, access_token) to the caller's SSOCompleteCallBack.
 */
public class UMPlatform {

	private static final String DESCRIPTOR = "com.umeng.login";

	// Same placeholders as the app ids LoginAct sends with the sign-in.
	private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	private static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";

	/**
	 * Static and public, so every UMPlatform call and any other code using it share one controller
	 * and its registered handlers.
	 */
	public static UMSocialService mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);

	private static UMPlatform sInstance;

	private UMPlatform() {
	}

	/**
	 * synchronized makes the lazy creation happen once, even when the first calls come from
	 * several threads.
	 */
	public static synchronized UMPlatform getUMInstance() {
		if (sInstance == null) {
			sInstance = new UMPlatform();
		}
		return sInstance;
	}

	/**
	 * Sets up the three sign-in platforms; call from the screen's onCreate, before login.
	 */
	public void registerPlatform(Activity activity) {
		new UMWXHandler(activity, WEIXIN_APP_ID, WEIXIN_APP_SECRET).addToSocialSDK();
		new UMQQSsoHandler(activity, QQ_APP_ID, QQ_APP_KEY).addToSocialSDK();
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
	}

	/**
	 * Signs in on platform, then reads the account's data and gives it to callBack.
	 */
	public void login(final Activity activity, SHARE_MEDIA platform, final SSOCompleteCallBack callBack) {
		mController.doOauthVerify(activity, platform, new SocializeListeners.UMAuthListener() {

			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// An empty or missing uid counts as a failed authorization, even though the SDK
				// reported completion.
				if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
					mController.getPlatformInfo(activity, platform, new SocializeListeners.UMDataListener() {

						@Override
						public void onStart() {
						}

						@Override
						public void onComplete(int status, Map<String, Object> info) {
							// Only status 200 with a non-null map reaches the callback. Any other
							// status shows a toast, and the callback never fires.
							if (status == 200 && info != null) {
								callBack.getSsoInfo(info);
							} else {
								ToastUtil.show(activity, "获取用户信息失败");
							}
						}
					});
				} else {
					ToastUtil.show(activity, "授权失败");
				}
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				ToastUtil.show(activity, "授权失败");
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				ToastUtil.show(activity, "授权取消");
			}
		});
	}
}
