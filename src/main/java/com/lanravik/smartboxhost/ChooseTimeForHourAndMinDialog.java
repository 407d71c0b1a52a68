/*
 * A dialog built entirely in code: a title, an hour wheel and a minute wheel (NumberPicker)
 * separated by a colon, and a row holding the OK and Cancel texts. It opens on the current local
 * time. The caller sets the title, the button texts and the listeners, and on OK receives the
 * chosen time formatted by the same two-digit formatter the wheels display with. Neither button
 * closes the dialog by itself, so closing it is left to the listeners.
 */
package com.lanravik.smartboxhost;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * 时间选择器：小时（0-23）和分钟（0-59）两个滚轮，确定时回调"HH:mm"
 */
public class ChooseTimeForHourAndMinDialog extends Dialog {

	private TextView mTitleText;
	private NumberPicker mHourPicker;
	private NumberPicker mMinutePicker;
	private TextView mOkText;
	private TextView mCancelText;

	private OnClickGetTimeListener mOnClickGetTimeListener;
	private OnclickCancelTimeListener mOnclickCancelTimeListener;

	public ChooseTimeForHourAndMinDialog(Context context) {
		super(context);
		// Android requires window features to be requested before any content is added, so the
		// title bar is turned off before setContentView. The title is drawn by mTitleText instead.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(createView(context));
		// The wheels exist only after createView, so the current hour and minute can be applied
		// only at this point. setValue clamps them to the ranges set in createView.
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		setCurrentHourP(calendar.get(Calendar.HOUR_OF_DAY));
		setCurrentMinuteP(calendar.get(Calendar.MINUTE));
	}

	private View createView(Context context) {
		// Sizes are written in dp and converted with the screen density, for example 12 dp becomes
		// 36 px at density 3.
		int pad = dip(context, 12);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setMinimumWidth(dip(context, 280));

		mTitleText = new TextView(context);
		mTitleText.setGravity(Gravity.CENTER);
		mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitleText.setTextColor(0xFF333333);
		mTitleText.setPadding(pad, pad, pad, pad);
		root.addView(mTitleText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout pickers = new LinearLayout(context);
		pickers.setOrientation(LinearLayout.HORIZONTAL);
		pickers.setGravity(Gravity.CENTER);
		mHourPicker = new NumberPicker(context);
		// The minimum is set before the maximum. Each setter calls setValue, so the value stays 0
		// until setCurrentHourP puts in the real hour.
		mHourPicker.setMinValue(0);
		mHourPicker.setMaxValue(23);
		mHourPicker.setFormatter(NumberPicker.sTwoDigitFormatter);
		mMinutePicker = new NumberPicker(context);
		mMinutePicker.setMinValue(0);
		mMinutePicker.setMaxValue(59);
		mMinutePicker.setFormatter(NumberPicker.sTwoDigitFormatter);
		TextView colon = new TextView(context);
		colon.setText(":");
		colon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		colon.setTextColor(0xFF333333);
		colon.setPadding(pad, 0, pad, 0);
		pickers.addView(mHourPicker, new LinearLayout.LayoutParams(dip(context, 80),
				LinearLayout.LayoutParams.WRAP_CONTENT));
		pickers.addView(colon);
		pickers.addView(mMinutePicker, new LinearLayout.LayoutParams(dip(context, 80),
				LinearLayout.LayoutParams.WRAP_CONTENT));
		root.addView(pickers, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		mOkText = newButton(context, pad);
		mCancelText = newButton(context, pad);
		// A width of 0 with weight 1 makes the two buttons share the row equally, whatever their
		// text.
		buttons.addView(mOkText, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(mCancelText, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		mOkText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, a click does nothing, and the dialog stays open either
				// way.
				if (mOnClickGetTimeListener != null) {
					mOnClickGetTimeListener.onClick(getTime());
				}
			}
		});
		mCancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnclickCancelTimeListener != null) {
					mOnclickCancelTimeListener.onClick();
				}
			}
		});
		return root;
	}

	private TextView newButton(Context context, int pad) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setTextColor(0xFF246AF3);
		tv.setPadding(pad, pad, pad, pad);
		return tv;
	}

	/**
	 * The cast truncates the float result toward zero, so 12.75 px becomes 12.
	 */
	private static int dip(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	/** 设置标题文字 **/
	public void setTitle(String title) {
		// The window has no title bar, so the title goes into the custom text view.
		mTitleText.setText(title);
	}

	/** 设置当前小时 **/
	public void setCurrentHourP(int hour) {
		mHourPicker.setValue(hour);
	}

	/** 设置当前分钟 **/
	public void setCurrentMinuteP(int minute) {
		mMinutePicker.setValue(minute);
	}

	/** "HH:mm" **/
	private String getTime() {
		// Reads the wheels' current values: hour 7 and minute 5 give "07:05".
		return NumberPicker.sTwoDigitFormatter.format(mHourPicker.getValue()) + ":"
				+ NumberPicker.sTwoDigitFormatter.format(mMinutePicker.getValue());
	}

	/** 设置确定按钮的文字和监听 **/
	public void setGetTimeButtonListener(String tip, OnClickGetTimeListener listener) {
		// Until this is called, the OK text is empty and clicks on it are ignored.
		mOkText.setText(tip);
		mOnClickGetTimeListener = listener;
	}

	/** 设置取消按钮的文字和监听 **/
	public void setCancelGetTimeButtonListener(String tip, OnclickCancelTimeListener listener) {
		mCancelText.setText(tip);
		mOnclickCancelTimeListener = listener;
	}

	/**
	 * 获取时间的监听器
	 */
	public interface OnClickGetTimeListener {
		void onClick(String time);
	}

	/**
	 * 取消的监听器
	 */
	public interface OnclickCancelTimeListener {
		void onClick();
	}
}
