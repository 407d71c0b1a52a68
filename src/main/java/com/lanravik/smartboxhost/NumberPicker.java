/*
 * A vertical wheel drawn as three text rows (previous, current, next) over an integer range in
 * which min never exceeds max. Every change goes through setValue, which clamps, or step, which
 * wraps around, and both end in updateText, which redraws the three rows from mValue. The view
 * takes every touch for itself: a vertical drag moves one value per row height, and a tap above or
 * below the middle row moves one value. Scroll listeners hear touch-scroll when a drag starts, and
 * idle when the finger lifts or the gesture is cancelled.
 */
package com.lanravik.smartboxhost;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * A small number wheel: the previous, current and next values in a column. Dragging up or down
 * steps through the values (one step per row height), a tap on the upper or lower row steps once,
 * and increment_Click/decrement_Click step from outside. Values wrap around between min and max.
 */
public class NumberPicker extends LinearLayout {

	/**
	 * Turns a value into the text shown.
	 */
	public interface Formatter {
		String format(int value);
	}

	/**
	 * Scroll state changes: SCROLL_STATE_TOUCH_SCROLL while a finger drags the wheel,
	 * SCROLL_STATE_IDLE (0) once it has come to rest.
	 */
	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;

		void onScrollStateChange(NumberPicker view, int scrollState);
	}

	/** Two digits with a leading zero, e.g. 3 → 03. **/
	public static final Formatter sTwoDigitFormatter = new Formatter() {
		@Override
		public String format(int value) {
			return String.format(Locale.US, "%02d", value);
		}
	};

	private TextView mPrevText;
	private TextView mValueText;
	private TextView mNextText;

	/**
	 * Min and max both start at 0, so a new picker shows only 0 until a range is set.
	 */
	private int mMinValue = 0;
	private int mMaxValue = 0;
	private int mValue = 0;
	private Formatter mFormatter;
	private OnScrollListener mOnScrollListener;

	/**
	 * mDownY is where the finger went down, mLastY is the point from which the next whole row of
	 * drag is counted, and mDragged tells a drag apart from a tap.
	 */
	private float mLastY;
	private float mDownY;
	private boolean mDragged;

	public NumberPicker(Context context) {
		super(context);
		init(context);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		mPrevText = newText(context, 16, 0xFF999999);
		mValueText = newText(context, 22, 0xFF333333);
		mNextText = newText(context, 16, 0xFF999999);
		addView(mPrevText);
		addView(mValueText);
		addView(mNextText);
		updateText();
	}

	private TextView newText(Context context, int sp, int color) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setTextColor(color);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
				getResources().getDisplayMetrics());
		tv.setPadding(pad, pad, pad, pad);
		tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return tv;
	}

	public void setMinValue(int minValue) {
		mMinValue = minValue;
		// Raising the minimum above the maximum pulls the maximum up with it, so the range is
		// never empty; the current value is then clamped into it.
		if (mMaxValue < mMinValue) {
			mMaxValue = mMinValue;
		}
		setValue(mValue);
	}

	public void setMaxValue(int maxValue) {
		mMaxValue = maxValue;
		if (mMinValue > mMaxValue) {
			mMinValue = mMaxValue;
		}
		setValue(mValue);
	}

	/**
	 * Values outside the range are clamped to it.
	 */
	public void setValue(int value) {
		// With range 0..59, 75 becomes 59 and -3 becomes 0.
		mValue = Math.max(mMinValue, Math.min(mMaxValue, value));
		updateText();
	}

	public int getValue() {
		return mValue;
	}

	public void setFormatter(Formatter formatter) {
		mFormatter = formatter;
		updateText();
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		mOnScrollListener = onScrollListener;
	}

	/** One step up, to the next value. **/
	public void increment_Click() {
		step(1);
	}

	/** One step down, to the previous value. **/
	public void decrement_Click() {
		step(-1);
	}

	private void step(int delta) {
		// count is at least 1 because min never exceeds max. Java's % keeps the sign of the
		// dividend, so count is added before the second modulo to keep the index non-negative. In
		// 0..59 at value 0, step(-1) gives (-1 % 60 + 60) % 60 = 59, and at 59, step(1) gives 0.
		int count = mMaxValue - mMinValue + 1;
		int index = ((mValue - mMinValue + delta) % count + count) % count;
		mValue = mMinValue + index;
		updateText();
	}

	private int wrap(int value) {
		// Wraps by one step only, which is all the neighbour rows need: at 0 in the range 0..23
		// the upper row shows 23.
		if (value > mMaxValue) {
			return mMinValue;
		}
		if (value < mMinValue) {
			return mMaxValue;
		}
		return value;
	}

	private String format(int value) {
		return mFormatter != null ? mFormatter.format(value) : String.valueOf(value);
	}

	private void updateText() {
		mValueText.setText(format(mValue));
		mPrevText.setText(format(wrap(mValue - 1)));
		mNextText.setText(format(wrap(mValue + 1)));
	}

	private void notifyScrollState(int state) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChange(this, state);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true means the child text views never receive touches; every gesture over the
		// picker goes to onTouchEvent.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mLastY = mDownY;
			mDragged = false;
			// Keeps an enclosing scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			// Using at least 1 keeps the while loops below finite before the middle row has been
			// given a height by layout.
			int rowHeight = Math.max(1, mValueText.getHeight());
			// The finger must move more than a quarter of a row before the gesture counts as a
			// drag. With 60 px rows that is more than 15 px (integer division).
			if (!mDragged && Math.abs(event.getY() - mDownY) > rowHeight / 4) {
				mDragged = true;
				notifyScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}
			// Dragging down brings the previous value into the middle, dragging up the next one.
			while (event.getY() - mLastY >= rowHeight) {
				step(-1);
				mLastY += rowHeight;
			}
			while (mLastY - event.getY() >= rowHeight) {
				step(1);
				mLastY -= rowHeight;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragged) {
				// The finger's y and the middle row's top and bottom are all in this view's
				// coordinates. A tap above the middle row shows the previous value, a tap below it
				// the next value, and a tap on it changes nothing.
				if (event.getY() < mValueText.getTop()) {
					step(-1);
				} else if (event.getY() > mValueText.getBottom()) {
					step(1);
				}
			}
			// Idle is reported on every lift, even when no touch-scroll was reported first.
			notifyScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			return true;
		case MotionEvent.ACTION_CANCEL:
			notifyScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			return true;
		}
		return super.onTouchEvent(event);
	}
}
