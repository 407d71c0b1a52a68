/*
 * Both public methods share setTitleBar and differ only in background and text color. Neither
 * touches the right action row, so text actions added earlier keep their old color.
 */
package com.lanravik.views;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * 标题栏的两种样式：绿底白字和白底深色字，左边“返回”关闭当前界面
 */
public class TitleBarFactory {

	/**
	 * Packed ARGB values with alpha FF, so they are fully opaque.
	 */
	private static final int GREEN = 0xFF2EB872;
	private static final int DARK_TEXT = 0xFF333333;

	public static void setGreenBackgroundRightTextTitleBar(Activity activity, TitleBar titleBar,
			String title) {
		setTitleBar(activity, titleBar, title, GREEN, Color.WHITE);
	}

	public static void setWhiteBackgroundRightTextTitleBar(Activity activity, TitleBar titleBar,
			String title) {
		setTitleBar(activity, titleBar, title, Color.WHITE, DARK_TEXT);
	}

	private static void setTitleBar(final Activity activity, TitleBar titleBar, String title,
			int background, int textColor) {
		titleBar.setBackgroundColor(background);
		titleBar.getTitleView().setText(title);
		titleBar.getTitleView().setTextColor(textColor);
		// The label is fixed and replaces any text already on the left view.
		titleBar.getLeftView().setText("返回");
		titleBar.getLeftView().setTextColor(textColor);
		titleBar.getLeftView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}
}
