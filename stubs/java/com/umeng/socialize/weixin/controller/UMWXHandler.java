// Stand-in for Umeng social 4.x (com.umeng.socialize) UMWXHandler: WeChat sign-in and share for the app
// registered with WeChat under appId / appSecret; setToCircle(true) makes it the Moments (WEIXIN_CIRCLE) one.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    private boolean toCircle;

    public UMWXHandler(Context context, String appId, String appSecret) {
        // context, appId and appSecret are ignored in this stub, unlike Umeng, which registers
        // appId with WeChat.
        super(SHARE_MEDIA.WEIXIN, 10086);
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    @Override
    public void addToSocialSDK() {
        if (toCircle) {
            SocializeConfig.getSocializeConfig().setSsoHandler(new CircleHandler());
        } else {
            super.addToSocialSDK();
        }
    }

    private static class CircleHandler extends UMSsoHandler {
        CircleHandler() {
            super(SHARE_MEDIA.WEIXIN_CIRCLE, 10087);
        }
    }
}
