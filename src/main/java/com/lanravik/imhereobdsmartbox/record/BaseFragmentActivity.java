/*
 * Gives fragment-based recorder screens a two-argument onCreate that runs the usual activity setup
 * and then sets the given layout.
 */
package com.lanravik.imhereobdsmartbox.record;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 带 Fragment 的记录仪页面的基类
 */
public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * 创建页面并设置布局
	 */
	protected void onCreate(Bundle savedInstanceState, int layoutResId) {
		super.onCreate(savedInstanceState);
		setContentView(layoutResId);
	}
}
