/*
 * Draws a translucent black pie wedge that a timed animation shrinks clockwise from a full circle
 * to nothing. setAnimationListener builds the BarAnimation with its duration and listener, so it
 * must be called before startCustomAnimation. Each animation frame updates the shared start and
 * sweep angles and requests a redraw, and onDraw paints the wedge from those angles. setSweepAngle
 * puts the angles back to the empty starting state.
 */
package com.lanravik.imhereobdsmartbox.record.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.lanravik.imhereobdsmartbox.record.utils.Util;

public class CircleAnimView extends View {
	int count = 0;
	private RectF mColorWheelRectangle = new RectF();
	private Paint mColorWheelPaint;
	private float circleStrokeWidth;
	private float mColorWheelRadius;
	private float mStartAngle, mSweepAngle;
	private static final String TAG = "CircleAnimView";
	private float mSweepAnglePer;
	BarAnimation anim;

	public CircleAnimView(Context context) {
		super(context);
		init(null, 0);
	}

	public CircleAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public CircleAnimView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {
		circleStrokeWidth = Util.dp2Px(getContext(), 0.1f);
		mColorWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mColorWheelPaint.setColor(Color.parseColor("#000000"));
		// Alpha 50 out of 255 keeps the fill mostly see-through over whatever lies beneath.
		mColorWheelPaint.setAlpha(50);
		mColorWheelPaint.setStyle(Paint.Style.FILL);
		mColorWheelPaint.setStrokeWidth(circleStrokeWidth);
		mStartAngle = -90f;
		mSweepAngle = 360f;
		// With a zero sweep nothing is drawn until an animation runs.
		mSweepAnglePer = 0;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawArc(mColorWheelRectangle, mStartAngle, mSweepAnglePer, true, mColorWheelPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		final int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		getSuggestedMinimumHeight();
		final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int minSide = Math.min(width, height);
		setMeasuredDimension(minSide, minSide);
		// The view is forced square, and the arc bounds are inset by the stroke width s on each
		// side: a 200px side gives bounds from s to 200 minus s.
		mColorWheelRadius = minSide - circleStrokeWidth;
		mColorWheelRectangle.set(circleStrokeWidth, circleStrokeWidth, mColorWheelRadius, mColorWheelRadius);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
	}

	public class BarAnimation extends Animation {
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			if (interpolatedTime < 1.0f) {
				// The wedge always ends at 270 degrees, the top of the circle. At t=0 it starts at
				// -90 with a 360 sweep, a full circle. At t=0.25 it starts at 0 with a 270 sweep,
				// and at the end the sweep is forced to 0.
				mStartAngle = -90f + mSweepAngle * interpolatedTime;
				mSweepAnglePer = 270f - mStartAngle;
			} else {
				mSweepAnglePer = 0;
			}
			// count only tallies the frames that reached the empty state, for the log.
			if (mSweepAnglePer == 0) {
				count++;
				Log.e(TAG, "count = " + count);
			}
			postInvalidate();
		}

	}

	public void startCustomAnimation() {
		this.startAnimation(anim);
	}

	public void setAnimationListener(Animation.AnimationListener listener, long dratioMm) {
		anim = new BarAnimation();
		anim.setDuration(dratioMm);
		anim.setAnimationListener(listener);
		anim.setInterpolator(new LinearInterpolator());
	}


	public  void setSweepAngle(){
		mStartAngle = -90f;
		mSweepAngle = 360f;
		mSweepAnglePer = 0;
	}

}
