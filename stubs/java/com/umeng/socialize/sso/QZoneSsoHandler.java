// Stand-in for Umeng social 4.x (com.umeng.socialize) QZoneSsoHandler: QQ Zone share for the app
// registered with QQ under appId / appKey.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneSsoHandler extends UMSsoHandler {

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
        // activity, appId and appKey are ignored in this stub, unlike Umeng, whose handler uses
        // the app id registered with QQ to reach QQ.
        super(SHARE_MEDIA.QZONE, 5657);
    }
}
