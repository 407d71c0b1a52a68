/*
 * Shows the remote-wake files handed in through the intent as a swipeable full-screen pager. Type
 * 0 entries are pictures, and entries of any other type are videos with a play button.
 * initViewAndData reads the extras, showPictureBrower filters them into mBrowerList, and
 * WakeBrowerAdapter renders one zoomable page per entry; page changes keep mPicturePosition and
 * currentPicture in step, and the play, share and delete actions all act on that pair. Slow work
 * reports back on the main thread: video caching through mHandler messages, and network and
 * image-loader results through UpdateViews, which the activity implements as its
 * RecordViewCallBack. Sharing needs mShareManager, which is created on the first onResume or
 * onActivityResult, before a share can be started.
 */
package com.lanravik.imhereobdsmartbox.record.remotewake;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanravik.data.DataMgr;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.imhereobdsmartbox.record.IPCam.GetVideoHtmlUrl;
import com.lanravik.imhereobdsmartbox.record.IPCam.HttpProtocolFactory;
import com.lanravik.imhereobdsmartbox.record.IPCam.ViewCenter;
import com.lanravik.imhereobdsmartbox.record.VideoPlayerActivity;
import com.lanravik.imhereobdsmartbox.record.constant.KeyConstants;
import com.lanravik.imhereobdsmartbox.record.manager.ShareManager;
import com.lanravik.imhereobdsmartbox.record.remotewake.asynctask.WakeVideoDownloader;
import com.lanravik.imhereobdsmartbox.record.remotewake.bean.WakeFileInfoVo;
import com.lanravik.imhereobdsmartbox.record.remotewake.entity.TimeCountProcess;
import com.lanravik.imhereobdsmartbox.record.utils.DeviceUtils;
import com.lanravik.imhereobdsmartbox.record.utils.LogTool;
import com.lanravik.imhereobdsmartbox.record.utils.ToastUtil;
import com.lanravik.imhereobdsmartbox.record.view.CustomViewPager;
import com.lanravik.imhereobdsmartbox.record.view.ExitRecordDialog;
import com.lanravik.imhereobdsmartbox.record.view.RecordViewCallBack;
import com.lanravik.imhereobdsmartbox.record.view.RoundProgressBar;
import com.lanravik.imhereobdsmartbox.record.view.ShareCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 远程唤醒截图浏览界面
 */
public class PhotoBrowerWakeActivity extends Activity implements RecordViewCallBack, View.OnClickListener {

    private static final String TAG = "PhotoBrowerWakeActivity";
    /**
     * Values for the "intentType" extra, which defaults to INTENT_TYPE_BROWSER. The adapter loads
     * browser-mode pictures from getBigPicUrl, while any other value prefers the local path from
     * getDataFive.
     */
    public static final int INTENT_TYPE_PUSH = 1;
    public static final int INTENT_TYPE_BROWSER = 2;
    private Context mContext;
    private Activity myActivity;
    private CustomViewPager mBrowerViewPager;
    /**
     * Filtered copy of the intent's list. The adapter's count and every position used in this
     * class index this list, not the original one.
     */
    private List<WakeFileInfoVo> mBrowerList;
    private WakeBrowerAdapter mBrowerListAdapter;
    private ImageView mBrowerShare;
    private ImageView mBrowerDel;
    private FrameLayout mBrowerLayout;
    private TextView mTitleTv;
    private RecordViewCallBack mRecordViewCallBack = null;
    private PopupWindow mDelPopWindow;
    /**
     * Index in mBrowerList of the page on screen, written by showPicture, showPictureBrower and
     * MSG_REFRESH_ITEM. The delete button removes the entry at this index.
     */
    private int mPicturePosition;

    private PopupWindow mSharePopWindow;

    private View mVideoPlayV;
    private RoundProgressBar mVideoLoadingRpb;

    /**
     * Codes handled by mHandler. Codes 40 to 42 belong to video caching, whose downloader is given
     * mHandler; 50 and 51 are posted by mShareCallBack; 60 is posted after a delete.
     */
    public static final int MSG_CACHE_VIDEO_FINISH = 40;
    public static final int MSG_CACHE_VIDEO_FAIL = 41;
    public static final int MSG_CACHE_VIDEO_PROGRESS = 42;
    public static final int MSG_SHARE_VIDEO_SUCCESS = 50;
    public static final int MSG_SHARE_FAIL = 51;
    public static final int MSG_REFRESH_ITEM = 60;

    // 分享管理类对象
    private ShareManager mShareManager = null;
    /**
     * Shared loader instance. Its disk cache is also used to find the local file of a picture or
     * thumbnail when sharing.
     */
    private ImageLoader mImageLoader;

    /**
     * The entry that the title, play button, share and share report act on. It is set from the
     * intent in initViewAndData and replaced on each page change.
     */
    private WakeFileInfoVo currentPicture = null;

    // 当前分享的渠道
    private int currentShareChannel = 0;

    // 当前分享视频地址
    private String currentShareVideoUrl = null;

    // 屏幕宽高
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Replaced in initViewAndData by the "userId" extra, which is null when that extra is absent.
     * It is sent with the delete, video-link and share-report requests.
     */
    private String userId = "10001";

    private boolean isShared = false;

    /**
     * Copy of the "intentType" extra read in initViewAndData; only the adapter reads it.
     */
    private int mIntentType = 0;

    /**
     * Used only by startShareContent to fetch the large picture. Caching on disk is what lets the
     * file be found afterwards through the loader's disk cache. The adapter declares its own
     * photoOptions, which hides this field inside WakeBrowerAdapter.
     */
    private final DisplayImageOptions photoOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.record_photo_default)
            .showImageOnFail(R.drawable.record_photo_default).cacheInMemory(true)
            .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(false).build();


    /**
     * Created while the activity is constructed on the main thread, so its cases may update views
     * directly.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String videoPath;
            switch (msg.what) {
                case MSG_CACHE_VIDEO_FINISH://开始播放视频
                    // FINISH and FAIL both undo the lock that onClick takes before caching:
                    // swiping is turned back on, the play button returns, the progress ring is
                    // hidden, and delete and share are enabled again.
                    mBrowerViewPager.setScanScroll(true);
                    mVideoPlayV.setVisibility(View.VISIBLE);
                    mVideoLoadingRpb.setVisibility(View.GONE);
                    mBrowerDel.setEnabled(true);
                    mBrowerShare.setEnabled(true);
                    // The finish message is expected to carry the local path of the cached file as
                    // a String.
                    videoPath = (String) msg.obj;

                    // Plays the file as a one-item playlist at index 0, the same intent that
                    // onClick builds for a video that is already cached.
                    Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                    ArrayList<String> palyList = new ArrayList<>();
                    palyList.add(videoPath);
                    intent.putStringArrayListExtra("extra_play_list", palyList);
                    intent.putExtra("extra_play_index", 0);
                    startActivity(intent);
                    break;
                case MSG_CACHE_VIDEO_FAIL:
                    mBrowerViewPager.setScanScroll(true);
                    mVideoPlayV.setVisibility(View.VISIBLE);
                    mVideoLoadingRpb.setVisibility(View.GONE);
                    mBrowerDel.setEnabled(true);
                    mBrowerShare.setEnabled(true);
                    ToastUtil.show(mContext, R.string.wake_cache_video_fail);
                    break;
                case MSG_CACHE_VIDEO_PROGRESS:
                    // The value is read through toString, so any numeric object works, while a
                    // non-numeric one throws NumberFormatException. Its scale matches setMax in
                    // onClick; for example, 500000 against a file size of 2000000 fills a quarter
                    // of the ring.
                    long progress = Long.valueOf(msg.obj.toString());
                    mVideoLoadingRpb.setProgress(progress);
                    break;
                case MSG_SHARE_VIDEO_SUCCESS:
                    // Only video shares reach this case, and the report to the server is built in
                    // UpdateViews.
                    UpdateViews(KeyConstants.SHARE_VIDEO_SUCCESS, null, null);
                    break;
                case MSG_REFRESH_ITEM:
                    // Posted 500 ms after a delete. It rereads the pager's current item because
                    // the removal shifted the indices; for example, after deleting index 1 of [A,
                    // B, C] the list is [A, C] and item 1 now names C.
                    mPicturePosition = mBrowerViewPager.getCurrentItem();
                    currentPicture = mBrowerList.get(mPicturePosition);
                    mTitleTv.setText(currentPicture.getFileName());
                    // Same picture-versus-video rule as in initViewAndData and showPicture.
                    if (currentPicture.getFileType() == 0) {
                        mVideoPlayV.setVisibility(View.GONE);
                    } else {
                        mVideoPlayV.setVisibility(View.VISIBLE);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    // 删除弹出框消失监听者
    private final PopupWindow.OnDismissListener mDelPopDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Puts the window back to full opacity whenever the delete popup closes, however it is
            // dismissed.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1f;
            getWindow().setAttributes(lp);
        }
    };

    // 分享弹出框消失监听者
    private final PopupWindow.OnDismissListener mSharePopDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Same opacity restore, for the share popup.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1f;
            getWindow().setAttributes(lp);
        }
    };

    // 分享回调
    private final ShareCallBack mShareCallBack = new ShareCallBack() {
        @Override
        public void onComplete(int code, String plateform) {
            // Only code 200 counts as success, and only for a video (type 1) does it lead
            // anywhere, to the server report. A successful picture share ends here, and any other
            // code posts MSG_SHARE_FAIL.
            if (code == 200) {// 成功
                if (currentPicture.getFileType() == 1) {
                    mHandler.sendEmptyMessage(MSG_SHARE_VIDEO_SUCCESS);
                }
            } else {
                mHandler.sendEmptyMessage(MSG_SHARE_FAIL);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViewAndData looks up views. mImageLoader must also be
        // fetched before that call, because the adapter it installs loads its pages through that
        // loader.
        setContentView(R.layout.activity_wake_common_browse);
        mContext = this;
        myActivity = this;
        // 获取屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        // The screen size in pixels is stored in mScreenWidth and mScreenHeight.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        // Forces the window to fill the screen at full opacity.
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.alpha = 1.0f;
        window.setAttributes(layoutParams);

        // 获取imageloader
        mImageLoader = ImageLoader.getInstance();
        initViewAndData();
    }


    @Override
    protected void onResume() {
        // Runs before super.onResume so the share manager exists before the user can tap a share
        // channel.
        initShareManager();
        super.onResume();
    }

    /** Registers the share platforms once, at the first resume or sign-in result. */
    private void initShareManager() {
        // The null check makes the setup run only once, however many times onResume or
        // onActivityResult call it.
        if (mShareManager == null) {
            // 初始化友盟分享
            mShareManager = ShareManager.getInstance(mContext);
            mShareManager.addSinaPlatform();
            mShareManager.addWXPlatform(this);
            mShareManager.addQQQZonePlatform(this);
        }
    }

    /**
     * 初始化界面与数据
     */
    private void initViewAndData() {
        // Expects the extras "filelist" (a serializable list), "position", "userId" and
        // "intentType". A missing list, or a position outside it, throws here, since the list is
        // indexed directly.
        Intent intent = getIntent();
        @SuppressWarnings("unchecked")
        List<WakeFileInfoVo> fileInfoList = (List<WakeFileInfoVo>) intent.getSerializableExtra("filelist");
        int position = intent.getIntExtra("position", 0);
        userId = intent.getStringExtra("userId");
        mIntentType = intent.getIntExtra("intentType", INTENT_TYPE_BROWSER);
        // currentPicture is taken from the unfiltered list at the raw position; showPictureBrower
        // later maps it to its index in the filtered list.
        currentPicture = fileInfoList.get(position);
        // Kept as a field so the delete button's click handler can hand this activity to
        // wakeDelMediaRes as the callback.
        mRecordViewCallBack = this;
        mTitleTv = (TextView) findViewById(R.id.tv_wake_brower_title);
        mTitleTv.setText(currentPicture.getFileName());
        mBrowerLayout = (FrameLayout) findViewById(R.id.lay_wake_browse);
        mBrowserOperateLayout = (LinearLayout) findViewById(R.id.lly_wake_brower_operate);
        mBrowerViewPager = (CustomViewPager) mBrowerLayout
                .findViewById(R.id.vp_wake_browse);
        // Keeps up to two pages alive on each side of the current one, so nearby pages do not
        // reload on every swipe.
        mBrowerViewPager.setOffscreenPageLimit(2);
        mBrowerList = new ArrayList<>();
        mBrowerListAdapter = new WakeBrowerAdapter();
        // The adapter is attached while mBrowerList is still empty; showPictureBrower fills the
        // list and notifies the adapter.
        mBrowerViewPager.setAdapter(mBrowerListAdapter);
        // Swiping starts enabled; onClick turns it off while a video is being cached.
        mBrowerViewPager.setScanScroll(true);
        mBrowerShare = (ImageView) mBrowerLayout
                .findViewById(R.id.iv_wake_brower_share);
        mBrowerDel = (ImageView) mBrowerLayout
                .findViewById(R.id.iv_wake_brower_del);
        mBrowerShare.setOnClickListener(this);
        mBrowerDel.setOnClickListener(this);

        mVideoPlayV = findViewById(R.id.v_wake_video_play);
        mVideoPlayV.setOnClickListener(this);

        mVideoLoadingRpb = (RoundProgressBar) findViewById(R.id.rpb_wake_video_loading);

        ImageView mPictureBrowerBack = (ImageView) mBrowerLayout
                .findViewById(R.id.iv_wake_brower_back);
        mPictureBrowerBack.setOnClickListener(this);
        mBrowerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Guards against a page event on an empty list, since showPicture indexes
                // mBrowerList.
                if (mBrowerList.size() > 0) {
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
        // Type 0 is a picture and hides the play button. Every other type shows it. The same rule
        // is repeated in showPicture and MSG_REFRESH_ITEM.
        if (currentPicture.getFileType() == 0) {
            mVideoPlayV.setVisibility(View.GONE);
        } else {
            mVideoPlayV.setVisibility(View.VISIBLE);
        }
        // Passes the raw list and the starting entry, so the filtered list can be built and the
        // pager placed on that entry.
        showPictureBrower(fileInfoList, currentPicture);
    }

    /** Makes the entry at position the current picture, named in the title. */
    private void showPicture(int position) {
        // Called on each page selection and as a fallback from showPictureBrower; position must be
        // a valid index in mBrowerList.
        mPicturePosition = position;
        WakeFileInfoVo fileInfo = mBrowerList.get(position);
        currentPicture = fileInfo;
        mTitleTv.setText(fileInfo.getFileName());
        if (currentPicture.getFileType() == 0) {
            mVideoPlayV.setVisibility(View.GONE);
        } else {
            mVideoPlayV.setVisibility(View.VISIBLE);
        }
    }

    // ★★★设置数据列表
    private void showPictureBrower(List<WakeFileInfoVo> fileInfoList,
                                   WakeFileInfoVo currentPicture) {
        // Rebuilds mBrowerList, skipping null entries and entries with an empty file name, so
        // these never get a page.
        mBrowerList.clear();// 先清空浏览的数据改用包含数据
        for (WakeFileInfoVo fileInfoVo : fileInfoList) {
            if (fileInfoVo != null && !TextUtils.isEmpty(fileInfoVo.getFileName())) {
                mBrowerList.add(fileInfoVo);
            }
        }

        // Yields -1 when the starting entry was filtered out, for example because its file name
        // was empty.
        mPicturePosition = mBrowerList.indexOf(currentPicture);
        // If every entry was filtered out, nothing is shown: the pager stays empty and the
        // activity stays open.
        if (mBrowerList.size() > 0) {
            // Falls back to the first entry. For example, with [X with an empty name, A, B] at
            // position 0, the filtered list is [A, B], indexOf gives -1, and showPicture(0) makes
            // A current and sets mPicturePosition to 0.
            if (mPicturePosition < 0) {
                showPicture(0);
            }
            // Notifying before setCurrentItem lets the pager know the new count before it is
            // moved.
            mBrowerListAdapter.notifyDataSetChanged();
            mBrowerViewPager.setCurrentItem(mPicturePosition, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_wake_video_play:
                // 开始下载视频
                String videoUrl = currentPicture.getVideUrl();
                // Without a video URL nothing is downloaded, and a tip is shown instead.
                if (!TextUtils.isEmpty(videoUrl)) {
                    // 判断是否已经存在下载的视频
                    String localFileName = currentPicture.getVideUrl().substring(currentPicture.getVideUrl().lastIndexOf("/") + 1);
                    String filePath = KeyConstants.STORAGE_LOCATION_WAKE_MEDIA + File.separator + "finish_" + localFileName;
                    File file = new File(filePath);
                    file.length();
                    // A file already cached under that name plays at once, without a new download.
                    if (file != null && file.exists()) {
                        // 直接播放下载完成的视频
                        Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                        ArrayList<String> palyList = new ArrayList<>();
                        palyList.add(file.getAbsolutePath());
                        intent.putStringArrayListExtra("extra_play_list", palyList);
                        intent.putExtra("extra_play_index", 0);
                        startActivity(intent);
                    } else {
                        // 先缓存视频文件
                        mBrowerViewPager.setScanScroll(false);
                        // Locks the screen while caching. Swiping is off so currentPicture cannot
                        // change, share and delete are disabled, and the progress ring is shown
                        // with the file size as its maximum. Only MSG_CACHE_VIDEO_FINISH or
                        // MSG_CACHE_VIDEO_FAIL undo these steps, and they arrive on mHandler, the
                        // handler given to WakeVideoDownloader.
                        mVideoPlayV.setVisibility(View.GONE);
                        mVideoLoadingRpb.setVisibility(View.VISIBLE);
                        mVideoLoadingRpb.setMax(currentPicture.getFileSize());
                        mBrowerShare.setEnabled(false);
                        mBrowerDel.setEnabled(false);
                        // 异步下载
                        new WakeVideoDownloader(mHandler).execute(currentPicture);
                    }
                } else {
                    ToastUtil.show(mContext, R.string.wake_video_address_null_tip);
                }
                break;
            case R.id.iv_wake_brower_back:
                finish();
                break;
            case R.id.iv_wake_brower_share:
                // Both popups are anchored to the bottom of mBrowerLayout.
                showSharePopupWindow(mContext, mBrowerLayout);
                break;
            case R.id.iv_wake_brower_del:
                showDelPopupWindow(mContext, mBrowerLayout);
                break;

            default:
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

    @Override
    public void UpdateViews(int szCmd, Object wParam, Object lParam) {
        // Receives the results of work started by startShareContent and by the share report. szCmd
        // picks the branch and wParam carries its payload: a local file path for a picture, or a
        // GetVideoHtmlUrl.Result for a video link. Each branch that ends a wait dismisses the
        // sharing dialog first.
        if (szCmd == KeyConstants.WAKE_DOWNLOD_PHOTO_SUCCESS) {
            // 提取
            cancelSharingDialog();
            // sharePhotoPath is the local picture file. The channel chosen in startShareContent (1
            // to 4) decides the SHARE_MEDIA target, and any other value shares nothing.
            String sharePhotoPath = (String) wParam;

            // 分享图片
            if (currentShareChannel == 1) {
                // 微信好友
                mShareManager.addWeiXinShareImage(mContext, sharePhotoPath);
                mShareManager.performShare(mContext, SHARE_MEDIA.WEIXIN,
                        mShareCallBack);
            } else if (currentShareChannel == 2) {
                // 微信朋友圈
                mShareManager.addCircleShareImage(mContext, sharePhotoPath);
                mShareManager.performShare(mContext,
                        SHARE_MEDIA.WEIXIN_CIRCLE, mShareCallBack);
            } else if (currentShareChannel == 3) {
                // QQ好友
                mShareManager.addQQShareImage(mContext, sharePhotoPath);
                mShareManager.performShare(mContext, SHARE_MEDIA.QQ,
                        mShareCallBack);
            } else if (currentShareChannel == 4) {
                // QQ空间
                mShareManager.addQZoneShareImage(mContext, sharePhotoPath, currentPicture.getBigPicUrl());
                // Only the QZONE branch also passes the big-picture URL along with the local file.
                mShareManager.performShare(mContext, SHARE_MEDIA.QZONE,
                        mShareCallBack);
            }

        } else if (szCmd == KeyConstants.WAKE_DOWNLOD_PHOTO_FAIL) {
            // Loading the large picture failed, so the wait ends with a failure toast.
            cancelSharingDialog();
            ToastUtil.show(mContext, R.string.wake_sharing_fail);

        } else if (szCmd == KeyConstants.GET_VIDEO_HTMLURL_SUCCESS) {
            // 分享视频
            cancelSharingDialog();
            // The link is kept in currentShareVideoUrl because the server report after a
            // successful share needs it.
            GetVideoHtmlUrl.Result result = (GetVideoHtmlUrl.Result) wParam;
            currentShareVideoUrl = result.url; // 当前分享视频地址
            // 设置图片路径
            String localPath = ImageLoader.getInstance().getDiscCache()
                    .get(currentPicture.getSmallPicUrl()).getAbsolutePath();

            // Each video channel shares the thumbnail's disk-cache file as the image and
            // result.url as the link.
            if (currentShareChannel == 1) {
                //微信好友
                mShareManager.addWechatVideoContent(mContext, localPath,
                        result.url);
                mShareManager.performShare(mContext, SHARE_MEDIA.WEIXIN,
                        mShareCallBack);
            } else if (currentShareChannel == 2) {
                // 微信好友圈
                mShareManager.addWechatCircleVideoContent(mContext, localPath,
                        result.url);
                mShareManager.performShare(mContext,
                        SHARE_MEDIA.WEIXIN_CIRCLE, mShareCallBack);
            } else if (currentShareChannel == 3) {
                // QQ
                mShareManager.addQQVideoContent(mContext, localPath, result.url);
                mShareManager.performShare(mContext, SHARE_MEDIA.QQ,
                        mShareCallBack);
            } else if (currentShareChannel == 4) {
                // QQZone
                mShareManager.addQQZoneVideoContent(mContext, localPath,
                        result.url);
                mShareManager.performShare(mContext, SHARE_MEDIA.QZONE,
                        mShareCallBack);
            }
        } else if (szCmd == KeyConstants.GET_VIDEO_HTMLURL_FAIL) {
            cancelSharingDialog();
            ToastUtil.show(mContext, R.string.wake_sharing_fail);

        } else if (szCmd == KeyConstants.SHARE_VIDEO_SUCCESS) {
            // Builds the report of a shared video. An empty or null serial number or user name
            // becomes "", the size comes from getFileSize, and the link is the one saved when the
            // video link came back.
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
            String videoLen = "12s";
            String videoUrl = currentShareVideoUrl;
            // 发送分享成功
            HttpProtocolFactory.getInstance().sendShareMediaInfo(userId, sn,
                    address, creator, videoSize, videoLen, videoUrl, this);
        }
    }

    /**
     * 删除弹出框
     */
    private void showDelPopupWindow(Context context, View parent) {
        // The popup is built once and reused. Only the cancel button drops it, so the next call
        // after a cancel builds a new one.
        if (mDelPopWindow == null) {
            View windowView = LayoutInflater.from(mContext)
                    .inflate(R.layout.record_delete_popupwindow, null);
            TextView deleteBtn = (TextView) windowView
                    .findViewById(R.id.tv_delete_btn);
            TextView cancelBtn = (TextView) windowView
                    .findViewById(R.id.tv_cancel_btn);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    // Dismisses the popup first, then acts on the entry at mPicturePosition, the
                    // page on screen.
                    mDelPopWindow.dismiss();
                    // 删除素材
                    WakeFileInfoVo delInfo = mBrowerList.get(mPicturePosition);
                    // Tells the ViewCenter and TimeCountProcess observers about the deletion
                    // before the server request is made; the local list is changed right after the
                    // request call.
                    ViewCenter
                            .getInstance(mContext)
                            .notifyObservers(
                                    ViewCenter.TAG_WAKE_DELETE_ONE_SUCCESS,
                                    delInfo);
                    TimeCountProcess.getInstance()
                            .notifyTimeObservers(
                                    TimeCountProcess.MSG_DELETE_FILE,
                                    delInfo);
                    // The server delete reports back to UpdateViews through mRecordViewCallBack.
                    HttpProtocolFactory.getInstance(mContext).wakeDelMediaRes(
                            userId, delInfo.getFileId(), mRecordViewCallBack);
                    // Because getItemPosition returns POSITION_NONE, this notify rebuilds all live
                    // pages from the shorter list.
                    mBrowerList.remove(delInfo);
                    mBrowerListAdapter.notifyDataSetChanged();
                    // Deleting the last entry closes the screen. Otherwise MSG_REFRESH_ITEM runs
                    // 500 ms later, and until then currentPicture and the title still name the
                    // deleted entry.
                    if (mBrowerList.size() == 0) {
                        finish();
                    } else {
                        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_ITEM, 500);
                    }

                    // 删除已经下载的视频文件
                    if (!TextUtils.isEmpty(delInfo.getVideUrl())) {
                        // Removes the cached copy, found by the same naming rule that onClick
                        // uses.
                        String localFileName = delInfo.getVideUrl().substring(delInfo.getVideUrl().lastIndexOf("/") + 1);
                        String filePath = KeyConstants.STORAGE_LOCATION_WAKE_MEDIA + File.separator + "finish_" + localFileName;
                        File file = new File(filePath);
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                    }
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing and nulling here means the next showDelPopupWindow call builds a
                    // fresh popup.
                    if (mDelPopWindow != null && mDelPopWindow.isShowing()) {
                        mDelPopWindow.dismiss();
                        mDelPopWindow = null;
                    }
                }
            });
            // The final true makes the popup focusable, so it takes key and touch input.
            mDelPopWindow = new PopupWindow(windowView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        // These settings are reapplied on every show, whether the popup is new or reused.
        mDelPopWindow.setFocusable(true);
        // Touches outside do not close the delete popup, while the share popup allows them to.
        mDelPopWindow.setOutsideTouchable(false);
        // A background drawable is needed for PopupWindow to react to outside touches and BACK on
        // older platform versions.
        mDelPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mDelPopWindow.setAnimationStyle(R.style.popuwindowStyle);
        // Window alpha is set to 1.0 here, the same value the dismiss listener restores.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
        mDelPopWindow.setOnDismissListener(mDelPopDismissListener);
        mDelPopWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 开始分享图片和视频
     *
     * @param shareChannel (1:分享到微信，2：分享到朋友圈:3:分享到QQ,4:分享到Qzone)
     */
    private void startShareContent(int shareChannel) {
        currentShareChannel = shareChannel;
        // Type 0 shares a picture and type 1 a video. For any other type nothing happens and no
        // dialog is shown.
        if (currentPicture.getFileType() == 0) {
            // 显示加载中进度条
            showSharingDialog();
            // 设置图片路径
            String localPath = ImageLoader.getInstance().getDiscCache()
                    .get(currentPicture.getBigPicUrl()).getAbsolutePath();
            // If the large picture is already in the disk cache, it is shared at once by calling
            // UpdateViews directly. Otherwise it is loaded with the activity's photoOptions, which
            // cache on disk, and its cache file is looked up when loading completes.
            File localfile = new File(localPath);
            if (localfile != null && localfile.exists()) {
                // 先提取图片再分享
                UpdateViews(KeyConstants.WAKE_DOWNLOD_PHOTO_SUCCESS,
                        localPath, null);
            } else {
                // 下载高清图片后再保存和分享
                mImageLoader.loadImage(currentPicture.getBigPicUrl(),
                        photoOptions, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                String localPath2 = ImageLoader.getInstance()
                                        .getDiscCache().get(imageUri)
                                        .getAbsolutePath();
                                // Passes the cache path of the loaded URI to the picture branch of
                                // UpdateViews.
                                UpdateViews(
                                        KeyConstants.WAKE_DOWNLOD_PHOTO_SUCCESS,
                                        localPath2, null);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // A failed load ends the wait through the failure branch.
                                UpdateViews(KeyConstants.WAKE_DOWNLOD_PHOTO_FAIL, null, null);
                            }
                        });
            }
        } else if (currentPicture.getFileType() == 1) {
            // 分享视频 获取视频地址
            showSharingDialog();
            // Asks the server for a link to the video. The answer arrives in UpdateViews as
            // GET_VIDEO_HTMLURL_SUCCESS or GET_VIDEO_HTMLURL_FAIL.
            HttpProtocolFactory.getInstance(mContext).getVideoHtmlUrl(userId,
                    currentPicture.getVideUrl(), this);
        }
    }

    /**
     * 分享弹出框
     */
    private void showSharePopupWindow(Context context, View parent) {
        // Same build-once pattern as the delete popup. Each channel tap closes the popup and
        // starts the share with that channel's number.
        if (mSharePopWindow == null) {
            View windowView = LayoutInflater.from(mContext)
                    .inflate(R.layout.record_share_popupwindow, null);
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
            shareWechatIv.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    isShared = true;
                    mSharePopWindow.dismiss();
                    startShareContent(1); // 微信好友
                }
            });
            shareWechatFriendIv.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    isShared = true;
                    mSharePopWindow.dismiss();
                    startShareContent(2); // 微信好友圈
                }
            });
            shareQQIv.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    isShared = true;
                    mSharePopWindow.dismiss();
                    startShareContent(3); // QQ
                }
            });
            shareQQZoneIv.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    isShared = true;
                    mSharePopWindow.dismiss();
                    startShareContent(4); // QQ空间
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dropping the instance makes the next showSharePopupWindow call build a new
                    // one.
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
        // Unlike the delete popup, a touch outside closes this one.
        mSharePopWindow.setOutsideTouchable(true);
        mSharePopWindow.setBackgroundDrawable(new BitmapDrawable());
        mSharePopWindow.setAnimationStyle(R.style.popuwindowStyle);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
        mSharePopWindow.setOnDismissListener(mSharePopDismissListener);
        mSharePopWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Called here too because onActivityResult runs before onResume, so the manager may not
        // exist yet.
        initShareManager();
        /** 使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = mShareManager.getController().getConfig()
                .getSsoHandler(requestCode);
        // The SSO handler is looked up by request code and is null for results that are not a
        // sign-in, which this method then ignores.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 浏览页面的 ViewPager 适配器
     */
    class WakeBrowerAdapter extends PagerAdapter {
        /**
         * Separate from the activity's photoOptions: it shows a placeholder while loading and
         * skips the memory cache, keeping only the disk cache.
         */
        private DisplayImageOptions photoOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.record_photo_default).showImageForEmptyUri(R.drawable.record_photo_default)
                .showImageOnFail(R.drawable.record_photo_default).cacheInMemory(false).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        private DisplayImageOptions videoOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.record_browser_video_default).showImageForEmptyUri(R.drawable.record_browser_video_default)
                .showImageOnFail(R.drawable.record_browser_video_default).cacheInMemory(false).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        @Override
        public int getCount() {
            // Pages follow mBrowerList directly, so the pager must be notified after each change
            // to the list.
            return mBrowerList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged destroy and recreate all
            // live pages, so a deleted entry never keeps its old page.
            return POSITION_NONE;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each page is a new PhotoView, which lets the user zoom the picture.
            PhotoView photoView = new PhotoView(container.getContext());
            // Pictures are loaded into the page. Videos get a fixed placeholder, and playback goes
            // through the play button instead.
            if (mBrowerList.get(position).getFileType() == 0) {
                // Browser mode always loads the large picture from getBigPicUrl.
                if (mIntentType == INTENT_TYPE_BROWSER) {
                    mImageLoader.displayImage(mBrowerList.get(position).getBigPicUrl(), photoView, photoOptions,
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    LogTool.e("WakeBrowerAdapter", "BROWSER failReason = " + failReason);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    LogTool.e("WakeBrowerAdapter", "--BROWSER----onLoadingComplete-------loadedImage = " + loadedImage);
                                    ((ImageView) view).setImageBitmap(loadedImage);
                                    // The loaded bitmap is set on the view explicitly and the view
                                    // is redrawn once loading completes.
                                    view.invalidate();
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    LogTool.e("WakeBrowerAdapter", "----BROWSER-------onLoadingCancelled------------");
                                }
                            });
                } else {
                    // Push mode loads the local file named by getDataFive when it is present, and
                    // falls back to getBigPicUrl when it is empty.
                    if (!TextUtils.isEmpty(mBrowerList.get(position).getDataFive())) {
                        mImageLoader.displayImage("file://" + mBrowerList.get(position).getDataFive(), photoView, photoOptions,
                                new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri,
                                                                View view, FailReason failReason) {
                                        LogTool.e("WakeBrowerAdapter", "--PUSH--onLoadingFailed------failReason = " + failReason);
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri,
                                                                  View view, Bitmap loadedImage) {
                                        LogTool.e("WakeBrowerAdapter", "---PUSH---onLoadingComplete-------loadedImage = " + loadedImage);
                                        ((ImageView) view).setImageBitmap(loadedImage);
                                        view.invalidate();
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri,
                                                                   View view) {
                                        LogTool.e("WakeBrowerAdapter", "---PUSH---onLoadingCancelled-----");
                                    }
                                });
                    } else {
                        mImageLoader.displayImage(mBrowerList.get(position).getBigPicUrl(), photoView, photoOptions,
                                new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri,
                                                                View view, FailReason failReason) {
                                        LogTool.e("WakeBrowerAdapter", "--PUSH----uri ---onLoadingFailed------failReason = " + failReason);
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri,
                                                                  View view, Bitmap loadedImage) {
                                        LogTool.e("WakeBrowerAdapter", "---PUSH---uri---onLoadingComplete-----loadedImage = " + loadedImage);
                                        ((ImageView) view).setImageBitmap(loadedImage);
                                        view.invalidate();
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri,
                                                                   View view) {
                                        LogTool.e("WakeBrowerAdapter", "---PUSH---uri---onLoadingCancelled-----");

                                    }
                                });
                    }
                }
            } else {
                photoView.setImageResource(R.drawable.record_browser_video_default);
            }

            // The page fills the pager and is returned as the key that isViewFromObject compares
            // against.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so removing it from the
            // container is all the cleanup needed.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    // 等待分享框
    private ExitRecordDialog mSharingDialog;
    private LinearLayout mBrowserOperateLayout;
    /**
     * Nulling the field on dismissal makes the next showSharingDialog call build a new dialog.
     */
    private final DialogInterface.OnDismissListener mSharingDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            mSharingDialog = null;
        }
    };
    /**
     * Time of the first BACK release while sharing, or 0 when none is pending.
     */
    private long mBackTime = 0;
    /**
     * Cancelling a share takes two BACK releases within 2500 ms. The first shows a tip and records
     * the time; the second closes the dialog and cancels the pending HttpProtocolFactory request.
     * For example, releases at 0 s and 1.8 s cancel, while releases at 0 s and 3 s only show the
     * tip twice.
     */
    private final DialogInterface.OnKeyListener mSharingKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean handled = false;
            //OnKeyListener不能通过dialog.setCancelable(false)关闭物理BACK
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_UP) {
                if (System.currentTimeMillis() - mBackTime > 2500) {
                    ToastUtil.show(mContext, R.string.record_back_cancel_share_tip);
                    mBackTime = System.currentTimeMillis();
                } else {
                    mBackTime = 0;
                    dialog.dismiss();
                    HttpProtocolFactory.getInstance(mContext).cancelRequest();
                }
                // Returning true consumes BACK so the dialog never handles it itself; other keys
                // pass through.
                handled = true;
            }
            return handled;
        }
    };

    /**
     * Reuses the dialog if it still exists, and otherwise builds and shows a new one.
     */
    private void showSharingDialog() {
        if (mSharingDialog == null) {
            mSharingDialog = new ExitRecordDialog(mContext);
            mSharingDialog.setMessage(mContext.getResources().getString(R.string.wake_sharing_tip));
            mSharingDialog.show();
            mSharingDialog.setOnKeyListener(mSharingKeyListener);
            // Not cancelable, so the wait ends only through cancelSharingDialog or the double BACK
            // in mSharingKeyListener.
            mSharingDialog.setCancelable(false);
            mSharingDialog.setOnDismissListener(mSharingDismissListener);
        } else {
            mSharingDialog.show();
        }

    }

    /**
     * Only dismisses a dialog that is showing. An exception from dismiss is printed, and the
     * finally block clears the field whatever happens.
     */
    private void cancelSharingDialog() {
        if (mSharingDialog != null && mSharingDialog.isShowing()) {
            try {
                mSharingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mSharingDialog = null;
            }
        }
    }
}
