// Stand-in for Umeng social 4.x (com.umeng.socialize) UMSsoHandler: one platform set up for sign-in and
// share (addToSocialSDK), owning the onActivityResult request code of that platform's sign-in screen.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
    private final SHARE_MEDIA platform;
    private final int requestCode;

    protected UMSsoHandler(SHARE_MEDIA platform, int requestCode) {
        this.platform = platform;
        this.requestCode = requestCode;
    }

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    /**
     * The result of the platform app's sign-in screen. The stand-in signs in without one
     * (UMSocialService.doOauthVerify), so there is never a pending sign-in to finish here.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
