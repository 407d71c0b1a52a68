package com.lanravik.imhereobdsmartbox.record.manager;

import android.app.Activity;
import android.content.Context;

import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.imhereobdsmartbox.record.constant.ShareConstants;
import com.lanravik.imhereobdsmartbox.record.view.ShareCallBack;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.File;

/**
 * 记录仪和远程唤醒的第三方分享（微信、朋友圈、QQ、QQ空间），通过友盟分享服务完成。
 * 先用 add*Share* 设置分享内容，再 performShare；结果码 200 为成功。
 */
public class ShareManager {

	// 与登录时使用的应用 id 相同的占位值
	private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	private static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";

	/**
	 * Shared by every caller until clearManager drops it.
	 */
	private static ShareManager mInstance;

	private final UMSocialService mController;

	private ShareManager(Context context) {
		// The controller is looked up by ShareConstants.DESCRIPTOR.
		mController = UMServiceFactory.getUMSocialService(ShareConstants.DESCRIPTOR);
	}

	public static synchronized ShareManager getInstance(Context context) {
		if (mInstance == null) {
			// The context is used only on the first call; later calls ignore their argument.
			mInstance = new ShareManager(context);
		}
		return mInstance;
	}

	/**
	 * 离开记录仪页面时释放
	 */
	public static synchronized void clearManager() {
		// The next getInstance builds a fresh ShareManager; references already held keep working
		// with their old controller.
		mInstance = null;
	}

	public UMSocialService getController() {
		return mController;
	}

	public void addSinaPlatform() {
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
	}

	public void addWXPlatform(Context context) {
		// Two WeChat handlers share the same id and secret: the first for chats, the second, with
		// setToCircle(true), for moments.
		new UMWXHandler(context, WEIXIN_APP_ID, WEIXIN_APP_SECRET).addToSocialSDK();
		UMWXHandler wxCircleHandler = new UMWXHandler(context, WEIXIN_APP_ID, WEIXIN_APP_SECRET);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	public void addQQQZonePlatform(Activity activity) {
		// The QQ and QZone handlers use the same app id and key and need an Activity, not just a
		// Context.
		new UMQQSsoHandler(activity, QQ_APP_ID, QQ_APP_KEY).addToSocialSDK();
		new QZoneSsoHandler(activity, QQ_APP_ID, QQ_APP_KEY).addToSocialSDK();
	}

	// ---------------------------------------------------------------- 照片

	public void addWeiXinShareImage(Context context, String path) {
		// The three local-image methods are identical and only set shared content, so the method's
		// name does not choose the platform.
		setShareImage(context, path);
	}

	public void addCircleShareImage(Context context, String path) {
		setShareImage(context, path);
	}

	public void addQQShareImage(Context context, String path) {
		setShareImage(context, path);
	}

	/**
	 * QQ空间分享的是已上传照片的网络地址
	 */
	public void addQZoneShareImage(Context context, String path, String url) {
		// QZone is given a remote image built from url rather than the local file.
		mController.setShareContent(context.getString(R.string.record_share_photo_content));
		mController.setShareMedia(new UMImage(context, url));
	}

	private void setShareImage(Context context, String path) {
		mController.setShareContent(context.getString(R.string.record_share_photo_content));
		mController.setShareMedia(new UMImage(context, new File(path)));
	}

	// ---------------------------------------------------------------- 视频（分享视频页面地址）

	public void addWechatVideoContent(Context context, String thumbPath, String url) {
		setShareVideo(context, thumbPath, url);
	}

	public void addWechatCircleVideoContent(Context context, String thumbPath, String url) {
		setShareVideo(context, thumbPath, url);
	}

	public void addQQVideoContent(Context context, String thumbPath, String url) {
		setShareVideo(context, thumbPath, url);
	}

	public void addQQZoneVideoContent(Context context, String thumbPath, String url) {
		setShareVideo(context, thumbPath, url);
	}

	private void setShareVideo(Context context, String thumbPath, String url) {
		UMVideo video = new UMVideo(url);
		// The thumbnail is optional; a null path shares the video without one.
		if (thumbPath != null) {
			video.setThumb(new UMImage(context, new File(thumbPath)));
		}
		mController.setShareContent(context.getString(R.string.record_share_video_content));
		mController.setShareMedia(video);
	}

	/**
	 * 分享到 platform，结果通过 callBack.onComplete(结果码, 平台) 返回
	 */
	public void performShare(Context context, SHARE_MEDIA platform, final ShareCallBack callBack) {
		mController.postShare(context, platform, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// A null callBack simply drops the result; the platform is reported through its
				// enum name.
				if (callBack != null) {
					callBack.onComplete(eCode, platform.toString());
				}
			}
		});
	}
}
