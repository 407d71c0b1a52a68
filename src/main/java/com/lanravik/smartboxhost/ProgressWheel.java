/*
 * A custom view that draws a grey full ring, a green arc over it whose sweep is the progress in
 * degrees, and text centred inside. The setters only store the value and call postInvalidate. Both
 * fields are volatile, so a value written on a worker thread is seen by onDraw on the UI thread.
 */
package com.lanravik.smartboxhost;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring with a progress arc of 0..360 degrees (starting at 12 o'clock) and a text in the middle.
 * setProgress and setText may be called from any thread.
 */
public class ProgressWheel extends View {

	private static final int RIM_COLOR = 0xFFDDDDDD;
	private static final int BAR_COLOR = 0xFF2EB872;
	private static final int TEXT_COLOR = 0xFF333333;

	private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();

	/**
	 * 0 draws no arc and 360 draws a full circle.
	 */
	private volatile int mProgress = 0;
	private volatile String mText = "";

	public ProgressWheel(Context context) {
		super(context);
		init();
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float barWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
				getResources().getDisplayMetrics());
		mRimPaint.setStyle(Paint.Style.STROKE);
		mRimPaint.setStrokeWidth(barWidth);
		mRimPaint.setColor(RIM_COLOR);
		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setStrokeWidth(barWidth);
		mBarPaint.setColor(BAR_COLOR);
		mTextPaint.setColor(TEXT_COLOR);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics()));
	}

	/**
	 * @param progress degrees of the arc, 0..360
	 */
	public void setProgress(int progress) {
		// Values outside 0..360 are clamped: 400 draws a full ring and -5 draws none.
		mProgress = Math.max(0, Math.min(360, progress));
		postInvalidate();
	}

	public void setText(String text) {
		// null is shown as empty text.
		mText = text == null ? "" : text;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = mBarPaint.getStrokeWidth() / 2;
		// The ring uses the largest square that fits inside the padding, centred along the longer
		// side. In a 200 x 100 view with no padding, the square is 100 wide and starts at x 50.
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		// The square is inset by half the stroke width so the stroke is not cut off at the edges.
		// With a 4 px stroke, the square above becomes 52,2 to 148,98.
		mBounds.set(left + half, top + half, left + size - half, top + size - half);
		canvas.drawArc(mBounds, 0, 360, false, mRimPaint);
		// -90 degrees is 12 o'clock, and a positive sweep runs clockwise from there.
		canvas.drawArc(mBounds, -90, mProgress, false, mBarPaint);
		// ascent is negative and descent positive, so this moves the baseline down far enough to
		// centre the glyphs vertically. Ascent -30 and descent 8 put the baseline 11 px below the
		// centre.
		float textY = mBounds.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
		canvas.drawText(mText, mBounds.centerX(), textY, mTextPaint);
	}
}
