// Stand-in for Umeng social 4.x (com.umeng.socialize) WXCallbackActivity: the screen WeChat returns to
// after a sign-in or share; it hands the answer on and closes. No WeChat app answers here, so it just closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
