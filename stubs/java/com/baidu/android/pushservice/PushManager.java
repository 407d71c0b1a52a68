// Stand-in for Baidu push (com.baidu.android.pushservice) PushManager: startWork binds this install to the
// push service: it answers, as the service would, with a bind broadcast (PushConstants.ACTION_RECEIVE,
// method_bind) to the app's PushMessageReceiver, carrying the app id (derived from the api key), a user id
// and channel id generated once per install and kept in SharedPreferences, and a fresh request id.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class PushManager {
    private static final String PREFS = "baidu_push_stand_in";

    private PushManager() {
    }

    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", null);
        String channelId = prefs.getString("channel_id", null);
        if (userId == null || channelId == null) {
            userId = digits(18);
            channelId = digits(19);
            prefs.edit().putString("user_id", userId).putString("channel_id", channelId).commit();
        }
        Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
        intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
        intent.putExtra(PushConstants.EXTRA_APP_ID, String.valueOf((String.valueOf(apiKey).hashCode() & 0x7fffffff) % 10000000));
        intent.putExtra(PushConstants.EXTRA_USER_ID, userId);
        intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, channelId);
        intent.putExtra(PushConstants.EXTRA_REQUEST_ID, digits(10));
        context.sendBroadcast(intent);
    }

    private static String digits(int count) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        sb.append(1 + random.nextInt(9));
        while (sb.length() < count) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
