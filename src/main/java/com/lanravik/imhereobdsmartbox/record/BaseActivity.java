/*
 * Base for activities in this package. onCreate routes the volume keys to the media stream and
 * stores the shared-preferences helper in spf. initTitle and initTitleByString fill the common
 * title bar, which they find by id in the subclass layout, and setTouchView attaches a right-swipe
 * gesture that finishes the screen. The swipe runs through onTouch, which feeds every event into a
 * VelocityTracker that is created on first use and released on ACTION_UP. Subclasses must supply
 * initData and initView, which this class declares but never calls.
 */
package com.lanravik.imhereobdsmartbox.record;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.imhereobdsmartbox.record.utils.SharedPreferencesUtil;

/**
 * Activity 基类
 */
public abstract class BaseActivity extends Activity implements View.OnTouchListener {

	/**
	 * Minimum rightward travel in pixels, measured from the raw X at ACTION_DOWN, before a move
	 * can close the screen.
	 */
	private final static int XDISTANCE_MIN = 350;
	/**
	 * Minimum horizontal speed in pixels per second; getScrollVelocity returns an absolute value,
	 * so the direction comes only from the distance check.
	 */
	private final static int XSPEED_MIN = 200;
	private VelocityTracker mVelocityTracker;
	protected SharedPreferencesUtil spf;
	/**
	 * Sentinel icon arguments: NO_ICON hides the image, BACK_ICON shows the back drawable wired to
	 * finish(), and any other value is used as a drawable resource id.
	 */
	protected static final int NO_ICON = -1;

	private float xDown;

	private float xMove;

	protected static final int BACK_ICON = 0;

	protected TextView titleTv;
	protected ImageView rightIconImg;
	protected ImageView leftIconImg;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		spf = SharedPreferencesUtil.getInstance(this);
	}

	/**
	 * 初始化标题
	 * 
	 * @param title
	 * @param leftIcon
	 * @param rightIcon
	 */
	protected void initTitle(int title, int leftIcon, int rightIcon) {
		// Views are looked up in the current content view, so this must run after the subclass has
		// set its layout.
		titleTv = (TextView) findViewById(R.id.common_title);
		leftIconImg = (ImageView) findViewById(R.id.common_left_icon);
		rightIconImg = (ImageView) findViewById(R.id.common_right_icon);

		// A title id that is zero or negative counts as no title, so the text is cleared instead
		// of being passed to setText.
		if (title > 0) {
			titleTv.setText(title);
		} else {
			titleTv.setText("");
		}

		if (leftIcon == BACK_ICON) {
			leftIconImg.setVisibility(View.VISIBLE);
			leftIconImg.setImageResource(R.drawable.btn_record_back_selector);
			leftIconImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else if (leftIcon == NO_ICON) {
			leftIconImg.setVisibility(View.GONE);
		} else {
			leftIconImg.setVisibility(View.VISIBLE);
			leftIconImg.setImageResource(leftIcon);
		}

		if (rightIcon == NO_ICON) {
			rightIconImg.setVisibility(View.GONE);
		} else {
			rightIconImg.setVisibility(View.VISIBLE);
			rightIconImg.setImageResource(rightIcon);
		}
	}

	/**
	 * titleTv is only assigned in initTitle or initTitleByString, so one of them must run first.
	 */
	protected void setTitleByColor(int color) {
		titleTv.setTextColor(getResources().getColor(color));
	}

	protected void initTitleByString(String title, int leftIcon, int rightIcon) {
		titleTv = (TextView) findViewById(R.id.common_title);
		leftIconImg = (ImageView) findViewById(R.id.common_left_icon);
		rightIconImg = (ImageView) findViewById(R.id.common_right_icon);

		// Unlike initTitle, an empty or null title leaves the current text unchanged, and this
		// method does not set the icon views to visible.
		if (!TextUtils.isEmpty(title)) {
			titleTv.setText(title);
		}

		if (leftIcon == BACK_ICON) {
			leftIconImg.setImageResource(R.drawable.btn_record_back_selector);
			leftIconImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else if (leftIcon == NO_ICON) {
			leftIconImg.setVisibility(View.GONE);
		} else {
			leftIconImg.setImageResource(leftIcon);
		}

		if (rightIcon == NO_ICON) {
			rightIconImg.setVisibility(View.GONE);
		} else {
			rightIconImg.setImageResource(rightIcon);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Registers this activity as the view's touch listener so that swipes on that view reach
	 * onTouch.
	 */
	protected void setTouchView(View view) {
		try {
			view.setOnTouchListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化数据
	 */
	protected abstract void initData();

	/**
	 * 初始化View
	 */
	protected abstract void initView();

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every event, including the first DOWN, is added so the tracker holds the whole gesture
		// when velocity is computed on MOVE.
		createVelocityTracker(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = event.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			xMove = event.getRawX();
			// 滑动的距离
			int distanceX = (int) (xMove - xDown);
			int xSpeed = getScrollVelocity();
			// 判断是否为右滑事件
			if (distanceX > XDISTANCE_MIN && xSpeed > XSPEED_MIN) {
				finish();
				overridePendingTransition(R.anim.record_slide_left_in,
						R.anim.record_slide_right_out);
			}
			break;
		case MotionEvent.ACTION_UP:
			// The tracker is released here and is created again by createVelocityTracker on the
			// next event.
			recycleVelocityTracker();
			break;
		}

		// Returning true consumes every event, so the registered view's full DOWN/MOVE/UP sequence
		// is handled here.
		return true;
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * 创建VelocityTracker
	 */
	private void createVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	private void recycleVelocityTracker() {
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}

	/**
	 * 获得水平方向滑动速度的绝对值，单位 px/second
	 */
	private int getScrollVelocity() {
		// A unit of 1000 makes the X velocity pixels per second.
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getXVelocity();
		return Math.abs(velocity);
	}
}
