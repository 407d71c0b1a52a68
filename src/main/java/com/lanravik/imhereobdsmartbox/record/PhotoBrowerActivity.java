/*
 * A full-screen pager over a list of media entries passed in the launching intent, showing each as
 * a zoomable PhotoView and offering play, download, share and delete for the current one. Entries
 * of file type 1 are shown as still images. Other entries get a play button that opens a video
 * viewer, first caching a remote video into local media storage and hearing back through mHandler.
 * Channel 4 photo sharing and all video sharing first upload the file through HttpProtocolFactory,
 * and each asynchronous result lands in UpdateViews, which starts the next step.
 * mPictureBrowerList, mPicturePosition and currentPicture are the shared state: the adapter
 * renders the list, and every action works on currentPicture or on the entry at mPicturePosition.
 */
package com.lanravik.imhereobdsmartbox.record;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanravik.data.DataMgr;
import com.lanravik.imhereobdsmartbox.FileInfoVo;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.imhereobdsmartbox.record.IPCam.GetVideoHtmlUrl;
import com.lanravik.imhereobdsmartbox.record.IPCam.HttpProtocolFactory;
import com.lanravik.imhereobdsmartbox.record.IPCam.UploadQZonePhoto;
import com.lanravik.imhereobdsmartbox.record.IPCam.UploadVideo;
import com.lanravik.imhereobdsmartbox.record.IPCam.ViewCenter;
import com.lanravik.imhereobdsmartbox.record.asynctask.AsyncVideoDownloader;
import com.lanravik.imhereobdsmartbox.record.asynctask.ImageTaskManager;
import com.lanravik.imhereobdsmartbox.record.constant.KeyConstants;
import com.lanravik.imhereobdsmartbox.record.db.DBService;
import com.lanravik.imhereobdsmartbox.record.manager.ShareManager;
import com.lanravik.imhereobdsmartbox.record.utils.DeviceUtils;
import com.lanravik.imhereobdsmartbox.record.utils.ToastUtil;
import com.lanravik.imhereobdsmartbox.record.view.CustomViewPager;
import com.lanravik.imhereobdsmartbox.record.view.ExitRecordDialog;
import com.lanravik.imhereobdsmartbox.record.view.RecordViewCallBack;
import com.lanravik.imhereobdsmartbox.record.view.ShareCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * Implements RecordViewCallBack because every HttpProtocolFactory call here passes this activity,
 * so upload, URL and report results all arrive in UpdateViews.
 */
public class PhotoBrowerActivity extends Activity implements
		RecordViewCallBack, OnClickListener {

	private static final String TAG = "PhotoBrowerActivity";

	private LinearLayout mPictureBrowerLocLayout;
	private FrameLayout mPictureBrowerRemoteLayout;
	private FrameLayout mPictureBrowerLayout;
	private CustomViewPager mPictureBrowerViewPager;
	private ImageView mPictureBrowerDownload;
	private ImageView mPictureBrowerShare;
	private ImageView mPictureBrowerDel;
	private TextView mTitleTv;

	/**
	 * The filtered entries the pager renders: refilled by showPictureBrower and shrunk by delete,
	 * and always indexed by mPicturePosition.
	 */
	private List<FileInfoVo> mPictureBrowerList;
	private PictureBrowerAdapter mPictureBrowerListAdapter;
	private ImageLoader mImageLoader;

	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Index of the current page in mPictureBrowerList, set by showPicture and showPictureBrower
	 * and read by the download and delete actions.
	 */
	private int mPicturePosition;
	/**
	 * Taken from the intent extra "type", defaulting to TYPE_BROWER_LOC; it picks the button
	 * layout, the play path and how the adapter loads images.
	 */
	private int mBrowerType;
	private Context mContext;
	private Activity myActivity;

	private ShareManager mShareManager = null;
	/**
	 * The entry that play, share and UpdateViews act on; it moves with the page through
	 * showPicture.
	 */
	private FileInfoVo currentPicture = null;
	/**
	 * Set to 1 to 4 from the four share icons before any upload starts, so UpdateViews can still
	 * pick the right share target when the video URL arrives later.
	 */
	private int currentShareChannel = 0;
	/**
	 * Page URL from the last successful video URL request, held until the share callback reports
	 * success so SHARE_VIDEO_SUCCESS can send it.
	 */
	private String currentShareVideoUrl = null;

	/**
	 * Play button and loading spinner swap places while a remote video is being cached.
	 */
	private View mVideoPlayV;
	private ProgressBar mVideoLoadingPgb;

	private static final int TYPE_BROWER_LOC = 0;
	private static final int TYPE_BROWER_REMOTE = 1;

	// cache video finish
	public static final int MSG_CACHE_VIDEO_FINISH = 40;
	public static final int MSG_CACHE_VIDEO_FAIL = 41;

	/**
	 * Built during activity construction with the no-argument constructor, so it is bound to the
	 * main looper; messages posted to it from other threads do their UI work there.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_CACHE_VIDEO_FINISH:
				// Both cache outcomes undo what the play click did when it started the download:
				// paging comes back, the play button returns, the spinner hides, and delete and
				// download are enabled again.
				mPictureBrowerViewPager.setScanScroll(true);
				mVideoPlayV.setVisibility(View.VISIBLE);
				mVideoLoadingPgb.setVisibility(View.GONE);
				mPictureBrowerDel.setEnabled(true);
				mPictureBrowerDownload.setEnabled(true);
				String videoPath = (String) msg.obj;
				Intent intent = new Intent("android.intent.action.VIEW");
				String type = "video/*";
				Uri uri = Uri.parse(videoPath);
				intent.setDataAndType(uri, type);
				startActivity(intent);
				break;
			case MSG_CACHE_VIDEO_FAIL:
				mPictureBrowerViewPager.setScanScroll(true);
				mVideoPlayV.setVisibility(View.VISIBLE);
				mVideoLoadingPgb.setVisibility(View.GONE);
				mPictureBrowerDel.setEnabled(true);
				mPictureBrowerDownload.setEnabled(true);
				ToastUtil.show(mContext, R.string.record_cache_video_fail);
				break;
			case MSG_SHARE_VIDEO_SUCCESS:
				// Re-enters UpdateViews from the handler, so the report request that follows a
				// video share starts on the main thread.
				UpdateViews(KeyConstants.SHARE_VIDEO_SUCCESS, null, null);
				break;
			}
		}
	};

	// photo share
	private PopupWindow mSharePopWindow;

	/**
	 * Showing the popup dims the window to alpha 0.6; this restores full opacity on any dismissal,
	 * whether from cancel, a share icon or a touch.
	 */
	private final OnDismissListener mSharePopDismissListener = new OnDismissListener() {

		@Override
		public void onDismiss() {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 1f;
			getWindow().setAttributes(lp);
		}
	};

	private final ShareCallBack mShareCallBack = new ShareCallBack() {

		@Override
		public void onComplete(int code, String plateform) {
			// Only code 200 counts as success, and success leads somewhere only for file type 2,
			// where it triggers the report of the shared video; any other code posts
			// MSG_SHARE_FAIL.
			if (code == 200) {
				if (currentPicture.getFileType() == 2) {
					mHandler.sendEmptyMessage(MSG_SHARE_VIDEO_SUCCESS);
				}
			} else {
				mHandler.sendEmptyMessage(MSG_SHARE_FAIL);
			}
		}
	};
	public static final int MSG_SHARE_VIDEO_SUCCESS = 42;

	public static final int MSG_SHARE_FAIL = 43;

	// delete

	private PopupWindow mDelPopWindow;

	/**
	 * Same opacity restore as the share popup, for the delete confirmation.
	 */
	private final OnDismissListener mDelPopDismissListener = new OnDismissListener() {

		@Override
		public void onDismiss() {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 1f;
			getWindow().setAttributes(lp);
		}
	};

	/**
	 * Sent with every upload and report; when DataMgr has no user id, the fixed default id is used
	 * instead.
	 */
	private String userId;

	// upload dialog
	private final DialogInterface.OnDismissListener mUploadingDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialogInterface) {
			// A double-Back dismiss must drop the dialog too, or the next upload shows its old tip.
			mUploadingDialog = null;
		}
	};
	private ExitRecordDialog mUploadingDialog;

	private long mBackTime = 0;

	/**
	 * Closes the uploading dialog only on a second Back within 2500 ms of the first, and cancels
	 * the pending request at the same time.
	 */
	private final DialogInterface.OnKeyListener mUploadingKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean consumed = false;
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_UP) {
				// Example: mBackTime is 0, Back at t=10000 gives a difference of 10000, so the tip
				// shows and mBackTime becomes 10000; Back again at t=11200 gives 1200, so the
				// dialog closes.
				if (System.currentTimeMillis() - mBackTime > 2500) {
					ToastUtil.show(mContext,
							R.string.record_back_cancel_share_tip);
					mBackTime = System.currentTimeMillis();
				} else {
					// Reset so the next dialog needs two presses again.
					mBackTime = 0;
					dialog.dismiss();
					HttpProtocolFactory.getInstance(mContext).cancelRequest();
				}
				// Back ACTION_UP is always consumed; the down event and other keys return false.
				consumed = true;
			}
			return consumed;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_common_picture_browse);
		mContext = this;
		myActivity = this;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		mImageLoader = ImageLoader.getInstance();
		initViewAndData();
	}

	@Override
	protected void onResume() {

		initShareManager();
		super.onResume();
	}

	/** Registers the share platforms once, at the first resume or sign-in result. */
	private void initShareManager() {
		// The null check makes this idempotent, so platforms are added only once whichever of
		// onResume or onActivityResult comes first.
		if (mShareManager == null) {
			mShareManager = ShareManager.getInstance(mContext);
			mShareManager.addSinaPlatform();
			mShareManager.addWXPlatform(this);
			mShareManager.addQQQZonePlatform(this);
		}
	}

	private void initViewAndData() {
		Intent intent = getIntent();
		// Extras: "type" picks the mode, "filelist" is a serialized list of FileInfoVo, and
		// "position" indexes into that unfiltered list, defaulting to 0.
		mBrowerType = intent.getIntExtra("type", TYPE_BROWER_LOC);
		List<FileInfoVo> fileInfoList = (List<FileInfoVo>) intent
				.getSerializableExtra("filelist");
		int position = intent.getIntExtra("position", 0);
		// Taken from the raw list before showPictureBrower drops unnamed entries, so the index can
		// differ from the filtered one.
		currentPicture = fileInfoList.get(position);

		userId = DataMgr.getIns().getUserId();
		if (TextUtils.isEmpty(userId))
			userId = "10001";

		mTitleTv = (TextView) findViewById(R.id.tv_picture_brower_title);
		mTitleTv.setText(currentPicture.getFileName());

		mPictureBrowerLayout = (FrameLayout) findViewById(R.id.lay_picture_browse);
		mPictureBrowerRemoteLayout = (FrameLayout) findViewById(R.id.fly_picture_brower_remote);
		mPictureBrowerLocLayout = (LinearLayout) findViewById(R.id.lly_picture_brower_local);
		mPictureBrowerViewPager = (CustomViewPager) mPictureBrowerLayout
				.findViewById(R.id.vp_picture_browse);
		// Keeps two pages alive on each side of the current one, up to five PhotoViews in all.
		mPictureBrowerViewPager.setOffscreenPageLimit(2);

		mPictureBrowerList = new ArrayList<FileInfoVo>();
		mPictureBrowerListAdapter = new PictureBrowerAdapter();
		// The adapter is attached while the list is still empty; showPictureBrower fills it and
		// calls notifyDataSetChanged.
		mPictureBrowerViewPager.setAdapter(mPictureBrowerListAdapter);
		mPictureBrowerViewPager.setScanScroll(true);

		mPictureBrowerDownload = (ImageView) mPictureBrowerLayout
				.findViewById(R.id.iv_picture_brower_download);
		mPictureBrowerShare = (ImageView) mPictureBrowerLayout
				.findViewById(R.id.iv_picture_brower_share);
		mPictureBrowerDel = (ImageView) mPictureBrowerLayout
				.findViewById(R.id.iv_picture_brower_del);
		mPictureBrowerDownload.setOnClickListener(this);
		mPictureBrowerShare.setOnClickListener(this);
		mPictureBrowerDel.setOnClickListener(this);
		mVideoPlayV = findViewById(R.id.v_video_play);
		mVideoPlayV.setOnClickListener(this);

		mVideoLoadingPgb = (ProgressBar) findViewById(R.id.pgb_video_loading);

		ImageView mPictureBrowerBack = (ImageView) mPictureBrowerLayout
				.findViewById(R.id.iv_picture_brower_back);
		mPictureBrowerBack.setOnClickListener(this);

		mPictureBrowerViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Guards against a selection event arriving while the list is empty.
						if (mPictureBrowerList.size() > 0) {
							showPicture(position);
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});

		// Type 1 entries are still images with no play button; every other type shows one.
		if (currentPicture.getFileType() == 1) {
			mVideoPlayV.setVisibility(View.GONE);
		} else {
			mVideoPlayV.setVisibility(View.VISIBLE);
		}

		// Local and remote modes each show their own button layout and hide the other.
		if (mBrowerType == TYPE_BROWER_LOC) {
			mPictureBrowerRemoteLayout.setVisibility(View.GONE);
			mPictureBrowerLocLayout.setVisibility(View.VISIBLE);
		} else if (mBrowerType == TYPE_BROWER_REMOTE) {
			mPictureBrowerRemoteLayout.setVisibility(View.VISIBLE);
			mPictureBrowerLocLayout.setVisibility(View.GONE);
		}

		// The filtered list and the starting page are set only after all views exist, because
		// showPicture touches the title and play button.
		showPictureBrower(fileInfoList, currentPicture);
	}

	/** Makes the entry at position the current picture, named in the title. */
	private void showPicture(int position) {
		mPicturePosition = position;
		FileInfoVo fileInfo = mPictureBrowerList
				.get(position);
		currentPicture = fileInfo;
		// Same visibility rule as initViewAndData, applied again on every page change.
		mTitleTv.setText(fileInfo.getFileName());

		if (currentPicture.getFileType() == 1) {
			mVideoPlayV.setVisibility(View.GONE);
		} else {
			mVideoPlayV.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Drops null entries and entries without a name. When currentPicture was one of those dropped,
	 * the first entry is shown.
	 */
	private void showPictureBrower(List<FileInfoVo> fileInfoList,
			FileInfoVo currentPicture) {
		// Example: raw list [A, null, B with an empty name, C] with C current gives [A, C] and
		// position 1; with B current, indexOf gives -1 and A is shown.
		mPictureBrowerList.clear();
		for (FileInfoVo fileInfoVo : fileInfoList) {
			if (fileInfoVo != null && !TextUtils.isEmpty(fileInfoVo.getFileName())) {
				mPictureBrowerList.add(fileInfoVo);
			}
		}
		// The parameter shadows the field, so the field currentPicture changes here only through
		// showPicture.
		mPicturePosition = mPictureBrowerList.indexOf(currentPicture);

		if (mPictureBrowerList.size() > 0) {
			// showPicture(0) also resets mPicturePosition to 0, so setCurrentItem below never
			// receives -1.
			if (mPicturePosition < 0) {
				showPicture(0);
			}
			mPictureBrowerListAdapter.notifyDataSetChanged();
			mPictureBrowerViewPager.setCurrentItem(mPicturePosition, true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.v_video_play:
			String filePath;
			Intent intent;
			String type;
			Uri uri;
			// Local files are played straight from the media folder under their own name.
			if (mBrowerType == TYPE_BROWER_LOC) {
				filePath = KeyConstants.STORAGE_LOCATION_MEDIA + File.separator
						+ currentPicture.getFileName();

				intent = new Intent("android.intent.action.VIEW");
				type = "video/*";
				uri = Uri.parse(filePath);
				intent.setDataAndType(uri, type);
				startActivity(intent);
			} else if (mBrowerType == TYPE_BROWER_REMOTE) {
				// The cached copy always has a .mp4 extension: "a.b.mov" is cut at the last dot
				// and becomes "a.b.mp4".
				String localFileName = currentPicture.getFileName().substring(
						0, currentPicture.getFileName().lastIndexOf("."))
						+ ".mp4";

				filePath = KeyConstants.STORAGE_LOCATION_MEDIA + File.separator
						+ localFileName;

				File file = new File(filePath);
				// A cached copy is played at once; otherwise the video is downloaded, and the
				// handler opens it afterwards.
				if (file != null && file.exists()) {
					intent = new Intent("android.intent.action.VIEW");
					type = "video/*";
					uri = Uri.parse(filePath);
					intent.setDataAndType(uri, type);
					startActivity(intent);
				} else {
					// Download, delete and paging stay locked until the handler gets a finish or
					// fail message.
					mPictureBrowerDownload.setEnabled(false);
					mPictureBrowerViewPager.setScanScroll(false);
					mVideoPlayV.setVisibility(View.GONE);
					mVideoLoadingPgb.setVisibility(View.VISIBLE);
					mPictureBrowerDel.setEnabled(false);
					new AsyncVideoDownloader(mHandler)
							.execute(currentPicture);
				}
			}
			break;
		case R.id.iv_picture_brower_back:
			finish();
			break;
		case R.id.iv_picture_brower_download:
			// Acts on the entry at mPicturePosition, which showPicture keeps in step with
			// currentPicture.
			FileInfoVo fileInfo = mPictureBrowerList.get(mPicturePosition);
			if (fileInfo.getFileType() == 1) {
				// Type 1 entries are always queued, with no check for an existing local copy.
				ImageTaskManager.getInstance().addTask(fileInfo);
				ToastUtil.show(mContext, R.string.record_photo_download_added);
				ViewCenter.getInstance(mContext).notifyObservers(ViewCenter.TAG_ADD_DOWNLOAD_LIST, fileInfo);
			} else if (fileInfo.getFileType() == 2) {

				// Same .mp4 name derivation as the play path, so a video cached by play counts as
				// already downloaded.
				String localFileName = fileInfo.getFileName().substring(0,
						fileInfo.getFileName().lastIndexOf("."))
						+ ".mp4";
				filePath = KeyConstants.STORAGE_LOCATION_MEDIA + File.separator
						+ localFileName;
				File file = new File(filePath);
				if (file != null && file.exists()) {

					// exists
					FileInfoVo localFileInfo = new FileInfoVo();

					localFileInfo.setFileName(localFileName);
					localFileInfo.setAddTime(fileInfo.getAddTime());
					localFileInfo.setFileSize(fileInfo.getFileSize());
					localFileInfo.setDataOne(fileInfo.getDataOne());
					localFileInfo.setDataTwo("mp4");
					localFileInfo.setDataThree(fileInfo.getDataThree());
					localFileInfo.setFilePath(file.getAbsolutePath());

					// The thumbnail path is copied only when that file exists on disk; otherwise
					// the record has no thumbnail.
					if (fileInfo.getThumbpath() != null) {
						File thumbFile = new File(fileInfo.getThumbpath());
						if (thumbFile != null && thumbFile.exists()) {
							localFileInfo
									.setThumbpath(fileInfo.getThumbpath());
						}
					}
					localFileInfo.setFileType(fileInfo.getFileType());
					// The database save, toast and success notice all happen only when DBService
					// has an instance; saveFile is skipped when queryExistFile finds the record
					// already stored.
					if (DBService.getInstance() != null) {
						if (!DBService.getInstance().queryExistFile(
								localFileInfo)) {
							DBService.getInstance()
									.saveFile(localFileInfo, false);
						}
						ToastUtil.show(mContext,
								R.string.record_video_download_to_phone);
						ViewCenter.getInstance().notifyObservers(ViewCenter.TAG_ONE_DOWNLOAD_SUCCESS,
								localFileInfo);
					}
				} else {
					// No cached copy exists, so the remote entry goes to the download queue like a
					// photo.
					ImageTaskManager.getInstance().addTask(fileInfo);
					ToastUtil.show(mContext,
							R.string.record_video_download_added);
					ViewCenter.getInstance(mContext).notifyObservers(ViewCenter.TAG_ADD_DOWNLOAD_LIST,
							fileInfo);
				}
			}

			break;
		case R.id.iv_picture_brower_share:

			// Both popups anchor to the bottom of the browse layout.
			showSharePopupWindow(mContext, mPictureBrowerLayout);

			break;
		case R.id.iv_picture_brower_del:

			showDelPopupWindow(mContext, mPictureBrowerLayout);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// share
	private void startShareContent(int shareChannel) {
		currentShareChannel = shareChannel;
		if (currentPicture.getFileType() == 1) {

			// Channels 1 to 3 share the local photo path directly; channel 4 must upload it first
			// and finishes in UpdateViews.
			if (shareChannel == 1) {
				// wechat
				mShareManager.addWeiXinShareImage(myActivity,
						currentPicture.getFilePath());
				mShareManager.performShare(myActivity, SHARE_MEDIA.WEIXIN,
						mShareCallBack);
			} else if (shareChannel == 2) {
				// wechat circle
				mShareManager.addCircleShareImage(myActivity,
						currentPicture.getFilePath());
				mShareManager.performShare(myActivity,
						SHARE_MEDIA.WEIXIN_CIRCLE, mShareCallBack);
			} else if (shareChannel == 3) {
				// qq share
				mShareManager.addQQShareImage(myActivity,
						currentPicture.getFilePath());
				mShareManager.performShare(myActivity, SHARE_MEDIA.QQ,
						mShareCallBack);
			} else if (shareChannel == 4) {
				// qqzone share: upload over http first
				showUploadingDialog(R.string.record_photo_uploading_tip);
				// The upload result comes back as UPLOAD_QZONE_PHOTO_SUCCESS or
				// UPLOAD_QZONE_PHOTO_FAIL.
				HttpProtocolFactory.getInstance(mContext).uploadQZonePhoto(
						userId, "t_photo", currentPicture.getFilePath(),
						PhotoBrowerActivity.this);
				
			}
		} else if (currentPicture.getFileType() == 2) {

			// first upload video, get url, then add video content
			showUploadingDialog(R.string.record_video_uploading_tip);
			// Videos are uploaded for every channel; the channel is used only once the page URL
			// comes back.
			HttpProtocolFactory.getInstance(mContext).uploadVideo(userId,
					"t_video", currentPicture.getFilePath(),
					PhotoBrowerActivity.this);
		}

	}

	// update view
	@Override
	public void UpdateViews(int szCmd, Object wParam, Object lParam) {

		// Handles results of the request chains: photo upload then share; video upload, then page
		// URL request, then share, then report. Each failure closes the dialog and shows a toast.
		// Every step is triggered by the previous one's success.
		if (szCmd == KeyConstants.UPLOAD_QZONE_PHOTO_SUCCESS) {
			cancelUploadingDialog();
			UploadQZonePhoto.Result result = (UploadQZonePhoto.Result) wParam;
			// The share gets both the local path and the URL the upload returned.
			mShareManager.addQZoneShareImage(myActivity,
					currentPicture.getFilePath(),result.url);
			mShareManager.performShare(myActivity, SHARE_MEDIA.QZONE,
					mShareCallBack);
		} else if (szCmd == KeyConstants.UPLOAD_QZONE_PHOTO_FAIL) {
			cancelUploadingDialog();
			ToastUtil.show(mContext, R.string.record_upload_photo_fail);
		} else if (szCmd == KeyConstants.UPLOAD_VIDEO_SUCCESS) {
			// upload video success,get url
			UploadVideo.Result result = (UploadVideo.Result) wParam;
			// The dialog stays open here, since a second request still has to turn the upload URL
			// into a page URL.
			HttpProtocolFactory.getInstance(mContext).getVideoHtmlUrl(userId,
					result.url, PhotoBrowerActivity.this);
		} else if (szCmd == KeyConstants.UPLOAD_VIDEO_FAIL) {
			cancelUploadingDialog();
			ToastUtil.show(mContext, R.string.record_upload_video_fail);
		} else if (szCmd == KeyConstants.GET_VIDEO_HTMLURL_SUCCESS) {
			cancelUploadingDialog();
			GetVideoHtmlUrl.Result result = (GetVideoHtmlUrl.Result) wParam;
			// Kept for the report sent after the share callback succeeds.
			currentShareVideoUrl = result.url;
			// add video share content by type;
			if (currentShareChannel == 1) {
				// The video is shared as its thumbnail plus the page URL, not as the file.
				mShareManager.addWechatVideoContent(mContext,
						currentPicture.getThumbpath(), result.url);
				mShareManager.performShare(myActivity, SHARE_MEDIA.WEIXIN,
						mShareCallBack);
			} else if (currentShareChannel == 2) {
				mShareManager.addWechatCircleVideoContent(mContext,
						currentPicture.getThumbpath(), result.url);
				mShareManager.performShare(myActivity,
						SHARE_MEDIA.WEIXIN_CIRCLE, mShareCallBack);
			} else if (currentShareChannel == 3) {
				mShareManager.addQQVideoContent(mContext,
						currentPicture.getThumbpath(), result.url);
				mShareManager.performShare(myActivity, SHARE_MEDIA.QQ,
						mShareCallBack);
			} else if (currentShareChannel == 4) {
				// qqzone
				mShareManager.addQQZoneVideoContent(mContext,
						currentPicture.getThumbpath(), result.url);
				mShareManager.performShare(myActivity, SHARE_MEDIA.QZONE,
						mShareCallBack);

			}
		} else if (szCmd == KeyConstants.GET_VIDEO_HTMLURL_FAIL) {
			cancelUploadingDialog();
			// get video url failed
			ToastUtil.show(mContext, R.string.record_upload_video_fail);
		} else if (szCmd == KeyConstants.SHARE_VIDEO_SUCCESS) {
			// share video success, send share info
			String sn = DeviceUtils.getSerialNumber();
			// Empty strings replace a missing serial number or user name so the report always
			// carries every field.
			if (TextUtils.isEmpty(sn))
				sn = "";
			String creator = DataMgr.getIns().getUserName();
			if(TextUtils.isEmpty(creator))
				creator = "";
			// Size comes from the entry; address is empty and the length is the fixed "10s",
			// whatever the video.
			String videoSize = String.valueOf(currentPicture.getFileSize());
			String address = "";
			String videoLen = "10s";
			String videoUrl = currentShareVideoUrl;
			// Its result comes back as SEND_SHARE_INFO_SUCCESS or SEND_SHARE_INFO_FAIL and only
			// shows a toast.
			HttpProtocolFactory.getInstance().sendShareMediaInfo(userId, sn,
					address, creator, videoSize, videoLen, videoUrl,
					PhotoBrowerActivity.this);
		} else if (szCmd == KeyConstants.SEND_SHARE_INFO_SUCCESS) {
			ToastUtil.show(mContext,
					getString(R.string.record_send_share_info_success));
		} else if (szCmd == KeyConstants.SEND_SHARE_INFO_FAIL) {
			ToastUtil.show(mContext,
					getString(R.string.record_send_share_info_fail));
		}
	}

	/**
	 * Builds one PhotoView per page straight from mPictureBrowerList; it holds no state of its own
	 * apart from the two image option sets.
	 */
	class PictureBrowerAdapter extends PagerAdapter {

		/**
		 * RGB_565 uses 2 bytes per pixel instead of 4, so a 1920x1080 photo takes 4147200 bytes
		 * instead of 8294400; images are cached in memory and on disk.
		 */
		private DisplayImageOptions photoOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.record_photo_default)
				.showImageForEmptyUri(R.drawable.record_photo_default)
				.showImageOnFail(R.drawable.record_photo_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.considerExifParams(true) // EXIF info for RAW images and
											// SD card images as well.
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(false) // default
				.build();
		/**
		 * Same settings as photoOptions, but with the video placeholder for loading, empty or
		 * failed thumbnails.
		 */
		private DisplayImageOptions videoOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.record_browser_video_default)
				.showImageForEmptyUri(R.drawable.record_browser_video_default)
				.showImageOnFail(R.drawable.record_browser_video_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.considerExifParams(true) // EXIF info for RAW images and
											// SD card images as well.
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(false) // default
				.build();

		@Override
		public int getCount() {
			return mPictureBrowerList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself as the key, so identity is enough.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager destroy and rebuild every page on
			// notifyDataSetChanged, so after a delete or a refill no page keeps a stale image.
			return POSITION_NONE;
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			// A new view per page; nothing is recycled, and destroyItem simply detaches it.
			final PhotoView photoView = new PhotoView(container.getContext());

			if (mBrowerType == TYPE_BROWER_LOC) {

				if (mPictureBrowerList.get(position).getFileType() == 1) {
					mImageLoader.displayImage(
							"file://"
									+ mPictureBrowerList.get(position)
											.getFilePath(), photoView,
							photoOptions);

				} else {
					// Local videos show their thumbnail when one is recorded and the fixed video
					// drawable otherwise.
					if (!TextUtils.isEmpty(mPictureBrowerList.get(position)
							.getThumbpath())) {
						mImageLoader.displayImage("file://"
								+ mPictureBrowerList.get(position).getThumbpath(),
								photoView, videoOptions);
					} else {
						photoView
								.setImageResource(R.drawable.record_browser_video_default);
					}
				}
			} else if (mBrowerType == TYPE_BROWER_REMOTE) {
				
				// Remote paths go to the loader unchanged, with no scheme added.
				if (mPictureBrowerList.get(position).getFileType() == 1) {
					mImageLoader.displayImage(
							mPictureBrowerList.get(position)
							.getFilePath(), photoView,
					photoOptions);
				} else {
	                 // Remote videos always show the placeholder; no thumbnail is fetched.
	                 photoView
						.setImageResource(R.drawable.record_browser_video_default);
				}
			}
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * The confirmation popup is built once and reused; cancel drops it so the next call inflates a
	 * fresh one, while a confirmed delete keeps it.
	 */
	private void showDelPopupWindow(Context context, View parent) {
		if (mDelPopWindow == null) {
			View windowView = LayoutInflater.from(mContext).inflate(
					R.layout.record_delete_popupwindow, null);
			TextView deleteBtn = (TextView) windowView
					.findViewById(R.id.tv_delete_btn);
			TextView cancelBtn = (TextView) windowView
					.findViewById(R.id.tv_cancel_btn);
			deleteBtn.setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					mDelPopWindow.dismiss();
					// no need judge file type
					FileInfoVo delInfo = mPictureBrowerList
							.get(mPicturePosition);
					// Observers hear of the deletion before the file work has even begun.
					ViewCenter.getInstance(mContext).notifyObservers(
							ViewCenter.TAG_DELETE_ONE_SUCCESS, delInfo);

					// File and database removal run on a separate thread; the list update below
					// does not wait for it.
					new Thread(new DelThreadRunnable(delInfo)).start();
					mPictureBrowerList.remove(delInfo);
					// With POSITION_NONE every page rebuilds, and the pager clamps its current
					// item to the shorter list.
					mPictureBrowerListAdapter.notifyDataSetChanged();
					// Removing the last entry closes the browser, since there is nothing left to
					// show.
					if (mPictureBrowerList.size() == 0) {
						finish();
					} else {
						// Reads the pager's own current item, because mPicturePosition still
						// points at the removed slot.
						showPicture(mPictureBrowerViewPager.getCurrentItem());
					}
				}
			});

			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mDelPopWindow != null && mDelPopWindow.isShowing()) {
						mDelPopWindow.dismiss();
						mDelPopWindow = null;
					}
				}
			});

			mDelPopWindow = new PopupWindow(windowView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		mDelPopWindow.setFocusable(true);
		mDelPopWindow.setOutsideTouchable(false);
		mDelPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mDelPopWindow.setAnimationStyle(R.style.popuwindowStyle);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The dim is undone by mDelPopDismissListener.
		lp.alpha = 0.6f;
		getWindow().setAttributes(lp);
		mDelPopWindow.setOnDismissListener(mDelPopDismissListener);

		mDelPopWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 显示分享
	 */
	private void showSharePopupWindow(Context context, View parent) {
		// Same build-once pattern as the delete popup; each share icon closes the popup before
		// starting its channel.
		if (mSharePopWindow == null) {
			View windowView = LayoutInflater.from(mContext).inflate(
					R.layout.record_share_popupwindow, null);
			TextView cancelBtn = (TextView) windowView
					.findViewById(R.id.tv_cancel_btn);
			ImageView shareWechatIv = (ImageView) windowView
					.findViewById(R.id.iv_share_wechat);
			ImageView shareWechatFriendIv = (ImageView) windowView
					.findViewById(R.id.iv_share_wechat_friend);
			ImageView shareQQIv = (ImageView) windowView
					.findViewById(R.id.iv_share_qq);
			ImageView shareQQZoneIv = (ImageView) windowView
					.findViewById(R.id.iv_share_qqzone);

			shareWechatIv.setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					mSharePopWindow.dismiss();
					// The number passed here becomes currentShareChannel and picks the share
					// target in both startShareContent and UpdateViews.
					startShareContent(1);
				}
			});

			shareWechatFriendIv.setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					mSharePopWindow.dismiss();
					startShareContent(2);
				}
			});
			shareQQIv.setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					mSharePopWindow.dismiss();
					startShareContent(3);
				}
			});

			shareQQZoneIv.setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					mSharePopWindow.dismiss();
					startShareContent(4);
				}
			});

			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSharePopWindow != null && mSharePopWindow.isShowing()) {
						mSharePopWindow.dismiss();
						mSharePopWindow = null;
					}
				}
			});

			mSharePopWindow = new PopupWindow(windowView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		mSharePopWindow.setFocusable(true);
		mSharePopWindow.setOutsideTouchable(false);
		mSharePopWindow.setBackgroundDrawable(new BitmapDrawable());
		mSharePopWindow.setAnimationStyle(R.style.popuwindowStyle);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.6f;
		getWindow().setAttributes(lp);
		mSharePopWindow.setOnDismissListener(mSharePopDismissListener);
		mSharePopWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A sign-in result can arrive before onResume, so the manager is created here if it does
		// not exist yet.
		initShareManager();
		UMSsoHandler ssoHandler = mShareManager.getController().getConfig()
				.getSsoHandler(requestCode);
		// Request codes with no matching handler are ignored.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private void showUploadingDialog(int tipStringId) {
		// show
		if (mUploadingDialog == null) {
			// The tip is set only when the dialog is built; a dialog that still exists is shown
			// again with its old text.
			mUploadingDialog = new ExitRecordDialog(mContext);
			mUploadingDialog.setMessage(mContext.getResources().getString(
					tipStringId));
			mUploadingDialog.show();
			// With cancel turned off, the double-Back key listener is the only way a user can
			// close it.
			mUploadingDialog.setCancelable(false);
			mUploadingDialog.setOnKeyListener(mUploadingKeyListener);
			mUploadingDialog.setOnDismissListener(mUploadingDismissListener);
		} else {
			mUploadingDialog.show();
		}
	}

	// cancel
	private void cancelUploadingDialog() {
		if (mUploadingDialog != null && mUploadingDialog.isShowing()) {
			try {
				// A dismiss that throws is logged, and the reference is still cleared.
				mUploadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Clearing the reference makes the next showUploadingDialog build a new dialog
				// with its own tip.
				mUploadingDialog = null;
			}
		}
	}

	/**
	 * Removes one entry's media file, its thumbnail and its database row; it runs off the main
	 * thread.
	 */
	class DelThreadRunnable implements Runnable {

		private FileInfoVo myFileInfo;

		public DelThreadRunnable(FileInfoVo fileInfo) {
			this.myFileInfo = fileInfo;
		}

		@Override
		public void run() {
			// Each path is deleted only when it is set and names a regular file, so a missing file
			// or a directory is skipped.
			if (!TextUtils.isEmpty(myFileInfo.getFilePath())) {
				File file = new File(myFileInfo.getFilePath());
				if (file.exists() && file.isFile()) {
					file.delete();
				}
			}

			if (!TextUtils.isEmpty(myFileInfo.getThumbpath())) {
				File file = new File(myFileInfo.getThumbpath());
				if (file.exists() && file.isFile()) {
					file.delete();
				}
			}

			// The database row is removed by id whether or not either file existed.
			DBService.getInstance(mContext).deleteFile(myFileInfo.getId());
		}
	}

}
