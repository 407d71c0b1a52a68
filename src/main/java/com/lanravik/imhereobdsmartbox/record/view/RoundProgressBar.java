/*
 * Circular progress view that draws a full background ring, an arc for mProgress out of mMax, and
 * the whole percent in the middle. Colors and sizes come from fixed resources. setMax and
 * setProgress may be called from any thread, since setProgress redraws through postInvalidate.
 */
package com.lanravik.imhereobdsmartbox.record.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanravik.imhereobdsmartbox.R;

/**
 * 圆环进度条：底环加进度弧，中间显示百分比
 */
public class RoundProgressBar extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private final int mRoundColor;
	private final int mProgressColor;
	private final int mTextColor;
	private final float mRoundWidth;
	private final float mTextSize;
	private long mMax = 100;
	private long mProgress = 0;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRoundColor = getResources().getColor(R.color.record_round_color);
		mProgressColor = getResources().getColor(R.color.record_round_progress_color);
		mTextColor = getResources().getColor(R.color.record_round_text_color);
		mRoundWidth = getResources().getDimension(R.dimen.record_round_width);
		mTextSize = getResources().getDimension(R.dimen.record_round_text_size);
	}

	public synchronized void setMax(long max) {
		// Values of 0 or less are ignored, so onDraw never divides by zero.
		if (max > 0) {
			mMax = max;
		}
	}

	public synchronized void setProgress(long progress) {
		// Clamped to 0..mMax using the current max.
		mProgress = Math.max(0, Math.min(progress, mMax));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float center = getWidth() / 2f;
		// Pulled in by half the stroke so the ring stays inside the view: a 200-pixel view with a
		// 20-pixel stroke gives radius 90.
		float radius = Math.min(getWidth(), getHeight()) / 2f - mRoundWidth / 2f;

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRoundWidth);
		mPaint.setColor(mRoundColor);
		canvas.drawCircle(center, getHeight() / 2f, radius, mPaint);

		mOval.set(center - radius, getHeight() / 2f - radius, center + radius, getHeight() / 2f + radius);
		mPaint.setColor(mProgressColor);
		// Starts at 12 o'clock and sweeps clockwise: 25 of 100 gives 90 degrees.
		canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);

		// Integer division truncates: 1 of 3 shows 33%.
		int percent = (int) (mProgress * 100 / mMax);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(0);
		mPaint.setColor(mTextColor);
		mPaint.setTextSize(mTextSize);
		String text = percent + "%";
		// Putting the baseline a third of the text size below center roughly centers the digits
		// vertically.
		canvas.drawText(text, center - mPaint.measureText(text) / 2, getHeight() / 2f + mTextSize / 3, mPaint);
	}
}
