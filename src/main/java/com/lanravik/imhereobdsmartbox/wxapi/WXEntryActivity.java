/*
 * Activity that takes all its behaviour from WXCallbackActivity and adds nothing.
 */
package com.lanravik.imhereobdsmartbox.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
