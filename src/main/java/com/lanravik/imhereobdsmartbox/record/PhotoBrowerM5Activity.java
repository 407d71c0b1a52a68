/*
 * Shows a list of photos and videos, passed in the starting Intent, full screen, either from phone
 * storage or from a remote source. A pager adapter draws each entry, and paging updates
 * currentPicture and mPicturePosition, which the button handlers then read. Remote videos are
 * cached through AsyncVideoDownloader, whose result comes back on mHandler. Downloads are recorded
 * in DBService or queued in ImageTaskManager and announced through ViewCenter. Sharing goes
 * through ShareManager; QQ Zone photos and all videos are first uploaded through
 * HttpProtocolFactory, whose results return to UpdateViews to start the next step.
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
import android.net.wifi.WifiInfo;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.lanravik.imhereobdsmartbox.record.manager.WifiAPManager;
import com.lanravik.imhereobdsmartbox.record.utils.DeviceUtils;
import com.lanravik.imhereobdsmartbox.record.utils.SharedPreferencesUtil;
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
 * Implements RecordViewCallBack so that HttpProtocolFactory requests can report back into
 * UpdateViews, and acts as the click listener for the toolbar buttons and the play overlay.
 */
public class PhotoBrowerM5Activity extends Activity implements RecordViewCallBack, View.OnClickListener {

	private static final String TAG = "PhotoBrowerActivity";

	private final static int TYPE_BROWER_LOC = 0;
	private final static int TYPE_BROWER_REMOTE = 1;

	/**
	 * Message codes handled by mHandler. Being public, they can be used by any class holding
	 * mHandler, such as the AsyncVideoDownloader it is handed to.
	 */
	public final static int MSG_CACHE_VIDEO_FINISH = 40;
	public final static int MSG_CACHE_VIDEO_FAIL = 41;
	public final static int MSG_SHARE_VIDEO_SUCCESS = 42;
	public final static int MSG_SHARE_FAIL = 43;

	private Context mContext;
	private Activity myActivity;

	// 图片显示控件
	private List<FileInfoVo> mPictureBrowerList;
	/**
	 * Index into mPictureBrowerList of the page in view. Download and delete read their entry from
	 * here, so it must stay in step with the list after filtering and removals.
	 */
	private int mPicturePosition;
	private CustomViewPager mPictureBrowerViewPager;
	private PictureBrowerAdapter mPictureBrowerListAdapter;
	private ImageView mPictureBrowerDownload;
	private ImageView mPictureBrowerShare;
	private ImageView mPictureBrowerDel;
	private TextView mTitleTv;
	private FrameLayout mPictureBrowerLayout;
	// 当前浏览文件
	private FileInfoVo currentPicture = null;

	// 视频播放部分
	private View mVideoPlayV;
	/**
	 * Shown in place of the play overlay while a remote video is being cached.
	 */
	private ProgressBar mVideoLoadingPgb;

	private FrameLayout mPictureBrowerRemoteLayout;
	private LinearLayout mPictureBrowerLocLayout;

	// 显示浏览控件的类型
	private int mBrowerType;

	/**
	 * Both popups are built lazily and then reused. Their Cancel buttons null them so the next
	 * show rebuilds them, while picking an action keeps the instance.
	 */
	private PopupWindow mDelPopWindow;
	private PopupWindow mSharePopWindow;
	private ExitRecordDialog mUploadingDialog;

	private int mScreenWidth;
	private int mScreenHeight;

	private ImageLoader mImageLoader;

	private WifiAPManager mWiFiAPManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_common_picture_browse);
		mContext = this;
		myActivity = this;

		// Screen size is read once, from the default display.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;

		mImageLoader = ImageLoader.getInstance();

		// Everything else, including reading the Intent, happens in initViewAndData.
		initViewAndData();
	}

	@Override
	protected void onResume() {
		initShareManager();
		super.onResume();
	}

	/** Registers the share platforms once, at the first resume or sign-in result. */
	private void initShareManager() {
		if (mShareManager == null) {
			mShareManager = ShareManager.getInstance(mContext);
			mShareManager.addSinaPlatform();
			mShareManager.addWXPlatform(this);
			mShareManager.addQQQZonePlatform(this);
		}
	}

	private void initViewAndData() {
		// Used by the share button to check which Wi-Fi network the phone is on.
		mWiFiAPManager = WifiAPManager.getInstance(mContext);

		Intent intent = this.getIntent();
		mBrowerType = intent.getIntExtra("type", TYPE_BROWER_LOC);
		@SuppressWarnings("unchecked")
		List<FileInfoVo> fileInfoList = (List<FileInfoVo>) intent.getSerializableExtra("filelist");
		int position = intent.getIntExtra("position", 0);
		// The "filelist" extra must be present and "position" must fall inside it, because
		// get(position) runs on the raw list before any filtering.
		currentPicture = fileInfoList.get(position);
		
		// userId goes with every upload and report; an empty id falls back to the fixed value
		// below.
		userId = DataMgr.getIns().getUserId();
		if (TextUtils.isEmpty(userId))
			userId = "10001";

		mTitleTv = (TextView) findViewById(R.id.tv_picture_brower_title);
		mTitleTv.setText(currentPicture.getFileName());

		mPictureBrowerLayout = (FrameLayout) findViewById(R.id.lay_picture_browse);
		mPictureBrowerRemoteLayout = (FrameLayout) findViewById(R.id.fly_picture_brower_remote);
		mPictureBrowerLocLayout = (LinearLayout) findViewById(R.id.lly_picture_brower_local);

		mPictureBrowerViewPager = (CustomViewPager) mPictureBrowerLayout.findViewById(R.id.vp_picture_browse);
		// Keeps two pages on each side alive, so neighbouring images are already loaded when the
		// user swipes to them.
		mPictureBrowerViewPager.setOffscreenPageLimit(2);
		mPictureBrowerList = new ArrayList<FileInfoVo>();
		mPictureBrowerListAdapter = new PictureBrowerAdapter();
		// The adapter reads mPictureBrowerList directly. The list is still empty here and is
		// filled by showPictureBrower at the end of this method.
		mPictureBrowerViewPager.setAdapter(mPictureBrowerListAdapter);
		mPictureBrowerViewPager.setScanScroll(true);
		mPictureBrowerDownload = (ImageView) mPictureBrowerLayout.findViewById(R.id.iv_picture_brower_download);
		mPictureBrowerShare = (ImageView) mPictureBrowerLayout.findViewById(R.id.iv_picture_brower_share);
		mPictureBrowerDel = (ImageView) mPictureBrowerLayout.findViewById(R.id.iv_picture_brower_del);

		mPictureBrowerDownload.setOnClickListener(this);
		mPictureBrowerShare.setOnClickListener(this);
		mPictureBrowerDel.setOnClickListener(this);
		mVideoPlayV = findViewById(R.id.v_video_play);
		mVideoPlayV.setOnClickListener(this);
		mVideoLoadingPgb = (ProgressBar) findViewById(R.id.pgb_video_loading);

		ImageView mPictureBrowerBack = (ImageView) mPictureBrowerLayout.findViewById(R.id.iv_picture_brower_back);
		mPictureBrowerBack.setOnClickListener(this);

		mPictureBrowerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Skips the update while the list is empty, so get(arg0) never runs on an empty
				// list.
				if (mPictureBrowerList.size() > 0) {
					showPicture(arg0);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// The play overlay is hidden for type 1 (pictures) and shown for any other type, the same
		// rule showPicture applies on each page change.
		if (currentPicture.getFileType() == 1) {
			mVideoPlayV.setVisibility(View.GONE);
		} else {
			mVideoPlayV.setVisibility(View.VISIBLE);
		}

		// Exactly one toolbar is visible; a type value other than these two leaves both toolbars
		// as the layout defines them.
		if (mBrowerType == TYPE_BROWER_LOC) {
			mPictureBrowerRemoteLayout.setVisibility(View.GONE);
			mPictureBrowerLocLayout.setVisibility(View.VISIBLE);
		} else if (mBrowerType == TYPE_BROWER_REMOTE) {
			mPictureBrowerRemoteLayout.setVisibility(View.VISIBLE);
			mPictureBrowerLocLayout.setVisibility(View.GONE);
		}

		// Must run last: it fills the list the adapter reads and moves the pager to the starting
		// entry.
		showPictureBrower(fileInfoList, currentPicture);
	}

	/** Makes the entry at position the current picture, named in the title. */
	private void showPicture(int position) {
		mPicturePosition = position;
		FileInfoVo fileInfo = mPictureBrowerList.get(position);
		currentPicture = fileInfo;
		mTitleTv.setText(fileInfo.getFileName());
		if (currentPicture.getFileType() == 1) {
			mVideoPlayV.setVisibility(View.GONE);
		} else {
			mVideoPlayV.setVisibility(View.VISIBLE);
		}
	}

	private void showPictureBrower(List<FileInfoVo> fileInfoList, FileInfoVo currentPicture) {
		// Rebuilds the list from the Intent's entries, dropping nulls and entries without a file
		// name.
		mPictureBrowerList.clear();

		for (FileInfoVo fileInfoVo : fileInfoList) {
			if (fileInfoVo != null && !TextUtils.isEmpty(fileInfoVo.getFileName())) {
				mPictureBrowerList.add(fileInfoVo);
			}
		}

		// The position is looked up after filtering, so it can differ from the Intent's index.
		// With entries [A, null, B, C] and C current, the Intent says 3 but the filtered index is
		// 2.
		mPicturePosition = mPictureBrowerList.indexOf(currentPicture);

		if (mPictureBrowerList.size() > 0) {
			// If the current entry was filtered out, indexOf gives -1. showPicture(0) then selects
			// the first entry and sets mPicturePosition to 0 before the pager moves.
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
		case R.id.iv_picture_brower_back:
			this.finish();
			break;

		case R.id.v_video_play:
			if (mBrowerType == TYPE_BROWER_LOC) {
				String filePath = KeyConstants.STORAGE_LOCATION_MEDIA + File.separator + currentPicture.getFileName();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String type = "video/*";
				Uri uri = Uri.parse(filePath);
				intent.setDataAndType(uri, type);
				startActivity(intent);
			} else if (mBrowerType == TYPE_BROWER_REMOTE) {
				// Remote videos are looked for locally under the same stem with an .mp4 extension,
				// so clip.xyz becomes clip.mp4. The name must contain a dot: otherwise lastIndexOf
				// returns -1 and substring throws.
				String temp = currentPicture.getFileName().substring(0, currentPicture.getFileName().lastIndexOf("."));
				String localFileName = temp + ".mp4";
				String filePath = KeyConstants.STORAGE_LOCATION_MEDIA + File.separator + localFileName;
				File file = new File(filePath);
				if (file != null && file.exists()) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String type = "video/*";
					Uri uri = Uri.parse(filePath);
					intent.setDataAndType(uri, type);
					startActivity(intent);
				} else {
					// With no local copy, download, delete and paging are locked and the progress
					// bar is shown. The cache result on mHandler restores all of them.
					mPictureBrowerDownload.setEnabled(false);
					mPictureBrowerViewPager.setScanScroll(false);
					mVideoPlayV.setVisibility(View.GONE);
					mVideoLoadingPgb.setVisibility(View.VISIBLE);
					mPictureBrowerDel.setEnabled(false);
					new AsyncVideoDownloader(mHandler).execute(currentPicture);
				}
			}
			break;

		case R.id.iv_picture_brower_download: {
			// Reads the entry through mPicturePosition; showPicture keeps it in step with
			// currentPicture.
			FileInfoVo fileInfo = mPictureBrowerList.get(mPicturePosition);

			// Pictures: if a file with the same name is already in the media folder, it is
			// recorded as a local entry instead of being downloaded again.
			if (fileInfo.getFileType() == 1) {
				String localFileName = KeyConstants.STORAGE_LOCATION_MEDIA + File.separator + fileInfo.getFileName();
				File file = new File(localFileName);

				if (file != null && file.exists()) {
					// A new FileInfoVo pointing at the local copy. The thumbnail path is carried
					// over only when that thumbnail file exists.
					FileInfoVo localFileInfo = new FileInfoVo();
					localFileInfo.setFileName(fileInfo.getFileName());
					localFileInfo.setAddTime(fileInfo.getAddTime());
					localFileInfo.setFileSize(fileInfo.getFileSize());
					localFileInfo.setDataOne(fileInfo.getDataOne());
					localFileInfo.setDataThree(fileInfo.getDataThree());
					localFileInfo.setFilePath(file.getAbsolutePath());
					if (fileInfo.getThumbpath() != null) {
						File thumbFile = new File(fileInfo.getThumbpath());
						if (thumbFile != null && thumbFile.exists()) {
							localFileInfo.setThumbpath(fileInfo.getThumbpath());
						}
					}
					localFileInfo.setFileType(fileInfo.getFileType());

					// The toast and the success notice go out only when DBService has an instance.
					// A row is added only if queryExistFile finds none, so repeated taps do not
					// create duplicates.
					if (DBService.getInstance() != null) {
						if (!DBService.getInstance().queryExistFile(localFileInfo)) {
							DBService.getInstance().saveFile(localFileInfo, false);
						}
						ToastUtil.show(mContext, R.string.record_photo_download_to_phone);
						ViewCenter.getInstance().notifyObservers(ViewCenter.TAG_ONE_DOWNLOAD_SUCCESS, localFileInfo);
					}
				} else {
					// Otherwise the remote entry is queued for download, and listeners are told it
					// joined the download list.
					ImageTaskManager.getInstance().addTask(fileInfo);
					ToastUtil.show(mContext, R.string.record_photo_download_added);
					ViewCenter.getInstance(mContext).notifyObservers(ViewCenter.TAG_ADD_DOWNLOAD_LIST, fileInfo);
				}
			} else if (fileInfo.getFileType() == 2) {
				// Videos follow the same flow, but the local copy is named stem.mp4 and recorded
				// with dataTwo set to mp4.
				String temp = fileInfo.getFileName().substring(0, fileInfo.getFileName().lastIndexOf("."));
				String localFileName = temp + ".mp4";
				String filePath = KeyConstants.STORAGE_LOCATION_MEDIA + File.separator + localFileName;
				File file = new File(filePath);

				if (file != null && file.exists()) {
					FileInfoVo localFileInfo = new FileInfoVo();
					localFileInfo.setFileName(localFileName);
					localFileInfo.setAddTime(fileInfo.getAddTime());
					localFileInfo.setFileSize(fileInfo.getFileSize());
					localFileInfo.setDataOne(fileInfo.getDataOne());
					localFileInfo.setDataTwo("mp4");
					localFileInfo.setDataThree(fileInfo.getDataThree());
					localFileInfo.setFilePath(file.getAbsolutePath());
					if (fileInfo.getThumbpath() != null) {
						File thumbFile = new File(fileInfo.getThumbpath());
						if (thumbFile != null && thumbFile.exists()) {
							localFileInfo.setThumbpath(fileInfo.getThumbpath());
						}
					}
					localFileInfo.setFileType(fileInfo.getFileType());

					if (DBService.getInstance() != null) {
						if (!DBService.getInstance().queryExistFile(localFileInfo)) {
							DBService.getInstance().saveFile(localFileInfo, false);
						}
						ToastUtil.show(mContext, R.string.record_video_download_to_phone);
						ViewCenter.getInstance().notifyObservers(ViewCenter.TAG_ONE_DOWNLOAD_SUCCESS, localFileInfo);
					}
				} else {
					ImageTaskManager.getInstance().addTask(fileInfo);
					ToastUtil.show(mContext, R.string.record_video_download_added);
					ViewCenter.getInstance(mContext).notifyObservers(ViewCenter.TAG_ADD_DOWNLOAD_LIST, fileInfo);
				}
			}
		}
			break;

		case R.id.iv_picture_brower_share:

			// getSSID can return the name wrapped in quotes, so both forms are compared. On a
			// match, a preference flag is saved and a background thread turns off Wi-Fi and turns
			// on mobile data.
			WifiInfo wifiInfo = mWiFiAPManager.getWiFiConnectInfo();
			if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
				if (wifiInfo.getSSID().equals("MSD_carDV_M5")
						|| wifiInfo.getSSID().equals("\"MSD_carDV_M5\"")) {

					SharedPreferencesUtil.getInstance(mContext).setValue("isM5Changed", true);

					// 断开设备热点，切换到移动数据以便分享
					new Thread(new Runnable() {
						@Override
						public void run() {
							mWiFiAPManager.changeWifiState(false);
							mWiFiAPManager.changeMobileState(true);
						}
					}).start();

					ToastUtil.show(mContext, R.string.record_change_wifitodata);
				}
			}

			// The popup opens whether or not the switch started. The switch runs on its own thread
			// and may still be in progress when a channel is picked.
			showSharePopupWindow(mContext, mPictureBrowerLayout);
			break;

		case R.id.iv_picture_brower_del:
			showDelPopupWindow(mContext, mPictureBrowerLayout);
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes explicitly before the default Back handling, which also finishes the activity.
		this.finish();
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

	/**
	 * Builds pages on demand from mPictureBrowerList, each one a new zoomable PhotoView.
	 */
	class PictureBrowerAdapter extends PagerAdapter {

		/**
		 * Photo and video options differ only in their placeholder. Both cache in memory and on
		 * disk, scale down by an integer sample factor and decode as RGB_565, which uses 2 bytes
		 * per pixel instead of 4.
		 */
		private DisplayImageOptions photoOptions = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.record_photo_default)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.record_photo_default)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.record_photo_default)
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(false).build();

		private DisplayImageOptions videoOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.record_browser_video_default).showImageForEmptyUri(R.drawable.record_browser_video_default)
				.showImageOnFail(R.drawable.record_browser_video_default).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(false).build();

		@Override
		public int getCount() {
			return mPictureBrowerList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged drop and recreate all live pages, so
			// after a delete no page stays attached to a shifted index.
			return POSITION_NONE;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());

			// Local pictures load from disk. Local videos show their thumbnail when one is
			// recorded, otherwise the video placeholder.
			if (mBrowerType == TYPE_BROWER_LOC) {
				if (mPictureBrowerList.get(position).getFileType() == 1) {// 照片
					mImageLoader.displayImage("file://" + mPictureBrowerList.get(position).getFilePath(), photoView, photoOptions);
				} else {
					if (!TextUtils.isEmpty(mPictureBrowerList.get(position).getThumbpath())) {
						mImageLoader.displayImage("file://" + mPictureBrowerList.get(position).getThumbpath(), photoView, videoOptions);
					} else {
						photoView.setImageResource(R.drawable.record_browser_video_default);
					}
				}
			} else if (mBrowerType == TYPE_BROWER_REMOTE) {
				// Remote pictures hand the stored path straight to the loader as the URI; remote
				// videos get only the placeholder.
				if (mPictureBrowerList.get(position).getFileType() == 1) {
					mImageLoader.displayImage(mPictureBrowerList.get(position).getFilePath(), photoView, photoOptions);
				} else {
					photoView.setImageResource(R.drawable.record_browser_video_default);
				}
			}

			// The view must be added to the container here. destroyItem removes it, and
			// isViewFromObject compares by identity because the view itself serves as the page
			// key.
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Removes a deleted entry's file, its thumbnail and then its database row, off the UI thread.
	 */
	class DelThreadRunnable implements Runnable {
		private FileInfoVo myFileInfo;

		public DelThreadRunnable(FileInfoVo fileInfo) {
			myFileInfo = fileInfo;
		}

		@Override
		public void run() {
			// Deletes only existing regular files; empty paths are skipped.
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

			// The entry must carry a database id; a null id fails at longValue after the files
			// have already been removed.
			DBService.getInstance(mContext).deleteFile(myFileInfo.getId().longValue());
		}
	}

	private void showDelPopupWindow(Context context, View parent) {
		if (mDelPopWindow == null) {
			View windowView = LayoutInflater.from(mContext).inflate(R.layout.record_delete_popupwindow, null);
			TextView deleteBtn = (TextView) windowView.findViewById(R.id.tv_delete_btn);
			TextView cancelBtn = (TextView) windowView.findViewById(R.id.tv_cancel_btn);

			deleteBtn.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// On confirm, listeners are told first, the disk and database removal runs on
					// its own thread, and the list shrinks at once without waiting for that
					// thread.
					mDelPopWindow.dismiss();
					FileInfoVo delInfo = mPictureBrowerList.get(mPicturePosition);
					ViewCenter.getInstance(mContext).notifyObservers(ViewCenter.TAG_DELETE_ONE_SUCCESS, delInfo);
					// 删除本地文件和entry
					Thread delThread = new Thread(new DelThreadRunnable(delInfo));
					delThread.start();
					mPictureBrowerList.remove(delInfo);
					mPictureBrowerListAdapter.notifyDataSetChanged();

					if (mPictureBrowerList.size() == 0) {
						PhotoBrowerM5Activity.this.finish();
					} else {
						// Clamps the index to the new last entry. With 3 entries and position 2
						// deleted, the size becomes 2 and entry 1 is shown. Deleting position 0
						// keeps index 0, which now holds the former second entry.
						showPicture(Math.min(mPicturePosition, mPictureBrowerList.size() - 1));
					}
				}
			});

			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel also drops the window, so the next delete tap inflates a new one.
					if (mDelPopWindow != null && mDelPopWindow.isShowing()) {
						mDelPopWindow.dismiss();
						mDelPopWindow = null;
					}
				}
			});

			mDelPopWindow = new PopupWindow(windowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}

		// These settings and the dimming are applied on every show, including when a kept window
		// is reused.
		mDelPopWindow.setFocusable(true);
		mDelPopWindow.setOutsideTouchable(false);
		mDelPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mDelPopWindow.setAnimationStyle(R.style.popuwindowStyle);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// Dims the activity to 60% while the popup is up; the dismiss listener sets full opacity
		// again.
		lp.alpha = 0.6f;
		this.getWindow().setAttributes(lp);
		mDelPopWindow.setOnDismissListener(mDelPopDismissListener);
		mDelPopWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Runs on every dismissal of the delete popup, whether by a button or by the Back key, which
	 * the background drawable enables.
	 */
	private final PopupWindow.OnDismissListener mDelPopDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			WindowManager.LayoutParams lp = PhotoBrowerM5Activity.this.getWindow().getAttributes();
			lp.alpha = 1f;
			PhotoBrowerM5Activity.this.getWindow().setAttributes(lp);
		}
	};

	private void showSharePopupWindow(Context context, View parent) {
		if (mSharePopWindow == null) {
			View windowView = LayoutInflater.from(mContext).inflate(R.layout.record_share_popupwindow, null);
			TextView cancelBtn = (TextView) windowView.findViewById(R.id.tv_cancel_btn);
			ImageView shareWechatIv = (ImageView) windowView.findViewById(R.id.iv_share_wechat);
			ImageView shareWechatFriendIv = (ImageView) windowView.findViewById(R.id.iv_share_wechat_friend);
			ImageView shareQQIv = (ImageView) windowView.findViewById(R.id.iv_share_qq);
			ImageView shareQQZoneIv = (ImageView) windowView.findViewById(R.id.iv_share_qqzone);

			shareWechatIv.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					mSharePopWindow.dismiss();
					// Channel numbers used by startShareContent and stored for the later video
					// step: 1 WeChat, 2 WeChat moments, 3 QQ, 4 QQ Zone.
					startShareContent(1);
				}
			});

			shareWechatFriendIv.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					mSharePopWindow.dismiss();
					startShareContent(2);
				}
			});

			shareQQIv.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					mSharePopWindow.dismiss();
					startShareContent(3);
				}
			});

			shareQQZoneIv.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					mSharePopWindow.dismiss();
					startShareContent(4);
				}
			});

			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSharePopWindow != null && mSharePopWindow.isShowing()) {
						mSharePopWindow.dismiss();
						mSharePopWindow = null;
					}
				}
			});

			mSharePopWindow = new PopupWindow(windowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}

		mSharePopWindow.setFocusable(true);
		mSharePopWindow.setOutsideTouchable(false);
		mSharePopWindow.setBackgroundDrawable(new BitmapDrawable());
		mSharePopWindow.setAnimationStyle(R.style.popuwindowStyle);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.alpha = 0.6f;
		this.getWindow().setAttributes(lp);
		mSharePopWindow.setOnDismissListener(mSharePopDismissListener);
		mSharePopWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	private final PopupWindow.OnDismissListener mSharePopDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			WindowManager.LayoutParams lp = PhotoBrowerM5Activity.this.getWindow().getAttributes();
			lp.alpha = 1f;
			PhotoBrowerM5Activity.this.getWindow().setAttributes(lp);
		}
	};

	/**
	 * Created on the activity's main thread, so posted messages run there and can touch views.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CACHE_VIDEO_FINISH:
				// msg.obj carries the cached video path. The controls locked in onClick are
				// restored before the video opens in an external player.
				final String videoPath = (String) msg.obj;
				mPictureBrowerViewPager.setScanScroll(true);
				mVideoPlayV.setVisibility(View.VISIBLE);
				mVideoLoadingPgb.setVisibility(View.GONE);
				mPictureBrowerDel.setEnabled(true);
				mPictureBrowerDownload.setEnabled(true);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				String type = "video/*";
				Uri uri = Uri.parse(videoPath);
				intent.setDataAndType(uri, type);
				startActivity(intent);
				break;

			case MSG_CACHE_VIDEO_FAIL:
				// Restores the same controls as on success and reports the failure with a toast.
				mPictureBrowerViewPager.setScanScroll(true);
				mVideoPlayV.setVisibility(View.VISIBLE);
				mVideoLoadingPgb.setVisibility(View.GONE);
				mPictureBrowerDel.setEnabled(true);
				mPictureBrowerDownload.setEnabled(true);

				ToastUtil.show(mContext, R.string.record_cache_video_fail);
				break;

			case MSG_SHARE_VIDEO_SUCCESS:
				// 上报分享信息
				UpdateViews(KeyConstants.SHARE_VIDEO_SUCCESS, null, null);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Channel picked in the share popup, kept so the asynchronous video upload can finish on the
	 * same platform.
	 */
	private int currentShareChannel = 0;
	/**
	 * Share page address from GET_VIDEO_HTMLURL_SUCCESS, sent later in the share report.
	 */
	private String currentShareVideoUrl = null;

	/**
	 * Created lazily by initShareManager; share actions expect it to be set already.
	 */
	private ShareManager mShareManager = null;

	private void startShareContent(int shareChannel) {
		currentShareChannel = shareChannel;
		// Pictures on channels 1 to 3 share the local file directly. QQ Zone needs the photo
		// uploaded first, and sharing resumes in UpdateViews.
		if (currentPicture.getFileType() == 1) {
			if (shareChannel == 1) {
				// 分享到微信 朋友
				mShareManager.addWeiXinShareImage(myActivity, currentPicture.getFilePath());
				mShareManager.performShare(myActivity, SHARE_MEDIA.WEIXIN, mShareCallBack);
			} else if (shareChannel == 2) {
				// 分享到朋友圈
				mShareManager.addCircleShareImage(myActivity, currentPicture.getFilePath());
				mShareManager.performShare(myActivity, SHARE_MEDIA.WEIXIN_CIRCLE, mShareCallBack);
			} else if (shareChannel == 3) {
				// 分享到QQ
				mShareManager.addQQShareImage(myActivity, currentPicture.getFilePath());
				mShareManager.performShare(myActivity, SHARE_MEDIA.QQ, mShareCallBack);
			} else if (shareChannel == 4) {
				// 分享到qq空间
				showUploadingDialog(R.string.record_photo_uploading_tip);
				// Passing this routes the upload result into UpdateViews.
				HttpProtocolFactory.getInstance(mContext).uploadQZonePhoto(userId, "t_photo", currentPicture.getFilePath(), this);
			}
		} else if (currentPicture.getFileType() == 2) {
			// Every video is uploaded before any platform share, whatever the channel, while the
			// uploading dialog is shown.
			showUploadingDialog(R.string.record_video_uploading_tip);
			HttpProtocolFactory.getInstance(mContext).uploadVideo(userId, "t_video", currentPicture.getFilePath(), this);
		}
	}

	private final ShareCallBack mShareCallBack = new ShareCallBack() {

		@Override
		public void onComplete(int code, String plateform) {
			// Code 200 counts as success. Only a successful video share leads on to the share
			// report; photo successes send nothing further.
			if (code == 200) {
				if (currentPicture.getFileType() == 2) {
					mHandler.sendEmptyMessage(MSG_SHARE_VIDEO_SUCCESS);
				}
			} else {
				mHandler.sendEmptyMessage(MSG_SHARE_FAIL);
			}
		}
	};

	private String userId;

	@Override
	public void UpdateViews(int szCmd, Object wParam, Object lParam) {
		// Dispatches HttpProtocolFactory results and the share report by szCmd; each success
		// branch casts wParam to the matching Result type.
		if (szCmd == KeyConstants.UPLOAD_QZONE_PHOTO_SUCCESS) {
			// 照片上传成功
			cancelUploadingDialog();
			UploadQZonePhoto.Result result = (UploadQZonePhoto.Result) wParam;

			mShareManager.addQZoneShareImage(myActivity, currentPicture.getFilePath(), result.url);
			mShareManager.performShare(myActivity, SHARE_MEDIA.QZONE, mShareCallBack);
		} else if (szCmd == KeyConstants.UPLOAD_QZONE_PHOTO_FAIL) {
			cancelUploadingDialog();
			ToastUtil.show(mContext, R.string.record_upload_photo_fail);
		} else if (szCmd == KeyConstants.UPLOAD_VIDEO_SUCCESS) {
			// 视频上传成功，获取分享页地址
			UploadVideo.Result result = (UploadVideo.Result) wParam;
			// The uploading dialog stays open while the share page address is fetched for the
			// uploaded URL.
			HttpProtocolFactory.getInstance(mContext).getVideoHtmlUrl(userId, result.url, this);
		} else if (szCmd == KeyConstants.UPLOAD_VIDEO_FAIL) {
			cancelUploadingDialog();
			ToastUtil.show(mContext, R.string.record_upload_video_fail);
		} else if (szCmd == KeyConstants.GET_VIDEO_HTMLURL_SUCCESS) {
			cancelUploadingDialog();
			GetVideoHtmlUrl.Result result = (GetVideoHtmlUrl.Result) wParam;
			currentShareVideoUrl = result.url;
			// Builds the video card from the local thumbnail and the share page address, for the
			// channel stored by startShareContent.
			if (currentShareChannel == 1) {
				mShareManager.addWechatVideoContent(mContext, currentPicture.getThumbpath(), result.url);
				mShareManager.performShare(myActivity, SHARE_MEDIA.WEIXIN, mShareCallBack);
			} else if (currentShareChannel == 2) {
				mShareManager.addWechatCircleVideoContent(mContext, currentPicture.getThumbpath(), result.url);
				mShareManager.performShare(myActivity, SHARE_MEDIA.WEIXIN_CIRCLE, mShareCallBack);
			} else if (currentShareChannel == 3) {
				mShareManager.addQQVideoContent(mContext, currentPicture.getThumbpath(), result.url);
				mShareManager.performShare(myActivity, SHARE_MEDIA.QQ, mShareCallBack);
			} else if (currentShareChannel == 4) {
				mShareManager.addQQZoneVideoContent(mContext, currentPicture.getThumbpath(), result.url);
				mShareManager.performShare(myActivity, SHARE_MEDIA.QZONE, mShareCallBack);
			}
		} else if (szCmd == KeyConstants.GET_VIDEO_HTMLURL_FAIL) {
			cancelUploadingDialog();
			ToastUtil.show(mContext, R.string.record_upload_video_fail);
		} else if (szCmd == KeyConstants.SHARE_VIDEO_SUCCESS) {
			// 上报分享信息
			String sn = DeviceUtils.getSerialNumber();
			// The serial number and user name default to empty strings, so neither is sent as
			// null.
			if (TextUtils.isEmpty(sn))
				sn = "";
			String creator = DataMgr.getIns().getUserName();
			if (TextUtils.isEmpty(creator))
				creator = "";
			
			String address = "";
			// The size comes from currentPicture when the report is built, not from when the share
			// started.
			String multimediaSize = currentPicture.getFileSize()+"";
			String multimediaDuration = "10s";
			String mutimediaUrl = currentShareVideoUrl;
			HttpProtocolFactory.getInstance().sendShareMediaInfo(userId, sn, address, creator, multimediaSize, multimediaDuration, mutimediaUrl, this);
		} else if (szCmd == KeyConstants.SEND_SHARE_INFO_SUCCESS) {
			ToastUtil.show(mContext, getString(R.string.record_send_share_info_success));
		} else if (szCmd == KeyConstants.SEND_SHARE_INFO_FAIL) {
			ToastUtil.show(mContext, getString(R.string.record_send_share_info_fail));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// onActivityResult can arrive before onResume, so the manager is created here before its
		// SSO handler is looked up.
		initShareManager();
		UMSsoHandler ssoHandler = mShareManager.getController().getConfig().getSsoHandler(requestCode);
		// Only request codes that have a registered SSO handler are forwarded to finish sign-in.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Time of the last Back press on the uploading dialog, or 0 when none is pending.
	 */
	private long mBackTime = 0;
	private final DialogInterface.OnDismissListener mUploadingDismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			// A double-Back dismiss must drop the dialog too, or the next upload shows its old tip.
			mUploadingDialog = null;
		}
	};

	private final DialogInterface.OnKeyListener mUploadingKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean flag = false;
			// Only Back key-up counts. It returns true so the dialog takes no further action for
			// it; other keys return false.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
				flag = true;
				// 两次返回键才取消分享
				if ((System.currentTimeMillis() - mBackTime) > 2500.00) {
					ToastUtil.show(mContext, R.string.record_back_cancel_share_tip);
					mBackTime = System.currentTimeMillis();
				} else {
					// Resetting to 0 means the next dialog needs two presses again.
					mBackTime = 0;
					dialog.dismiss();
					// 取消上传
					HttpProtocolFactory.getInstance(mContext).cancelRequest();
				}
			}
			return flag;
		}
	};

	private void showUploadingDialog(int tipStringId) {
		if (mUploadingDialog == null) {
			mUploadingDialog = new ExitRecordDialog(mContext);
			mUploadingDialog.setMessage(mContext.getResources().getString(tipStringId));
			mUploadingDialog.show();
			// Not cancelable, so Back acts only through mUploadingKeyListener and its double-press
			// rule.
			mUploadingDialog.setCancelable(false);
			mUploadingDialog.setOnKeyListener(mUploadingKeyListener);
			mUploadingDialog.setOnDismissListener(mUploadingDismissListener);
		} else {
			// An existing dialog is shown again unchanged, keeping the message it was created
			// with.
			mUploadingDialog.show();
		}
	}

	private void cancelUploadingDialog() {
		// Only a showing dialog is dismissed; the finally block clears the reference even if
		// dismiss throws.
		if (mUploadingDialog != null && mUploadingDialog.isShowing()) {
			try {
				mUploadingDialog.dismiss();
			} catch (Exception o) {
				o.printStackTrace();
			} finally {
				mUploadingDialog = null;
			}
		}
	}
}
