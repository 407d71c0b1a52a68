// Stand-in for Umeng social 4.x (com.umeng.socialize) SHARE_MEDIA: the platforms the app signs in or shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Only five platforms here; the SDK's enum lists many more.
     */
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
