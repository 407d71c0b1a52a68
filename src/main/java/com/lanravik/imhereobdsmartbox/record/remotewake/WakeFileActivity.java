/*
 * Shows the signed-in user's remote-wake media files (photos and videos) as a paged list, and lets
 * the user select items to delete or share. Pages are requested through HttpProtocolFactory, and
 * results come back through UpdateViews as command codes that fill or replace mFileInfoList and
 * switch the pull modes. In edit mode, taps build mSelectedFileList, whose size decides which
 * operate buttons are enabled. A delete removes the items from the list at once, deletes local
 * copies on a background task, sends the ids to the server and notifies TimeCountProcess
 * observers. A share first gets a local image path or a video page address, then passes it to
 * ShareManager, while ViewCenter notifications reach update between registration in initView and
 * removal in onDestroy.
 */
package com.lanravik.imhereobdsmartbox.record.remotewake;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanravik.data.DataMgr;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.imhereobdsmartbox.record.BaseActivity;
import com.lanravik.imhereobdsmartbox.record.IPCam.GetVideoHtmlUrl;
import com.lanravik.imhereobdsmartbox.record.IPCam.HttpProtocolFactory;
import com.lanravik.imhereobdsmartbox.record.IPCam.ViewCenter;
import com.lanravik.imhereobdsmartbox.record.constant.KeyConstants;
import com.lanravik.imhereobdsmartbox.record.manager.ShareManager;
import com.lanravik.imhereobdsmartbox.record.remotewake.entity.TimeCountProcess;
import com.lanravik.imhereobdsmartbox.record.remotewake.adapter.PinnedHeaderListViewWakeAdapter;
import com.lanravik.imhereobdsmartbox.record.remotewake.bean.WakeFileInfoVo;
import com.lanravik.imhereobdsmartbox.record.utils.DeviceUtils;
import com.lanravik.imhereobdsmartbox.record.utils.ToastUtil;
import com.lanravik.imhereobdsmartbox.record.view.ExitRecordDialog;
import com.lanravik.imhereobdsmartbox.record.view.IObserver;
import com.lanravik.imhereobdsmartbox.record.view.RecordViewCallBack;
import com.lanravik.imhereobdsmartbox.record.view.ShareCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;
import com.zenvonex.preferences.Preferences;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity serves as its own click listener, request-result callback, ViewCenter observer and
 * pull-refresh listener; its scroll listener methods are empty.
 */
public class WakeFileActivity extends BaseActivity implements OnClickListener, IObserver, RecordViewCallBack, OnRefreshListener2<ListView>, OnScrollListener {
	private static final String TAG = "WakeFileActivity";

	/**
	 * mHandler answers this code by calling the adapter's notifyDataSetChanged(false).
	 */
	private static final int MSG_WHAT_REFRESH_ADAPTER = 3001;
	/**
	 * Message codes that mShareCallBack posts to mHandler; a successful share leads to the report
	 * request, and a failed one is received but handled by an empty case.
	 */
	public static final int MSG_SHARE_VIDEO_SUCCESS = 42;
	public static final int MSG_SHARE_FAIL = 43;
	private Context mContext;

	/** 录像编辑面板底部节点 */
	private RelativeLayout mRemoteBelowRly;
	/** 操作菜单 */
	private LinearLayout mOperateLly;
	private ImageView mDeleteIv;
	private ImageView mShareIv;
	private TextView mEditIv;

	/** 上拉下拉listview */
	private PullToRefreshListView mFileListView;
	/**PinnedHeaderListView适配器**/
	private PinnedHeaderListViewWakeAdapter mFileListAdapter;
	/**请求结果回调**/
	private RecordViewCallBack mRecordViewCallBack = null;

	/** 屏幕宽度 */
	private int mScreenWidth;
	private int mScreenHeight;

	/** 没有录像文件的listview占位符 */
	private View fileEmpty;

	/**页码**/
	private int mFilePageCount;

	/**图片列表**/
	private List<WakeFileInfoVo> mFileInfoList;

	/**第一次进入加载等待控件**/
	private ProgressBar mLoadingPgb;

	private LayoutInflater mInflater;

	/** 列表是否加载完成 */
	private boolean isFinish = false;

	private Preferences mPreferences;
	private String userId = null;

	/**
	 * True while in selection mode, where item taps toggle selection instead of opening the photo
	 * viewer.
	 */
	private boolean isEdit = false;

	private Animation selectAnim;

	private ImageLoader mImageLoader;

	/**分享**/
	private ShareManager mShareManager = null;
	private int currentShareChannel = 0; // shareChannel: 1-微信 2-朋友圈 3-qq 4-qq空间
	/**
	 * Holds the page address from the last GET_VIDEO_HTMLURL_SUCCESS and is sent as videoUrl when
	 * a video share is reported.
	 */
	private String currentShareVideoUrl = null;
	/**
	 * Set when any share channel is tapped and reset on every resume.
	 */
	private boolean isShared = false;

	/**待删除文件列表**/
	private List<WakeFileInfoVo> mDeletingFileList;

	/**
	 * The one selected item being shared, set when the share icon is tapped and read by
	 * startShareContent, UpdateViews and mShareCallBack.
	 */
	private WakeFileInfoVo currentPicture;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wake_remote_file);
		initTitle(R.string.wake_file, 0, -1);

		mContext = this;
		mPreferences = new Preferences(mContext);

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;

		// Pages are numbered from 1; a result for page 1 replaces the list instead of appending to
		// it.
		mFilePageCount = 1;

		mInflater = getLayoutInflater();
		mImageLoader = ImageLoader.getInstance();
		// The shared loader is initialised with a default configuration on the application context
		// before the adapter receives it.
		mImageLoader.init(ImageLoaderConfiguration.createDefault(mContext.getApplicationContext()));

		selectAnim = AnimationUtils.loadAnimation(mContext,	R.anim.anim_record_select_tag_scale);
		
		// initView must run before initData, because initData sets the adapter on the list view
		// that initView looks up.
		initView();
		initData();
	}

	@Override
	protected void initView() {
		mLoadingPgb = (ProgressBar) findViewById(R.id.pgb_first_loading);

		mRemoteBelowRly = (RelativeLayout) findViewById(R.id.rly_remote_below_title);
		mOperateLly = (LinearLayout) findViewById(R.id.lly_remote_operate);
		// The operate buttons start disabled; only selection changes in the item click listener
		// turn share and delete on.
		mOperateLly.setOnClickListener(this);
		mOperateLly.setEnabled(false);

		mDeleteIv = (ImageView) findViewById(R.id.iv_del_icon);
		mDeleteIv.setOnClickListener(this);
		mDeleteIv.setEnabled(false);

		mShareIv = (ImageView) findViewById(R.id.iv_share_icon);
		mShareIv.setOnClickListener(this);
		mShareIv.setEnabled(false);

		mEditIv = (TextView) findViewById(R.id.tv_wake_edit);
		mEditIv.setOnClickListener(this);
		// The edit button stays hidden until a first page comes back with data.
		mEditIv.setVisibility(View.GONE);

		mFileListView = (PullToRefreshListView) findViewById(R.id.ptrl_remote_file);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which asks for the next page.
		mFileListView.setMode(Mode.BOTH);
		mFileListView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		mFileListView.setOnRefreshListener(this);

		// The placeholder is added to the list's parent at index 2 and is handed to setEmptyView
		// only after a result leaves the list empty.
		fileEmpty = getEmptyView(R.string.wake_no_file);
		((ViewGroup) mFileListView.getParent()).addView(fileEmpty, 2);

		setTouchView(findViewById(R.id.lly_remote_file_root));

		// The matching removeObserver call is in onDestroy.
		ViewCenter.getInstance(mContext).registerObserver(this);
	}

	@Override
	protected void initData() {
		// The user id defaults to an empty string and is sent with every list, delete and share
		// request.
		userId = mPreferences.readSpDataString("USER_ID", "");
		mSelectedFileList = new ArrayList<WakeFileInfoVo>();
		// The adapter and its click listener are created once; mFileInfoList is passed to the
		// adapter, and code below edits it in place and then calls notifyDataSetChanged.
		if (mFileInfoList == null) {
			mFileInfoList = new ArrayList<WakeFileInfoVo>();
			mFileListAdapter = new PinnedHeaderListViewWakeAdapter(mContext, mImageLoader, mFileInfoList);
			mFileListView.getRefreshableView().setAdapter(mFileListAdapter);
			
			mFileListAdapter.setOnItemClickListener(new PinnedHeaderListViewWakeAdapter.OnItemClickListener() {
				@Override
				public void onItemClicked(View v, int section, int postion) {
					if (isEdit) {
						WakeFileInfoVo imageVo = mFileListAdapter.getItem(section, postion);
						// 1002: 已选中, 1001: 未选中
						if (imageVo.getFileState() == WakeFileInfoVo.FILE_STATE_SELECTED) {
							imageVo.setFileState(WakeFileInfoVo.FILE_STATE_NOMARL);
							mSelectedFileList.remove(imageVo);
						} else if (imageVo.getFileState() == WakeFileInfoVo.FILE_STATE_NOMARL) {
							imageVo.setFileState(WakeFileInfoVo.FILE_STATE_SELECTED);
							mSelectedFileList.add(imageVo);
							v.findViewById(R.id.iv_item_select_tag).startAnimation(selectAnim);
						}
						
						mFileListAdapter.notifyDataSetChanged();
						
						// Share is allowed only with exactly one selection, so selecting a second
						// item disables it; delete stays enabled for one or more.
						if (mSelectedFileList.size() == 1) {
							mShareIv.setImageResource(R.drawable.icon_record_share);
							mShareIv.setEnabled(true);
						} else {
							mShareIv.setImageResource(R.drawable.icon_record_unshare);
							mShareIv.setEnabled(false);
						}
						
						if (mSelectedFileList.size() >= 1) {
							mDeleteIv.setImageResource(R.drawable.icon_record_delete);
							mDeleteIv.setEnabled(true);
						} else {
							mDeleteIv.setImageResource(R.drawable.icon_record_delete_unenable);
							mDeleteIv.setEnabled(false);
						}
					} else {
						// Outside edit mode, a tap opens the photo viewer with the tapped
						// section's items, the position within that section, the user id and
						// intentType 2.
						List<WakeFileInfoVo> pictureList = mFileListAdapter.getItemList(section);
						Intent intent = new Intent(mContext, PhotoBrowerWakeActivity.class);
						intent.putExtra("filelist", (Serializable) pictureList);
						intent.putExtra("position", postion);
						intent.putExtra("userId", userId);
						intent.putExtra("intentType", 2);
						startActivity(intent);
					}
				}
			});
		}
		// Kept so the delete request, sent from inside the popup's listener, can report back to
		// this activity.
		mRecordViewCallBack = this;
		// Results for this first page reach UpdateViews, which hides the spinner on both success
		// and failure.
		HttpProtocolFactory.getInstance(mContext).wakeGetMediaResList(userId, mFilePageCount, "30", this);
		mLoadingPgb.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mFileListAdapter != null) {
			mFileListAdapter.notifyDataSetChanged();
		}
		// Registers share platforms lazily, so onActivityResult can also create them if it runs
		// first.
		initShareManager();
		isShared = false;
	}

	/** Registers the share platforms once, at the first resume or sign-in result. */
	private void initShareManager() {
		if (mShareManager == null) {
			mShareManager = ShareManager.getInstance(mContext);
			mShareManager.addSinaPlatform();
			mShareManager.addWXPlatform(mContext);
			mShareManager.addQQQZonePlatform(this);
		}
	}

	/** 列表选择的文件 */
	private List<WakeFileInfoVo> mSelectedFileList;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_share_icon:
				// The share icon is enabled only when exactly one item is selected, so index 0 is
				// that item.
				currentPicture = mSelectedFileList.get(0);
				showSharePopupWindow(mContext, v.getRootView());
				break;
			case R.id.iv_del_icon:
				showDelPopupWindow(mContext, v.getRootView());
				break;
			case R.id.tv_wake_edit:
				// Entering edit mode shows the operate menu and the selection tags on each item.
				if (!isEdit) {
					isEdit = true;
					mEditIv.setText(R.string.wake_cancel_string);
					mOperateLly.setVisibility(View.VISIBLE);
					mFileListAdapter.setTagVisible(true);
				} else {
					// Leaving edit mode resets each selected item to the normal state before the
					// selection list is cleared, so no item stays marked.
					isEdit = false;
					mEditIv.setText(R.string.wake_edit_string);
					for (WakeFileInfoVo vo : mSelectedFileList) {
						vo.setFileState(WakeFileInfoVo.FILE_STATE_NOMARL);
					}
					notifyAdapterDataChanged();
					mSelectedFileList.clear();
					mFileListAdapter.setTagVisible(false);
					mShareIv.setImageResource(R.drawable.icon_record_unshare);
					mShareIv.setEnabled(false);
					mDeleteIv.setImageResource(R.drawable.icon_record_delete_unenable);
					mDeleteIv.setEnabled(false);
					mOperateLly.setVisibility(View.GONE);
				}
				break;
		}
	}

	private PopupWindow mDelPopWindow;

	private void showDelPopupWindow(Context context, View parent) {
		if (mDelPopWindow == null) {
			View windowView = LayoutInflater.from(mContext).inflate(R.layout.record_delete_popupwindow, null);
			TextView deleteBtn = (TextView) windowView.findViewById(R.id.tv_delete_btn);
			TextView cancelBtn = (TextView) windowView.findViewById(R.id.tv_cancel_btn);

			// The label is built from the current selection count; with three items selected the
			// format string is filled with 3.
			deleteBtn.setText(mContext.getString(R.string.record_delete_format_string, mSelectedFileList.size()));

			deleteBtn.setOnClickListener(new OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					mDelPopWindow.dismiss();
					mDelPopWindow = null;

					// The selection is copied so that clearing mSelectedFileList below leaves the
					// list of items being deleted intact.
					mDeletingFileList = new ArrayList<WakeFileInfoVo>();
					for (WakeFileInfoVo fileInfo : mSelectedFileList) {
						mDeletingFileList.add(fileInfo);
					}
					// The items leave the visible list at once, before the server answers.
					mFileInfoList.removeAll(mDeletingFileList);
					notifyAdapterDataChanged();

					DeleteAsyncTask mDeleteAsyncTask = new DeleteAsyncTask();
					// true also deletes the local copies. The task keeps the mDeletingFileList it
					// was built with, so a later delete does not change it.
					mDeleteAsyncTask.execute(true);

					// 删掉的文件id
					StringBuilder sb = new StringBuilder();
					for (WakeFileInfoVo fileInfo : mDeletingFileList) {
						// The ids are joined with commas and no trailing separator; ids a, b and c
						// give "a,b,c".
						if (sb.length() == 0) {
							sb.append(fileInfo.getFileId());
						} else {
							sb.append(","+ fileInfo.getFileId());
						}
					}
					HttpProtocolFactory.getInstance(mContext).wakeDelMediaRes(userId, sb.toString(), mRecordViewCallBack);
					// The remote-wake strip drops them too, as after a delete in the viewer (301).
					for (WakeFileInfoVo fileInfo : mDeletingFileList) {
						TimeCountProcess.getInstance().notifyTimeObservers(TimeCountProcess.MSG_DELETE_FILE, fileInfo);
					}

					// 41: 选择完成
					update(ViewCenter.TAG_WAKE_DELETE_LIST_SUCCESS, null);

					// Returns to the non-edit state as the cancel path in onClick does, except
					// that item states are not reset, because every selected item has left the
					// list.
					mSelectedFileList.clear();
					mFileListAdapter.setTagVisible(false);
					mShareIv.setImageResource(R.drawable.icon_record_unshare);
					mShareIv.setEnabled(false);
					mDeleteIv.setImageResource(R.drawable.icon_record_delete_unenable);
					mDeleteIv.setEnabled(false);
					mOperateLly.setVisibility(View.GONE);
					mEditIv.setText(R.string.wake_edit_string);
					isEdit = false;
				}
			});

			// Cancel closes the popup and drops it, so the next delete builds a new one.
			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mDelPopWindow != null && mDelPopWindow.isShowing()) {
						mDelPopWindow.dismiss();
						mDelPopWindow = null;
					}
				}
			});

			// A focusable popup receives Back and touch events, so it can be dismissed without
			// pressing a button.
			mDelPopWindow = new PopupWindow(windowView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		}

		mDelPopWindow.setFocusable(true);
		mDelPopWindow.setOutsideTouchable(true);
		// PopupWindow needs a background drawable for outside-touch dismissal to take effect.
		mDelPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mDelPopWindow.setAnimationStyle(R.style.popuwindowStyle);

		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// The activity window is dimmed to 0.6 alpha while the popup shows, and the dismiss
		// listener restores it to 1.
		lp.alpha = 0.6f;
		this.getWindow().setAttributes(lp);

		mDelPopWindow.setOnDismissListener(mDelPopDismissListener);

		// The popup is shown along the bottom edge of the root view.
		mDelPopWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	private final OnDismissListener mDelPopDismissListener = new OnDismissListener() {

		@Override
		public void onDismiss() {
			// Rebuilt on the next show, however it closed (Back, outside touch): its text holds the count.
			mDelPopWindow = null;
			// Restores full opacity to the activity window that was dimmed when the popup opened.
			WindowManager.LayoutParams lp = WakeFileActivity.this.getWindow().getAttributes();
			lp.alpha = 1f;
			WakeFileActivity.this.getWindow().setAttributes(lp);
		}
	};

	/**
	 * 根据视频地址中的文件名删除本地文件
	 * 
	 * @param fileInfoVos 文件列表
	 * @param deleteFile 是否删除存在本地的文件
	 */
	private void deleteFileByList(List<WakeFileInfoVo> fileInfoVos,boolean deleteFile) throws NullPointerException {
		// The local name is the text after the last "/" of the video URL, prefixed with "finish_",
		// in the wake media folder; a URL ending "/abc.mp4" maps to
		// STORAGE_LOCATION_WAKE_MEDIA/finish_abc.mp4. Items with an empty URL, and every item when
		// deleteFile is false, are skipped, and files that do not exist are ignored.
		for (WakeFileInfoVo fileInfo : fileInfoVos) {
			if (deleteFile && !TextUtils.isEmpty(fileInfo.getVideUrl())) {
				String localFileName = fileInfo.getVideUrl().substring(fileInfo.getVideUrl().lastIndexOf("/") + 1);
				String filePath = KeyConstants.STORAGE_LOCATION_WAKE_MEDIA+ File.separator+"finish_"+localFileName;
				File file = new File(filePath);
				if (null != file && file.exists()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * 刷新adapter
	 */
	private void notifyAdapterDataChanged() {
		// The null check covers calls made before initData has created the adapter.
		if (mFileListAdapter != null) {
			mFileListAdapter.notifyDataSetChanged();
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
		// The observer is removed before the superclass call, so ViewCenter notifications stop
		// reaching this activity once it is destroyed.
		ViewCenter.getInstance(mContext).removeObserver(this);
		super.onDestroy();
	}

	private View getEmptyView(int msgId) {
		// The view is inflated without a parent, so layout params that fill the parent are set on
		// it explicitly.
		View emptyView = mInflater.inflate(R.layout.record_common_empty, null);
		emptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_tv);
		emptyText.setText(msgId);
		return emptyView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down restarts at page 1 and re-enables pull-up, undoing the PULL_FROM_START mode
		// set once the last page has been reached.
		mFilePageCount = 1;
		mFileListView.setMode(Mode.BOTH);
		HttpProtocolFactory.getInstance(mContext).wakeGetMediaResList(userId, mFilePageCount, "30", this);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The counter is raised before the request; UpdateViews lowers it again if that page comes
		// back empty.
		mFilePageCount++;
		HttpProtocolFactory.getInstance(mContext).wakeGetMediaResList(userId, mFilePageCount, "30", this);
	}

	@Override
	public void UpdateViews(int szCmd, Object wParam, Object lParam) {
		if(szCmd == KeyConstants.WAKE_GET_FILE_SUCCESS){// 获取文件列表成功
			mLoadingPgb.setVisibility(View.GONE);
			// Page 1 replaces the list, and later pages append to it.
			if (mFilePageCount == 1) {
				mFileInfoList.clear();
			}
			mFileListView.onRefreshComplete();
			if (wParam != null) {
				// The edit button appears only when page 1 brings data.
				if (mFilePageCount == 1) {
					mEditIv.setVisibility(View.VISIBLE);
				}
	
				Log.d("dev_user","wParam != null");
				@SuppressWarnings("unchecked")
				List<WakeFileInfoVo> fileList = (List<WakeFileInfoVo>) wParam;
				mFileInfoList.addAll(fileList);
			} else {
				// An empty later page means there are no more pages: the counter returns to the
				// last page loaded and pull-up is turned off. For example, with pages 1 and 2
				// loaded, a pull-up asks for 3, gets null, sets the counter back to 2 and leaves
				// only pull-down.
				if (mFilePageCount > 1) {
					mFilePageCount--;
					isFinish = true;
					mFileListView.setMode(Mode.PULL_FROM_START);
				} else {
					mEditIv.setVisibility(View.GONE);
				}
			}
			// The placeholder is attached only when the list ended up with no items.
			if (mFileInfoList.size() == 0) {
				mFileListView.setEmptyView(fileEmpty);
			}
	
			mFileListAdapter.notifyDataSetChanged(true);
		}else if(szCmd == KeyConstants.WAKE_GET_FILE_FAIL){// 获取文件列表失败
			mFilePageCount--;
			// Failure still hides the first-load spinner and ends the refresh indicator, so the
			// list does not stay in a loading state.
			mLoadingPgb.setVisibility(View.GONE);
			if (mFileInfoList.size() == 0) {
				mFileListView.setEmptyView(fileEmpty);
			}
			mFileListView.onRefreshComplete();
			mFileListAdapter.notifyDataSetChanged(true);
		}else if(szCmd == KeyConstants.WAKE_DOWNLOD_PHOTO_SUCCESS){// 图片已下载到本地
			cancelSharingDialog();
			String sharePhotoPath = (String)wParam;
			// The downloaded photo path is attached for the chosen channel (1 to 4), and the share
			// then runs with mShareCallBack; any other channel value shares nothing.
			if (currentShareChannel == 1) {
				mShareManager.addWeiXinShareImage(mContext, sharePhotoPath);
				mShareManager.performShare(mContext, SHARE_MEDIA.WEIXIN, mShareCallBack);
			} else if (currentShareChannel == 2) {
				mShareManager.addCircleShareImage(mContext, sharePhotoPath);
				mShareManager.performShare(mContext, SHARE_MEDIA.WEIXIN_CIRCLE, mShareCallBack);
			} else if (currentShareChannel == 3) {
				mShareManager.addQQShareImage(mContext, sharePhotoPath);
				mShareManager.performShare(mContext, SHARE_MEDIA.QQ, mShareCallBack);
			} else if (currentShareChannel == 4) {
				// Channel 4 also receives the big picture URL of the shared item.
				mShareManager.addQZoneShareImage(mContext, sharePhotoPath, currentPicture.getBigPicUrl());
				mShareManager.performShare(mContext, SHARE_MEDIA.QZONE, mShareCallBack);
			}
		}else if(szCmd == KeyConstants.WAKE_DOWNLOD_PHOTO_FAIL){// 图片下载失败
			cancelSharingDialog();
			ToastUtil.show(mContext, R.string.wake_sharing_fail);
		}else if(szCmd == KeyConstants.GET_VIDEO_HTMLURL_SUCCESS){// 获取视频分享地址成功
			cancelSharingDialog();
			
			GetVideoHtmlUrl.Result result = (GetVideoHtmlUrl.Result)wParam;
			// The page address is saved so the share report can send it after the share completes.
			currentShareVideoUrl = result.url;
			
			ImageLoader mImageLoader = ImageLoader.getInstance();
			String smallPicUrl = currentPicture.getSmallPicUrl();
			// The video's thumbnail is read from the image loader's disc cache, keyed by the small
			// picture URL, and its local path is used as the share image next to the page address.
			File mCacheFile=mImageLoader.getDiscCache().get(smallPicUrl);
			String localPath =mCacheFile.getAbsolutePath();
			if (currentShareChannel == 1) {
				mShareManager.addWechatVideoContent(mContext, localPath, result.url);
				mShareManager.performShare(mContext, SHARE_MEDIA.WEIXIN, mShareCallBack);
			} else if (currentShareChannel == 2) {
				mShareManager.addWechatCircleVideoContent(mContext, localPath, result.url);
				mShareManager.performShare(mContext, SHARE_MEDIA.WEIXIN_CIRCLE, mShareCallBack);
			} else if (currentShareChannel == 3) {
				mShareManager.addQQVideoContent(mContext, localPath, result.url);
				mShareManager.performShare(mContext, SHARE_MEDIA.QQ, mShareCallBack);
			} else if (currentShareChannel == 4) {
				mShareManager.addQQZoneVideoContent(mContext, localPath, result.url);
				mShareManager.performShare(mContext, SHARE_MEDIA.QZONE, mShareCallBack);
			}
		}else if(szCmd == KeyConstants.GET_VIDEO_HTMLURL_FAIL){// 获取视频分享地址失败
			cancelSharingDialog();
			ToastUtil.show(mContext, R.string.wake_sharing_fail);
		}else if(szCmd == KeyConstants.SHARE_VIDEO_SUCCESS){// 上报分享信息
			// 获取设备序列号（SN）
			String sn = DeviceUtils.getSerialNumber();
			if (TextUtils.isEmpty(sn)) {
				sn = "";
			}
			// 获取创建者（车主姓名）
			String creator = DataMgr.getIns().getUserName();
			if (TextUtils.isEmpty(creator)) {
				creator = "";
			}
			String videoSize = String.valueOf(currentPicture.getFileSize());
			String address = "";
			String videoLen = "12s";
			String videoUrl = currentShareVideoUrl;
			// The report goes out with this activity as the callback.
			HttpProtocolFactory.getInstance().sendShareMediaInfo(userId, sn, address, creator, videoSize, videoLen, videoUrl, this);
		}
	}

	@Override
	public void update(int tag, Object params) {
		// A list delete needs only the empty check here, because the items were already removed
		// from mFileInfoList.
		if (tag == ViewCenter.TAG_WAKE_DELETE_LIST_SUCCESS) {// 选择完成
			if (mFileInfoList.size() == 0) {
				mFileListView.setEmptyView(fileEmpty);
				mEditIv.setVisibility(View.GONE);
			}
		}else if(tag == ViewCenter.TAG_WAKE_DELETE_ONE_SUCCESS){// 远程文件已删除
			// Another screen deleted a single file; the loop finds the list's own entry with the
			// same id, ignoring case, so remove works on that object even when params is a
			// different instance. If no id matches, remove is called with the object that was
			// passed in.
			WakeFileInfoVo fileInfo = (WakeFileInfoVo)params;
			for(WakeFileInfoVo file:mFileInfoList){
				if(fileInfo.getFileId().equalsIgnoreCase(file.getFileId())){
					fileInfo = file;
					break;
				}
			}
			mFileInfoList.remove(fileInfo);
			if (mFileInfoList.size() == 0) {
				mFileListView.setEmptyView(fileEmpty);
			}
			mFileListAdapter.notifyDataSetChanged(true);
		}
	}

	/**
	 * 删除操作异步
	 */
	class DeleteAsyncTask extends AsyncTask<Boolean, Void, Void> {
		private final List<WakeFileInfoVo> mDeleteList = mDeletingFileList;

		@Override
		protected Void doInBackground(Boolean... params) {
			try {
				// params[0] is the flag given to execute, which decides whether local files are
				// deleted.
				deleteFileByList(mDeleteList, params[0]);
			} catch (NullPointerException e) {
				// A NullPointerException raised during deletion is printed, and the remaining
				// files in the list are not processed.
				e.printStackTrace();
			}
			return null;
		}
	}

	/** 分享回调及列表刷新 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SHARE_VIDEO_SUCCESS:
					UpdateViews(KeyConstants.SHARE_VIDEO_SUCCESS, null, null);
					break;

				case MSG_SHARE_FAIL:
					break;

				case MSG_WHAT_REFRESH_ADAPTER:
					mFileListAdapter.notifyDataSetChanged(false);
					break;
				default:
					break;
			}
		}

	};

	private ExitRecordDialog mSharingDialog;

	/**
	 * 显示分享等待框
	 */
	private void showSharingDialog() {
		// The dialog is built only when none is held. It cannot be cancelled the usual way, so
		// only the two-press Back logic in mSharingKeyListener or a share result closes it.
		if (mSharingDialog == null) {
			mSharingDialog = new ExitRecordDialog(mContext);
			mSharingDialog.setMessage(mContext.getResources().getString((R.string.wake_sharing_tip)));
			mSharingDialog.show();
			mSharingDialog.setOnKeyListener(mSharingKeyListener);
			mSharingDialog.setCancelable(false);
			mSharingDialog.setOnDismissListener(mSharingDismissListener);
		} else {
			mSharingDialog.show();
		}
	}

	/**
	 * 隐藏分享等待框
	 */
	private void cancelSharingDialog() {
		// A failure while dismissing is printed, and the field is cleared in finally either way.
		if (null != mSharingDialog && mSharingDialog.isShowing()) {
			try {
				mSharingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mSharingDialog = null;
			}
		}
	}

	private final DialogInterface.OnDismissListener mSharingDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Clearing the field makes the next showSharingDialog build a new dialog.
			mSharingDialog = null;
		}
	};

	/**退出时间判断*/
	private long mBackTime = 0;
	/**分享按返回键监听**/
	private final DialogInterface.OnKeyListener mSharingKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean rtnValue = false;

			// Back is consumed only on key-up. The first press shows a tip and records the time; a
			// second press within 2500 ms closes the dialog and cancels the pending request.
			// Presses at 0 s and 1.8 s cancel, while presses at 0 s and 3 s only show the tip
			// again.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
				if (System.currentTimeMillis() - mBackTime > 2500) {
					ToastUtil.show(mContext, R.string.record_back_cancel_share_tip);
					mBackTime = System.currentTimeMillis();
				} else {
					mBackTime = 0;
					dialog.dismiss();
					HttpProtocolFactory.getInstance(mContext).cancelRequest();
				}
				rtnValue = true;
			}
			return rtnValue;
		}
	};

	/**
	 * 开始分享
	 */
	private void startShareContent(int shareChannel) {
		// The channel is stored for the UpdateViews branch that finishes the share.
		currentShareChannel = shareChannel;
		// File type 0: if the big picture is already in the disc cache, its path goes straight to
		// the photo-success branch of UpdateViews. Otherwise it is loaded with photoOptions, which
		// cache on disk, and the resulting cache file path is used.
		if(currentPicture.getFileType()==0){// 图片
			showSharingDialog();
			String bigPieUrl = currentPicture.getBigPicUrl();
			ImageLoader mImageLoader = ImageLoader.getInstance();
			File mCacheFile=mImageLoader.getDiscCache().get(bigPieUrl);
			String localPath =mCacheFile.getAbsolutePath();
			File localfile = new File(localPath);
			if(null!=localfile && localfile.exists()){
				UpdateViews(KeyConstants.WAKE_DOWNLOD_PHOTO_SUCCESS, localPath, null);
			}else{
				mImageLoader.loadImage(bigPieUrl, photoOptions, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						ImageLoader mImageLoader = ImageLoader.getInstance();
						File mCacheFile=mImageLoader.getDiscCache().get(imageUri);
						String localPath =mCacheFile.getAbsolutePath();
						UpdateViews(KeyConstants.WAKE_DOWNLOD_PHOTO_SUCCESS, localPath, null);
					}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						UpdateViews(KeyConstants.WAKE_DOWNLOD_PHOTO_FAIL, null, null);
					}
				});
			}
		}else if(currentPicture.getFileType()==1){// 视频
			showSharingDialog();
			HttpProtocolFactory.getInstance(mContext).getVideoHtmlUrl(userId, currentPicture.getVideUrl(), this);
		}
	}

	/**
	 * 分享弹窗
	 */
	private PopupWindow mSharePopWindow;

	private void showSharePopupWindow(Context context, View parent) {
		// The share popup is built on first use; each channel tap closes it and starts the share
		// with channel 1 to 4.
		if (mSharePopWindow == null) {
			View windowView = LayoutInflater.from(mContext).inflate(R.layout.record_share_popupwindow, null);
			TextView cancelBtn = (TextView) windowView.findViewById(R.id.tv_cancel_btn);
			ImageView shareWechatIv = (ImageView) windowView.findViewById(R.id.iv_share_wechat);
			ImageView shareWechatFriendIv = (ImageView) windowView.findViewById(R.id.iv_share_wechat_friend);
			ImageView shareQQIv = (ImageView) windowView.findViewById(R.id.iv_share_qq);
			ImageView shareQQZoneIv = (ImageView) windowView.findViewById(R.id.iv_share_qqzone);

			shareWechatIv.setOnClickListener(new OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					isShared = true;

					mSharePopWindow.dismiss();
					startShareContent(1);
				}
			});

			shareWechatFriendIv.setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					isShared = true;
					mSharePopWindow.dismiss();
					startShareContent(2);
				}
			});

			shareQQIv.setOnClickListener(new OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {

					isShared = true;

					mSharePopWindow.dismiss();
					startShareContent(3);
				}
			});

			shareQQZoneIv.setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {

					isShared = true;

					mSharePopWindow.dismiss();
					startShareContent(4);
				}
			});

			cancelBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancel also drops the popup, so the next share builds it again.
					if (mSharePopWindow != null && mSharePopWindow.isShowing()) {
						mSharePopWindow.dismiss();
						mSharePopWindow = null;
					}
				}
			});

			mSharePopWindow = new PopupWindow(windowView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		}

		mSharePopWindow.setFocusable(true);
		mSharePopWindow.setOutsideTouchable(true);
		mSharePopWindow.setBackgroundDrawable(new BitmapDrawable());
		mSharePopWindow.setAnimationStyle(R.style.popuwindowStyle);

		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.alpha = 0.6f;
		this.getWindow().setAttributes(lp);

		mSharePopWindow.setOnDismissListener(mSharePopDismissListener);

		mSharePopWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	private final OnDismissListener mSharePopDismissListener = new OnDismissListener() {

		@Override
		public void onDismiss() {
			// Restores full opacity to the activity window that was dimmed when the share popup
			// opened.
			WindowManager.LayoutParams lp = WakeFileActivity.this.getWindow().getAttributes();
			lp.alpha = 1;
			WakeFileActivity.this.getWindow().setAttributes(lp);
		}
	};

	/**  分享回调接口 */
	private final ShareCallBack mShareCallBack = new ShareCallBack() {

		@Override
		public void onComplete(int code,String plateform) {

			// Only code 200 counts as success; a successful video share leads to the report
			// request, and a successful photo share triggers nothing further.
			if (code == 200) {
				if (currentPicture.getFileType() == 1) {
					mHandler.sendEmptyMessage(MSG_SHARE_VIDEO_SUCCESS);
				}
			} else {
				mHandler.sendEmptyMessage(MSG_SHARE_FAIL);
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// onActivityResult can run before onResume, so the share manager is created here if it
		// does not exist yet.
		initShareManager();

		// The result is passed to the sign-in handler registered for this request code, if one
		// exists, so a sign-in started by a share can finish.
		UMSsoHandler ssoHandle = mShareManager.getController().getConfig().getSsoHandler(requestCode);
		if (ssoHandle != null) {
			ssoHandle.authorizeCallBack(requestCode, resultCode, data);
		}

	}

	/**
	 * Caching on disk ensures that a photo loaded for sharing leaves a cache file whose path
	 * startShareContent can read; RGB_565 and IN_SAMPLE_INT keep the decoded bitmap small.
	 */
	private final com.nostra13.universalimageloader.core.DisplayImageOptions photoOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.record_photo_default)
			.showImageOnFail(R.drawable.record_photo_default)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.resetViewBeforeLoading(false)
			.build();
}
