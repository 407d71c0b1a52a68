/*
 * Small 3x3 dot grid that mirrors a pattern-lock path. setPath stores a string of cell digits and
 * redraws. onDraw then fills each cell's circle orange if its number occurs in the string and
 * black otherwise. Cells are numbered 1 to 9 row by row, with 10dp dots and 2dp gaps, so the view
 * measures about 34dp square.
 */
package com.lanravik.imhereobdsmartbox.record.magicbox.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lanravik.imhereobdsmartbox.record.magicbox.utils.ViewUtils;

/**
 * 9grid的指示
 */
public class LockIndicator extends View {

	private Context mContext;
	private int numRow = 3;
	private int numColum = 3;
	private int mWidth;
	private int mHeight;
	private int patternWidth = 40;
	private int patternHeight = 40;
	private int horizontalGap = 5;
	private int verticalGap = 5;

	private int strokeWidth = 3;

	private Paint paint = null;

	private String lockPassStr;

	private Drawable patternNoraml = null;
	private Drawable patternPressed = null;

	private int space;

	private RectF rec = new RectF();

	public LockIndicator(Context context) {
		this(context, null);
	}

	public LockIndicator(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		mContext = context;
		init();
	}

	private void init() {
		mWidth = ViewUtils.dp2px(mContext, 10);
		mHeight = ViewUtils.dp2px(mContext, 10);
		space = ViewUtils.dp2px(mContext, 2);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < numRow; i++) {
			for (int j = 0; j < numColum; j++) {
				// Example: row 1, column 2 starts at x = 2*(10dp+2dp) = 24dp, y = 12dp, and is
				// numbered 3*1+3 = 6.
				int startX = mWidth * j + space * j;
				int startY = mHeight * i + space * i;

				canvas.save();
				canvas.translate(startX, startY);
				String curNum = String.valueOf(numColum * i + (j + 1));

				if (!TextUtils.isEmpty(lockPassStr)) {
					// Matching is by substring, so a digit lights wherever it appears; repeats or
					// other characters in the path change nothing else.
					if (lockPassStr.indexOf(curNum) == -1) {
						paint.setColor(Color.BLACK);

						rec.set(0, 0, mWidth, mHeight);
						// A full 360-degree arc with the centre included fills the whole oval, a
						// circle here since width equals height.
						canvas.drawArc(rec, 0, 360, true, paint);
					} else {
						paint.setColor(Color.rgb(245, 142, 33));

						rec.set(0, 0, mWidth, mHeight);
						canvas.drawArc(rec, 0, 360, true, paint);

					}
				} else {
					paint.setColor(Color.BLACK);
					rec.set(0, 0, mWidth, mHeight);
					canvas.drawArc(rec, 0, 360, true, paint);
				}
				canvas.restore();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Fixed at three cells each way, ignoring numRow, numColum and the parent's measure specs.
		setMeasuredDimension(mWidth * 3 + space * 2, mHeight * 3 + space * 2);
	}

	/**
	 * A null or empty path draws all nine dots black.
	 */
	public void setPath(String path) {
		this.lockPassStr = path;
		invalidate();
	}
}
