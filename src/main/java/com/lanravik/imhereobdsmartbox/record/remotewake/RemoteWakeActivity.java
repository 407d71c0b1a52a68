/*
 * Screen that sends a wake request when one of two capture buttons is pressed, shows a progress
 * overlay while the capture runs, and keeps a horizontal strip of recent media items. On create, a
 * worker thread loads a serialized list of past items. The cached push entries are then replayed
 * by requesting each media id. Request results come back through the RecordViewCallBack methods
 * and are passed into mHandler, so list and view changes happen on the main thread. A button press
 * stores a request id, an action type and timer settings in the shared TimeCountProcess singleton;
 * its observer callbacks drive the overlay, and matching push broadcasts supply the media id
 * fetched when progress reaches 99. The strip list mPhotoList and the children of
 * mScrollChildViewLly are kept in the same order, and the list is written back to disk on pause.
 */
package com.lanravik.imhereobdsmartbox.record.remotewake;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshHorizontalScrollView;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.imhereobdsmartbox.record.BaseActivity;
import com.lanravik.imhereobdsmartbox.record.IPCam.HttpProtocolFactory;
import com.lanravik.imhereobdsmartbox.record.constant.KeyConstants;
import com.lanravik.imhereobdsmartbox.record.remotewake.bean.WakeCachePushInfo;
import com.lanravik.imhereobdsmartbox.record.remotewake.bean.WakeFileInfoVo;
import com.lanravik.imhereobdsmartbox.record.remotewake.entity.TimeCountProcess;
import com.lanravik.imhereobdsmartbox.record.remotewake.entity.TimeObserver;
import com.lanravik.imhereobdsmartbox.record.utils.FileUtils;
import com.lanravik.imhereobdsmartbox.record.utils.LogTool;
import com.lanravik.imhereobdsmartbox.record.utils.StringUtils;
import com.lanravik.imhereobdsmartbox.record.utils.ToastUtil;
import com.lanravik.imhereobdsmartbox.record.utils.Util;
import com.lanravik.imhereobdsmartbox.record.view.RecordViewCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenvonex.preferences.Preferences;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Acts as its own click listener, as the TimeCountProcess observer through update, and as the
 * request callback through UpdateViews, which initView installs as mCallBack.
 */
public class RemoteWakeActivity extends BaseActivity implements View.OnClickListener, TimeObserver, RecordViewCallBack
{
    private static final String TAG = RemoteWakeActivity.class.getSimpleName();

    /**
     * Page count passed on pull-to-refresh, so the list request always asks for this one page.
     */
    private static final int DEFAULT_COUNT = 1;
    /**
     * What codes for mHandler: 101 carries the disk-cached file list, 102 the cached push list,
     * 103 rebuilds or extends the strip, 110 a push broadcast, and 120 hides the overlay with the
     * completion animation.
     */
    private static final int MSG_WHAT_GET_FILE_CACHE = 101;
    private static final int MSG_WHAT_GET_PUSH_CACHE = 102;
    private static final int MSG_WHAT_REFREFRESH_HSV_VIEW = 103;
    private static final int MSG_WHAT_BROADCAST_PUSH = 110;
    private static final int MSG_WHAT_HIDE_TAKING_LAYOUT = 120;
    /**
     * arg1 values for code 103: 1 rebuilds the strip from mPhotoList and then starts the push
     * replay; 2 inserts a list of freshly fetched items at the front.
     */
    private static final int MSG_ARG1_1 = 1;
    private static final int MSG_ARG1_2 = 2;
    /**
     * Edge length of one strip item in dp; it is multiplied by screen density both for item layout
     * and for the completion animation target.
     */
    private static final int SCROLL_CHILDVIEW_SIZE = 88;

    private ImageLoader mImageLoader;
    private Context mContext;

    private Preferences mPreferences;
    private String userId = null;

    /**
     * Set to this activity in initView, so replay and list requests started with it report back
     * through UpdateViews below.
     */
    private RecordViewCallBack mCallBack = null;

    private PushBroadcastReceiver mPushBroadcastReceiver = null;
    /**
     * Number of cached push entries being replayed. It is compared with mPushReqCount, which
     * counts both success and failure answers, to tell when the whole batch has answered.
     */
    private int mPushCacheCount = 0;
    private int mPushReqCount = 0; // 已经拉取的缓存图片个数

    /**
     * Shared singleton holding the current request id, action type, progress and timer. Its state
     * outlives this activity, which is how initView can restore an overlay that is still running.
     */
    private TimeCountProcess mTimeCountProcess = null;
    /**
     * True from onCreate until the first onPause, so onResume rebuilds the strip only when
     * returning to an existing instance.
     */
    private boolean isCreate = false;

    private RelativeLayout mPhotoRly;
    private RelativeLayout mSVideoRly;
    private RelativeLayout mLookAllFileRly;
    private PullToRefreshHorizontalScrollView mPullRefreshScrollView;
    private HorizontalScrollView mScrollView;
    private LinearLayout mScrollChildViewLly;
    private TextView mLookAllTv;
    private FrameLayout mLookAllFly;
    private RelativeLayout mTakingLayoutRly;
    private RelativeLayout mTakingContainRly;
    private ImageView mTakingIv;
    private TextView mTakingTip1Tv;
    private TextView mTakingTip2Tv;
    private ProgressBar mTakingPgb;
    private TextView mTakingPercentTv;
    private ProgressBar mTakingHorse;

    private Animation mTakingEnterAnim;
    private Animation mTakingExistAnim;
    private Animation mTakingCompleteAnim;
    private Animation mShakingAnim;

    /**
     * Media id reported by a matching push with status 10 or 20. It is fetched once progress
     * reaches 99 and then cleared, so it is requested at most once per capture.
     */
    private String mMediaResId = null;
    /**
     * Screen metrics captured in onCreate; getCompleteAnim uses them to aim the overlay at the
     * strip area.
     */
    private float mDensity;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Callback for single-file requests whose result goes straight into the strip. It serves the
     * media fetched at the end of a capture and pushes of other requests, unlike mCallBack, which
     * batches the replayed pushes.
     */
    private RecordViewCallBack mViewCallBack = new RecordViewCallBack()
    {
        @Override
        public void UpdateViews(int szCmd, Object wParam, Object lParam)
        {
            LogTool.e(TAG, "szCmd = " + szCmd);
            if (szCmd == KeyConstants.WAKE_GET_ONE_FILE_SUCCESS)
            {
                LogTool.e(TAG, "wParam = " + wParam);
                if (wParam != null)
                {
                    // The first new item switches the strip container in place of the empty-state
                    // view.
                    if (mLookAllFly.getVisibility() == View.GONE)
                    {
                        mLookAllFly.setVisibility(View.VISIBLE);
                        mLookAllFileRly.setVisibility(View.GONE);
                    }
                    WakeFileInfoVo info = (WakeFileInfoVo) wParam;
                    // Marked new so getChildView shows the tag; setHorizontalGridView then inserts
                    // the item at position 0.
                    info.setNew(true);
                    setHorizontalGridView(info);
                }
            }
            else if (szCmd == KeyConstants.WAKE_GET_ONE_FILE_FAIL)
            {
                // A failed fetch closes the overlay without the completion animation, and
                // hideTakingLayout re-enables both buttons.
                hideTakingLayout(false);
                ToastUtil.showToast(mContext, getString(R.string.wake_mediaid_request_fail));
            }
        }
    };

    /**
     * Main-thread dispatcher; worker threads, the receiver and the request callbacks in this class
     * send results here.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            // Code 100 is not one of the named constants; mHandler is the handler given to
            // Util.copyOneFile in getChildView.
            case 100:
                // 本地副本已保存，记录到对应的图片上
                Bundle data = msg.getData();
                // Empty paths are ignored. Matching compares big picture URLs ignoring case and
                // stops at the first hit; the path stored in dataFive makes getChildView load the
                // local file the next time it builds that item.
                String localpath = data.getString("localpath");
                String url = data.getString("url");
                if (!TextUtils.isEmpty(localpath))
                {
                    for (WakeFileInfoVo photo : mPhotoList)
                    {
                        if (photo.getBigPicUrl() != null && photo.getBigPicUrl().equalsIgnoreCase(url))
                        {
                            photo.setDataFive(localpath);
                            break;
                        }
                    }
                }
                break;
            case MSG_WHAT_GET_FILE_CACHE:
                // mPhotoCahceList serves as a staging copy; null entries are dropped when
                // mPhotoList is filled, and any views already in the strip are not removed here.
                List<WakeFileInfoVo> mCacheList = (List<WakeFileInfoVo>) msg.obj;
                mPhotoList.clear();
                mPhotoCahceList.clear();
                mPhotoCahceList.addAll(mCacheList);
                if (mPhotoCahceList.size() != 0)
                {
                    for (WakeFileInfoVo photo : mPhotoCahceList)
                    {
                        if (photo != null)
                        {
                            mPhotoList.add(photo);
                        }
                    }
                }
                // Strip building runs as a separate message so the arg1 = 1 path can start the
                // push replay after it.
                Message msgGetCache = mHandler.obtainMessage();
                msgGetCache.what = MSG_WHAT_REFREFRESH_HSV_VIEW;
                msgGetCache.arg1 = MSG_ARG1_1;
                mHandler.sendMessage(msgGetCache);
                break;
            case MSG_WHAT_GET_PUSH_CACHE:
                // Both counters restart for this batch. With an empty push list no request is sent
                // and the arg1 = 2 refresh never fires, so the strip keeps what the file cache
                // produced.
                mPushCacheCount = 0;
                mPushReqCount = 0;
                mPhotoPushList.clear();
                List<WakeCachePushInfo> mPushList = (List<WakeCachePushInfo>) msg.obj;
                mPushCacheCount = mPushList.size();
                if (mPushList.size() != 0)
                {
                    for (WakeCachePushInfo push : mPushList)
                    {
                        if (push != null)
                        {
                            // Each answer returns to UpdateViews through mCallBack in whatever
                            // order it arrives and is collected in mPhotoPushList.
                            HttpProtocolFactory.getInstance(mContext).wakeGetMediaResById(
                                    userId, push.getMediaId(), mCallBack);
                        }
                    }
                }
                break;
            case MSG_WHAT_REFREFRESH_HSV_VIEW:
                if (msg.arg1 == MSG_ARG1_1)
                {
                    // Either shows the empty-state view or appends one child per item in list
                    // order, so child index equals list index.
                    if (mPhotoList == null || mPhotoList.isEmpty())
                    {
                        mLookAllFly.setVisibility(View.GONE);
                        mLookAllFileRly.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mLookAllFly.setVisibility(View.VISIBLE);
                        mLookAllFileRly.setVisibility(View.GONE);
                        for (WakeFileInfoVo databean : mPhotoList)
                        {
                            mScrollChildViewLly.addView(getChildView(databean));
                        }
                        mScrollChildViewLly.requestLayout();
                    }

                    // Posted rather than run inline, so the push cache is read after the strip
                    // views are queued; this read runs on the main thread, unlike the file cache
                    // read.
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            List<WakeCachePushInfo> mPushList = getCachedPushs();
                            Message msg = new Message();
                            msg.what = MSG_WHAT_GET_PUSH_CACHE;
                            msg.obj = mPushList;
                            mHandler.sendMessage(msg);
                        }
                    });
                }
                else if (msg.arg1 == MSG_ARG1_2)
                {
                    // Each fetched item goes through setHorizontalGridView, which puts it at the
                    // front. For a list [A, B], the strip starts B, A.
                    List<WakeFileInfoVo> fileList = (List<WakeFileInfoVo>) msg.obj;
                    if (fileList != null && fileList.size() != 0)
                    {
                        mLookAllFly.setVisibility(View.VISIBLE);
                        mLookAllFileRly.setVisibility(View.GONE);

                        for (WakeFileInfoVo file : fileList)
                        {
                            setHorizontalGridView(file);
                        }
                    }
                    else
                    {
                        // When nothing was fetched, the container choice depends only on whether
                        // earlier items exist.
                        if (mPhotoList.size() != 0)
                        {
                            mLookAllFly.setVisibility(View.VISIBLE);
                            mLookAllFileRly.setVisibility(View.GONE);
                        }
                        else
                        {
                            mLookAllFly.setVisibility(View.GONE);
                            mLookAllFileRly.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case MSG_WHAT_BROADCAST_PUSH:
                WakeCachePushInfo pushInfo = (WakeCachePushInfo) msg.obj;
                // A push belongs to the current capture when its request sequence equals the
                // stored request id, the System.currentTimeMillis value that onClick also sent to
                // the server.
                if (pushInfo.getRequestSeq() != null
                        && Long.valueOf(pushInfo.getRequestSeq()).longValue() == mTimeCountProcess.getCurRequestId())
                {
                    // Statuses 10 and 20 carry a media id. The timer is restarted with 20, 20 in
                    // place of the 200, 200 used at button press, and the id is kept until update
                    // sees progress 99.
                    if (Integer.valueOf(pushInfo.getStatus()).intValue() == 10
                            || Integer.valueOf(pushInfo.getStatus()).intValue() == 20)
                    {
                        LogTool.e(TAG, "pushInfo = " + pushInfo.toString());
                        mTimeCountProcess.stopTimer();
                        mTimeCountProcess.setTimerTask(20, 20);
                        LogTool.e(TAG, "pushInfo mediaId = " + pushInfo.getMediaId());
                        mMediaResId = pushInfo.getMediaId();
                    }
                    else if (Integer.valueOf(pushInfo.getStatus()).intValue() == 11
                            || Integer.valueOf(pushInfo.getStatus()).intValue() == 21)
                    {
                        // Statuses 11 and 21 drop any kept media id and close the overlay without
                        // the completion animation.
                        mMediaResId = null;
                        hideTakingLayout(false);
                    }
                    else if (Integer.valueOf(pushInfo.getStatus()).intValue() == 12
                            || Integer.valueOf(pushInfo.getStatus()).intValue() == 22
                            || Integer.valueOf(pushInfo.getStatus()).intValue() == 13)
                    {
                        // 这些状态不做处理
                    }
                }
                else
                {
                    // A push for another request, or with no sequence, is still shown when its
                    // status is 10 or 20: its media is fetched through mViewCallBack and inserted
                    // into the strip at once.
                    if (Integer.valueOf(pushInfo.getStatus()).intValue() == 10
                            || Integer.valueOf(pushInfo.getStatus()).intValue() == 20)
                    {
                        if (pushInfo != null)
                        {
                            HttpProtocolFactory.getInstance(mContext).wakeGetMediaResById(userId,
                                    pushInfo.getMediaId(), mViewCallBack);
                        }
                    }
                }
                break;
            case MSG_WHAT_HIDE_TAKING_LAYOUT:
                // Sent 500 ms after update sees progress 99; hides the overlay with the flying
                // completion animation.
                hideTakingLayout(true);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Staging list used both when loading the disk cache and when saving. It is a separate list
     * holding the same item objects as mPhotoList.
     */
    private List<WakeFileInfoVo> mPhotoCahceList = new ArrayList<WakeFileInfoVo>();
    /**
     * Items shown in the strip, newest first. Clicks and deletions use a view's child index to
     * address this list, so its order must match the children of mScrollChildViewLly.
     */
    private List<WakeFileInfoVo> mPhotoList = new ArrayList<WakeFileInfoVo>();
    /**
     * Collects replay results until mPushReqCount reaches mPushCacheCount; cleared at the start of
     * each replay.
     */
    private Queue<WakeFileInfoVo> mPhotoPushList = new ConcurrentLinkedQueue<WakeFileInfoVo>();
    /**
     * Photo thumbnails cached in memory and on disk, decoded as RGB_565 at two bytes per pixel
     * with integer-factor sampling; an empty URI or a failed load shows the default photo
     * drawable.
     */
    private final DisplayImageOptions photoOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.record_photo_default)
            .showImageOnFail(R.drawable.record_photo_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(false).build();

    /**
     * Same settings as photoOptions, but with the video placeholder, which is also shown while
     * loading.
     */
    private final DisplayImageOptions videoOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.record_video_default)
            .showImageForEmptyUri(R.drawable.record_video_default)
            .showImageOnFail(R.drawable.record_video_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(false).build();

    /** 下拉刷新监听器 **/
    private PullToRefreshBase.OnRefreshListener<HorizontalScrollView> mRefreshListener = new PullToRefreshBase.OnRefreshListener<HorizontalScrollView>()
    {

        // Asks for DEFAULT_COUNT page with the string "8" through mCallBack. The answer arrives as
        // WAKE_GET_FILE_SUCCESS or WAKE_GET_FILE_FAIL, and both end the refresh indicator.
        @Override
        public void onRefresh(PullToRefreshBase<HorizontalScrollView> refreshView)
        {

            // Do work to refresh the list here.
            int pageCount = DEFAULT_COUNT;
            // 调用拉动后服务器获取的内容
            HttpProtocolFactory.getInstance(mContext).wakeGetMediaResList(
                    userId, pageCount, "8", mCallBack);
        }
    };

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_wake_remote);
        initTitle(R.string.wake_remote_string, 0, -1);
        mContext = RemoteWakeActivity.this;
        mPreferences = new Preferences(mContext);
        mImageLoader = ImageLoader.getInstance();
        // Runs before initTakedPhotosHistory and before every other FileUtils call in this class.
        FileUtils.getInstance().initPath(mContext);

        // Density and screen size are read once per instance, and getCompleteAnim builds its
        // target from them.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mDensity = dm.density;
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        
        mTakingEnterAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_taking_enter);
        mTakingExistAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_taking_exist);
        mShakingAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_shaking_horse);

        // The user id is part of each cache file name and is passed with every request; an empty
        // string is used when none is stored.
        userId = mPreferences.readSpDataString("USER_ID", "");

        // Order matters: initView registers the timer observer and installs mCallBack before the
        // history load can start requests that report through it.
        initView();
        initData();
        initRegisterBroadcast();
        initTakedPhotosHistory();
        isCreate = true;
        System.gc();
    }

    @Override
    protected void onResume()
    {
        // Re-read on each resume, so a value written while the screen was paused is used for
        // requests and cache paths.
        userId = mPreferences.readSpDataString("USER_ID", "");
        if (!isCreate)
        {
            refreshListHorizontalScrollView();
        }
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        // Marks the instance as no longer freshly created, so the next onResume rebuilds the strip
        // views.
        isCreate = false;
        // Saving and deleting run off the main thread. The push cache is deleted after the strip
        // is saved, so pushes already merged into mPhotoList live on in the file cache.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                saveTakedMedias();
                FileUtils.getInstance().deleteFileByPath(KeyConstants.STORAGE_CACHE_WAKE_PUSH + "/filepush" + userId);
            }
        }).start();
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // Null only if onCreate did not reach initRegisterBroadcast.
        if (mPushBroadcastReceiver != null)
        {
            unregisterReceiver(mPushBroadcastReceiver);
        }

        // Detaches from the shared singleton so its callbacks stop reaching this screen; the timer
        // itself is not stopped here.
        TimeCountProcess.getInstance().removeTimeObserver(this);
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void initView()
    {
        mCallBack = this;
        mPhotoRly = (RelativeLayout) this.findViewById(R.id.rly_remote_photo_parent);
        mPhotoRly.setOnClickListener(this);
        mSVideoRly = (RelativeLayout) this.findViewById(R.id.rly_remote_svideo_parent);
        mSVideoRly.setOnClickListener(this);
        mLookAllTv = (TextView) this.findViewById(R.id.tv_look_all);
        mLookAllTv.setOnClickListener(this);
        mLookAllFly = (FrameLayout) this.findViewById(R.id.fly_look_all);
        mPullRefreshScrollView = (PullToRefreshHorizontalScrollView) this.findViewById(R.id.ptr_hsv_parent_view);
        mPullRefreshScrollView.setOnRefreshListener(mRefreshListener);

        // Strip items go into lly_photo_view inside this scroll view; pulling is allowed only from
        // the start edge.
        mScrollView = mPullRefreshScrollView.getRefreshableView();
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mScrollChildViewLly = (LinearLayout) this.findViewById(R.id.lly_photo_view);
        mLookAllFileRly = (RelativeLayout) this.findViewById(R.id.rly_look_all_file);
        mLookAllFileRly.setOnClickListener(this);

        mTakingIv = (ImageView) this.findViewById(R.id.iv_taking_icon);
        mTakingTip1Tv = (TextView) this.findViewById(R.id.tv_taking_tip1);
        mTakingTip2Tv = (TextView) this.findViewById(R.id.tv_taking_tip2);
        mTakingPgb = (ProgressBar) this.findViewById(R.id.pgb_taking_progress);
        mTakingPercentTv = (TextView) this.findViewById(R.id.tv_taking_percent);
        mTakingLayoutRly = (RelativeLayout) this.findViewById(R.id.rly_taking_layout);
        mTakingContainRly = (RelativeLayout) this.findViewById(R.id.rly_taking_contain);

        setTouchView(this.findViewById(R.id.lly_remote_root));

        // From here on, update receives timer events. If a capture is still running from an
        // earlier visit, the overlay is reshown without animation and the timer is restarted at
        // its current period.
        mTimeCountProcess = TimeCountProcess.getInstance();
        mTimeCountProcess.registerTimeObserver(this);
        int curType;
        int period;
        // Action types 1 and 2 are set by the two capture buttons; 0 is the idle value set by
        // hideTakingLayout.
        if (mTimeCountProcess.isTaking() && mTimeCountProcess.getCurrentActionType() != 0)
        {
            curType = mTimeCountProcess.getCurrentActionType();
            showTakingLayout(curType, false);
            if (curType == 1)
            {
                period = mTimeCountProcess.getCurrentTimePeriod();
                mTimeCountProcess.stopTimer();
                mTimeCountProcess.setTimerTask(period, period);
                mPhotoRly.setClickable(false);
                mSVideoRly.setClickable(false);
            }
            else if (curType == 2)
            {
                period = mTimeCountProcess.getCurrentTimePeriod();
                mTimeCountProcess.stopTimer();
                mTimeCountProcess.setTimerTask(period, period);
                mPhotoRly.setClickable(false);
                mSVideoRly.setClickable(false);
            }
        }
        else
        {
            // In the idle state any leftover timer is stopped, so no stale ticks arrive.
            mTimeCountProcess.stopTimer();
        }
    }

    @Override
    protected void initData()
    {
    }

    @Override
    public void onClick(View v)
    {
        // Both capture buttons follow the same sequence: reset shared state, restart the timer
        // with 200, 200, show the overlay, then send the wake request with code "0001" or "0002".
        // The buttons stay disabled until hideTakingLayout runs.
        if (v.getId() == R.id.rly_remote_photo_parent)
        {
            // Clears any media id from a previous capture so update cannot fetch it for this one.
            mMediaResId = null;
            if (Util.isNetworkConnected(mContext))
            {
                mPhotoRly.setClickable(false);
                mSVideoRly.setClickable(false);
                // This timestamp is both the stored request id and the sequence sent with the
                // request; MSG_WHAT_BROADCAST_PUSH uses it to match pushes to this press.
                long seq = System.currentTimeMillis();
                // JPush registration id of this install, passed along with the request.
                String registerid = JPushInterface.getRegistrationID(mContext);

                mTimeCountProcess.setCurRequestId(seq);
                mTimeCountProcess.setCurrentActionType(1);
                mTimeCountProcess.setProgress(0);
                mTimeCountProcess.setTimeCount(0);
                mTimeCountProcess.setCurrentStatus(0);

                // stopTimer comes before setTimerTask here, as in every other timer restart in
                // this class.
                mTimeCountProcess.stopTimer();
                mTimeCountProcess.setTimerTask(200, 200);

                showTakingLayout(1, true);
                HttpProtocolFactory.getInstance(mContext).wakeUpMirrorDeviceWake(userId,
                        "0001", String.valueOf(seq), registerid, mCallBack);
            }
            else
            {
                ToastUtil.showToast(mContext, getString(R.string.wake_available_network));
            }
        }
        else if (v.getId() == R.id.rly_remote_svideo_parent)
        {
            mMediaResId = null;
            if (Util.isNetworkConnected(mContext))
            {
                mPhotoRly.setClickable(false);
                mSVideoRly.setClickable(false);
                long seq = System.currentTimeMillis();
                String registerid = JPushInterface.getRegistrationID(mContext);

                mTimeCountProcess.setCurRequestId(seq);
                mTimeCountProcess.setCurrentStatus(0);
                mTimeCountProcess.setProgress(0);
                mTimeCountProcess.setTimeCount(0);
                mTimeCountProcess.setCurrentActionType(2);
                mTimeCountProcess.stopTimer();
                mTimeCountProcess.setTimerTask(200, 200);

                showTakingLayout(2, true);
                HttpProtocolFactory.getInstance(mContext).wakeUpMirrorDeviceWake(userId,
                        "0002", String.valueOf(seq), registerid, mCallBack);
            }
            else
            {
                ToastUtil.showToast(mContext, getString(R.string.wake_available_network));
            }
        }
        else if (v.getId() == R.id.rly_look_all_file || v.getId() == R.id.tv_look_all)
        {
            Intent mIntent = new Intent(mContext, WakeFileActivity.class);
            startActivity(mIntent);
        }
    }

    @Override
    public void UpdateViews(int szCmd, Object wParam, Object lParam)
    {
        // The wake request failed, so the overlay closes and the buttons re-enable. lParam carries
        // the request code, but both branches show the same message.
        if (szCmd == KeyConstants.WAKE_MIRROR_FAIL)
        {
            hideTakingLayout(false);
            mPhotoRly.setClickable(true);
            mSVideoRly.setClickable(true);
            if (mContext != null)
            {
                if ("0001".equalsIgnoreCase(String.valueOf(lParam)))
                {
                    ToastUtil.showToast(mContext, getString(R.string.wake_mirror_request_fail));
                }
                else
                {
                    ToastUtil.showToast(mContext, getString(R.string.wake_mirror_request_fail));
                }
            }
        }
        else if (szCmd == KeyConstants.WAKE_GET_ONE_FILE_SUCCESS)
        {
            // Successes and failures both count toward the batch, so a failed id still lets it
            // finish. Example: 3 cached pushes with one failure send a two-item list after the
            // third answer.
            mPushReqCount = mPushReqCount + 1;
            if (wParam != null)
            {
                WakeFileInfoVo info = (WakeFileInfoVo) wParam;
                mPhotoPushList.add(info);
            }
            // Uses equality, so answers beyond the batch size, or answers arriving while the count
            // is 0, send nothing.
            if (mPushReqCount == mPushCacheCount)
            {
                // Items are marked new so each strip view shows the tag.
                List<WakeFileInfoVo> fileList = new ArrayList<WakeFileInfoVo>();
                for (WakeFileInfoVo infoVo : mPhotoPushList)
                {
                    infoVo.setNew(true);
                    fileList.add(infoVo);
                }
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_WHAT_REFREFRESH_HSV_VIEW;
                msg.arg1 = MSG_ARG1_2;
                msg.obj = fileList;
                mHandler.sendMessage(msg);
            }
        }
        else if (szCmd == KeyConstants.WAKE_GET_ONE_FILE_FAIL)
        {
            mPushReqCount = mPushReqCount + 1;
            if (mPushReqCount == mPushCacheCount)
            {
                List<WakeFileInfoVo> fileList = new ArrayList<WakeFileInfoVo>();
                for (WakeFileInfoVo infoVo : mPhotoPushList)
                {
                    infoVo.setNew(true);
                    fileList.add(infoVo);
                }
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_WHAT_REFREFRESH_HSV_VIEW;
                msg.arg1 = MSG_ARG1_2;
                msg.obj = fileList;
                mHandler.sendMessage(msg);
            }
        }
        else if (szCmd == KeyConstants.WAKE_GET_FILE_SUCCESS)
        {
            // On a pull-to-refresh answer, current items lose their new flag and tag before the
            // list is replaced; the loop relies on child i matching item i.
            mPullRefreshScrollView.onRefreshComplete();
            for (int i = 0; i < mPhotoList.size(); i++)
            {
                mPhotoList.get(i).setNew(false);
                mScrollChildViewLly.getChildAt(i).findViewById(R.id.iv_item_tag).setVisibility(View.GONE);
            }
            if (wParam != null)
            {
                List<WakeFileInfoVo> fileList = (List<WakeFileInfoVo>) wParam;
                // Replaces the strip wholesale; an empty result leaves it unchanged.
                addListHorizontalGridView(fileList);
            }
        }
        else if (szCmd == KeyConstants.WAKE_GET_FILE_FAIL)
        {
            // Failure still ends the pull indicator, so the user can pull again.
            mPullRefreshScrollView.onRefreshComplete();
            ToastUtil.showToast(mContext, getResources().getString(R.string.wake_newest_request_fail));
        }
    }

    /**
     * Shows the overlay for action type 1 or 2 and starts the shaking icon. onClick calls it with
     * animation; initView calls it without animation when restoring.
     */
    private void showTakingLayout(int actionType, boolean isAnim)
    {
        mPhotoRly.setClickable(false);
        mSVideoRly.setClickable(false);
        // Progress from the singleton is written back unchanged and shown, so a restored overlay
        // resumes at the last reported value.
        int progress = mTimeCountProcess.getProgress();
        mTimeCountProcess.setProgress(progress);
        updateTakingProgress(progress);

        if (!isAnim)
        {
            if (mTakingLayoutRly.getVisibility() == View.GONE)
            {
                mTakingLayoutRly.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (mTakingLayoutRly.getVisibility() == View.GONE)
            {
                mTakingLayoutRly.startAnimation(mTakingEnterAnim);
                mTakingLayoutRly.setVisibility(View.VISIBLE);
            }
        }
        // Reset and clear first, so the shaking animation restarts from its beginning instead of
        // continuing an old run.
        mShakingAnim.reset();
        mTakingIv.clearAnimation();
        if (mTakingIv.getVisibility() == View.GONE)
        {
            mTakingIv.setVisibility(View.VISIBLE);
        }
        mTakingIv.startAnimation(mShakingAnim);

        if (actionType == 1)
        {
            mTakingTip1Tv.setText(R.string.wake_taking_photo_tip1);
            mTakingTip2Tv.setText(R.string.wake_taking_photo_tip2);
        }
        else if (actionType == 2)
        {
            mTakingTip1Tv.setText(R.string.wake_taking_svideo_tip1);
            mTakingTip2Tv.setText(R.string.wake_taking_svideo_tip2);
        }
    }

    /**
     * A value of 0 is skipped, leaving the bar and percentage text as they were; 45 shows as "45%
     * ".
     */
    private void updateTakingProgress(int progress)
    {
        if (progress != 0)
        {
            mTakingPgb.setProgress(progress);
            mTakingPercentTv.setText(progress + "% ");
        }
    }

    /**
     * Resets all shared capture state to idle (action type 0) and stops the timer, so a later
     * initView does not restore the overlay. isComplete picks the flying completion animation over
     * the exit animation.
     */
    private void hideTakingLayout(boolean isComplete)
    {
        mTimeCountProcess.setProgress(0);
        mTimeCountProcess.setTimeCount(0);
        mTimeCountProcess.setCurrentStatus(0);
        mTimeCountProcess.setCurrentActionType(0);
        mTimeCountProcess.stopTimer();
        
        mPhotoRly.setClickable(true);
        mSVideoRly.setClickable(true);
        if (mTakingLayoutRly.getVisibility() == View.VISIBLE)
        {
            if (isComplete)
            {
                // Built once and reused, so its target is computed from the overlay position at
                // the first completion.
                if (mTakingCompleteAnim == null)
                {
                    mTakingCompleteAnim = getCompleteAnim(mTakingLayoutRly);
                }
                mTakingLayoutRly.startAnimation(mTakingCompleteAnim);
                mTakingLayoutRly.setVisibility(View.GONE);
            }
            else
            {
                mTakingLayoutRly.startAnimation(mTakingExistAnim);
                mTakingLayoutRly.setVisibility(View.GONE);
            }
            mTakingLayoutRly.setVisibility(View.GONE);
        }
    }

    /**
     * 完成动画
     * 
     * @param animView
     *            动画View
     * @return
     */
    private AnimationSet getCompleteAnim(View animView)
    {
        // The target offset moves the view from its screen position toward the bottom-left, near
        // the strip. Example: at density 3 on a 1080 x 1920 screen with the view at (0, 600), the
        // item size is 264 px, toX = -1080 - (0 - 264) = -816 and toY = 1920 - 600 - 132 = 1188.
        int viewLocation[] = new int[2];
        animView.getLocationOnScreen(viewLocation);
        int toX = 0 - mScreenWidth - (viewLocation[0] - (int) (SCROLL_CHILDVIEW_SIZE * mDensity));
        int toY = mScreenHeight - viewLocation[1] - ((int) (SCROLL_CHILDVIEW_SIZE * mDensity)) / 2;
        // animation set
        AnimationSet anim = new AnimationSet(true);
        // Shrinks to 20 % about the centre, moves by the offset and fades from 0.9 to 0 over 500
        // ms. Fill-after keeps the end state, and the caller sets the view GONE right after
        // starting it.
        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        TranslateAnimation transAnim = new TranslateAnimation(0, toX, 0, toY);
        AlphaAnimation alphaAnim = new AlphaAnimation(0.9f, 0);
        anim.addAnimation(scaleAnim);
        anim.addAnimation(transAnim);
        anim.addAnimation(alphaAnim);

        anim.setDuration(500);
        anim.setFillAfter(true);
        anim.setInterpolator(new DecelerateInterpolator());
        // The listener methods are empty, so nothing is chained to the end of the animation.
        anim.setAnimationListener(new Animation.AnimationListener()
        {

            @SuppressLint("NewApi")
            @Override
            public void onAnimationStart(Animation animation)
            {
                
            }

            @SuppressLint("NewApi")
            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @SuppressLint("NewApi")
            @Override
            public void onAnimationEnd(Animation animation)
            {
            }
        });
        return anim;
    }

    private void initTakedPhotosHistory()
    {
        // Reads the file cache off the main thread and hands the list to MSG_WHAT_GET_FILE_CACHE,
        // which builds the strip and then starts the push replay.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                List<WakeFileInfoVo> mCacheList = getCachedPhotos();
                Message msg = new Message();
                msg.what = MSG_WHAT_GET_FILE_CACHE;
                msg.obj = mCacheList;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    private boolean saveTakedMedias()
    {
        boolean insertSuc = false;
        // Snapshots mPhotoList, deletes the old cache file, clears every new flag and writes the
        // list. addAll copies references, so the shown items lose their flag too. With an empty
        // strip the file is only deleted, and the next load finds no cache.
        mPhotoCahceList.clear();
        mPhotoCahceList.addAll(mPhotoList);

        File file = new File(KeyConstants.STORAGE_CACHE_WAKE_PUSH + "/filecache" + userId);
        if (file.isFile())
        {
            file.delete();
        }

        for (WakeFileInfoVo vo : mPhotoCahceList)
        {
            vo.setNew(false);
        }

        if (mPhotoCahceList.size() != 0)
        {
            FileUtils.getInstance().writeObjectToFile(mPhotoCahceList,
                    KeyConstants.STORAGE_CACHE_WAKE_PUSH + "/filecache" + userId);
        }
        return insertSuc;
    }

    private List<WakeFileInfoVo> getCachedPhotos()
    {
        // Cache files are per user: "filecache" plus the user id for strip items, "filepush" plus
        // the user id for pushes. Both are read as serialized objects and cast without a check.
        List<WakeFileInfoVo> files = (List<WakeFileInfoVo>) FileUtils.getInstance().readObjectFromFile(
                KeyConstants.STORAGE_CACHE_WAKE_PUSH + "/filecache" + userId);
        return files;
    }

    private List<WakeCachePushInfo> getCachedPushs()
    {
        List<WakeCachePushInfo> files = (List<WakeCachePushInfo>) FileUtils.getInstance().readObjectFromFile(
                KeyConstants.STORAGE_CACHE_WAKE_PUSH + "/filepush" + userId);
        return files;
    }

    /**
     * Inserts one item at the front. When the list already holds eight, the last item and its view
     * are removed first and its dataFour file is deleted on a worker thread.
     */
    private void setHorizontalGridView(WakeFileInfoVo photo)
    {
        if (photo != null)
        {
            if (mPhotoList != null && mPhotoList.size() == 8)
            {
                new Thread(new DelThreadRunnable(mPhotoList.get(mPhotoList.size() - 1))).start(); // 删除本地文件
                mPhotoList.remove(mPhotoList.size() - 1);
                // The new size equals the old last index: with eight items, item 7 is removed and
                // then view 7.
                mScrollChildViewLly.removeViewAt(mPhotoList.size());
            }
            mPhotoList.add(0, photo);
            final View photoView = getChildView(photo);
            // Scales from nothing to full size, anchored on the left edge and the vertical centre,
            // over 500 ms with an anticipating curve.
            final ScaleAnimation scaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            scaleAnim.setDuration(500);
            scaleAnim.setInterpolator(new AnticipateInterpolator());

            // For the first item no sizing reference exists, so it only scales in.
            if (mScrollChildViewLly.getChildCount() == 0)
            {
                photoView.startAnimation(scaleAnim);
                mScrollChildViewLly.addView(photoView, 0);
                mScrollChildViewLly.requestLayout();
            }
            else
            {
                // 最后一个元素的宽
                final int maxWidth = mScrollChildViewLly.getChildAt(mScrollChildViewLly.getChildCount() - 1)
                        .getMeasuredWidth();

                int maxHeight = mScrollChildViewLly.getChildAt(mScrollChildViewLly.getChildCount() - 1)
                        .getMeasuredHeight();
                // The new view starts at one sixth of the last child's width and grows by maxWidth
                // / 6 every 30 ms until it reaches maxWidth. Example: maxWidth 264 gives a start
                // of 264 - 220 = 44, then 88, 132, 176, 220 and 264, five steps.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(maxWidth - (maxWidth / 6) * 5, maxHeight);
                photoView.setLayoutParams(params);

                scaleAnim.setAnimationListener(new Animation.AnimationListener()
                {

                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        // The first growth step runs on this new handler; later steps repost
                        // through mHandler and stop once the width is no longer below maxWidth.
                        @SuppressLint("HandlerLeak")
                        Handler handler = new Handler();
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (photoView.getLayoutParams().width < maxWidth)
                                {
                                    photoView.getLayoutParams().width += (maxWidth / 6);
                                    photoView.requestLayout();
                                    mHandler.postDelayed(this, 30);
                                }
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {

                    }
                });

                photoView.startAnimation(scaleAnim);
                mScrollChildViewLly.addView(photoView, 0);
                mScrollChildViewLly.requestLayout();
            }
        }
    }

    /**
     * Replaces the strip with photoList, sizing every view like the current last child, so the
     * strip must hold at least one view when this runs.
     */
    private void addListHorizontalGridView(List<WakeFileInfoVo> photoList)
    {
        // 最后一个元素的宽
        int maxWidth = mScrollChildViewLly.getChildAt(mScrollChildViewLly.getChildCount() - 1).getMeasuredWidth();

        int maxHeight = mScrollChildViewLly.getChildAt(mScrollChildViewLly.getChildCount() - 1).getMeasuredHeight();

        // An empty result returns before anything is cleared.
        if (photoList != null && photoList.size() == 0)
        {
            return;
        }

        mPhotoList.clear();
        mScrollChildViewLly.removeAllViews();
        for (WakeFileInfoVo photo : photoList)
        {
            mPhotoList.add(photo);
            final View photoView = getChildView(photo);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(maxWidth, maxHeight);
            photoView.setLayoutParams(params);

            mScrollChildViewLly.addView(photoView);
            mScrollChildViewLly.requestLayout();
        }
    }

    /**
     * Rebuilds every child from mPhotoList at the last child's measured size, keeping list order;
     * each new view shows the item's current new flag.
     */
    private void refreshListHorizontalScrollView()
    {
        if (mPhotoList == null || mPhotoList.isEmpty())
        {
            mLookAllFly.setVisibility(View.GONE);
            mLookAllFileRly.setVisibility(View.VISIBLE);
        }
        else
        {
            // 最后一个元素的宽
            final int maxWidth = mScrollChildViewLly.getChildAt(mScrollChildViewLly.getChildCount() - 1)
                    .getMeasuredWidth();

            int maxHeight = mScrollChildViewLly.getChildAt(mScrollChildViewLly.getChildCount() - 1)
                    .getMeasuredHeight();
            mScrollChildViewLly.removeAllViews();
            for (WakeFileInfoVo photo : mPhotoList)
            {
                final View photoView = getChildView(photo);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(maxWidth, maxHeight);
                photoView.setLayoutParams(params);
                mScrollChildViewLly.addView(photoView);
            }
            mScrollChildViewLly.requestLayout();
        }
    }

    /**
     * Builds one square strip item, 88 dp on each side with a 2 dp left margin, for example 176 px
     * and 4 px at density 2. The item is stored as the view's tag.
     */
    private View getChildView(final WakeFileInfoVo photo)
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.wake_hsv_item_layout, null);
        ImageView photoIv = (ImageView) view.findViewById(R.id.iv_item_icon);
        ImageView newIv = (ImageView) view.findViewById(R.id.iv_item_tag);
        if (photo.isNew())
        {
            newIv.setVisibility(View.VISIBLE);
        }
        else
        {
            newIv.setVisibility(View.GONE);
        }
        view.setTag(photo);
        int count = mPhotoList.size();
        int length = SCROLL_CHILDVIEW_SIZE;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final float scale = dm.density;
        int itemWidth = (int) (length * scale);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = (int) (2 * scale);
        view.setLayoutParams(params);

        // File type 0 loads a picture; any other type shows the video placeholder.
        if (photo.getFileType() == 0)
        {
            // 从本地缓存读取
            if (!TextUtils.isEmpty(photo.getDataFive()))
            {
                if (!TextUtils.isEmpty(photo.getDataFive()) && !photo.getDataFive().equals(photoIv.getTag()))
                {
                    photoIv.setTag(photo.getDataFive());
                    mImageLoader.displayImage("file://" + photo.getDataFive(), photoIv, photoOptions,
                            new SimpleImageLoadingListener()
                            {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                                {
                                    // The thumbnail is a centre-cropped square one sixth of the
                                    // image width, so a 1920-wide picture becomes 320 x 320.
                                    Bitmap bitmap = ThumbnailUtils.extractThumbnail(loadedImage,
                                            loadedImage.getWidth() / 6, loadedImage.getWidth() / 6);
                                    ((ImageView) view).setImageBitmap(bitmap);
                                    view.invalidate();
                                }
                            });
                }
            }
            else
            {
                mImageLoader.displayImage(photo.getBigPicUrl(), photoIv, photoOptions, new ImageLoadingListener()
                {
                    @Override
                    public void onLoadingStarted(String imageUri, View view)
                    {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {
                        LogTool.e(TAG, "failReason = " + failReason);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                        
                        Bitmap bitmap = ThumbnailUtils.extractThumbnail(loadedImage, loadedImage.getWidth() / 6,
                                loadedImage.getWidth() / 6);
                        ((ImageView) view).setImageBitmap(bitmap);
                        view.invalidate();
                        // After a network load succeeds, the item and mHandler go to
                        // Util.copyOneFile; code 100 in mHandler is where a local path gets
                        // recorded in dataFive.
                        Util.copyOneFile(mContext, photo, mHandler);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view)
                    {
                    }
                });
            }
        }
        else
        {
            photoIv.setImageResource(R.drawable.record_video_default);
        }
        view.setOnClickListener(new View.OnClickListener()
        {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v)
            {
                // The list position comes from the view's child index, which relies on the list
                // and strip sharing one order. The whole list goes to the viewer together with
                // that index.
                int position = mScrollChildViewLly.indexOfChild(v);
                WakeFileInfoVo info = mPhotoList.get(position);
                info.setNew(false);
                v.findViewById(R.id.iv_item_tag).setVisibility(View.GONE);
                Intent intent = new Intent(mContext, PhotoBrowerWakeActivity.class);
                intent.putExtra("filelist", (Serializable) mPhotoList);
                intent.putExtra("position", position);
                intent.putExtra("userId", userId);
                intent.putExtra("intentType", 1);
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Listens for "action.pushwake.msg". On Android 13 and later the receiver is registered as not
     * exported, so broadcasts from other apps do not reach it.
     */
    private void initRegisterBroadcast()
    {
        mPushBroadcastReceiver = new PushBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.pushwake.msg");
        // 注册广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(mPushBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(mPushBroadcastReceiver, intentFilter);
        }
    }

    /**
     * Forwards push info to mHandler only when its status parses as an integer, because
     * MSG_WHAT_BROADCAST_PUSH converts the status with Integer.valueOf; any other status shows a
     * toast instead.
     */
    private class PushBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("action.pushwake.msg".equals(action))
            {
                WakeCachePushInfo info = (WakeCachePushInfo) intent.getSerializableExtra("wakeinfo");
                if (info != null)
                {
                    if (StringUtils.isInteger(info.getStatus()))
                    {
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_WHAT_BROADCAST_PUSH;
                        msg.obj = info;
                        mHandler.sendMessage(msg);
                    }
                    else
                    {
                        ToastUtil.showToast(context, "state is not integer");
                    }
                }
            }
        }
    }

    /**
     * Deletes the file at the item's dataFour path when it names an existing regular file; the
     * eviction and delete paths each run it on its own thread.
     */
    class DelThreadRunnable implements Runnable
    {
        private WakeFileInfoVo mBean;

        public DelThreadRunnable(WakeFileInfoVo bean)
        {
            mBean = bean;
        }

        @Override
        public void run()
        {
            if (!TextUtils.isEmpty(mBean.getDataFour()))
            {
                File file = new File(mBean.getDataFour());
                if (file.exists() && file.isFile())
                {
                    file.delete();
                }
            }
        }
    }

    /**
     * TimeCountProcess observer callback; the tag selects a progress, second-tick, timeout or
     * delete event.
     */
    @Override
    public void update(int tag, Object params)
    {
        if (tag == TimeCountProcess.MSG_REFRESH_PGB)
        {
            updateTakingProgress((Integer) params);
            // At 99 or more, the kept media id, if any, is fetched into the strip, and 500 ms
            // later the overlay hides with the completion animation. Pending hide messages are
            // removed first, so repeated ticks do not queue several hides.
            if (((Integer) params).intValue() >= 99)
            {
                if (!TextUtils.isEmpty(mMediaResId))
                {
                    HttpProtocolFactory.getInstance(mContext).wakeGetMediaResById(userId, mMediaResId, mViewCallBack);
                    mMediaResId = null;
                }
                mHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mHandler.removeMessages(MSG_WHAT_HIDE_TAKING_LAYOUT);
                        mHandler.sendEmptyMessage(MSG_WHAT_HIDE_TAKING_LAYOUT);
                    }
                }, 500);
            }
        }
        else if (tag == TimeCountProcess.MSG_SECOND_PGB)
        {
        }
        else if (tag == TimeCountProcess.MSG_TIME_OUT)
        {
            hideTakingLayout(false);
            // The timeout toast appears only when the parameter is 1.
            if (((Integer) params).intValue() == 1)
            {
                ToastUtil.showToast(mContext, getString(R.string.wake_operate_timeout));
            }
        }
        else if (tag == TimeCountProcess.MSG_DELETE_FILE)
        {
            // The passed item may be a different object with the same file id. The loop swaps in
            // the strip's own instance, matched by id ignoring case, so indexOf and remove locate
            // it.
            WakeFileInfoVo fileInfo = (WakeFileInfoVo) params;
            for (WakeFileInfoVo file : mPhotoList)
            {
                if(fileInfo.getFileId().equalsIgnoreCase(file.getFileId()))
                {
                    fileInfo = file; 
                    break;
                }
            }
            int index = mPhotoList.indexOf(fileInfo);
            mPhotoList.remove(fileInfo);
            new Thread(new DelThreadRunnable(fileInfo)).start();
            
            // A file deleted from the full list may not be in the strip at all (index -1).
            if (mScrollChildViewLly != null && index >= 0)
            {
                mScrollChildViewLly.removeViewAt(index);
                mScrollChildViewLly.requestLayout();
                // Removing the last item switches back to the empty-state view.
                if (mPhotoList.size() == 0)
                {
                    mLookAllFly.setVisibility(View.GONE);
                    mLookAllFileRly.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
    }
}
