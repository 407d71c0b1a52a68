/*
 * Shows the settings screen: cache size, version update, feedback and about pages, message sound
 * settings and logout. The cache size is measured on a worker thread in onResume and handed to
 * mHandler, which formats it on the UI thread; clearing the cache resets that label through the
 * same handler. An update check started in initData reports back through UpdateViews, which stores
 * mNetAPKInfo for the update item's click. Accepting the update starts a download whose start,
 * progress and success events also arrive in UpdateViews, where they drive a status-bar
 * notification and finally the signature-checked install.
 */
package com.lanravik.me.views;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.data.DataMgr;
import com.lanravik.http_protocol.CheckUpdateVerion;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.imhereobdsmartbox.RescusStatueService;
import com.lanravik.imhereobdsmartbox.record.constant.KeyConstants;
import com.lanravik.imhereobdsmartbox.record.db.DBService;
import com.lanravik.imhereobdsmartbox.record.utils.FileUtils;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.logic.PushMsgLogic;
import com.lanravik.utils.NetWorkUtils;
import com.lanravik.views.CustomDialog;
import com.lanravik.views.LoginAct;
import com.lanravik.views.MainActivity;
import com.zenvonex.tools.CommonHelper;

import java.io.File;
import java.util.Arrays;
import com.lanravik.views.ViewMgr;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends Activity implements BaseViewCallBack {
    private static String TAG = "AboutActivity";
    @ViewInject(R.id.img_back)
    private ImageView mBackIBtn;
    @ViewInject(R.id.lay_update_item)
    private RelativeLayout lay_update;// 版本更新区域
    @ViewInject(R.id.tv_new_verson)
    private TextView mNewVersionTv;
    /**
     * Result of the latest version check, set only in UpdateViews; while it is still null, a click
     * on the update item shows no dialog even when online.
     */
    private CheckUpdateVerion.ResultCheckVersion mNetAPKInfo = null;
    @ViewInject(R.id.lay_clear_cache_item)
    private RelativeLayout lay_clear_cache;
    @ViewInject(R.id.about_us)
    private RelativeLayout lay_about;
    @ViewInject(R.id.lay_feedback_item)
    private RelativeLayout lay_feedback;
    @ViewInject(R.id.lay_message_alert)
    private RelativeLayout lay_massage;
    @ViewInject(R.id.tv_cache_size)
    private TextView mCacheSizeTv;

    @ViewInject(R.id.setting_logout)
    private Button btn_logout;// 注销

    private Context mContext;
    /**
     * One notification ID shared by showNotification, refreshNotification and the cancel on
     * download success, so each call replaces or removes the same status-bar entry.
     */
    private static final int NOTIFY_ID = 0x1e240;
    private Notification mNotification;
    private NotificationManager mNotificationManager;
    /**
     * Message codes for mHandler: 10 resets the size label to zero, 11 shows a size passed in
     * msg.obj.
     */
    public static final int MSG_CLEAR_CACHE_SUCCESS = 10;
    public static final int MSG_COUNT_CACHESIZE_SUCCESS = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Sets the layout from @ContentView and fills the @ViewInject fields; this must run before
        // any injected view is touched.
        ViewUtils.inject(this);
        initData();
    }

    /**
     * 显示缓存大小
     */
    private final Handler mHandler = new Handler() {
        // Runs on the UI thread that created the handler, so the worker threads in onResume and
        // showClearDialog post results here instead of touching mCacheSizeTv themselves.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLEAR_CACHE_SUCCESS:
                    mCacheSizeTv.setText(android.text.format.Formatter
                            .formatShortFileSize(mContext, 0));// 调用系统类格式化显示
                    break;
                case MSG_COUNT_CACHESIZE_SUCCESS:     //计算结果成功
                    // msg.obj carries the long from onResume boxed as a Long; it is turned back
                    // into a number through toString and Long.valueOf before formatting.
                    mCacheSizeTv.setText(Formatter.formatShortFileSize(
                            mContext, Long.valueOf(msg.obj.toString())));
                    break;
            }
        }
    };

    @Override
    protected void onResume() {

        /**
         * 异步计算缓存大小
         */
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sizes the cache directory off the UI thread; because this runs on every resume,
                // the label is refreshed each time the user comes back to this screen.
                File file = new File(
                        KeyConstants.STORAGE_LOCATION_SDCARD);
                long size = FileUtils.getInstance().getFileSize(file);
                Message msg = new Message();
                msg.what = MSG_COUNT_CACHESIZE_SUCCESS;
                msg.obj = size;
                mHandler.sendMessage(msg);
            }
        }).start();
        super.onResume();
    }

    public void initData() {
        String szVersion = "";
        try {
            // If reading the installed version name throws, the string resource app_verson_code is
            // used instead, and that value is what the update check below sends.
            szVersion = CommonHelper.getInstance().getAppVersionName(this);
        } catch (Exception e) {
            szVersion = getResources().getString(R.string.app_verson_code);
        }
        String szName = getResources().getString(com.lanravik.smartboxbaselib.R.string.app_name);
        szName = szName + "V" + szVersion;

        // The update check is only sent when a network is up; this activity is passed as the
        // callback, and UpdateViews handles the GOT_NEW_APK_VERSION and GOT_NO_APK_VERSION
        // commands.
        if (NetWorkUtils.isNetworkConnected(mContext)) {
            HttpProtocolFactory.getIns().checkUpdateVerion(szVersion, this);
        }
    }

    @OnClick({R.id.img_back, R.id.about_us,
        R.id.lay_clear_cache_item, R.id.lay_update_item, R.id.lay_feedback_item,
            R.id.setting_logout, R.id.lay_message_alert})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.lay_message_alert:
                startActivity(new Intent(mContext,NewMsgSoundActivity.class));
                break;
            case R.id.lay_feedback_item:
            case R.id.about_us:
                try {
                    // Both items name their target activity by a fully qualified class name stored
                    // in the view's tag; a view with no tag does nothing, and a name that does not
                    // resolve is only logged.
                    String szClass = (String) view.getTag();
                    if (szClass != null) {
                        Intent inten = new Intent(mContext,
                                Class.forName(szClass));
                        startActivity(inten);
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.lay_clear_cache_item:
                showClearDialog(mContext, R.string.setting_clear_tiltle,
                        R.string.setting_clear_msg);
                break;
            case R.id.lay_update_item:
                // Offline shows a toast; online, the dialog shown depends on the stored check
                // result, and nothing happens if no result has arrived yet.
                if (NetWorkUtils.isNetworkConnected(mContext)) {
                    if (mNetAPKInfo != null && mNetAPKInfo.data.isUpdateVerion()) {
                        promptUpdateVersion(mNetAPKInfo.data.getUpFileUrl(),
                                mNetAPKInfo.data.getVersionNo());
                    } else if (mNetAPKInfo != null && !mNetAPKInfo.data.isUpdateVerion()) {
                        promptNoUpdataVersion();
                    }
                } else {
                    Toast.makeText(mContext,
                            R.string.about_check_network,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.setting_logout:
                // Logout order: tell the server, clear local user data, open the login screen,
                // then close MainActivity through its static reference and null it so it is not
                // finished twice.
                HttpProtocolFactory.getIns().logout(this);
                DataMgr.getIns().logoutClearData();
                Intent intent = new Intent(SettingActivity.this, LoginAct.class);
                startActivity(intent);

                if(MainActivity.acivity!=null) {
                    MainActivity.acivity.finish();
                    MainActivity.acivity=null;

                }
                // Stops the background service with an explicit intent carrying its action, then
                // resets the static fields RescusStatue and PushMsgLogic.bInitDab, which outlive
                // this activity and would otherwise keep their values into the next login.
                Intent intentGpsService = new Intent(SettingActivity.this, RescusStatueService.class);
                intentGpsService.setAction("com.lanravik.imhereobdsmartbox.rescusstatue_service");
                stopService(intentGpsService);
                RescusStatueService.RescusStatue= -1;
                PushMsgLogic.bInitDab=false;
                finish();
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void UpdateViews(int szCmd, Object wParam, Object lParam) {
        // GOT_NEW_APK_VERSION only badges the version label; the update prompt waits until the
        // user taps the update item, which reads mNetAPKInfo.
        if (szCmd == ViewMgr.GOT_NEW_APK_VERSION) {
            mNetAPKInfo = (CheckUpdateVerion.ResultCheckVersion) wParam;
            mNewVersionTv
                    .setBackgroundResource(R.drawable.icon_new_version);
            Log.e(TAG, mNetAPKInfo.toString());
        } else if (szCmd == ViewMgr.GOT_NO_APK_VERSION) {
            mNetAPKInfo = (CheckUpdateVerion.ResultCheckVersion) wParam;
            mNewVersionTv.setText(R.string.no_newest_version_update);
        } else if (szCmd == ViewMgr.DOWNLOAD_NEW_APK_START) {
            showNotification(mContext, null);
        } else if (szCmd == ViewMgr.DOWNLOAD_NEW_APK_PROGRESS) {
            refreshNotification((Integer) wParam, (Integer) lParam);
        } else if (szCmd == ViewMgr.DOWNLOAD_NEW_APK_SUCCESS) {
            // On success the progress notification is removed before the install screen is opened
            // for the downloaded file.
            mNotificationManager.cancel(NOTIFY_ID);
            File apkFile = (File) wParam;
            installDownloadedAPK(apkFile);
        }
    }

    public void promptUpdateVersion(final String newVersionUrl, final String serverVersion) {
        final CustomDialog.Builder dialog = new CustomDialog.Builder(this);
        dialog.setTitle(R.string.dialog_title_toast);
        // The new_version_update string is used as a format pattern filled with the server's
        // version number by String.format.
        dialog.setMessage(String.format(getResources()
                .getString(
                        R.string.new_version_update),
                serverVersion));
        dialog.setPositiveButton(R.string.now_update,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // This path comes from com.lanravik.config.KeyConstants, not the imported
                        // record KeyConstants; any earlier APK there is deleted before the new
                        // download writes to the same path.
                        File file = new File(
                                com.lanravik.config.KeyConstants.FILE_APK_PATH);
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                        // Passes this activity as the listener, matching the DOWNLOAD_NEW_APK_*
                        // commands that UpdateViews handles.
                        HttpProtocolFactory.getIns().downLoadNewAPK(
                                newVersionUrl,
                                com.lanravik.config.KeyConstants.FILE_APK_PATH,
                                SettingActivity.this);
                        dialog.dismiss();
                    }
                });
        dialog.setNegativeButton(R.string.now_ignore,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.create().show();
    }

    public void promptNoUpdataVersion() {
        final CustomDialog.Builder dialog = new CustomDialog.Builder(this);
        dialog.setTitle(R.string.dialog_title_toast);
        dialog.setMessage(getResources().getString(
                R.string.no_newest_version_update));
        dialog.setPositiveButton(R.string.confirm,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.create().show();
    }

    /**
     * Put the notification into the status bar
     */
    private void showNotification(Context context, String apkFilePath) {
        // Keeps the manager and notification in fields so later progress updates can edit and
        // re-post the same object; it sets the public Notification fields directly and uses a
        // custom RemoteViews layout.
        mNotificationManager = (NotificationManager) context
                .getSystemService(NOTIFICATION_SERVICE);

        mNotification = new Notification();
        mNotification.icon = R.drawable.icon;
        mNotification.tickerText = context.getResources().getText(
                R.string.download_notification);
        mNotification.contentView = new RemoteViews(context.getPackageName(),
                R.layout.notice_download_view);

        mNotificationManager.notify(NOTIFY_ID, mNotification);
    }

    /**
     * Update the download progress shown in the notification
     */
    private void refreshNotification(int currentSize, int totalSize) {
        // Integer percent: with currentSize 512 and totalSize 2048, progress is 512*100/2048 = 25,
        // shown as "25% " on a bar whose maximum is 100; totalSize must be non-zero.
        int progress = currentSize * 100 / totalSize;
        mNotification.contentView.setTextViewText(R.id.content_view_text1,
                progress + "% ");
        mNotification.contentView.setProgressBar(R.id.content_view_progress,
                100, progress, false);
        // Notifying again with the same ID replaces the visible entry with the edited RemoteViews.
        mNotificationManager.notify(NOTIFY_ID, mNotification);
    }

    // install apk
    public void installDownloadedAPK(File file) {
        // An APK that is missing or fails the signature check is deleted and not offered for
        // install.
        if (file == null || !isSignedLikeThisApp(file)) {
            if (file != null && file.exists()) {
                file.delete();
            }
            return;
        }
        Intent intent = new Intent();
        // 弹窗安装
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        // A file Uri with the package-archive MIME type opens the system installer;
        // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    private boolean isSignedLikeThisApp(File file) {
        try {
            PackageManager pm = getPackageManager();
            // Reads the package name and signatures from the APK without installing it; null info,
            // no signatures or a different package name each reject the file.
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null
                    || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the arrays element by element, so the APK must carry the same
            // signatures, in the same order and count, as the installed app.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // Returns false when the installed package's info cannot be found.
            return false;
        }
    }

    public void showClearDialog(final Context context, int titleId, int msgId) {
        CustomDialog.Builder dialog = new CustomDialog.Builder(context);
        dialog.setTitle(titleId);
        dialog.setMessage(msgId);
        dialog.setPositiveButton(R.string.confirm,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirming first deletes the records through DBService, then deletes the
                        // cache directory recursively on a worker thread.
                        DBService.getInstance(
                                context).deleteAllFile();
                        /**
                         * 异步删除线程
                         */
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                File file = new File(
                                        KeyConstants.STORAGE_LOCATION_SDCARD);
                                FileUtils.getInstance().RecursionDeleteFile(file);
                            }
                        }).start();
                        // Posted right after the thread starts, so the label shows zero without
                        // waiting for the deletion to finish.
                        mHandler.sendEmptyMessage(MSG_CLEAR_CACHE_SUCCESS);
                    }
                });
        dialog.setNegativeButton(R.string.cancle,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.create().show();
    }
}
