/*
 * Shows the photos and videos saved on the device as a sectioned list and keeps a download
 * progress bar in step with ImageTaskManager's counters. In edit mode the user can select items to
 * delete, or select exactly one to share. mHandler receives the scanned files from AsyncDataLoader
 * and each result of the background delete. update receives ViewCenter events. UpdateViews
 * receives upload and share results and chains them into a ShareManager share. These callbacks
 * share the selection, the edit flag and the currentPicture, currentShareChannel and
 * currentShareVideoUrl fields, so a share depends on onClick having set currentPicture first.
 */
package com.lanravik.imhereobdsmartbox.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.lanravik.imhereobdsmartbox.record.adapter.PinnedHeaderListViewAdapter;
import com.lanravik.imhereobdsmartbox.record.asynctask.ImageTaskManager;
import com.lanravik.imhereobdsmartbox.record.db.AsyncDataLoader;
import com.lanravik.imhereobdsmartbox.record.db.DBService;
import com.lanravik.imhereobdsmartbox.record.manager.ShareManager;
import com.lanravik.imhereobdsmartbox.record.utils.DeviceUtils;
import com.lanravik.imhereobdsmartbox.record.utils.ToastUtil;
import com.lanravik.imhereobdsmartbox.record.view.ExitRecordDialog;
import com.lanravik.imhereobdsmartbox.record.view.IObserver;
import com.lanravik.imhereobdsmartbox.record.view.PinnedHeaderListView;
import com.lanravik.imhereobdsmartbox.record.view.RecordViewCallBack;
import com.lanravik.imhereobdsmartbox.record.view.ShareCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import com.lanravik.imhereobdsmartbox.record.constant.KeyConstants;

/**
 * Edit mode is switched from outside through onWigdetClick. ViewCenter events arrive in update,
 * and results of HttpProtocolFactory requests arrive in UpdateViews, because this fragment passes
 * itself as the callback.
 */
public class LocalRecordFragment extends HandledFragment implements IObserver,OnClickListener,RecordViewCallBack,AbsListView.OnScrollListener{
	
	public static final int MSG_SHARE_FAIL = 43;
	/**
	 * Posted by mShareCallBack only when a video share reports success; handleMessage then starts
	 * sending the share record through UpdateViews.
	 */
	public static final int MSG_SHARE_VIDEO_SUCCESS = 42;
	
	/**title progress*/
	private LinearLayout mDownloadingLly;
	/**
	 * Text set from the download tip format with the current and total counts; the bar beside it
	 * always has a maximum of 100.
	 */
	private TextView mPhotoNumber;
	private ProgressBar mPhotoProgress;
	
	/**photo*/
	private PinnedHeaderListView mFileListView;
	
	/**manage*/
	private LinearLayout mOperateLly;
	private ImageView mShareIv;
	private ImageView mDeleteIv;
	
	/**data*/
	private List<FileInfoVo> mPhotoList;
	private PinnedHeaderListViewAdapter mPhotoListAdapter;
	/**
	 * Items selected in edit mode, in the order they were tapped. The share icon is enabled only
	 * when this holds exactly one entry, so onClick can take element 0.
	 */
	private List<FileInfoVo> mTransFileList;
	
	private ImageLoader mImageLoader;
	private Animation selectAnim;
	
	private AsyncDataLoader mAsyncDataLoader;
	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * True while the list shows select tags and the operate bar; taps then toggle selection
	 * instead of opening the photo browser.
	 */
	private boolean isEdit = false;
	
	private View photoEmpty;
	
	private PopupWindow mDelPopWindow;
	/**
	 * Copy of the selection taken when delete is confirmed, so clearing mTransFileList afterwards
	 * does not empty what the task deletes.
	 */
	private List<FileInfoVo> deleteFileList;
	
	private PopupWindow mSharePopWindow;
	
	private ShareManager mShareManager = null;
	
	/**
	 * Item being shared; read again by the asynchronous upload and share callbacks after the
	 * selection has been cleared.
	 */
	private FileInfoVo currentPicture = null;
	/**
	 * Share target 1 to 4 chosen in the share popup; UpdateViews reads it once the video page URL
	 * arrives.
	 */
	private int currentShareChannel = 0;
	/**
	 * Page URL of the uploaded video; kept so the later share record can send it.
	 */
	private String currentShareVideoUrl = null;
	/**
	 * Id used for every upload and share request; initData falls back to a fixed value when
	 * DataMgr has none.
	 */
	private String userId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext=getActivity();
		// Must be set before onCreateView, because getEmptyView inflates with it.
		mInflater=getLayoutInflater(savedInstanceState);
		mImageLoader = ImageLoader.getInstance();
		
		// One animation object reused for every select tag that is tapped on.
		selectAnim=AnimationUtils.loadAnimation(mContext, R.anim.anim_record_select_tag_scale);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_record_local, container,false);
		
		mDownloadingLly=(LinearLayout)v.findViewById(R.id.lly_downloading_title);
		mPhotoNumber=(TextView)v.findViewById(R.id.tv_photo_num);
		mPhotoProgress=(ProgressBar)v.findViewById(R.id.pgb_photo);
		
		mOperateLly=(LinearLayout)v.findViewById(R.id.lly_local_operate);
		mShareIv=(ImageView)v.findViewById(R.id.iv_share_icon);
		mShareIv.setOnClickListener(this);
		// Share and delete stay disabled until the item click handler sees a selection.
		mShareIv.setEnabled(false);
		mDeleteIv=(ImageView)v.findViewById(R.id.iv_del_icon);
		mDeleteIv.setOnClickListener(this);
		mDeleteIv.setEnabled(false);
		
		mFileListView=(PinnedHeaderListView)v.findViewById(R.id.phl_brower_file);
		mFileListView.setOnScrollListener(this);
		// The empty view is added beside the list at once, but it is attached as the list's empty
		// view only when a scan or delete leaves the list empty.
		photoEmpty = getEmptyView(R.string.record_local_no_photo);
		((ViewGroup)(mFileListView.getParent())).addView(photoEmpty, 2);
		
		// Runs after the views are found, because it writes to the progress views and may get scan
		// results back through mHandler.
		initData();
		
		return v;
	}
	
	private void initData(){
		mTransFileList = new ArrayList<FileInfoVo>();
		// Restores the progress of downloads already running when the view is created again.
		int current = ImageTaskManager.getInstance().getCurrentCount();
		int total = ImageTaskManager.getInstance().getTotalCount();
		
		mPhotoProgress.setMax(100);
		// A zero total means nothing is downloading. The bar is hidden and the division below is
		// skipped. Otherwise, for example, 3 of 8 gives 300 / 8 = 37 percent by integer division.
		if(total != 0){
			mPhotoNumber.setText(String.format(getString(R.string.record_local_dowloading_tip), current, total));
			int progress = current * 100 / total;
			mPhotoProgress.setProgress(progress);
			mDownloadingLly.setVisibility(View.VISIBLE);
		}else{
			mPhotoNumber.setText(String.format(getString(R.string.record_local_dowloading_tip), 0, 0));
			mPhotoProgress.setProgress(0);
			mDownloadingLly.setVisibility(View.GONE);
		}
		
		mAsyncDataLoader = AsyncDataLoader.getInstance(mContext);
		// The scan result comes back as MSG_WHAT_SCAN_DOENLOAD_PHOTO with the file list in
		// msg.obj.
		mAsyncDataLoader.getDownloadData(mHandler);
		
		// From here on, download and delete events from ViewCenter reach update.
		ViewCenter.getInstance(mContext).registerObserver(this);		
		userId = DataMgr.getIns().getUserId();
		if (TextUtils.isEmpty(userId)) {
			userId = "10001";
		}
	}

	/**
	 * Receives results from the loader and the delete task and runs the list and UI changes inside
	 * handleMessage.
	 */
	private final Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AsyncDataLoader.MSG_WHAT_SCAN_DOENLOAD_PHOTO:
				// The list and adapter are built once, on the first scan result. Later results
				// only append, so the click listener is not registered twice.
				if(mPhotoList==null){
					mPhotoList=new ArrayList<FileInfoVo>();
					mPhotoListAdapter=new PinnedHeaderListViewAdapter(mContext, mImageLoader, mPhotoList);
					mFileListView.setAdapter(mPhotoListAdapter);
					mPhotoListAdapter.setOnItemClickListener(new PinnedHeaderListViewAdapter.OnItemClickListener() {
						@Override
						public void onItemClicked(View v, int section, int postion) {
							// In edit mode a tap toggles the item between the two states and keeps
							// mTransFileList in step. An item in any other state is left as it is.
							if(isEdit){
								FileInfoVo imageVo=mPhotoListAdapter.getItem(section, postion);
								// 1002 = selected, 1001 = unselected
								if(imageVo.getFileState()==FileInfoVo.FILE_STATE_SELECTED){
									imageVo.setFileState(FileInfoVo.FILE_STATE_NOMARL);
									mTransFileList.remove(imageVo);
								}else if(imageVo.getFileState()==FileInfoVo.FILE_STATE_NOMARL){
									imageVo.setFileState(FileInfoVo.FILE_STATE_SELECTED);
									mTransFileList.add(imageVo);
									v.findViewById(R.id.iv_item_select_tag).startAnimation(selectAnim);
								}
								mPhotoListAdapter.notifyDataSetChanged();
								
								// Share needs exactly one item. With 2 selected it is disabled
								// again, while delete stays enabled for any count of 1 or more.
								if(mTransFileList.size()==1){
									mShareIv.setImageResource(R.drawable.icon_record_share);
									mShareIv.setEnabled(true);
								}else{
									mShareIv.setImageResource(R.drawable.icon_record_unshare);
									mShareIv.setEnabled(false);
								}
								
								if(mTransFileList.size()<1){
									mDeleteIv.setImageResource(R.drawable.icon_record_delete_unenable);
									mDeleteIv.setEnabled(false);
								}else{
									mDeleteIv.setImageResource(R.drawable.icon_record_delete);
									mDeleteIv.setEnabled(true);
								}
								
							}else{
								// Outside edit mode the browser receives only the tapped item's
								// section list and its index within that section. The list is cast
								// so putExtra stores it as Serializable.
								List<FileInfoVo> pictureList = mPhotoListAdapter.getItemList(section);
								Intent intent=new Intent(mContext, PhotoBrowerActivity.class);
								intent.putExtra("filelist", (Serializable)pictureList);
								intent.putExtra("position", postion);
								intent.putExtra("type", 0);
								startActivity(intent);
							}
						}
					});
				}
					
				// A null result still creates the empty list and adapter, so the empty view can be
				// shown.
				if(msg.obj !=null){
					mPhotoList.addAll((List<FileInfoVo>)msg.obj);
				}
				if (mPhotoList.size() == 0) {
					mFileListView.setEmptyView(photoEmpty);
				}
				mPhotoListAdapter.notifyDataSetChanged(true);
				break;
				
			// One message per file removed by deleteFileByList; it reuses the same path that
			// ViewCenter delete events take.
			case 11:
				update(ViewCenter.TAG_DELETE_LIST_SUCCESS, (FileInfoVo)msg.obj);
				break;
			// Sent once after the whole batch, carrying the full list; it is broadcast so other
			// observers learn the delete finished.
			case 12:
				ViewCenter.getInstance(mContext).notifyObservers(ViewCenter.TAG_DELETE_LIST_ALL_SUCCESS, msg.obj);
				break;
			case MSG_SHARE_VIDEO_SUCCESS:
				UpdateViews(KeyConstants.SHARE_VIDEO_SUCCESS, null ,null);
				break;
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Item states may have changed while the fragment was paused, so the list is redrawn.
		if (null != mPhotoListAdapter) {
			mPhotoListAdapter.notifyDataSetChanged();
		}

		// Share platforms need the activity, so registration waits until the fragment is resumed.
		initShareManager();
	}

	/** Registers the share platforms once, at the first resume or sign-in result. */
	private void initShareManager() {
		if (null == mShareManager) {
			mShareManager = ShareManager.getInstance(mContext);
			//添加sina平台
			mShareManager.addSinaPlatform();
			//添加微信平台
			mShareManager.addWXPlatform(getActivity());
			//添加qq、qzone平台
			mShareManager.addQQQZonePlatform(getActivity());
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_share_icon:
			// Safe to index because the share icon is only clickable with exactly one selected
			// item.
			currentPicture = mTransFileList.get(0);
			showSharePopupWindow(mContext, v.getRootView());
			break;
		case R.id.iv_del_icon:
			showDelPopupWindow(mContext, v.getRootView());
			break;
		}
	}
	
	/**
	 * Builds the popup only when none exists. Its button text holds the selection count at build
	 * time, which is why every dismissal clears mDelPopWindow.
	 */
	private void showDelPopupWindow(Context context, View parent) {
		if (null == mDelPopWindow) {
			View windowView = LayoutInflater.from(mContext).inflate(R.layout.record_delete_popupwindow, null);
			TextView deleteBtn = (TextView) windowView.findViewById(R.id.tv_delete_btn);
			TextView cancelBtn = (TextView) windowView.findViewById(R.id.tv_cancel_btn);
			deleteBtn.setText(mContext.getString(R.string.record_delete_format_string, mTransFileList.size()));
			deleteBtn.setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					mDelPopWindow.dismiss();
					mDelPopWindow = null;
					
					// Copies the selection before it is cleared below, and before DeleteAsyncTask
					// is created and captures deleteFileList.
					deleteFileList = new ArrayList<FileInfoVo>();
					for (FileInfoVo fileInfo : mTransFileList) {
						deleteFileList.add(fileInfo);
					}
					
					// Items leave the visible list at once. Files are removed from disk afterwards
					// on the background task.
					mPhotoList.removeAll(deleteFileList);
					notifyAdapterDataChanged();
					
					// true makes deleteFileByList remove the files and their database rows; false
					// would only post the final message.
					new DeleteAsyncTask().execute(true);
					
					// Called after the task starts. The rest resets edit mode the same way
					// onWigdetClick does, without resetting the item states.
					ViewCenter.getInstance().notifyObservers(ViewCenter.TAG_DELETE_SURE_CLICK, null);
					
					mTransFileList.clear();
					mPhotoListAdapter.setTagVisible(false);
					mShareIv.setImageResource(R.drawable.icon_record_unshare);
					mShareIv.setEnabled(false);
					mDeleteIv.setImageResource(R.drawable.icon_record_delete_unenable);
					mDeleteIv.setEnabled(false);
					mOperateLly.setVisibility(View.GONE);
					
					isEdit = false;
				}
			});
			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != mDelPopWindow && mDelPopWindow.isShowing()) {
						mDelPopWindow.dismiss();
						mDelPopWindow = null;
					}
				}
			});
			mDelPopWindow = new PopupWindow(windowView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		}
		// These settings are applied on every show, including when the popup is reused.
		mDelPopWindow.setFocusable(true);
		mDelPopWindow.setOutsideTouchable(true);
		mDelPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mDelPopWindow.setAnimationStyle(R.style.popuwindowStyle);
		// Dims the whole activity while the popup is open; the dismiss listeners set alpha back to
		// 1.0.
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = 0.6f;
		getActivity().getWindow().setAttributes(lp);
		mDelPopWindow.setOnDismissListener(mDelPopDismissListener);
		mDelPopWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Runs the file deletion off the UI thread. Results return through mHandler messages 11 and
	 * 12.
	 */
	class DeleteAsyncTask extends AsyncTask<Boolean, Void, Void> {
		/**
		 * Captured when the task is constructed, so a later delete that replaces deleteFileList
		 * does not change this task's list.
		 */
		private final List<FileInfoVo> mDeleteList = deleteFileList;

		@Override
		protected Void doInBackground(Boolean... params) {
			try {
				// A null list or a null field inside a FileInfoVo ends the batch here with a stack
				// trace, before message 12 is sent.
				deleteFileByList(mDeleteList, params[0]);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	/**
	 * For each item it deletes the media file and its thumbnail when they exist as regular files,
	 * removes the database row and posts message 11. After the loop it posts message 12 with the
	 * whole list.
	 */
	private void deleteFileByList(List<FileInfoVo> fileInfoVos, boolean deleteFile) throws NullPointerException {
		String filepath;
		String fileThumbpath;
		for (FileInfoVo fileInfo : fileInfoVos) {
			if (deleteFile) {
				filepath = fileInfo.getFilePath();
				fileThumbpath = fileInfo.getThumbpath();
				// Empty paths are skipped, so an item without a thumbnail still has its database
				// row removed.
				if (!TextUtils.isEmpty(filepath)) {
					File file = new File(filepath);
					if (file.exists() && file.isFile()) {
						file.delete();
					}
				}
				if (!TextUtils.isEmpty(fileThumbpath)) {
					File file = new File(fileThumbpath);
					if (file.exists() && file.isFile()) {
						file.delete();
					}
				}
				DBService.getInstance(mContext).deleteFile(fileInfo);
				Message msg = mHandler.obtainMessage();
				msg.what = 11;
				msg.obj = fileInfo;
				mHandler.sendMessage(msg);
			}
		}
		// Posted even when deleteFile is false, so observers always get a completion message.
		Message msg = mHandler.obtainMessage();
		msg.what = 12;
		msg.obj = fileInfoVos;
		mHandler.sendMessage(msg);
	}

	@Override
	public boolean onWigdetClick() {
		if(mPhotoList.size()!=0){
			if(isEdit){
				isEdit=false;
				// Only the selected items need resetting, because only they were moved out of the
				// normal state.
				for(FileInfoVo vo:mTransFileList){
					vo.setFileState(FileInfoVo.FILE_STATE_NOMARL);
				}
				notifyAdapterDataChanged();
				mTransFileList.clear();
				mPhotoListAdapter.setTagVisible(false);
				mShareIv.setImageResource(R.drawable.icon_record_unshare);
				mShareIv.setEnabled(false);
				mDeleteIv.setImageResource(R.drawable.icon_record_delete_unenable);
				mDeleteIv.setEnabled(false);
				mOperateLly.setVisibility(View.GONE);
			}else{
				// Selection always starts empty, since leaving edit mode clears mTransFileList.
				isEdit=true;
				mOperateLly.setVisibility(View.VISIBLE);
				mPhotoListAdapter.setTagVisible(true);
			}
			return isEdit;
		}
		return false;
	}
	
	private void notifyAdapterDataChanged() {
		if (null != mPhotoListAdapter) {
			mPhotoListAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean getIsEdit() {
		return isEdit;
	}

	@Override
	public boolean isShowEdit() {
		// False before the first scan as well as when the list is empty.
		return mPhotoList != null && mPhotoList.size() > 0;
	}
	
	/**
	 * 得到空view
	 */
	private View getEmptyView(int msgId) {
		// Inflated without a parent, so explicit match-parent params are set for the later
		// addView.
		View emptyView = mInflater.inflate(R.layout.record_common_empty, null);
		emptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_tv);
		emptyText.setText(msgId);
		return emptyView;
	}

	/**
	 * AbsListView.OnScrollListener
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void update(int tag, Object params) {
		if (tag == ViewCenter.TAG_ADD_DOWNLOAD_LIST) {
			mDownloadingLly.setVisibility(View.VISIBLE);
			int current = ImageTaskManager.getInstance().getCurrentCount();
			int total = ImageTaskManager.getInstance().getTotalCount();
			mPhotoNumber.setText(String.format(getString(R.string.record_local_dowloading_tip), current, total));
			int progress = 0;
			if(total != 0){
				progress = current * 100 / total;
			}
			mPhotoProgress.setProgress(progress);
		} else if (tag == ViewCenter.TAG_DELETE_LIST_SUCCESS) {
			FileInfoVo fileInfo = (FileInfoVo) params;
			// After a batch delete this item is usually gone already; the list is still checked
			// for empty and the edit button hidden.
			mPhotoList.remove(fileInfo);
			if (mPhotoList.size() == 0) {
				mFileListView.setEmptyView(photoEmpty);
				ViewCenter.getInstance().notifyObservers(ViewCenter.TAG_HIDE_EDIT_BUTTON, 2);
			}
			mPhotoListAdapter.notifyDataSetChanged(true);
		} else if(tag == ViewCenter.TAG_DELETE_ONE_SUCCESS){
			FileInfoVo fileInfo = (FileInfoVo) params;
			// The passed object may be a different instance from the one in the list, so it is
			// matched by path, ignoring case. If nothing matches, the passed object itself is
			// removed.
			for(FileInfoVo file : mPhotoList){
				if (fileInfo.getFilePath().equalsIgnoreCase(file.getFilePath())) {
					fileInfo = file;
					break;
				}
			}
			mPhotoList.remove(fileInfo);
			if (mPhotoList.size() == 0) {
				mFileListView.setEmptyView(photoEmpty);
			}
			mPhotoListAdapter.notifyDataSetChanged(true);
		} else if (tag == ViewCenter.TAG_ONE_DOWNLOAD_SUCCESS) {
			int current = ImageTaskManager.getInstance().getCurrentCount();
			int total = ImageTaskManager.getInstance().getTotalCount();
			mPhotoNumber.setText(String.format(getString(R.string.record_local_dowloading_tip), current, total));
			int progress = 0;
			if(total != 0){
				progress = current * 100 / total;
			}
			mPhotoProgress.setProgress(progress);

			FileInfoVo fileInfo = (FileInfoVo) params;
			boolean isExist = false;
			// A file with the same path, ignoring case, is added only once, even if the download
			// reports it again.
			for(FileInfoVo file : mPhotoList){
				if (fileInfo.getFilePath().equalsIgnoreCase(file.getFilePath())) {
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				mPhotoList.add(fileInfo);
			}
			
			// Sent on every successful download so the edit button shows once the list has
			// something.
			ViewCenter.getInstance().notifyObservers(ViewCenter.TAG_SHOW_EDIT_BUTTON, 2);
			
			mPhotoListAdapter.notifyDataSetChanged(true);
		} else if (tag == ViewCenter.TAG_ONE_DOWNLOAD_FAIL) {
			int current = ImageTaskManager.getInstance().getCurrentCount();
			int total = ImageTaskManager.getInstance().getTotalCount();
			mPhotoNumber.setText(String.format(getString(R.string.record_local_dowloading_tip), current, total));
			int progress = 0;
			if(total != 0){
				progress = current * 100 / total;
			}
			mPhotoProgress.setProgress(progress);
		} else if (tag == ViewCenter.TAG_LIST_DOWNLOAD_FINISH) {
			// Counts are shown as they stand, but the bar is reset and hidden because the batch is
			// over.
			mPhotoNumber.setText(String.format(getString(R.string.record_local_dowloading_tip), ImageTaskManager.getInstance().getCurrentCount(), ImageTaskManager.getInstance().getTotalCount()));
			mPhotoProgress.setProgress(0);
			mDownloadingLly.setVisibility(View.GONE);
		}
	}
	
	/**第三方分享*/
	private void startShareContent(int shareChannel) {
		// Kept in a field because for videos the target is only used later, when UpdateViews gets
		// the page URL.
		currentShareChannel = shareChannel;
		// file type 1 = photo, 2 = video; channel 1 = WeChat, 2 = WeChat moments, 3 = QQ, 4 = QZone
		if (currentPicture.getFileType() == 1) {
			// Photos on channels 1 to 3 are shared straight from the local file path.
			if (shareChannel == 1) {
				mShareManager.addWeiXinShareImage(getActivity(), currentPicture.getFilePath());
				//微信分享内容
				mShareManager.performShare(getActivity(), SHARE_MEDIA.WEIXIN, mShareCallBack);
			} else if (shareChannel == 2) {
				mShareManager.addCircleShareImage(getActivity(), currentPicture.getFilePath());
				//微信朋友圈分享内容
				mShareManager.performShare(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE, mShareCallBack);
			} else if (shareChannel == 3) {
				mShareManager.addQQShareImage(getActivity(), currentPicture.getFilePath());
				//QQ分享内容
				mShareManager.performShare(getActivity(), SHARE_MEDIA.QQ, mShareCallBack);
			} else if (shareChannel == 4) {
				// Channel 4 first uploads the photo. UpdateViews shares the returned URL on
				// UPLOAD_QZONE_PHOTO_SUCCESS.
				showUploadingDialog(R.string.record_photo_uploading_tip);
				HttpProtocolFactory.getInstance(mContext).uploadQZonePhoto(userId, "t_photo", currentPicture.getFilePath(), this);
			}
			
		} else if (currentPicture.getFileType() == 2) {
			// Videos on any channel are uploaded first. The share waits for the upload and for a
			// page URL.
			showUploadingDialog(R.string.record_video_uploading_tip);
			HttpProtocolFactory.getInstance(mContext).uploadVideo(userId, "t_video", currentPicture.getFilePath(), this);
		}
	}
	
	@Override
	public void UpdateViews(int szCmd ,Object wParam, Object lParam) {
		if (szCmd == KeyConstants.UPLOAD_QZONE_PHOTO_SUCCESS) {
			cancelUploadingDialog();
			UploadQZonePhoto.Result result = (UploadQZonePhoto.Result)wParam;
			mShareManager.addQZoneShareImage(getActivity(), currentPicture.getFilePath(), result.url);
			mShareManager.performShare(getActivity(), SHARE_MEDIA.QZONE, mShareCallBack);
		} else if (szCmd == KeyConstants.UPLOAD_QZONE_PHOTO_FAIL) {
			cancelUploadingDialog();
			ToastUtil.show(mContext, R.string.record_upload_photo_fail);
		} else if (szCmd == KeyConstants.UPLOAD_VIDEO_SUCCESS) {
			// The dialog stays open here, because a second request for the page URL follows. It
			// closes on GET_VIDEO_HTMLURL_SUCCESS or FAIL.
			UploadVideo.Result result = (UploadVideo.Result)wParam;
			HttpProtocolFactory.getInstance(mContext).getVideoHtmlUrl(userId, result.url, this);
		} else if (szCmd == KeyConstants.UPLOAD_VIDEO_FAIL) {
			cancelUploadingDialog();
			ToastUtil.show(mContext, R.string.record_upload_video_fail);
		} else if (szCmd == KeyConstants.GET_VIDEO_HTMLURL_SUCCESS) {
			cancelUploadingDialog();
			GetVideoHtmlUrl.Result result = (GetVideoHtmlUrl.Result)wParam;
			currentShareVideoUrl = result.url;
			if (currentShareChannel == 1) {
				// The shared video content pairs the local thumbnail with the page URL returned by
				// the server.
				mShareManager.addWechatVideoContent(mContext, currentPicture.getThumbpath(), result.url);
				mShareManager.performShare(getActivity(), SHARE_MEDIA.WEIXIN, mShareCallBack);
			} else if (currentShareChannel == 2) {
				mShareManager.addWechatCircleVideoContent(mContext, currentPicture.getThumbpath(), result.url);
				mShareManager.performShare(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE, mShareCallBack);
			} else if (currentShareChannel == 3) {
				mShareManager.addQQVideoContent(mContext, currentPicture.getThumbpath(), result.url);
				mShareManager.performShare(getActivity(), SHARE_MEDIA.QQ, mShareCallBack);
			} else if (currentShareChannel == 4) {
				mShareManager.addQQZoneVideoContent(mContext, currentPicture.getThumbpath(), result.url);
				mShareManager.performShare(getActivity(), SHARE_MEDIA.QZONE, mShareCallBack);
			}
		} else if (szCmd == KeyConstants.GET_VIDEO_HTMLURL_FAIL) {
			cancelUploadingDialog();
			ToastUtil.show(mContext, R.string.record_upload_video_fail);
		} else if (szCmd == KeyConstants.SHARE_VIDEO_SUCCESS) {
			// Missing serial number or user name is sent as an empty string.
			String sn = DeviceUtils.getSerialNumber();
			if (TextUtils.isEmpty(sn)) {
				sn = "";
			}
			String creator = DataMgr.getIns().getUserName();
			if (TextUtils.isEmpty(creator)) {
				creator = "";
			}
			String videoSize = String.valueOf(currentPicture.getFileSize());
			String address = "";
			// Address and length are fixed values, not read from the file.
			String videoLen = "10s";
			String videoUrl = currentShareVideoUrl;
			HttpProtocolFactory.getInstance().sendShareMediaInfo(userId, sn, address, creator, videoSize, videoLen, videoUrl, this);
		} else if (szCmd == KeyConstants.SEND_SHARE_INFO_SUCCESS) {
			ToastUtil.show(mContext, getString(R.string.record_send_share_info_success));
		} else if (szCmd == KeyConstants.SEND_SHARE_INFO_FAIL) {
			ToastUtil.show(mContext, getString(R.string.record_send_share_info_fail));
		}
	}
	
	/**
	 * Built once and reused on later shows. Only the cancel button clears the field, so the item
	 * handlers do not rebuild it.
	 */
	private void showSharePopupWindow(Context context, View parent) {
		if (null == mSharePopWindow) {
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
					// The share icon is only enabled in edit mode, so this turns edit mode off and
					// clears the selection. currentPicture was already set in onClick.
					onWigdetClick();
					ViewCenter.getInstance().notifyObservers(ViewCenter.TAG_SHARE_ITEM_CLICK, null);
					mSharePopWindow.dismiss();
					startShareContent(1);
				}
			});
			shareWechatFriendIv.setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					onWigdetClick();
					ViewCenter.getInstance().notifyObservers(ViewCenter.TAG_SHARE_ITEM_CLICK, null);
					mSharePopWindow.dismiss();
					startShareContent(2);
				}
			});
			shareQQIv.setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					onWigdetClick();
					ViewCenter.getInstance().notifyObservers(ViewCenter.TAG_SHARE_ITEM_CLICK, null);
					mSharePopWindow.dismiss();
					startShareContent(3);
				}
			});
			shareQQZoneIv.setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					onWigdetClick();
					ViewCenter.getInstance().notifyObservers(ViewCenter.TAG_SHARE_ITEM_CLICK, null);
					mSharePopWindow.dismiss();
					startShareContent(4);
				}
			});
			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != mSharePopWindow && mSharePopWindow.isShowing()) {
						mSharePopWindow.dismiss();
						mSharePopWindow = null;
					}
				}
			});
			mSharePopWindow = new PopupWindow(windowView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		}
		mSharePopWindow.setFocusable(true);
		// Unlike the delete popup, a touch outside does not close it.
		mSharePopWindow.setOutsideTouchable(false);
		mSharePopWindow.setBackgroundDrawable(new BitmapDrawable());
		mSharePopWindow.setAnimationStyle(R.style.popuwindowStyle);
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = 0.6f;
		getActivity().getWindow().setAttributes(lp);
		mSharePopWindow.setOnDismissListener(mSharePopDismissListener);
		mSharePopWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	//删除遮罩框消失监听事件
	private final PopupWindow.OnDismissListener mDelPopDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			// Rebuilt on the next show, however it closed (Back, outside touch): its text holds the count.
			mDelPopWindow = null;
			WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
			lp.alpha = 1.0f;
			getActivity().getWindow().setAttributes(lp);
		}
	};

	//分享遮罩框消失监听事件
	private final PopupWindow.OnDismissListener mSharePopDismissListener = new PopupWindow.OnDismissListener() {
		
		@Override
		public void onDismiss() {
			// Undoes the dimming applied in showSharePopupWindow.
			WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
			lp.alpha = 1.0f;
			getActivity().getWindow().setAttributes(lp);
		}
	};
	
	//分享数据回调
	private final ShareCallBack mShareCallBack = new ShareCallBack() {

		@Override
		public void onComplete(int reminId, String plateform) {
			// A code of 200 counts as success. Only video shares go on to report a share record;
			// photo shares end here.
			if (reminId == 200) {
				if (currentPicture.getFileType() == 2) {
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
		initShareManager();
		// onActivityResult can run before onResume, so the manager is created above if needed. The
		// SSO handler for this request code finishes the sign-in.
		UMSsoHandler ssoHandler = mShareManager.getController().getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private ExitRecordDialog mUploadingDialog;
	/**
	 * Reuses an existing dialog but does not update its message, so the first tip text stays.
	 */
	private void showUploadingDialog(int tipStringId) {
		if (null == mUploadingDialog) {
			mUploadingDialog = new ExitRecordDialog (
					mContext);
			mUploadingDialog.setMessage(mContext.getResources().getString(tipStringId));
			mUploadingDialog.show();
			//按键相关监听
			mUploadingDialog.setOnKeyListener(mUploadingKeyListener);
			// Not cancelable, so only the key listener's double Back can close it during an
			// upload.
			mUploadingDialog.setCancelable(false);
			//对话框Dismiss的监听
			mUploadingDialog.setOnDismissListener(mUploadingDismissListener);
		} else {
			mUploadingDialog.show();
		}

	}

	private void cancelUploadingDialog() {
		// The field is cleared only when the dialog was showing; the dismiss listener clears it as
		// well.
		if (null != mUploadingDialog) {
			if (mUploadingDialog.isShowing()) {
				try {
					mUploadingDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mUploadingDialog = null;
				}
			}
		}
	}

	/**
	 * 进度提示框消失的监听事件
	 */
	private final DialogInterface.OnDismissListener mUploadingDismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Keeps showUploadingDialog from reusing a dialog that was closed in another way.
			mUploadingDialog = null;
		}
	};

	/**
	 * Time of the last Back press that only showed the warning toast. 0 means no warning is
	 * pending.
	 */
	private long mBackTime = 0;
	//键盘事件
	private final DialogInterface.OnKeyListener mUploadingKeyListener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

				// For example, a first press after mBackTime 0 is more than 2500 ms later, so it
				// only shows the toast. A second press 1000 ms later closes the dialog and cancels
				// the request, and mBackTime resets to 0.
				if (System.currentTimeMillis() - mBackTime > 2500) {
					ToastUtil.show(mContext, R.string.record_back_cancel_share_tip);
					mBackTime = System.currentTimeMillis();
				} else {
					mBackTime = 0;
					dialog.dismiss();
					HttpProtocolFactory.getInstance(mContext).cancelRequest();
				}
				return true;
			}
			return false;
		}
	};

}
