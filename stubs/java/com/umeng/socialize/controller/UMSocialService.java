// Stand-in for Umeng social 4.x (com.umeng.socialize) UMSocialService: sign-in and share through the
// platforms set up in SocializeConfig. A plain stand-in for the platforms' sign-in services: no platform
// app or server is reached. Sign-in on a set-up platform gives this install's account on it: uid/openid
// derived from the platform name and a random id made once per install (kept in SharedPreferences), and a
// fresh access_token; getPlatformInfo then reports that account. A share is reported as done (code 200).
// All listener results arrive on the main thread.
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMediaObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {
    private static final String TAG = "UMSocialService";
    private static final int ST_CODE_SUCCESSED = 200;
    private static final int ST_CODE_NOT_AUTHORIZED = -101;

    private final String descriptor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<SHARE_MEDIA, String> tokens = new EnumMap<SHARE_MEDIA, String>(SHARE_MEDIA.class);
    private String shareContent;
    private UMediaObject shareMedia;

    UMSocialService(String descriptor) {
        this.descriptor = descriptor;
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    /** Signs in on platform; value holds uid, openid, access_token and expires_in. */
    public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        if (getConfig().getSsoHandler(platform) == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new SocializeException(platform + " is not set up (addToSocialSDK)"), platform);
                }
            });
            return;
        }
        // The token is random and is checked nowhere, while the SDK passes on the token the
        // platform grants.
        String token = randomHex(16);
        synchronized (tokens) {
            tokens.put(platform, token);
        }
        final Bundle value = new Bundle();
        String uid = accountId(context, platform);
        value.putString("uid", uid);
        value.putString("openid", uid);
        value.putString("access_token", token);
        // This is a fixed 90 × 24 × 3600 = 7776000 seconds, while with the SDK the platform sets
        // the value.
        value.putString("expires_in", String.valueOf(90L * 24 * 3600));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(value, platform);
            }
        });
    }

    /** The signed-in account on platform: uid, openid, access_token, screen_name; status 200, or no info before sign-in. */
    public void getPlatformInfo(Context context, SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
        listener.onStart();
        String token;
        synchronized (tokens) {
            token = tokens.get(platform);
        }
        final Map<String, Object> info;
        final int status;
        if (token == null) {
            info = null;
            status = ST_CODE_NOT_AUTHORIZED;
        } else {
            String uid = accountId(context, platform);
            info = new HashMap<String, Object>();
            info.put("uid", uid);
            info.put("openid", uid);
            info.put("access_token", token);
            // The name is the lower-case platform name, an underscore and the last six hex digits
            // of uid (for QQ, "qq_" and six digits), while the SDK gives the user's nickname on
            // the platform.
            info.put("screen_name", platform.name().toLowerCase() + "_" + uid.substring(uid.length() - 6));
            status = ST_CODE_SUCCESSED;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(status, info);
            }
        });
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setShareMedia(UMediaObject media) {
        shareMedia = media;
    }

    /** Shares the set text and media on platform; the listener hears 200. */
    public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        // Nothing is sent anywhere: the text and media only reach the log, and the listener always
        // hears 200, while the SDK reports the platform's reply.
        Log.i(TAG, "share to " + platform + ": " + shareContent + " " + (shareMedia == null ? "" : shareMedia.toUrl())
                + (shareMedia instanceof UMVideo && ((UMVideo) shareMedia).getThumbImage() != null
                ? " thumb " + ((UMVideo) shareMedia).getThumbImage().toUrl() : ""));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ST_CODE_SUCCESSED, new SocializeEntity(descriptor));
            }
        });
    }

    /** This install's account id on platform: a digest of the platform name and the install's random id. */
    private static String accountId(Context context, SHARE_MEDIA platform) {
        SharedPreferences prefs = context.getSharedPreferences("umeng_socialize_stand_in", Context.MODE_PRIVATE);
        String installId = prefs.getString("install_id", null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", installId).commit();
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((platform.name() + ":" + installId).getBytes("UTF-8"))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex(int bytes) {
        byte[] random = new byte[bytes];
        new SecureRandom().nextBytes(random);
        StringBuilder hex = new StringBuilder();
        for (byte b : random) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
