package com.lanravik.views;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the login and main screens: a support FragmentActivity, so MainActivity can host its
 * tab fragments through getSupportFragmentManager().
 */
public class BaseActivity extends FragmentActivity {

}
