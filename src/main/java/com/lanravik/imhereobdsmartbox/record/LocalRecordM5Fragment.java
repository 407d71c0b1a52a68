/*
 * Shows the phone's downloaded photos and videos in a sectioned list with a download progress bar,
 * and lets the user select items to delete or share one. The file list arrives on mHandler from
 * AsyncDataLoader, and download and delete progress arrive through update() as a ViewCenter
 * observer. Edit mode fills mTransFileList, which sets whether the share and delete buttons work.
 * Sharing may switch from the MSD_carDV_M5 Wi-Fi to mobile data, then uploads if needed and shares
 * through ShareManager. UpdateViews() gets each upload result and starts the next step. If the
 * share popup closes with no channel picked, WiFiThread reconnects to MSD_carDV_M5.
 */
package com.lanravik.imhereobdsmartbox.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lanravik.imhereobdsmartbox.record.manager.WifiAPManager;
import com.lanravik.imhereobdsmartbox.record.utils.DeviceUtils;
import com.lanravik.imhereobdsmartbox.record.utils.LogTool;
import com.lanravik.imhereobdsmartbox.record.utils.SharedPreferencesUtil;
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
 * Besides the fragment lifecycle, it is driven by four callbacks: update() for ViewCenter events,
 * UpdateViews() for upload results, onWigdetClick() for the edit toggle, and the list's item
 * clicks.
 */
public class LocalRecordM5Fragment extends HandledFragment implements IObserver, View.OnClickListener,
        RecordViewCallBack, AbsListView.OnScrollListener {

    private static final String TAG = "LocalRecordM5Fragment";

    private Context mContext;

    private LayoutInflater mInflater;

    private ImageLoader mImageLoader;

    private LinearLayout mDownloadingLly;

    private TextView mPhotoNumber;

    private ProgressBar mPhotoProgress;

    private LinearLayout mOperateLly;

    private PinnedHeaderListViewAdapter mPhotoListAdapter;

    private PinnedHeaderListView mFileListView;

    private ImageView mShareIv, mDeleteIv;

    /**
     * Stays null until the first scan result reaches the handler; the adapter holds this same
     * list, so changes here show after a notify.
     */
    private List<FileInfoVo> mPhotoList;

    private AsyncDataLoader mAsyncDataLoader;

    /**
     * When true, item clicks select or clear items instead of opening the browser.
     */
    private boolean isEdit = false;

    /**
     * Items the user has selected in edit mode; sharing needs exactly one of them and deleting
     * needs at least one.
     */
    private List<FileInfoVo> mTransFileList;

    private ShareManager mShareManager = null;
    /**
     * Checked before each reconnect retry so that a retry chain ends once the fragment is gone.
     */
    private boolean mDestroyed = false;

    // 删除popwindow
    private PopupWindow mDelPopWindow;

    // 分享popwindow
    private PopupWindow mSharePopWindow;

    // 相册为空的提示
    private View photoEmpty;

    // 记录当前分享的图片或视频
    private FileInfoVo currentPicture = null;

    // 记录当前分享的渠道 1:微信,2:朋友圈,3:QQ,4:QQ空间
    private int currentShareChannel = 0;

    // 记录当前分享内容的URL
    private String currentShareVideoUrl = null;

    private ExitRecordDialog mUploadingDialog;

    private String userId;

    private WifiAPManager mWiFiAPManager = null;

    /**
     * Set when the share button turned Wi-Fi off while on MSD_carDV_M5; together with isShared it
     * decides whether the share popup's dismiss reconnects.
     */
    private boolean isWiFiChanged = false;

    /**
     * Set just before a channel's click dismisses the share popup, so that dismiss does not
     * reconnect Wi-Fi.
     */
    private boolean isShared = false;

    private Animation selectAnim;

    /**
     * Message codes for mHandler; the share callback sends these, and the handler only has a case
     * for the success code.
     */
    public static final int MSG_SHARE_VIDEO_SUCCESS = 42;
    public static final int MSG_SHARE_FAIL = 43;
    /**
     * Posted to start or retry WiFiThread.
     */
    private static final int MSG_CON_CAR_WIFI = 600;

    /**
     * Runs on the main thread. It fills the list from the scan, applies deletes posted by
     * DeleteAsyncTask, and restarts the Wi-Fi reconnect.
     */
    private final Handler mHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // The adapter and the click listener are only created the first time; later scan
                // results are appended to the same list.
                case AsyncDataLoader.MSG_WHAT_SCAN_DOENLOAD_PHOTO: {
                    // 查询本地文件完成
                    if (mPhotoList == null) {
                        mPhotoList = new ArrayList<FileInfoVo>();
                        mPhotoListAdapter = new PinnedHeaderListViewAdapter(mContext, mImageLoader, mPhotoList);
                        mFileListView.setAdapter(mPhotoListAdapter);
                        mPhotoListAdapter.setOnItemClickListener(new PinnedHeaderListViewAdapter.OnItemClickListener() {

                            @Override
                            public void onItemClicked(View v, int section, int postion) {
                                if (isEdit) {
                                    FileInfoVo imageVo = mPhotoListAdapter.getItem(section, postion);
                                    // Toggles only between the normal and selected states; an item
                                    // in any other state is left as it is.
                                    if (imageVo.getFileState() == FileInfoVo.FILE_STATE_SELECTED) {
                                        imageVo.setFileState(FileInfoVo.FILE_STATE_NOMARL);
                                        mTransFileList.remove(imageVo);
                                    } else if (imageVo.getFileState() == FileInfoVo.FILE_STATE_NOMARL) {
                                        imageVo.setFileState(FileInfoVo.FILE_STATE_SELECTED);
                                        mTransFileList.add(imageVo);
                                        v.findViewById(R.id.iv_item_select_tag).startAnimation(selectAnim);
                                    }
                                    mPhotoListAdapter.notifyDataSetChanged();
                                    // Example: with two items selected, sharing is disabled and
                                    // delete stays enabled; with zero, both are disabled.
                                    if (mTransFileList.size() == 1) {
                                        mShareIv.setImageResource(R.drawable.icon_record_share);
                                        mShareIv.setEnabled(true);
                                    } else {
                                        mShareIv.setImageResource(R.drawable.icon_record_unshare);
                                        mShareIv.setEnabled(false);
                                    }
                                    if (mTransFileList.size() >= 1) {
                                        mDeleteIv.setImageResource(R.drawable.icon_record_delete);
                                        mDeleteIv.setEnabled(true);
                                    } else {
                                        mDeleteIv.setImageResource(R.drawable.icon_record_delete_unenable);
                                        mDeleteIv.setEnabled(false);
                                    }
                                } else {
                                    // Outside edit mode the browser gets only the clicked
                                    // section's items, so position counts within that section.
                                    List<FileInfoVo> pictureList = mPhotoListAdapter.getItemList(section);
                                    Intent intent = new Intent(mContext, PhotoBrowerM5Activity.class);
                                    intent.putExtra("filelist", (Serializable) pictureList);
                                    intent.putExtra("position", postion);
                                    intent.putExtra("type", 0);
                                    startActivity(intent);
                                }
                            }
                        });
                    }

                    if (msg.obj != null) {
                        mPhotoList.addAll((List<FileInfoVo>) msg.obj);// 加载本地文件列表
                    }
                    // The empty view is only attached when nothing was loaded; update() attaches
                    // it again when deletes empty the list.
                    if (mPhotoList.size() == 0) {
                        mFileListView.setEmptyView(photoEmpty);
                    }
                    mPhotoListAdapter.notifyDataSetChanged(true);
                }
                    break;
                // Sent once for each file removed by deleteFileByList, so the list update runs
                // here on the main thread, not on the task's thread.
                case 11: {
                    // 删除一个文件
                    update(ViewCenter.TAG_DELETE_LIST_SUCCESS, (FileInfoVo) msg.obj);
                }
                    break;
                // Sent once after the delete loop, with the whole list, and broadcast to every
                // ViewCenter observer.
                case 12: {
                    ViewCenter.getInstance(mContext).notifyObservers(ViewCenter.TAG_DELETE_LIST_ALL_SUCCESS, msg.obj);
                }
                    break;
                case MSG_CON_CAR_WIFI: {
                    // A retry can be queued after onDestroy has cleared the queue, because
                    // WiFiThread posts from its own thread; this check ends that chain.
                    if (!mDestroyed) {
                        new WiFiThread(this).start();
                    }
                }
                    break;
                case MSG_SHARE_VIDEO_SUCCESS: {// 视频分享成功
                    UpdateViews(KeyConstants.SHARE_VIDEO_SUCCESS, null, null);
                }
                    break;
            }
        }
    };

    /**
     * Turns Wi-Fi on and enables the first saved network named MSD_carDV_M5. If none is found or
     * enabling fails, it retries through the handler every 2000 ms until one succeeds or the
     * fragment is destroyed.
     */
    private class WiFiThread extends Thread {
        private Handler handler;

        public WiFiThread(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Turns Wi-Fi back on before reading saved networks; the mobile-data switch in onClick
            // had turned it off.
            mWiFiAPManager.changeWifiState(true);
            List<WifiConfiguration> configs = mWiFiAPManager.getConfiguredNetworks();
            // Drops any pending retry so that only the one posted below stays queued.
            handler.removeMessages(MSG_CON_CAR_WIFI);
            if (configs != null) {
                for (WifiConfiguration config : configs) {
                    LogTool.d(TAG, "WIFI名称为：" + config.SSID + "  configID == " + config.networkId);
                    // Both the bare and the quoted SSID are accepted, because WifiConfiguration
                    // usually returns the SSID in double quotes.
                    if (config != null
                            && (config.SSID != null && (config.SSID.equals("MSD_carDV_M5") || config.SSID
                                    .equals("\"MSD_carDV_M5\"")))) {
                        // The first network that enables ends the thread with no retry; a failed
                        // enable moves on to the next saved network with that name.
                        if (mWiFiAPManager.enableNetwork(config.networkId, true)) {
                            return;
                        }
                    }
                }
                // Reached when no saved network matched or none enabled; the handler starts a new
                // WiFiThread after 2000 ms.
                handler.sendEmptyMessageDelayed(MSG_CON_CAR_WIFI, 2000);
            } else {
                handler.sendEmptyMessageDelayed(MSG_CON_CAR_WIFI, 2000);
            }
        }
    }

    /**
     * Runs on every dismiss, from a button, Back or a touch outside, and restores the window
     * dimming set at show time.
     */
    private final PopupWindow.OnDismissListener mDelPopDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Rebuilt on the next show, however it closed (Back, outside touch): its text holds the count.
            mDelPopWindow = null;
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 1;
            getActivity().getWindow().setAttributes(lp);
        }
    };

    private final PopupWindow.OnDismissListener mSharePopDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 1;
            getActivity().getWindow().setAttributes(lp);
            // Reconnects only when the share button left MSD_carDV_M5 and the popup closed without
            // a channel picked; a picked channel keeps mobile data on for the upload.
            if (isWiFiChanged && !isShared) {
                mHandler.sendEmptyMessage(MSG_CON_CAR_WIFI);
            }
        }
    };

    /**
     * Reports sharing results through mHandler. Code 200 counts as success, and only a shared
     * video starts the follow-up report.
     */
    private final ShareCallBack mShareCallBack = new ShareCallBack() {

        @Override
        public void onComplete(int code, String plateform) {
            if (code == 200) {
                // An image that shares successfully needs no further step, so nothing is sent for
                // file type 1.
                if (currentPicture.getFileType() == 2) {// 视频
                    mHandler.sendEmptyMessage(MSG_SHARE_VIDEO_SUCCESS);
                }
            } else {
                mHandler.sendEmptyMessage(MSG_SHARE_FAIL);
            }
        }
    };

    /**
     * Clears the field however the dialog closes, so showUploadingDialog builds a new one next
     * time.
     */
    private final DialogInterface.OnDismissListener mUploadingDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            mUploadingDialog = null;
        }
    };

    /**
     * Time of the last Back press that showed the cancel tip; 0 means no press is waiting for a
     * second one.
     */
    private long mBackTime = 0;

    /**
     * Because the dialog is not cancelable, this listener alone handles Back. Pressing twice
     * within 2500 ms closes it and cancels the HTTP request.
     */
    private final DialogInterface.OnKeyListener mUploadingKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean result = true;
            // Only the key-up of Back is consumed; every other key and action returns false and
            // goes on to default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                long time = System.currentTimeMillis() - mBackTime;
                // Example: a press at t shows the tip; a second at t+1200 ms cancels, but a second
                // at t+3000 ms only shows the tip again.
                if (time > 2500) {
                    ToastUtil.show(mContext, R.string.record_back_cancel_share_tip);
                    mBackTime = System.currentTimeMillis();
                } else {
                    mBackTime = 0;
                    dialog.dismiss();
                    // http链接取消请求
                    HttpProtocolFactory.getInstance(mContext).cancelRequest();
                }
            } else {
                result = false;
            }
            return result;
        }
    };

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Kept for getEmptyView, which inflates the empty-list view before onCreateView returns.
        mInflater = getLayoutInflater(savedInstanceState);
        mImageLoader = ImageLoader.getInstance();
        selectAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_record_select_tag_scale);
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_record_local, container, false);
        mDownloadingLly = (LinearLayout) v.findViewById(R.id.lly_downloading_title);
        mPhotoNumber = (TextView) v.findViewById(R.id.tv_photo_num);
        mPhotoProgress = (ProgressBar) v.findViewById(R.id.pgb_photo);

        mOperateLly = (LinearLayout) v.findViewById(R.id.lly_local_operate);
        mShareIv = (ImageView) v.findViewById(R.id.iv_share_icon);
        mShareIv.setOnClickListener(this);
        // Both action buttons start disabled and only become active through the selection rules in
        // the item click handler.
        mShareIv.setEnabled(false);
        mDeleteIv = (ImageView) v.findViewById(R.id.iv_del_icon);
        mDeleteIv.setOnClickListener(this);
        mDeleteIv.setEnabled(false);

        mFileListView = (PinnedHeaderListView) v.findViewById(R.id.phl_brower_file);
        mFileListView.setOnScrollListener(this);
        // The empty view is added as a sibling of the list at index 2, so setEmptyView can switch
        // to it when the list empties.
        photoEmpty = getEmptyView(R.string.record_local_no_photo);
        ((ViewGroup) mFileListView.getParent()).addView(photoEmpty, 2);
        // Must follow the view lookups, because initData writes to the progress views and sets up
        // the loader that fills the list.
        initData();
        return v;
    }

    private void initData() {
        mWiFiAPManager = WifiAPManager.getInstance(mContext);
        mTransFileList = new ArrayList<FileInfoVo>();
        // The counts come from the shared download queue, so progress started before this fragment
        // existed shows at once.
        int current = ImageTaskManager.getInstance().getCurrentCount();
        int total = ImageTaskManager.getInstance().getTotalCount();
        mPhotoProgress.setMax(100);
        if (total != 0) {
            mPhotoNumber.setText(String.format(getString(R.string.record_local_dowloading_tip), current, total));
            // Example: 3 of 8 done gives 300 / 8 = 37 by integer division; total 0 takes the else
            // branch and avoids dividing by zero.
            int progress = (current * 100) / total;
            mPhotoProgress.setProgress(progress);
            mDownloadingLly.setVisibility(View.VISIBLE);
        } else {
            mPhotoNumber.setText(String.format(getString(R.string.record_local_dowloading_tip), 0, 0));
            mPhotoProgress.setProgress(0);
            mDownloadingLly.setVisibility(View.GONE);
        }
        mAsyncDataLoader = AsyncDataLoader.getInstance(mContext);
        // Passes mHandler so the loader can post to it; the scan-done case in the handler is where
        // the list gets filled.
        mAsyncDataLoader.getDownloadData(mHandler);
        // From here on, update() gets download progress and delete events.
        ViewCenter.getInstance(mContext).registerObserver(this);
        // 分享的userId
        userId = DataMgr.getIns().getUserId();
        // An empty user id falls back to a fixed id for the upload calls.
        if (TextUtils.isEmpty(userId)) {
            userId = "10001";
        }
    }

    @Override
    public void onDestroy() {
        mDestroyed = true;
        // Clears a queued reconnect so no new WiFiThread starts after destroy.
        mHandler.removeMessages(MSG_CON_CAR_WIFI);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the list on return, for example after PhotoBrowerM5Activity.
        if (mPhotoListAdapter != null) {
            mPhotoListAdapter.notifyDataSetChanged();
        }
        initShareManager();
        // Both Wi-Fi flags are reset on each resume, so a later share popup starts with no pending
        // reconnect.
        isShared = false;
        isWiFiChanged = false;
    }

    /** Registers the share platforms once, at the first resume or sign-in result. */
    private void initShareManager() {
        if (mShareManager == null) {
            // onActivityResult can run before onResume, so both call this; the null check means
            // the platforms are added only once.
            mShareManager = ShareManager.getInstance(mContext);
            // 初始化分享平台
            mShareManager.addSinaPlatform();
            mShareManager.addWXPlatform(getActivity());
            mShareManager.addQQQZonePlatform(getActivity());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share_icon: {
                // On MSD_carDV_M5, Wi-Fi is turned off and mobile data on, in a background thread
                // so the click is not blocked.
                WifiInfo wifiInfo = mWiFiAPManager.getWiFiConnectInfo();
                if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
                    if (wifiInfo.getSSID().equals("MSD_carDV_M5") || wifiInfo.getSSID().equals("\"MSD_carDV_M5\"")) {
                        isWiFiChanged = true;
                        // Also kept in SharedPreferences under "isM5Changed" for code outside this
                        // fragment to read.
                        SharedPreferencesUtil.getInstance(mContext).setValue("isM5Changed", true);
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
                // The share button is only enabled with exactly one selection, so index 0 is the
                // chosen file. It is saved because choosing a channel clears the selection.
                currentPicture = mTransFileList.get(0);
                showSharePopupWindow(mContext, v.getRootView());
            }
                break;
            case R.id.iv_del_icon:
                showDelPopupWindow(mContext, v.getRootView());
                break;
        }
    };

    /**
     * 删除popw
     */
    private void showDelPopupWindow(Context context, View parent) {
        // The dismiss listener always clears this field, so the popup is built fresh each time,
        // with the current selection count.
        if (mDelPopWindow == null) {
            View windowView = LayoutInflater.from(mContext).inflate(R.layout.record_delete_popupwindow, null);
            TextView deleteBtn = (TextView) windowView.findViewById(R.id.tv_delete_btn);
            TextView cancelBtn = (TextView) windowView.findViewById(R.id.tv_cancel_btn);
            deleteBtn.setText(mContext.getString(R.string.record_delete_format_string, mTransFileList.size()));
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    // The window is closed before the list changes, and the dismiss listener
                    // restores the window dimming.
                    mDelPopWindow.dismiss();
                    mDelPopWindow = null;
                    // Copies the selection into deleteFileList because mTransFileList is cleared
                    // below, while the task still needs the files.
                    deleteFileList = new ArrayList<FileInfoVo>();
                    for (FileInfoVo fileInfo : mTransFileList) {
                        deleteFileList.add(fileInfo);
                    }
                    // Removes the items from the list right away, so they vanish before the disk
                    // and database deletes finish.
                    mPhotoList.removeAll(deleteFileList);
                    notifyAdapterDataChanged();

                    // The task's field reads deleteFileList at construction, so this has to come
                    // after the copy above; true means files and records really get deleted.
                    DeleteAsyncTask task = new DeleteAsyncTask();
                    task.execute(true);

                    ViewCenter.getInstance().notifyObservers(ViewCenter.TAG_DELETE_SURE_CLICK, null);
                    // Leaves edit mode directly instead of through onWigdetClick. The deleted
                    // items are gone from mPhotoList, so their selected state no longer matters.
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
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDelPopWindow != null && mDelPopWindow.isShowing()) {
                        mDelPopWindow.dismiss();
                        mDelPopWindow = null;
                    }
                }
            });
            // The last argument makes the popup focusable, so it takes key events such as Back.
            mDelPopWindow = new PopupWindow(windowView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        mDelPopWindow.setFocusable(true);
        mDelPopWindow.setOutsideTouchable(false);
        // A non-null background lets the popup close on Back on older platform versions. Outside
        // touches are off, so it closes only through its buttons or Back.
        mDelPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mDelPopWindow.setAnimationStyle(R.style.popuwindowStyle);
        // Dims the activity window to 0.6 alpha while the popup shows; the dismiss listener sets
        // it back to 1.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.6f;
        getActivity().getWindow().setAttributes(lp);
        mDelPopWindow.setOnDismissListener(mDelPopDismissListener);
        mDelPopWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Holds the files for the next DeleteAsyncTask; each task copies the reference when it is
     * created.
     */
    private List<FileInfoVo> deleteFileList;

    /**
     * Runs on the AsyncTask's worker thread and posts every list change to mHandler instead of
     * touching views.
     */
    private void deleteFileByList(List<FileInfoVo> fileInfoVos, boolean deleteFile) throws NullPointerException {
        for (FileInfoVo fileInfo : fileInfoVos) {
            // With deleteFile false nothing is removed and no per-file message is sent, but the
            // final message below is still posted.
            if (deleteFile) {
                String filepath = fileInfo.getFilePath();
                String fileThumbpath = fileInfo.getThumbpath();
                if (!TextUtils.isEmpty(filepath)) {
                    File file = new File(filepath);
                    // Only existing regular files are deleted, so a missing file or a directory
                    // path is skipped and the database record is still removed.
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
                // Code 11 makes the handler call update() with TAG_DELETE_LIST_SUCCESS for this
                // file.
                Message msg = mHandler.obtainMessage();
                msg.what = 11;
                msg.obj = fileInfo;
                mHandler.sendMessage(msg);
            }
        }
        // Code 12 goes out once, after every file is done, carrying the whole list.
        Message msg = mHandler.obtainMessage();
        msg.what = 12;
        msg.obj = fileInfoVos;
        mHandler.sendMessage(msg);
    }

    /**
     * Deletes files and database records off the main thread; the handler applies the results to
     * the UI.
     */
    class DeleteAsyncTask extends AsyncTask<Boolean, Void, Void> {
        /**
         * Captured when the task is built, so a later delete that replaces deleteFileList does not
         * change this task's list.
         */
        private final List<FileInfoVo> mDeleteList = deleteFileList;

        @Override
        protected Void doInBackground(Boolean... params) {
            try {
                // params[0] is the deleteFile flag; the popup's delete button always passes true.
                deleteFileByList(mDeleteList, params[0]);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Toggles edit mode and returns the new state. With an empty list it does nothing and returns
     * false.
     */
    @Override
    public boolean onWigdetClick() {
        if (mPhotoList.size() != 0) {
            if (isEdit) {
                isEdit = false;
                // Leaving edit mode puts every selected item back to normal, so no selection marks
                // stay when edit mode is entered again.
                for (FileInfoVo vo : mTransFileList) {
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
            } else {
                isEdit = true;
                mOperateLly.setVisibility(View.VISIBLE);
                mPhotoListAdapter.setTagVisible(true);
            }
            return isEdit;
        }
        return false;
    }

    /**
     * Null-safe because it can run before the first scan result has built the adapter.
     */
    private void notifyAdapterDataChanged() {
        if (mPhotoListAdapter != null) {
            mPhotoListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean getIsEdit() {
        return isEdit;
    }

    /**
     * Decides whether the edit button shows: only when at least one file is listed.
     */
    @Override
    public boolean isShowEdit() {
        if (mPhotoList != null && mPhotoList.size() > 0)
            return true;
        return false;
    }

    /**
     * Builds the full-size placeholder shown when the list is empty; msgId is a string resource
     * id.
     */
    private View getEmptyView(int msgId) {
        View emptyView = mInflater.inflate(R.layout.record_common_empty, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_tv);
        emptyText.setText(msgId);
        return emptyView;
    }

    /**
     * The list needs a scroll listener set, but no scroll handling is done here.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Called by ViewCenter for broadcast events and by mHandler for each deleted file. Every
     * branch that changes mPhotoList then redraws the adapter.
     */
    @Override
    public void update(int tag, Object params) {
        // A new download batch shows the progress bar and works out progress the same way as
        // initData.
        if (tag == ViewCenter.TAG_ADD_DOWNLOAD_LIST) {
            mDownloadingLly.setVisibility(View.VISIBLE);
            int current = ImageTaskManager.getInstance().getCurrentCount();
            int total = ImageTaskManager.getInstance().getTotalCount();
            mPhotoNumber.setText(String.format(getString(R.string.record_local_dowloading_tip), current, total));
            int progress = 0;
            if (total != 0) {
                progress = (current * 100) / total;
            }
            mPhotoProgress.setProgress(progress);
        } else if (tag == ViewCenter.TAG_DELETE_LIST_SUCCESS) {
            FileInfoVo fileInfo = (FileInfoVo) params;
            // Removes by equality; the handler passes an object that came from this list, so no
            // path match is needed.
            mPhotoList.remove(fileInfo);
            if (mPhotoList.size() == 0) {
                mFileListView.setEmptyView(photoEmpty);
                // When the last item goes, observers are told to hide the edit button, with
                // argument 2.
                ViewCenter.getInstance().notifyObservers(ViewCenter.TAG_HIDE_EDIT_BUTTON, 2);
            }
            mPhotoListAdapter.notifyDataSetChanged(true);
        } else if (tag == ViewCenter.TAG_DELETE_ONE_SUCCESS) {
            FileInfoVo fileInfo = (FileInfoVo) params;
            // The event's object may not be the one stored in the list, so the stored one is found
            // by file path, ignoring case. With no match, the event's own object is removed.
            for (FileInfoVo file : mPhotoList) {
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
            if (total != 0) {
                progress = (current * 100) / total;
            }
            mPhotoProgress.setProgress(progress);
            FileInfoVo fileInfo = (FileInfoVo) params;
            boolean isExist = false;
            // Adds the downloaded file only if no listed file has the same path, ignoring case, so
            // a file downloaded again is not listed twice.
            for (FileInfoVo file : mPhotoList) {
                if (fileInfo.getFilePath().equalsIgnoreCase(file.getFilePath())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                mPhotoList.add(fileInfo);
            }
            // After each successful download observers are told to show the edit button, since the
            // list now holds at least one file.
            ViewCenter.getInstance().notifyObservers(ViewCenter.TAG_SHOW_EDIT_BUTTON, 2);
            mPhotoListAdapter.notifyDataSetChanged(true);
        } else if (tag == ViewCenter.TAG_ONE_DOWNLOAD_FAIL) {
            int current = ImageTaskManager.getInstance().getCurrentCount();
            int total = ImageTaskManager.getInstance().getTotalCount();
            mPhotoNumber.setText(String.format(getString(R.string.record_local_dowloading_tip), current, total));
            int progress = 0;
            if (total != 0) {
                progress = (current * 100) / total;
            }
            mPhotoProgress.setProgress(progress);
        } else if (tag == ViewCenter.TAG_LIST_DOWNLOAD_FINISH) {
            mPhotoNumber.setText(String.format(getString(R.string.record_local_dowloading_tip), ImageTaskManager
                    .getInstance().getCurrentCount(), ImageTaskManager.getInstance().getTotalCount()));
            // When the batch ends, progress resets to 0 and the bar hides.
            mPhotoProgress.setProgress(0);
            mDownloadingLly.setVisibility(View.GONE);
        }
    }

    /**
     * Description : 开始分享
     */
    private void startShareContent(int shareChannel) {
        // Saved because a video, or an image for channel 4, only finishes sharing in UpdateViews,
        // which reads this channel.
        currentShareChannel = shareChannel;
        // Images for channels 1 to 3 are shared straight from the local path; any file type other
        // than 1 or 2 does nothing.
        if (currentPicture.getFileType() == 1) {// 图片
            if (shareChannel == 1) { // 微信
                mShareManager.addWeiXinShareImage(getActivity(), currentPicture.getFilePath());
                mShareManager.performShare(getActivity(), SHARE_MEDIA.WEIXIN, mShareCallBack);
            } else if (shareChannel == 2) {// 微信朋友圈
                mShareManager.addCircleShareImage(getActivity(), currentPicture.getFilePath());
                mShareManager.performShare(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE, mShareCallBack);
            } else if (shareChannel == 3) {// QQ
                mShareManager.addQQShareImage(getActivity(), currentPicture.getFilePath());
                mShareManager.performShare(getActivity(), SHARE_MEDIA.QQ, mShareCallBack);
            } else if (shareChannel == 4) {// QQ空间
                // Channel 4 needs a URL for the image, so it is uploaded first; UpdateViews shares
                // it after UPLOAD_QZONE_PHOTO_SUCCESS.
                showUploadingDialog(R.string.record_photo_uploading_tip);
                HttpProtocolFactory.getInstance(mContext).uploadQZonePhoto(userId, "t_photo",
                        currentPicture.getFilePath(), this);
            }
        } else if (currentPicture.getFileType() == 2) {// 视频
            // Videos are always uploaded first, whatever the channel; the channel is used after
            // the HTML URL comes back.
            showUploadingDialog(R.string.record_video_uploading_tip);
            HttpProtocolFactory.getInstance(mContext).uploadVideo(userId, "t_video", currentPicture.getFilePath(),
                    this);
        }
    }

    /**
     * Runs the upload chain step by step. A photo goes upload, then share. A video goes upload,
     * then HTML URL, then share, then the share-info report. Every failure closes the dialog and
     * shows a toast.
     */
    @Override
    public void UpdateViews(int szCmd, Object wParam, Object lParam) {
        if (szCmd == KeyConstants.UPLOAD_QZONE_PHOTO_SUCCESS) { // 图片上传成功
            cancelUploadingDialog();
            UploadQZonePhoto.Result result = (UploadQZonePhoto.Result) wParam;
            mShareManager.addQZoneShareImage(getActivity(), currentPicture.getFilePath(), result.url);
            mShareManager.performShare(getActivity(), SHARE_MEDIA.QZONE, mShareCallBack);
        } else if (szCmd == KeyConstants.UPLOAD_QZONE_PHOTO_FAIL) { // 图片上传失败
            cancelUploadingDialog();
            ToastUtil.show(mContext, R.string.record_upload_photo_fail);
        } else if (szCmd == KeyConstants.UPLOAD_VIDEO_SUCCESS) { // 视频上传成功
            UploadVideo.Result result = (UploadVideo.Result) wParam;
            HttpProtocolFactory.getInstance(mContext).getVideoHtmlUrl(userId, result.url, this);
        } else if (szCmd == KeyConstants.UPLOAD_VIDEO_FAIL) { // 视频上传失败
            cancelUploadingDialog();
            ToastUtil.show(mContext, R.string.record_upload_video_fail);
        } else if (szCmd == KeyConstants.GET_VIDEO_HTMLURL_SUCCESS) { // 视频地址获取成功
            cancelUploadingDialog();
            GetVideoHtmlUrl.Result result = (GetVideoHtmlUrl.Result) wParam;
            // Kept for the SHARE_VIDEO_SUCCESS step, which reports this URL after the share
            // callback.
            currentShareVideoUrl = result.url;
            if (currentShareChannel == 1) { // 微信
                mShareManager.addWechatVideoContent(mContext, currentPicture.getThumbpath(), result.url);
                mShareManager.performShare(getActivity(), SHARE_MEDIA.WEIXIN, mShareCallBack);
            } else if (currentShareChannel == 2) { // 微信朋友圈
                mShareManager.addWechatCircleVideoContent(mContext, currentPicture.getThumbpath(), result.url);
                mShareManager.performShare(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE, mShareCallBack);
            } else if (currentShareChannel == 3) { // QQ
                mShareManager.addQQVideoContent(mContext, currentPicture.getThumbpath(), result.url);
                mShareManager.performShare(getActivity(), SHARE_MEDIA.QQ, mShareCallBack);
            } else if (currentShareChannel == 4) { // QQ空间
                mShareManager.addQQZoneVideoContent(mContext, currentPicture.getThumbpath(), result.url);
                mShareManager.performShare(getActivity(), SHARE_MEDIA.QZONE, mShareCallBack);
            }
        } else if (szCmd == KeyConstants.GET_VIDEO_HTMLURL_FAIL) { // 视频地址获取失败
            cancelUploadingDialog();
            ToastUtil.show(mContext, R.string.record_upload_video_fail);
        } else if (szCmd == KeyConstants.SHARE_VIDEO_SUCCESS) {
            String sn = DeviceUtils.getSerialNumber();
            sn = TextUtils.isEmpty(sn) ? "" : sn;
            String creator = DataMgr.getIns().getUserName();
            creator = TextUtils.isEmpty(creator) ? "" : creator;
            String videoSize = String.valueOf(currentPicture.getFileSize());
            String address = "";
            String shareUserId = userId;
            // The reported video length is always the fixed text "10s", and the address is always
            // empty.
            String videoLen = "10s";
            String videoUrl = currentShareVideoUrl;
            HttpProtocolFactory.getInstance().sendShareMediaInfo(shareUserId, sn, address, creator, videoSize,
                    videoLen, videoUrl, this);
        } else if (szCmd == KeyConstants.SEND_SHARE_INFO_SUCCESS) {// 分享信息发送成功
            ToastUtil.show(mContext, getString(R.string.record_send_share_info_success));
        } else if (szCmd == KeyConstants.SEND_SHARE_INFO_FAIL) {
            ToastUtil.show(mContext, getString(R.string.record_send_share_info_fail));
        }
    }

    /**
     * 分享popw
     */
    private void showSharePopupWindow(Context context, View parent) {
        // This popup is only rebuilt after Cancel clears it; a channel click only dismisses it, so
        // the same window is shown again next time.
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
                    // Set before dismiss, because the dismiss listener reads isShared to decide
                    // whether to reconnect Wi-Fi.
                    isShared = true;
                    // Leaves edit mode and clears the selection; currentPicture was already saved
                    // in onClick, so the file to share is kept.
                    onWigdetClick();
                    ViewCenter.getInstance().notifyObservers(ViewCenter.TAG_SHARE_ITEM_CLICK, null);
                    mSharePopWindow.dismiss();
                    startShareContent(1);
                }
            });
            shareWechatFriendIv.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    isShared = true;
                    onWigdetClick();
                    ViewCenter.getInstance().notifyObservers(ViewCenter.TAG_SHARE_ITEM_CLICK, null);
                    mSharePopWindow.dismiss();
                    startShareContent(2);
                }
            });
            shareQQIv.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    isShared = true;
                    onWigdetClick();
                    ViewCenter.getInstance().notifyObservers(ViewCenter.TAG_SHARE_ITEM_CLICK, null);
                    mSharePopWindow.dismiss();
                    startShareContent(3);
                }
            });
            shareQQZoneIv.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    isShared = true;
                    onWigdetClick();
                    ViewCenter.getInstance().notifyObservers(ViewCenter.TAG_SHARE_ITEM_CLICK, null);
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
            mSharePopWindow = new PopupWindow(windowView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        mSharePopWindow.setFocusable(true);
        // Unlike the delete popup, a touch outside closes this one; with no channel picked, that
        // can trigger the Wi-Fi reconnect.
        mSharePopWindow.setOutsideTouchable(true);
        mSharePopWindow.setBackgroundDrawable(new BitmapDrawable());
        mSharePopWindow.setAnimationStyle(R.style.popuwindowStyle);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.6f;
        getActivity().getWindow().setAttributes(lp);
        mSharePopWindow.setOnDismissListener(mSharePopDismissListener);
        mSharePopWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result can arrive before onResume, so the share manager is set up here too, because
        // the line below needs it.
        initShareManager();
        // sso 授权回调
        UMSsoHandler ssoHandler = mShareManager.getController().getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Description : 显示分享上传对话框
     */
    private void showUploadingDialog(int tipStringId) {
        // A new dialog gets its message, key listener and dismiss listener; an existing one is
        // only shown again, with its earlier message.
        if (mUploadingDialog == null) {
            mUploadingDialog = new ExitRecordDialog(mContext);
            mUploadingDialog.setMessage(mContext.getResources().getString(tipStringId));
            mUploadingDialog.show();
            mUploadingDialog.setOnKeyListener(mUploadingKeyListener);
            // With cancel turned off, mUploadingKeyListener is the only way Back can close the
            // dialog.
            mUploadingDialog.setCancelable(false);
            mUploadingDialog.setOnDismissListener(mUploadingDismissListener);
        } else {
            mUploadingDialog.show();
        }
    }

    /**
     * Closes the upload dialog after a result arrives. Does nothing if there is no dialog or it is
     * already hidden.
     */
    private void cancelUploadingDialog() {
        if (mUploadingDialog != null && mUploadingDialog.isShowing()) {
            try {
                mUploadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared in finally, so even a failed dismiss makes the next showUploadingDialog
                // build a new dialog.
                mUploadingDialog = null;
            }
        }
    }
}
