/*
 * Probes the phone's hotspot clients to find a recorder, then browses its SD-card photos and
 * videos in a pull-to-refresh list, where the user can select files and queue them for download.
 * The positive button of ConnectPrompt sends one checkCarRecordIP probe per matching client, and
 * UpdateViews receives every reply. A successful probe fixes mIp, queries the SD-card state,
 * switches the card to the arm side if needed, and then requests photo and video pages. Photo and
 * video pages share one combined list, mFileInfoList, behind the adapter. mPhotoInfoList and
 * mVideoInfoList remember which entries came from each kind, so a first-page refresh replaces only
 * that kind. Observer updates from ViewCenter put deleted files back into the normal state on the
 * main thread.
 */
package com.lanravik.imhereobdsmartbox.record;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanravik.imhereobdsmartbox.FileInfoVo;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.imhereobdsmartbox.record.IPCam.CarIPResponse;
import com.lanravik.imhereobdsmartbox.record.IPCam.ClientScanResult;
import com.lanravik.imhereobdsmartbox.record.IPCam.HttpProtocolFactory;
import com.lanravik.imhereobdsmartbox.record.IPCam.ViewCenter;
import com.lanravik.imhereobdsmartbox.record.adapter.PinnedHeaderListViewFileAdapter;
import com.lanravik.imhereobdsmartbox.record.asynctask.ImageTaskManager;
import com.lanravik.imhereobdsmartbox.record.manager.WifiAPManager;
import com.lanravik.imhereobdsmartbox.record.utils.LogTool;
import com.lanravik.imhereobdsmartbox.record.utils.ToastUtil;
import com.lanravik.imhereobdsmartbox.record.view.ExitDialog;
import com.lanravik.imhereobdsmartbox.record.view.IObserver;
import com.lanravik.imhereobdsmartbox.record.view.RecordViewCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import com.lanravik.imhereobdsmartbox.record.constant.KeyConstants;

/**
 * Acts as its own probe and SD callback (RecordViewCallBack), as a ViewCenter observer, and as the
 * listener for pull-to-refresh, clicks and scrolling; the two scroll callbacks do nothing.
 */
public class MirrorRemoteFragment extends HandledFragment implements IObserver,RecordViewCallBack,PullToRefreshBase.OnRefreshListener2<ListView>,View.OnClickListener,AbsListView.OnScrollListener {
	private static final String TAG = "MirrorRemoteFragment";

	// 读取mirror的config使用
	private static final String DEFAULT_PATH = "/cgi-bin/Config.cgi";
	private static final String DEFAULT_DIR = "DCIM";

	/**
	 * Private message codes for mHandler: one is posted by the AP polling timer, the other by the
	 * delete handlers in update.
	 */
	private static final int MSG_WHAT_CHECK_WIFI_AP = 2001;
	private static final int MSG_WHAT_REFRESH_ADAPTER = 3001;

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Both defaults are recomputed in onCreate from the real screen width, keeping the 16:9 ratio
	 * (720 wide gives 405 high).
	 */
	private int mScreenWidth = 720;
	private int mSurfaceHeight = 405;
	/**
	 * Hotspot clients whose address passed the subnet test in the latest scan; its size is the
	 * number of probe replies that must all fail before the unconnected screen returns.
	 */
	private ArrayList<ClientScanResult> recordIPList = null;
	private ImageView mAPStatusIv;
	private ImageView mMirrorStatusIv;
	private ImageView mNoConnectIv;
	private LinearLayout mUnConLly;
	private LinearLayout mUnConOperate;
	private RelativeLayout mDownloadRly;

	private TextView mConCarcorderBtn;
	private TextView mSettingBtn;
	private PullToRefreshListView mFileListView;

	// 远程浏览主界面
	private RelativeLayout mRemoteDataRly;
	private RelativeLayout mConnectRootRly;
	private ImageView mDownloadIv;

	/**
	 * True while the list shows selection tags; item clicks then toggle selection instead of
	 * opening the viewer.
	 */
	private boolean isEdit = false;
	// 文件列表部分
	private View photoEmpty;
	private PinnedHeaderListViewFileAdapter mFileListAdapter;

	private ImageLoader mImageLoader;

	private Animation selectAnim;

	private List<FileInfoVo> mPhotoInfoList; // 图片文件
	private List<FileInfoVo> mVideoInfoList; // 视频文件
	private List<FileInfoVo> mFileInfoList; // 全部文件
	/**
	 * Files the user has ticked in edit mode, in click order; cleared whenever edit mode ends.
	 */
	private List<FileInfoVo> mTransFileList; // 已选中的文件列表
	/**
	 * Created lazily on the first download click and emptied again once its files are handed to
	 * ImageTaskManager.
	 */
	private List<FileInfoVo> mDownloadFileList; // 下载文件列表

	private int mId = 0;

	private ProgressBar mConnectingPgb;
	private TextView mConnectingTip;

	/**
	 * Set by the first successful IP check so the probe loop in ConnectPrompt sends no further
	 * checks.
	 */
	private boolean hasFirst = false;
	private RecordViewCallBack mRecordViewCallBack = null;

	/**
	 * Static, so it is shared by every instance: the recorder address plus the port string, set on
	 * a successful probe and cleared in onDestroy.
	 */
	public static String mIp;

	private String mPath;
	private String mDirectory;

	/**
	 * Zero-based page indexes for the next request of each kind; each finish flag marks that its
	 * kind returned an empty page.
	 */
	private int mPhotoPageCount;
	private boolean isPhotoFinish = false;
	private int mVideoPageCount;
	private boolean isVideoFinish = false;

	/**
	 * Created on the thread that builds the fragment, so timer ticks and delete scans posted here
	 * touch views on the main thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_CHECK_WIFI_AP:
				// Polling continues only while the hotspot is off; the first tick that finds it on
				// shows the icon and cancels the timer.
				if (WifiAPManager.getInstance(mContext).isWifiAPEnable()) {
					mAPStatusIv.setVisibility(View.VISIBLE);
					stopCheckAP();
				} else {
					mAPStatusIv.setVisibility(View.INVISIBLE);
				}
				break;
			case MSG_WHAT_REFRESH_ADAPTER:
				// Refresh requested after a delete scan in update has changed file states.
				mFileListAdapter.notifyDataSetChanged(false);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		mScreenWidth = screenWidth;
		// Integer arithmetic truncates: a 1080-pixel width gives 9720 / 16 = 607.
		mSurfaceHeight = mScreenWidth * 9 / 16;

		mContext = getActivity();
		// getEmptyView uses this inflater, so onCreate must run before onCreateView calls it.
		mInflater = this.getLayoutInflater(savedInstanceState);

		mImageLoader = ImageLoader.getInstance();

		selectAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.anim_record_select_tag_scale);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_record_mirror, container,
				false);

		mAPStatusIv = (ImageView) v.findViewById(R.id.iv_open_ap_status);
		mMirrorStatusIv = (ImageView) v
				.findViewById(R.id.iv_mirror_connect_status);
		mNoConnectIv = (ImageView) v.findViewById(R.id.iv_no_connect);
		mConnectingPgb = (ProgressBar) v.findViewById(R.id.pgb_connecting);

		// Unconnect layout
		mConCarcorderBtn = (TextView) v.findViewById(R.id.tv_connect_carcorder);
		mConCarcorderBtn.setOnClickListener(this);
		mSettingBtn = (TextView) v.findViewById(R.id.tv_set_phone_ap);
		mSettingBtn.setOnClickListener(this);
		mConnectingTip = (TextView) v.findViewById(R.id.tv_connecting_tip);
		mUnConLly = (LinearLayout) v.findViewById(R.id.lly_unconnected_layout);
		mUnConOperate = (LinearLayout) v.findViewById(R.id.lly_unconnect_operate);

		mConnectRootRly = (RelativeLayout) v.findViewById(R.id.rly_connect_root);
		mRemoteDataRly = (RelativeLayout) v.findViewById(R.id.rly_remote_data);
		mDownloadIv = (ImageView) v.findViewById(R.id.iv_download_icon);
		mDownloadRly = (RelativeLayout) v.findViewById(R.id.rly_download_operate);
		mDownloadRly.setOnClickListener(this);
		mDownloadIv.setEnabled(false);
		mDownloadRly.setEnabled(false);

		mFileListView = (PullToRefreshListView) v
				.findViewById(R.id.ptrl_brower_remote_file);
		mFileListView.setMode(PullToRefreshBase.Mode.BOTH);
		mFileListView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		mFileListView.setOnRefreshListener(this);

		// The empty view is inserted as child 2 of the list's parent; setEmptyView later uses it
		// when both kinds return no files.
		photoEmpty = this.getEmptyView(R.string.record_remote_no_photo);
		((ViewGroup) mFileListView.getParent()).addView(photoEmpty, 2);

		initData();

		return v;
	}

	/**
	 * Resets the paths and the photo, video and selection lists on each call, and registers this
	 * fragment with ViewCenter again.
	 */
	protected void initData() {
		mPath = DEFAULT_PATH;
		mDirectory = DEFAULT_DIR;

		mPhotoInfoList = new ArrayList<FileInfoVo>();
		mVideoInfoList = new ArrayList<FileInfoVo>();
		mTransFileList = new ArrayList<FileInfoVo>();

		// The adapter and its click listener are built only while mFileInfoList is still null, so
		// later calls keep the same adapter and combined list.
		if (mFileInfoList == null) {
			mFileInfoList = new ArrayList<FileInfoVo>();
			mFileListAdapter = new PinnedHeaderListViewFileAdapter(mContext,
					mImageLoader, mFileInfoList);
			mFileListView.getRefreshableView().setAdapter(mFileListAdapter);
			mFileListAdapter
					.setOnItemClickListener(new PinnedHeaderListViewFileAdapter.OnItemClickListener() {

						@Override
						public void onItemClicked(View v, int section, int postion) {
							// In edit mode a click flips between selected and normal; any other
							// state, such as the one set after a download is queued, is left
							// unchanged.
							if (isEdit) {
								FileInfoVo imageVo = mFileListAdapter.getItem(
										section, postion);
								if (imageVo.getFileState() == FileInfoVo.FILE_STATE_SELECTED) {
									imageVo.setFileState(FileInfoVo.FILE_STATE_NOMARL);
									mTransFileList.remove(imageVo);
								} else if (imageVo.getFileState() == FileInfoVo.FILE_STATE_NOMARL) {
									imageVo.setFileState(FileInfoVo.FILE_STATE_SELECTED);
									mTransFileList.add(imageVo);
									// 启动动画
									v.findViewById(R.id.iv_item_select_tag)
											.startAnimation(selectAnim);
								}
								// 刷新适配器
								mFileListAdapter.notifyDataSetChanged();

								// The download button is usable only while at least one file is
								// selected: one tick enables it and removing the last tick
								// disables it again.
								if (mTransFileList.size() >= 1) {
									mDownloadIv
											.setImageResource(R.drawable.icon_record_download);
									mDownloadIv.setEnabled(true);
									mDownloadRly.setEnabled(true);
								} else {
									mDownloadIv
											.setImageResource(R.drawable.icon_record_download_unenable);
									mDownloadIv.setEnabled(false);
									mDownloadRly.setEnabled(false);
								}
							} else {
								// Outside edit mode, the whole section list and the clicked
								// position go to the photo viewer, which starts at that item.
								List<FileInfoVo> pictureList = mFileListAdapter
										.getItemList(section);
								Intent intent = new Intent(mContext,
										PhotoBrowerActivity.class);
								intent.putExtra("filelist",
										(Serializable) pictureList);

								intent.putExtra("position", postion);
								intent.putExtra("type", 1);
								startActivity(intent);
							}
						}
					});
		}

		mRecordViewCallBack = this;
		// update receives delete notifications through this registration.
		ViewCenter.getInstance(mContext).registerObserver(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mFileListAdapter != null) {
			mFileListAdapter.notifyDataSetChanged();
		}

		// With the hotspot already on, the icon shows at once; otherwise a timer polls until it
		// turns on.
		if (WifiAPManager.getInstance(mContext).isWifiAPEnable()) {
			mAPStatusIv.setVisibility(View.VISIBLE);
		} else {
			mAPStatusIv.setVisibility(View.INVISIBLE);
			startCheckAP();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_set_phone_ap:
			// Opens the system settings screen so the user can switch on the hotspot.
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			startActivity(intent);
			break;
		case R.id.tv_connect_carcorder:
			ConnectPrompt(getString(R.string.record_connect_msg));
			break;
		case R.id.rly_download_operate:
			// Each selected file is marked FILE_STATE_UNENABLE, so later edit-mode clicks cannot
			// select it again, and is then added to the download queue.
			if (mDownloadFileList == null) {
				mDownloadFileList = new ArrayList<FileInfoVo>();
			}
			for (FileInfoVo fileInfo : mTransFileList) {
				fileInfo.setFileState(FileInfoVo.FILE_STATE_UNENABLE);
				mDownloadFileList.add(fileInfo);
				notifyAdapterDataChanged();// 刷新适配器
			}
			// 加入任务队列
			for (FileInfoVo info : mDownloadFileList) {
				ImageTaskManager.getInstance().addTask(info);
			}
			
			// Tells observers that files were added and that download was clicked; the first call
			// passes mContext and the second uses the no-argument getInstance.
			ViewCenter.getInstance(mContext).notifyObservers(ViewCenter.TAG_ADD_DOWNLOAD_LIST, null);
			ViewCenter.getInstance().notifyObservers(ViewCenter.TAG_DOWNLOAD_CLICK, null);
			// After queuing, the download list is emptied and the fragment leaves edit mode: tags
			// are hidden, the bar is gone and the selection list is cleared.
			mDownloadFileList.clear();
			
			notifyAdapterDataChanged();//刷新适配器
			mFileListAdapter.setTagVisible(false);   //隐藏复选框
			mDownloadRly.setVisibility(View.GONE);
			isEdit=false;
			mTransFileList.clear();
			ToastUtil.show(mContext, R.string.record_file_download_added);
			
			mDownloadIv.setImageResource(R.drawable.icon_record_download_unenable);
			mDownloadIv.setEnabled(false);
			mDownloadRly.setEnabled(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Clearing the shared static address means no later code reuses this recorder's IP after
		// the fragment is gone.
		mIp = null;
		stopHeartBeat();
		super.onDestroy();
	}

	@Override
	public boolean onWigdetClick() {
		// With no files there is nothing to select, so the toggle is refused and false is
		// returned.
		if (mFileInfoList.size() == 0) {
			return false;
		}
		boolean isedit = false;
		// Leaving edit mode puts every ticked file back to normal before the selection list is
		// cleared; the returned value is the new edit state.
		if (isEdit) {
			isedit = isEdit = false;
			for (FileInfoVo vo : mTransFileList) {
				vo.setFileState(FileInfoVo.FILE_STATE_NOMARL);
			}
			mTransFileList.clear();
			notifyAdapterDataChanged();// 刷新适配器
			mFileListAdapter.setTagVisible(false);
			mDownloadRly.setVisibility(View.GONE);
		} else {
			isedit = isEdit = true;
			mDownloadRly.setVisibility(View.VISIBLE);
			mFileListAdapter.setTagVisible(true);// 显示复选框
		}
		return isedit;
	}

	@Override
	public boolean getIsEdit() {
		return isEdit;
	}

	@Override
	public boolean isShowEdit() {
		boolean isShow = false;
		// The edit button is offered only when at least one photo or video has loaded.
		if (mFileInfoList != null && mFileInfoList.size() > 0) {
			isShow = true;
		}
		return isShow;
	}


	private void notifyAdapterDataChanged() {
		if (mFileListAdapter != null) {
			mFileListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 空记录view设置
	 */
	private View getEmptyView(int msgId) {
		// Inflated without a parent; the MATCH_PARENT params are set by hand so the view fills the
		// container it is later added to.
		View emptyView = mInflater
				.inflate(R.layout.record_common_empty, null);
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_tv);
		emptyText.setText(msgId);
		return emptyView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void UpdateViews(int szCmd, Object wParam, final Object lParam) {
		if (szCmd == KeyConstants.CHECK_CAR_RAECORD_IP_SUCCESS) {
			// the carcorder is connected
			hasFirst = true;
			// The recorder address is the client IP followed by the port string resource; every
			// later request uses it.
			mIp = ((CarIPResponse) wParam).getIp() + getString(R.string.record_dvr_port);
			// get sd card status
			HttpProtocolFactory.getInstance(mContext).getSDCardStatus(mIp,
					MirrorRemoteFragment.this);
		} else if (szCmd == KeyConstants.CHECK_CAR_RAECORD_IP_FAIL) {
			// 192.168.43.x is not car-record IP, goto next
			ipCount++;
			// ipCount counts failed probes in this scan, and a success does not raise it; if each
			// probe replies once, it reaches the list size only when every candidate failed. For
			// example, three candidates and three failures give 3 and show the unconnected screen;
			// one success stops the count at 2.
			if (ipCount == recordIPList.size()) {
				// 进入断开链接状态，显示搜索car-record结果
				ToastUtil.show(mContext,
						getString(R.string.record_no_carrecord_ip_tip));
				mUnConOperate.setVisibility(View.VISIBLE);
				mNoConnectIv.setVisibility(View.VISIBLE);
				mConnectingPgb.setVisibility(View.GONE);
				mConnectingTip.setVisibility(View.GONE);
			}
			LogTool.e(TAG, "one ip is not carrecord");
		} else if (szCmd == KeyConstants.GET_SD_STATE_SUCCESS_ARM) {
			// sd card on arm , can operate file list
			LogTool.e(TAG, "SD on arm, to get list");
			mMirrorStatusIv.setVisibility(View.VISIBLE);
			
			// The SD card is already on the arm side, so both lists are fetched at the current
			// page indexes without a switch.
			HttpProtocolFactory.getInstance(mContext).getPhotoDataList(mIp, mPhotoPageCount, this);
			HttpProtocolFactory.getInstance(mContext).getVideoDataList(mIp, mVideoPageCount, this);
		} else if (szCmd == KeyConstants.GET_SD_STATE_SUCCESS_RECORD) {
			// sd card on record, can not operate file list
			LogTool.e(TAG, "SD on record, switch SD to arm");
			// The card is on the recording side, so it is switched first; the file lists are only
			// fetched after SWITCH_SD_TO_ARM_SUCCESS.
			HttpProtocolFactory.getInstance(mContext).switchSDCardToArm(mIp,
					MirrorRemoteFragment.this);
		} else if (szCmd == KeyConstants.GET_SD_STATE_FAIL) {
			// can not get sd status
			LogTool.e(TAG, "get SD status fail ");
			mUnConOperate.setVisibility(View.VISIBLE);
			mNoConnectIv.setVisibility(View.VISIBLE);
			mConnectingPgb.setVisibility(View.GONE);
			mConnectingTip.setVisibility(View.GONE);
		} else if (szCmd == KeyConstants.SWITCH_SD_TO_ARM_SUCCESS) {
			// switch sd card success form record to arm
			LogTool.e(TAG, "switch sd to arm success");
			mMirrorStatusIv.setVisibility(View.VISIBLE);
			
			HttpProtocolFactory.getInstance(mContext).getPhotoDataList(mIp, mPhotoPageCount, this);
			HttpProtocolFactory.getInstance(mContext).getVideoDataList(mIp, mVideoPageCount, this);
			startHeartBeat();
		} else if (szCmd == KeyConstants.SWITCH_SD_TO_ARM_FAIL) {
			// switch sd card fail from record to arm
			mUnConOperate.setVisibility(View.VISIBLE);
			mNoConnectIv.setVisibility(View.VISIBLE);
			mConnectingPgb.setVisibility(View.GONE);
			mConnectingTip.setVisibility(View.GONE);
		} else if (szCmd == KeyConstants.GET_PHOTO_DATA_SUCCESS) {
			// get the file list success
			mConnectRootRly.setVisibility(View.GONE);
			mRemoteDataRly.setVisibility(View.VISIBLE);
			
			// Page 0 means a fresh load: earlier photos are taken out of the combined list and
			// forgotten, while videos stay.
			if(mPhotoPageCount == 0){//如果是刷新获取第一页数据，将图片集合数据移除后重新添加
				mFileInfoList.removeAll(mPhotoInfoList);
				mFileListAdapter.notifyDataSetChanged(true);
				mPhotoInfoList.clear();
			}
			
			mFileListView.onRefreshComplete();
			// A null page after page 0 means the end was passed; the index steps back so the next
			// pull-up asks for the same index again. For example, pages 0 and 1 load, page 2
			// returns null and the index goes back to 1. Once videos have also finished, pull-up
			// is turned off.
			if(wParam==null && mPhotoPageCount>0){//如果图片获取到最后一页，标记图片链表已加载完毕
				mPhotoPageCount --;
				isPhotoFinish=true;
				if(isVideoFinish){
					mFileListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
			
			// A null page on index 0 adds nothing and does not set the finish flag.
			if(wParam!=null){//如果图片获取到最后一页，wParam将为null，不需要再加入链表
				List<FileInfoVo> fileList = (List<FileInfoVo>) wParam;
				mPhotoInfoList.addAll(fileList);
				mFileInfoList.addAll(fileList);
			}
			
			// The empty view appears only when both kinds together hold no files; otherwise
			// observers are told to show the edit button.
			if (mFileInfoList.size() == 0) {
				mFileListView.setEmptyView(photoEmpty);
			} else {
				ViewCenter.getInstance().notifyObservers(ViewCenter.TAG_SHOW_EDIT_BUTTON, 1);
			}
			mFileListAdapter.notifyDataSetChanged(true);
		} else if (szCmd == KeyConstants.GET_PHOTO_DATA_FAIL) {
			// get the file list fail
			mPhotoPageCount -- ;
			// A failed page steps the index back so a later pull-up retries it; a failure on page
			// 0 leaves -1, so the next pull-up asks for page 0 again and takes the fresh-load
			// path.
			mFileListView.onRefreshComplete();
		} else if (szCmd == KeyConstants.GET_VIDEO_DATA_SUCCESS) {
			// get the file list success
			mConnectRootRly.setVisibility(View.GONE);
			mRemoteDataRly.setVisibility(View.VISIBLE);
			
			// Same page bookkeeping as for photos, with video lists and flags.
			if(mVideoPageCount == 0){//如果是刷新获取第一页数据，将视频集合数据移除后重新添加
				mFileInfoList.removeAll(mVideoInfoList);
				mFileListAdapter.notifyDataSetChanged(true);
				mVideoInfoList.clear();
			}
			
			mFileListView.onRefreshComplete();
			if(wParam==null && mVideoPageCount>0){//如果视频获取到最后一页，标记视频链表已加载完毕
				mVideoPageCount --;
				isVideoFinish=true;
				if(isPhotoFinish){
					mFileListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
			
			if(wParam!=null){//如果视频获取到最后一页，wParam将为null，不需要再加入链表
				List<FileInfoVo> fileList = (List<FileInfoVo>) wParam;
				mVideoInfoList.addAll(fileList);
				mFileInfoList.addAll(fileList);
			}
			
			if (mFileInfoList.size() == 0) {
				mFileListView.setEmptyView(photoEmpty);
			} else {
				ViewCenter.getInstance().notifyObservers(ViewCenter.TAG_SHOW_EDIT_BUTTON, 1);
			}
			mFileListAdapter.notifyDataSetChanged(true);
		} else if (szCmd == KeyConstants.GET_VIDEO_DATA_FAIL) {
			// Steps the video index back on failure, as for photos.
			mVideoPageCount -- ;
			mFileListView.onRefreshComplete();
		}
		
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down restarts both kinds at page 0, clears both end flags and allows pulling in
		// both directions again.
		mPhotoPageCount = 0;
		mVideoPageCount = 0;
		isPhotoFinish=false;
		isVideoFinish=false;
		mFileListView.setMode(PullToRefreshBase.Mode.BOTH);
		HttpProtocolFactory.getInstance(mContext).getPhotoDataList(mIp, mPhotoPageCount, this);
		HttpProtocolFactory.getInstance(mContext).getVideoDataList(mIp, mVideoPageCount, this);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Both indexes advance even when one kind has already ended; that kind's request then
		// comes back null and steps back in UpdateViews.
		mPhotoPageCount ++;
		mVideoPageCount ++;
		HttpProtocolFactory.getInstance(mContext).getPhotoDataList(mIp, mPhotoPageCount, this);
		HttpProtocolFactory.getInstance(mContext).getVideoDataList(mIp, mVideoPageCount, this);
	}

	private void ConnectPrompt(String address) {
		final ExitDialog.Builder dialog = new ExitDialog.Builder(getActivity());
		dialog.setTitle(R.string.record_connect_tip);
		dialog.setMessage(address);
		dialog.setPositiveButton(R.string.record_connect_sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// try to connect all the IP(192.168.43.x)
						hasFirst = false;
						// Each scan starts a fresh failure count and candidate list, so replies
						// are counted against this scan's list size.
						ipCount = 0;
						recordIPList = new ArrayList<ClientScanResult>();
						ArrayList<ClientScanResult> IPList = WifiAPManager
								.getInstance(mContext).getClientList(false);
						for (final ClientScanResult result : IPList) {
							// Only clients whose address contains the record_dvr_subnet setting are probed. This is
							// a substring test, so a match anywhere in the text counts. Clients
							// with an empty address are skipped.
							if (!TextUtils.isEmpty(result.getIpAddr())
									&& result.getIpAddr().contains(getString(R.string.record_dvr_subnet))) {
								recordIPList.add(result);
							}
						}
						for (final ClientScanResult result : recordIPList) {
							// Once a success has set hasFirst, the remaining candidates in this
							// loop are not probed.
							if (!hasFirst) {
								HttpProtocolFactory.getInstance(mContext)
										.checkCarRecordIP(
												result.getIpAddr() + getString(R.string.record_dvr_port),
												mRecordViewCallBack);
							}
						}
						// With no candidate at all, no probe is sent and the unconnected screen is
						// shown at once; otherwise the progress views stay up until replies
						// arrive.
						if (recordIPList.size() == 0) {
							// 找不到行车记录仪，显示未连接画面
							mUnConOperate.setVisibility(View.VISIBLE);
							mNoConnectIv.setVisibility(View.VISIBLE);
							mConnectingPgb.setVisibility(View.GONE);
							mConnectingTip.setVisibility(View.GONE);
							ToastUtil
									.show(mContext,
											getString(R.string.record_no_carrecord_ip_tip));
						} else {
							// 搜索网络，进行链接状态
							mUnConOperate.setVisibility(View.GONE);
							mNoConnectIv.setVisibility(View.GONE);
							mConnectingPgb.setVisibility(View.VISIBLE);
							mConnectingTip.setVisibility(View.VISIBLE);
						}
						dialog.dismiss();
					}
				});
		dialog.setNegativeButton(R.string.record_connect_back,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.create().show();
	}

	private Timer mCheckAPTimer = null;

	private void startCheckAP() {
		// The null check keeps a single polling timer; a daemon Timer does not keep the process
		// alive.
		if (mCheckAPTimer == null) {
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(MSG_WHAT_CHECK_WIFI_AP);
				}
			};
			mCheckAPTimer = new Timer(true);
			// First tick after 1500 ms, then every 1500 ms; each tick only posts a message, so the
			// check itself runs on the main thread.
			mCheckAPTimer.schedule(task, 1500, 1500);
		}
	}

	private void stopCheckAP() {
		// Nulling the field lets startCheckAP create a new timer later, since a cancelled Timer
		// cannot be scheduled again.
		if (mCheckAPTimer != null) {
			mCheckAPTimer.cancel();
			mCheckAPTimer = null;
		}
	}

	/**
	 * Reset to 0 by each scan in ConnectPrompt and raised by every failed probe in UpdateViews.
	 */
	private int ipCount = 0;

	private Timer mHeartBeatTimer = null;

	private void startHeartBeat() {
	}

	private void stopHeartBeat() {
	}

	/**
	 * Handles SD-state replies: only a card found back on the recording side has an effect, and
	 * the other two states are just logged.
	 */
	private RecordViewCallBack mHeartBeatCallBack = new RecordViewCallBack() {
		@Override
		public void UpdateViews(int szCmd, Object wParam, Object lParam) {
			if (szCmd == KeyConstants.GET_SD_STATE_SUCCESS_ARM) {
				// SD CARD on arm
				LogTool.e(TAG, "heartbeat, SD on arm");
			} else if (szCmd == KeyConstants.GET_SD_STATE_SUCCESS_RECORD) {
				// SD CARD on record(hidden)
				LogTool.e(TAG, "heartbeat, SD on record");
				// 清空相关列表（方法需要完善）
				mFileInfoList.clear();
				// The combined list is emptied and edit mode is dropped, then the connect screen
				// returns with the unconnected controls and observers hide the edit button.
				mFileListAdapter.notifyDataSetChanged(true);

				mRemoteDataRly.setVisibility(View.GONE);
				isEdit = false;
				mConnectRootRly.setVisibility(View.VISIBLE);

				mUnConOperate.setVisibility(View.VISIBLE);
				mNoConnectIv.setVisibility(View.VISIBLE);
				mConnectingPgb.setVisibility(View.GONE);
				mConnectingTip.setVisibility(View.GONE);
				ViewCenter.getInstance().notifyObservers(ViewCenter.TAG_HIDE_EDIT_BUTTON, 1);
				stopHeartBeat();
			} else if (szCmd == KeyConstants.GET_SD_STATE_FAIL) {
				// GET SD STATUS FAIL
				LogTool.e(TAG, "heartbeat, get SD status fail ");
			}
		}
	};

	@Override
	public void update(final int tag, final Object params) {
		// Tag 12 carries a list of files and tag 10 a single file. Matching entries in
		// mFileInfoList go back to 1001. The scan is posted to mHandler and runs on the main
		// thread, and the adapter is refreshed through a further mHandler message.
		if (tag == ViewCenter.TAG_DELETE_LIST_ALL_SUCCESS) {
			final List<FileInfoVo> fileInfos = (List<FileInfoVo>) params;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (FileInfoVo fileInfo : fileInfos) {
						// Type 2 names are compared without their extension, ignoring case, so
						// "VID_01.mov" matches "vid_01.MOV"; both names must contain a dot for the
						// substring to work.
						if (fileInfo.getFileType() == 2) {
							// 比较时去掉文件后缀
							String fileName = fileInfo.getFileName().substring(0,
									fileInfo.getFileName().lastIndexOf("."));
							for (FileInfoVo file : mFileInfoList) {
								if (file.getFileType() == 2) {
									if (fileName
											.equalsIgnoreCase(file.getFileName()
													.substring(0,
															file.getFileName()
																	.lastIndexOf(".")))) {
										file.setFileState(FileInfoVo.FILE_STATE_NOMARL);
										// Only the first matching entry is reset for each deleted
										// file.
										break;
									}
								}
							}
						} else {
							// Other types are matched only against type 1 entries, by full name
							// ignoring case.
							String fileName = fileInfo.getFileName();
							for (FileInfoVo file : mFileInfoList) {
								if (file.getFileType() == 1) {
									if (fileName.equalsIgnoreCase(file
											.getFileName())) {
										file.setFileState(FileInfoVo.FILE_STATE_NOMARL);
										break;
									}
								}
							}
						}
					}
					mHandler.sendEmptyMessage(MSG_WHAT_REFRESH_ADAPTER);
				}
			});

		} else if (tag == ViewCenter.TAG_DELETE_ONE_SUCCESS) {
			final FileInfoVo fileInfo = (FileInfoVo) params;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Single-file variant of the list case above, using the same matching rules
					// and posting the same adapter refresh.
					if (fileInfo.getFileType() == 2) {
						// 比较时去掉文件后缀
						String fileName = fileInfo.getFileName().substring(0,
								fileInfo.getFileName().lastIndexOf("."));
						for (FileInfoVo file : mFileInfoList) {
							if (file.getFileType() == 2) {
								if (fileName.equalsIgnoreCase(file.getFileName()
										.substring(0,
												file.getFileName().lastIndexOf(".")))) {
									file.setFileState(FileInfoVo.FILE_STATE_NOMARL);
									break;
								}
							}
						}
					} else {
						String fileName = fileInfo.getFileName();
						for (FileInfoVo file : mFileInfoList) {
							if (file.getFileType() == 1) {
								if (fileName.equalsIgnoreCase(file.getFileName())) {
									file.setFileState(FileInfoVo.FILE_STATE_NOMARL);
									break;
								}
							}
						}
					}
					mHandler.sendEmptyMessage(MSG_WHAT_REFRESH_ADAPTER);
				}
			});
		}
	}
}
