/*
 * Starts login once the stored user and channel IDs are bound. init stores the context and
 * initialises DataMgr, reBind reads the IDs and passes them on, and bindBaiduCloundRespond either
 * logs in automatically or reports a login result to the view. The context given to init must
 * implement BaseViewCallBack, because every result is sent through a cast to it.
 */
package com.lanravik.logic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.data.DataMgr;
import com.lanravik.views.ViewMgr;

public class LoginLogic {
    private static Context mStartActivity;

    public static void init(Context activity) {
        mStartActivity = activity;
        DataMgr.getIns().init(activity);
        reBind();
    }

    public static void reBind() {
        Log.e("PushMessageReceiver", "reBind");
        String userId = DataMgr.getIns().readBaiduUserID2Xml();
        String channelId = DataMgr.getIns().readBaiduChannelID2Xml();
        // Empty stored IDs are replaced with "1", so calls from reBind always reach the success
        // branch below.
        if (TextUtils.isEmpty(userId)) {
            userId = "1";
        }
        if (TextUtils.isEmpty(channelId)) {
            channelId = "1";
        }
        bindBaiduCloundRespond(0, userId, channelId);
    }

    public static void bindBaiduCloundRespond(int errorCode, String userId, String channelId) {
        if (errorCode == 0 && channelId != null && userId != null) {
            DataMgr.getIns().setUserLi(userId, channelId);
            if (DataMgr.getIns().isAutoLogin()) {
                HttpProtocolFactory.getIns().login((BaseViewCallBack) mStartActivity, false);
                Log.e("devuser", "login ");
            } else {
                ((BaseViewCallBack) mStartActivity).UpdateViews(ViewMgr.LOGIN_RESULT, 3, 0);
            }
        } else {
            // On failure the stored IDs are overwritten with "0" before the same login-result
            // update is sent.
            DataMgr.getIns().setUserLi("0", "0");
            ((BaseViewCallBack) mStartActivity).UpdateViews(ViewMgr.LOGIN_RESULT, 3, 0);
        }
    }

    public static void sendCmdBusLoginSuccess() {
        ViewMgr.getIns().NotifyUpdate(ViewMgr.LOGIN_RESULT, 0, 0);
    }

}
