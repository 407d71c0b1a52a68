/*
 * Shows the photo and video files on a Wi-Fi dash camera as one paged, pull-to-refresh list, and
 * lets the user pick files and queue them for download. The connect button reads the camera IP
 * from WifiAPManager and asks HttpProtocolFactory to check it. Replies come back through
 * UpdateViews: a good IP starts a photo page request, each photo reply starts a video page
 * request, and each video reply rebuilds the merged list and refreshes the adapter. Edit mode,
 * switched by onWigdetClick, makes item clicks select files. The download click hands the selected
 * files to ImageTaskManager. ViewCenter delete events reset matching items on the handler's
 * thread.
 */
package com.lanravik.imhereobdsmartbox.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.lanravik.imhereobdsmartbox.record.IPCam.ClientScanResult;
import com.lanravik.imhereobdsmartbox.record.IPCam.HttpProtocolFactory;
import com.lanravik.imhereobdsmartbox.record.IPCam.ViewCenter;
import com.lanravik.imhereobdsmartbox.record.adapter.PinnedHeaderListViewFileAdapter;
import com.lanravik.imhereobdsmartbox.record.asynctask.ImageTaskManager;
import com.lanravik.imhereobdsmartbox.record.manager.WifiAPManager;
import com.lanravik.imhereobdsmartbox.record.utils.LogTool;
import com.lanravik.imhereobdsmartbox.record.utils.ToastUtil;
import com.lanravik.imhereobdsmartbox.record.view.IObserver;
import com.lanravik.imhereobdsmartbox.record.view.RecordViewCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import com.lanravik.imhereobdsmartbox.record.constant.KeyConstants;

/**
 * Acts as its own RecordViewCallBack for HttpProtocolFactory replies, and as a ViewCenter observer
 * once initData registers it.
 */
public class MirrorRemoteM5Fragment extends HandledFragment implements IObserver, RecordViewCallBack, PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener, AbsListView.OnScrollListener {

	private static final String TAG = "MirrorRemoteFragment";
	/**
	 * Defaults are replaced in onCreate; mSurfaceHeight is recomputed as width*9/16, so a
	 * 1080-pixel width gives 9720/16 = 607 after integer division.
	 */
	private int mScreenWidth = 720;
	private int mSurfaceHeight = 405;

	public  String gateway;
	private PullToRefreshListView mFileListView;
	private LinearLayout mUnConLly;
	private View photoEmpty;
	private ImageView mNoConnectIv;
	private ProgressBar mConnectingPgb;
	private TextView mConCarcorderBtn;
	private TextView mSettingBtn;
	private TextView mConnectingTip;
	private Context mContext;
	private ArrayList<ClientScanResult> recordIPList = null;

	private int mId = 0;

	private Animation selectAnim;

	/**
	 * When true, item clicks toggle selection instead of opening the browser, and the download bar
	 * is shown.
	 */
	private boolean isEdit = false;

	private RelativeLayout mDownloadRly;

	private ImageLoader mImageLoader;
	private RelativeLayout mRemoteDataRly;
	private RelativeLayout mConnectRootRly;
	private static final String DEFAULT_DIR = "DCIM";
	/**
	 * initData copies these into mPath and mDirectory each time the view is created.
	 */
	private static final String DEFAULT_PATH = "/cgi-bin/Config.cgi";
	private String mDirectory;
	private String mPath;

	/**
	 * Files selected in edit mode, in the order they were clicked; cleared after a download is
	 * queued or when edit mode is left.
	 */
	private List<FileInfoVo> mTransFileList;
	private PinnedHeaderListViewFileAdapter mFileListAdapter;
	private boolean hasFirst = false;
	/**
	 * Created on the first download click and emptied after its files are queued, so each click
	 * queues only that click's selection.
	 */
	private List<FileInfoVo> mDownloadFileList;
        private LayoutInflater mInflater;
	/**
	 * Backing list handed to the adapter once; it is rebuilt in place (cleared, then photos, then
	 * videos) so the adapter's reference stays valid.
	 */
	private List<FileInfoVo> mFileInfoList;
	private List<FileInfoVo> mPhotoInfoList;
	private List<FileInfoVo> mVideoInfoList;
	/**
	 * Zero-based page indexes; pull-up advances both, and an empty reply after the first page or a
	 * failed request steps the matching one back by one.
	 */
	private int mPhotoPageCount;
	private int mVideoPageCount;
	private ImageView mDownloadIv;
	private RecordViewCallBack mRecordViewCallBack = null;
	/**
	 * Set when a page after the first comes back empty; once both are set, pull-up is turned off.
	 */
	private boolean isPhotoFinish = false;
	private boolean isVideoFinish = false;
	/**
	 * Static host for every list request; set by a successful IP check and cleared in onDestroy,
	 * so a new instance must reconnect first.
	 */
	public static String mIp;

	private static final int MSG_WHAT_CHECK_WIFI_AP = 0x07D1;
	private static final int MSG_WHAT_REFRESH_ADAPTER = 0x0BB9;
	/**
	 * Created without a Looper argument, so it runs on the thread that built the fragment;
	 * update() relies on this to change item states there.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_WHAT_REFRESH_ADAPTER:
				mFileListAdapter
						.notifyDataSetChanged(false);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the width is used: it fixes mScreenWidth and the 16:9 surface height.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		mScreenWidth = screenWidth;
		mSurfaceHeight = mScreenWidth * 9 / 16;
		mContext = getActivity();
		// Must be set here, because onCreateView calls getEmptyView, which inflates through
		// mInflater.
		mInflater = getLayoutInflater(savedInstanceState);
		mImageLoader = ImageLoader.getInstance();
		// Played on an item's select tag when it becomes selected.
		selectAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.anim_record_select_tag_scale);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_record_mirror_m5, container,
				false);
		mNoConnectIv = (ImageView) v.findViewById(R.id.iv_no_connect);
		
		mConnectingPgb = (ProgressBar) v.findViewById(R.id.pgb_connecting);
		mConCarcorderBtn = (TextView) v.findViewById(R.id.tv_connect_carcorder);
		mConCarcorderBtn.setOnClickListener(this);
		mSettingBtn = (TextView) v.findViewById(R.id.tv_set_phone_ap);
		mSettingBtn.setOnClickListener(this);
		
		mConnectingTip = (TextView) v.findViewById(R.id.tv_connecting_tip);
		mUnConLly = (LinearLayout) v.findViewById(R.id.lly_unconnected_layout);
		mConnectRootRly = (RelativeLayout) v.findViewById(R.id.rly_connect_root);
		mRemoteDataRly = (RelativeLayout) v.findViewById(R.id.rly_remote_data);
		mDownloadIv = (ImageView) v.findViewById(R.id.iv_download_icon);
		mDownloadRly = (RelativeLayout) v
				.findViewById(R.id.rly_download_operate);
		mDownloadRly.setOnClickListener(this);

		// Download stays disabled until at least one file is selected.
		mDownloadIv.setEnabled(false);
		mDownloadRly.setEnabled(false);

		mFileListView = (PullToRefreshListView) v
				.findViewById(R.id.ptrl_brower_remote_file);
		// BOTH lets pull-down reload from page 0 and pull-up fetch the next page; the video reply
		// narrows this once both types run out.
		mFileListView.setMode(PullToRefreshBase.Mode.BOTH);
		mFileListView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		mFileListView.setOnRefreshListener(this);
		// The empty view is added to the list's parent at index 2 but only attached as the list's
		// empty view when the merged list turns out empty.
		photoEmpty = getEmptyView(R.string.record_remote_no_photo);
		((ViewGroup) mFileListView.getParent()).addView(photoEmpty,
				2);
		initData();
		return v;

	}

	/**
	 * Runs on each view creation: the page lists start fresh, but the adapter and mFileInfoList
	 * are built only the first time, while mFileInfoList is still null.
	 */
	protected void initData() {
		mPath = DEFAULT_PATH;
		mDirectory = DEFAULT_DIR;

		mPhotoInfoList = new ArrayList<FileInfoVo>();
		mVideoInfoList = new ArrayList<FileInfoVo>();
		mTransFileList = new ArrayList<FileInfoVo>();

		if (mFileInfoList == null) {
			mFileInfoList = new ArrayList<FileInfoVo>();
			mFileListAdapter = new PinnedHeaderListViewFileAdapter(
					mContext, mImageLoader, mFileInfoList);
			mFileListView.getRefreshableView().setAdapter(mFileListAdapter);
			mFileListAdapter
					.setOnItemClickListener(new PinnedHeaderListViewFileAdapter.OnItemClickListener() {

						@Override
						public void onItemClicked(View v, int section,
								int postion) {
							// Only SELECTED and NOMARL swap; other states, such as UNENABLE after
							// a download was queued, are left alone, so those items cannot be
							// picked again.
							if (isEdit) {

								FileInfoVo imageVo = mFileListAdapter
										.getItem(section, postion);
								if (imageVo.getFileState() == FileInfoVo.FILE_STATE_SELECTED) {
									imageVo.setFileState(FileInfoVo.FILE_STATE_NOMARL);
									mTransFileList.remove(imageVo);
								} else if (imageVo.getFileState() == FileInfoVo.FILE_STATE_NOMARL) {
									imageVo.setFileState(FileInfoVo.FILE_STATE_SELECTED);
									mTransFileList.add(imageVo);
									v.findViewById(R.id.iv_item_select_tag)
											.startAnimation(selectAnim);
								}
								mFileListAdapter.notifyDataSetChanged();

								// The download button is enabled exactly when the selection is not
								// empty.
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
								// position go to PhotoBrowerM5Activity, so the browser can page
								// through that section.
								List<FileInfoVo> pictureList = mFileListAdapter
										.getItemList(section);
								Intent intent = new Intent(mContext,
										PhotoBrowerM5Activity.class);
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
		ViewCenter.getInstance(mContext).registerObserver(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mFileListAdapter != null){
			mFileListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Handles the Wi-Fi settings shortcut, the connect button and the download bar.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_set_phone_ap:{
			Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
			startActivity(intent);
			break;
		}
		case R.id.tv_connect_carcorder:
			ConnectPrompt(getString(R.string.record_connect_msg));
			break;
		// Marks each selected file UNENABLE, copies it to mDownloadFileList, queues each with
		// ImageTaskManager, then tells observers first TAG_ADD_DOWNLOAD_LIST and then
		// TAG_DOWNLOAD_CLICK.
		case R.id.rly_download_operate:

			if (mDownloadFileList == null)
				mDownloadFileList = new ArrayList<FileInfoVo>();
			for (FileInfoVo fileInfo : mTransFileList) {
				fileInfo.setFileState(FileInfoVo.FILE_STATE_UNENABLE);
				mDownloadFileList.add(fileInfo);
				notifyAdapterDataChanged();
			}
			for (FileInfoVo info : mDownloadFileList) {
				ImageTaskManager.getInstance().addTask(info);
			}
	        //通知观察者有新的下载任务
			ViewCenter.getInstance(mContext).notifyObservers(
					ViewCenter.TAG_ADD_DOWNLOAD_LIST, null);
			ViewCenter.getInstance().notifyObservers(
					ViewCenter.TAG_DOWNLOAD_CLICK, null);
			// After queuing, leaves edit mode; selected items keep UNENABLE, unlike in
			// onWigdetClick, which resets them to NOMARL.
			mDownloadFileList.clear();
			notifyAdapterDataChanged();
			mFileListAdapter.setTagVisible(false);
			mDownloadRly.setVisibility(View.GONE);
			isEdit = false;
			mTransFileList.clear();
			ToastUtil.show(mContext,
					R.string.record_file_download_added);

			mDownloadIv
					.setImageResource(R.drawable.icon_record_download_unenable);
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
		mIp = null;
		super.onDestroy();
	}

	/**
	 * Returns true only when it enters edit mode; it returns false with an empty list (nothing
	 * changes) and when it leaves edit mode, which resets every selected item to NOMARL and hides
	 * the tags.
	 */
	@Override
	public boolean onWigdetClick() {
		boolean result = false;
		if (mFileInfoList.size() == 0) {
			result = false;
		} else {
			if (isEdit) {
				isEdit = false;

				for (FileInfoVo vo : mTransFileList) {
					vo.setFileState(FileInfoVo.FILE_STATE_NOMARL);
				}

				mTransFileList.clear();
				notifyAdapterDataChanged();
				mFileListAdapter.setTagVisible(false);
				mDownloadRly.setVisibility(View.GONE);
				result = false;
			} else {
				isEdit = true;
				mDownloadRly.setVisibility(View.VISIBLE);
				mFileListAdapter.setTagVisible(true);
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean getIsEdit() {
		return isEdit;
	}

	/**
	 * Hides the edit control while the list is null or empty.
	 */
	@Override
	public boolean isShowEdit() {
		boolean isShow = true;
		if (mFileInfoList == null || mFileInfoList.size() <= 0) {
			isShow = false;
		}
		return isShow;
	}

	private void notifyAdapterDataChanged() {
		if (mFileListAdapter != null) {
			mFileListAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Inflated with no parent, so MATCH_PARENT (-1) layout params are set here for the view to
	 * fill its container.
	 */
	private View getEmptyView(int msgId) {
		View emptyView = mInflater.inflate(R.layout.record_common_empty, null);
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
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

	/**
	 * One dispatcher for all HttpProtocolFactory replies; the IP-check branch and the list branch
	 * are separate if chains.
	 */
	@Override
	public void UpdateViews(int szCmd, Object wParam, Object lParam) {
		
		// A good IP is kept in mIp and starts the chain with the current photo page.
		if (szCmd == KeyConstants.CHECK_M5_CAR_RAECORD_IP_SUCCESS) {
			mIp = (String) wParam;
			LogTool.e("MirrorRemoteFragment","the ip is camera ip");
			HttpProtocolFactory.getInstance(mContext).getPhotoDataListM5(mIp,
					mPhotoPageCount, this);
		} else if(szCmd == KeyConstants.CHECK_M5_CAR_RAECORD_IP_FAIL){
			mNoConnectIv.setVisibility(View.VISIBLE);
			mConnectingPgb.setVisibility(View.GONE);
			mConnectingTip.setVisibility(View.GONE);
			ToastUtil.show(mContext, "没有连接上WIFI记录仪热点，请检查网络连接设置！");
		}
		
		// Both photo branches go on to request the video page, so each refresh ends in exactly one
		// video reply that rebuilds the list.
		if (szCmd == KeyConstants.GET_PHOTO_DATA_SUCCESS) {
			
			// Page 0 is a fresh load, so the old photos are dropped; later pages are appended.
			if (mPhotoPageCount == 0) {
				mPhotoInfoList.clear();
			}
			if (wParam != null) // if the page has data,add the list as next page
			{
				Log.d("qiansheng", "wParam != null");
				List<FileInfoVo> fileList = (List<FileInfoVo>) wParam;
				mPhotoInfoList.addAll(fileList);
			} else // if the page has no data,it implies this page is unuseful
			{
				Log.d("qiansheng", "wParam == null");
				// An empty page after the first steps the index back: page 3 empty leaves 2, so
				// the next pull-up asks for page 3 again. An empty page 0 changes nothing.
				if (mPhotoPageCount > 0) {
					mPhotoPageCount--;
					isPhotoFinish = true;
				}
			}
			HttpProtocolFactory.getInstance(mContext).getVideoDataListM5(mIp,
					mVideoPageCount, this);
		} else if (szCmd == KeyConstants.GET_PHOTO_DATA_FAIL) {
			// A failed photo request steps the index back so the next pull-up retries the same
			// page.
			mPhotoPageCount--;
			HttpProtocolFactory.getInstance(mContext).getVideoDataListM5(mIp,
					mVideoPageCount, this);

		} else if (szCmd == KeyConstants.GET_VIDEO_DATA_SUCCESS) {
			// The first video reply swaps the connect panel for the data panel and ends the
			// refresh spinner.
			mConnectRootRly.setVisibility(View.GONE);
			mRemoteDataRly.setVisibility(View.VISIBLE);
			if (mVideoPageCount == 0) {
				mVideoInfoList.clear();
			}
			mFileListView.onRefreshComplete();
			if (wParam != null) {
				List<FileInfoVo> fileList = (List<FileInfoVo>) wParam;
				mVideoInfoList.addAll(fileList);
			} else {
				if (mVideoPageCount > 0) {
					mVideoPageCount--;
					isVideoFinish = true;
					// With both types exhausted, only pull-down (reload) stays available.
					if (isPhotoFinish) {
						mFileListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}
			}

			// The merged list is rebuilt from scratch: all photos first, then all videos.
			mFileInfoList.clear();

			if (mPhotoInfoList.size() != 0)
				mFileInfoList.addAll(mPhotoInfoList);
			if (mVideoInfoList.size() != 0)
				mFileInfoList.addAll(mVideoInfoList);
			// An empty result attaches the empty view; otherwise observers get
			// TAG_SHOW_EDIT_BUTTON with 1.
			if (mFileInfoList.size() == 0) {
				mFileListView.setEmptyView(photoEmpty);
			} else {
				ViewCenter.getInstance().notifyObservers(
						ViewCenter.TAG_SHOW_EDIT_BUTTON, 1);
			}

			mFileListAdapter.notifyDataSetChanged(true);

		} else if (szCmd == KeyConstants.GET_VIDEO_DATA_FAIL) {
			// On video failure the list is still rebuilt from whatever pages have already arrived.
			mVideoPageCount--;
			mFileListView.onRefreshComplete();

			mFileInfoList.clear();

			if (mPhotoInfoList.size() != 0)
				mFileInfoList.addAll(mPhotoInfoList);
			if (mVideoInfoList.size() != 0)
				mFileInfoList.addAll(mVideoInfoList);
			if (mFileInfoList.size() == 0) {
				mFileListView.setEmptyView(photoEmpty);
			} else {
				ViewCenter.getInstance().notifyObservers(
						ViewCenter.TAG_SHOW_EDIT_BUTTON, 1);
			}

			mFileListAdapter.notifyDataSetChanged(true);
		}
		
	}

	/**
	 * Resets both indexes and finish flags, restores both pull modes and reloads from photo page
	 * 0.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		mPhotoPageCount = 0;
		mVideoPageCount = 0;
		isPhotoFinish = false;
		isVideoFinish = false;
		mFileListView.setMode(PullToRefreshBase.Mode.BOTH);
		HttpProtocolFactory.getInstance(mContext).getPhotoDataListM5(mIp,
				mPhotoPageCount, this);
	}

	/**
	 * Both indexes move together even if one type is finished; the empty-reply step-back keeps a
	 * finished type on its last page.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		mPhotoPageCount++;
		mVideoPageCount++;
		HttpProtocolFactory.getInstance(mContext).getPhotoDataListM5(mIp,
				mPhotoPageCount, this);
	}

	/**
	 * With a camera IP, shows progress and has HttpProtocolFactory check it, and the answer
	 * arrives in UpdateViews; with an empty IP, shows the not-connected state and a toast.
	 */
	private void ConnectPrompt(final String address) {
            String serverip =WifiAPManager.getInstance(mContext).getCameraIp();
		
		if(!TextUtils.isEmpty(serverip)){
			mNoConnectIv.setVisibility(View.GONE);
			mConnectingPgb.setVisibility(View.VISIBLE);
			mConnectingTip.setVisibility(View.VISIBLE);			
			HttpProtocolFactory.getInstance(mContext).checkM5CarRecordIP(serverip, this);
		}else{
			mNoConnectIv.setVisibility(View.VISIBLE);
			mConnectingPgb.setVisibility(View.GONE);
			mConnectingTip.setVisibility(View.GONE);
			ToastUtil.show(mContext, getString(R.string.record_no_carrecord_ip_tip));
		}
		return;

	}
	
	

	/**
	 * Works on mFileInfoList by type: videos (type 2) match by name without the extension,
	 * ignoring case, so "A.MOV" matches "a.mp4"; any other type matches type 1 items by full name.
	 * Only the first match is reset per file.
	 */
	@Override
	public void update(int tag, Object params) {

		// Posted through mHandler so it runs on the thread that created the fragment, together
		// with the list refreshes; it only changes item states and then refreshes the adapter.
		if (tag ==  ViewCenter.TAG_DELETE_LIST_ALL_SUCCESS) {
			final List<FileInfoVo> fileInfos = (List<FileInfoVo>) params;
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					String fileName = null;

					// 循环找到对应的文件，并重置其状态
					for (FileInfoVo fileInfo : fileInfos) {
						if (fileInfo.getFileType() == 2) {
							fileName = fileInfo.getFileName();
							fileName = fileName.substring(0,
									fileName.lastIndexOf("."));
							for (FileInfoVo file : mFileInfoList) {
								if (file.getFileType() == 2) {
									String video = file.getFileName();
									video = video.substring(0,
											video.lastIndexOf("."));
									if (fileName.equalsIgnoreCase(video)) {
										file.setFileState(FileInfoVo.FILE_STATE_NOMARL);
										break;
									}
								}

							}
						} else {
							fileName = fileInfo.getFileName();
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
					// Refreshes through the handler message, after all states have been reset.
					mHandler.sendEmptyMessage(MSG_WHAT_REFRESH_ADAPTER);
				}
			});
		} else if (tag ==  ViewCenter.TAG_DELETE_ONE_SUCCESS) {
			final FileInfoVo fileInfo = (FileInfoVo) params;
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					String fileName = null;

					// 找到对应的文件，并重置其状态
					if (fileInfo.getFileType() == 2) {
						fileName = fileInfo.getFileName();
						fileName = fileName.substring(0,
								fileName.lastIndexOf("."));
						for (FileInfoVo file : mFileInfoList) {
							if (file.getFileType() == 2) {
								String video = file.getFileName();
								video = video
										.substring(0, video.lastIndexOf("."));
								if (fileName.equalsIgnoreCase(video)) {
									file.setFileState(FileInfoVo.FILE_STATE_NOMARL);
									break;
								}
							}

						}
					} else {
						fileName = fileInfo.getFileName();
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
					mHandler.sendEmptyMessage(MSG_WHAT_REFRESH_ADAPTER);
				}
			});
		}
	}

}
