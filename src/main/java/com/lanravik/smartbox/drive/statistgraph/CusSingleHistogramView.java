/*
 * Draws an animated single-series bar chart in an Android view and grows each bar from a cleared
 * copy up to its target value. setData swaps the data list and calls doAnimate, which stops any
 * running animation, empties mTempCusDatas and starts a CusHistogramThread. That thread holds the
 * mCusDatas lock while it appends one copy per bar to mTempCusDatas and raises its value step by
 * step, calling postInvalidate after each step. onDraw locks mTempCusDatas, computes the layout
 * from the view size and draws the bars grown so far, then draws the title, label and X axis.
 */
package com.lanravik.smartbox.drive.statistgraph;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.lanravik.imhereobdsmartbox.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CusSingleHistogramView extends CusChartView {
	int mAboveCylinderTextColor = 0xFF999999;
	float mAboveCylinderMax = 300;
	String mAboveLabel = "";

	final int CUSHISTOGRAM_MESSAGE = 0xFF;
	final int ARG_CACULATE = 0xFF;

	Random mCusRandom = new Random();
	/**
	 * Each animation step multiplies the current step by this factor, e.g. 0.6, then 0.648, then
	 * about 0.700.
	 */
	float mIncAccelerate = (float) 1.08;
	float mIncSpeed = (float) 0.4;
	float mCurIncSpeed = mIncSpeed;

	public boolean bThreadExit = false;
	/**
	 * Each thread captures this value when it is constructed and stops before the next bar once
	 * doAnimate has raised it.
	 */
	volatile int mAnimGeneration = 0;// 当前动画线程的序号

	List<CusSingleHistogramData> mCusDatas = new ArrayList<CusSingleHistogramData>();
	List<CusSingleHistogramData> mTempCusDatas = new ArrayList<CusSingleHistogramData>();
	private int mMaxPointHeight;
	private float mPointEndY;

	public CusSingleHistogramView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AnimationLineStyle, defStyle, 0);
		// The value read from styled attribute index 4 only lasts until the first successful
		// CalculateDimen, which sets mScaleTextSize to a quarter of the bar width.
		mScaleTextSize = typedArray.getDimension(4, mScaleTextSize);
		typedArray.recycle();
	}

	public CusSingleHistogramView(final Context context) {
		this(context, null);
	}

	public CusSingleHistogramView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void finishThread() {
		bThreadExit = true;
		if (mCusDatas != null) {
			// The empty block makes the caller wait until any thread holding this list's lock
			// releases it, so an animation that has seen the exit flag has finished its loop
			// before the caller goes on.
			synchronized (mCusDatas) {
			}
		}
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		mCusPaint.setAntiAlias(true);

		boolean bSuccCaculate = false;

		// The lock stops the animation thread from appending to the list while the bars are
		// computed and drawn from it.
		synchronized (mTempCusDatas) {
			bSuccCaculate = CalculateDimen(canvas, mTempCusDatas);
			if (bSuccCaculate) {
				drawCylinder(canvas, mTempCusDatas);
			}
		}

		if (bSuccCaculate) {
			drawTitle(canvas, mChartTitle);
			drawLabel(canvas);
			// The axis uses the full data list, so every tick and label shows while the bars are
			// still growing.
			drawAxisX(canvas, mCusDatas);
		}

		super.onDraw(canvas);
	}

	public boolean CalculateDimen(final Canvas canvas, final List<CusSingleHistogramData> Datas) {
		boolean result = false;

		if (Datas == null || Datas.size() <= 0) {
			return false;
		}

		mAreaStartX = getPaddingLeft();
		mAreaStartY = getPaddingTop();

		mAreaEndX = getWidth() - getPaddingRight();
		mAreaEndY = getHeight() - getPaddingBottom();

		mAreaWidth = mAreaEndX - mAreaStartX;
		mAreaHeight = mAreaEndY - mAreaStartY;
		// One grid slot is kept beyond the bar count so that bars centred on slots 1..n stay
		// inside the area, e.g. width 720 and 5 bars give slots of 120, gaps of 12, bars 108 wide
		// and a scale text size of 27.
		mGridWidth = mAreaWidth / (mCylinderNum + 1);
		mCylinderSpace = mAreaWidth / 60;
		mCylinderWidth = mGridWidth - mCylinderSpace;
		mScaleTextSize = mCylinderWidth / 4;

		if (Datas == null || Datas.isEmpty()) {
			return result;
		}
		final CusSingleHistogramData theData = Datas.get(0);
		mCusPaint.setTextSize(mScaleTextSize);
		// The first item's X text, widened by 25%, sets the vertical room kept below the bars for
		// the rotated axis labels.
		final float fTextLen = mCusPaint.measureText(theData.getXText()) * (float) 1.25;

		mAboveCylinderHight = mAreaHeight / 2 - mAreaHeight / 4;
		mBelowCylinderHight = mAreaHeight / 2 - fTextLen * (float) 1.3 - mScaleTextSize;
		mPointEndY = mAreaHeight - fTextLen * (float) 1.3 - mScaleTextSize;
		// The tallest bar's height is the sum of the two heights, about three quarters of the area
		// less the label room.
		mMaxPointHeight = (int) (mAboveCylinderHight + mBelowCylinderHight);

		// The layout counts as valid only when both heights are non-negative after truncation, so
		// a view too short for its labels draws nothing.
		if (((int) mAboveCylinderHight >= 0) && ((int) mBelowCylinderHight >= 0)) {
			result = true;
		}

		return result;
	}

	public void setData(final List<CusSingleHistogramData> Datas) {
		// The exit flag is set before locking, so a running thread leaves its loops and releases
		// the mCusDatas lock that this block waits for.
		bThreadExit = true;
		synchronized (mCusDatas) {
			// The old list is cleared only when it is a different list, so passing the current
			// list again keeps its items.
			if (mCusDatas != null && mCusDatas != Datas) {
				mCusDatas.clear();
			}

			mCusDatas = null;
			mCusDatas = Datas;

			UpdateIncSpeed();
		}
		doAnimate();
	}

	@Override
	public void doAnimate() {
		if (mCusDatas != null) {
			mAnimGeneration++;
			finishThread();

			if (mTempCusDatas != null) {
				synchronized (mTempCusDatas) {
					mTempCusDatas.clear();
				}
			}

			// The flag is reset only after finishThread has waited, so the new thread is not
			// stopped by the exit request meant for the old one.
			bThreadExit = false;
			UpdateIncSpeed();
			new CusHistogramThread().start();
		}
	}

	void drawTitle(final Canvas canvas, final String strTitle) {
		final int iWidth = mAreaWidth;

		// 一块的高
		final int nBlockHeight = mAreaHeight / 4 / 6;
		// 一块的宽
		int nBlockWidth = (int) (mCylinderWidth / 4);
		// 取宽和高中较小者作为块宽
		if (nBlockWidth > nBlockHeight) {
			nBlockWidth = nBlockHeight;
		}
		int nPaintSize = (int) (nBlockWidth * 1.8);
		// A title size set to 2 or more replaces the size taken from the block, which is 1.8 times
		// the smaller of a 24th of the area height and a quarter of the bar width.
		if ((int) (mTitleTextSize - 1) > 0) {
			nPaintSize = (int) mTitleTextSize;
		}

		mCusPaint.setColor(mTitleTextColor);
		mCusPaint.setTextSize(nPaintSize);
		final float fTextSize = mCusPaint.measureText(strTitle);
		final float fStartX = (iWidth - fTextSize) / 2;

		// The title is skipped when it is wider than the chart area.
		if ((int) fStartX < 0) {
			return;
		}

		canvas.drawText(strTitle, fStartX, nBlockWidth * 4, mCusPaint);
	}

	void drawAxisX(final Canvas canvas, final List<CusSingleHistogramData> Datas) {
		mCusPaint.setStrokeWidth(mScaleTextSize / 8);
		mCusPaint.setColor(mScaleColor);

		final float fStartX = mAreaStartX;
		final float fStartY = mAreaStartY + mPointEndY + mScaleTextSize;
		canvas.drawLine(fStartX, fStartY, mAreaEndX, fStartY, mCusPaint);
		for (int i = 0; i < Datas.size(); i++) {
			// Ticks sit at slot multiples i+1, the same centres drawCylinder uses for the bars.
			final float fScalePointX = fStartX + mGridWidth * i + mGridWidth;
			canvas.drawLine(fScalePointX, fStartY, fScalePointX, fStartY + mScaleTextSize / 2, mCusPaint);
		}

		for (int i = 0; i < Datas.size(); i++) {

			mCusPaint.setColor(mScaleColor);
			mCusPaint.setTextSize(mScaleTextSize);
			final float fCylinderTextLen = mCusPaint.measureText(Datas.get(i).getXText());
			canvas.save();
			// Each label is turned -45 degrees about its tick top, and its text ends one scale
			// text size left of the tick.
			canvas.rotate(-45, fStartX + mGridWidth * i + mGridWidth, fStartY);
			canvas.drawText(Datas.get(i).getXText(), fStartX + mGridWidth * i + mGridWidth - fCylinderTextLen - mScaleTextSize, fStartY + 0.5f * mScaleTextSize,
					mCusPaint);
			canvas.restore();
		}

	}

	void drawLabel(final Canvas canvas) {
		// 一块的高
		final int nBlockHeight = mAreaHeight / 4 / 7;
		// 一块的宽
		int nBlockWidth = (int) (mCylinderWidth / 4);

		mCusPaint.setStrokeWidth(0);
		float fStartX = mAreaStartX + mAreaWidth - mCylinderWidth / 2;

		if (fStartX < 0) {
			return;
		}

		// The text size comes from the smaller of a quarter of the bar width and a 28th of the
		// area height, and the label's right edge sits half a bar width inside the area's right
		// side.
		if (nBlockWidth < nBlockHeight) {
			mCusPaint.setTextSize(nBlockWidth * 1.2f);
			int iTextLen = (int) mCusPaint.measureText(mAboveLabel);
			fStartX -= iTextLen;
			mCusPaint.setColor(mLabelColor);
			canvas.drawText(mAboveLabel, nBlockWidth + fStartX, nBlockHeight * 4 + nBlockWidth - nBlockWidth * 0.1f, mCusPaint);
		} else {
			nBlockWidth = nBlockHeight;
			mCusPaint.setTextSize(nBlockHeight * 1.2f);
			int iTextLen = (int) mCusPaint.measureText(mAboveLabel);
			fStartX -= iTextLen;
			mCusPaint.setColor(mLabelColor);
			canvas.drawText(mAboveLabel, nBlockWidth + fStartX, nBlockHeight * 5 - nBlockHeight * 0.1f, mCusPaint);
		}
	}

	void drawCylinder(final Canvas canvas, final List<CusSingleHistogramData> Datas) {
		for (int nSize = 0; nSize < Datas.size(); nSize++) {
			final CusSingleHistogramData cusData = Datas.get(nSize);
			final float fStartX = mAreaStartX + (nSize + 1) * mGridWidth - mCylinderWidth / 2;
			drawCylinder(canvas, cusData, fStartX, mPointEndY);
		}
	}

	void drawCylinder(final Canvas canvas, final CusSingleHistogramData cusData, final float fStartX, final float fStartY) {
		final float fTextSize = mCylinderWidth / (float) 2.5;
		float fCylinderData = cusData.mCylinderData;
		// The value is clamped to [0, mAboveCylinderMax], so the bar height scales linearly, e.g.
		// max 300, value 150 and mMaxPointHeight 400 give a top 201 above fStartY.
		if (fCylinderData > mAboveCylinderMax) {
			fCylinderData = mAboveCylinderMax;
		} else if (fCylinderData < 0) {
			fCylinderData = 0;
		}

		mCusPaint.setStrokeWidth(0);
		
		//画矩形
		float fTop = fStartY - 1 - mMaxPointHeight * fCylinderData / mAboveCylinderMax;
		float fRight = fStartX + mCylinderWidth;
		float fBottom = fStartY;
		mCusPaint.setColor(cusData.mColor);
		mCusPaint.setTextSize(fTextSize);
		canvas.drawRect(fStartX, fTop, fRight, fBottom, mCusPaint);

		// 画数字
		mCusPaint.setColor(mAboveCylinderTextColor);
		// The number shows the unclamped value truncated to an int, centred over the bar a quarter
		// of the text size above its top.
		final String strAboveText = "" + (int) cusData.mCylinderData;
		final float fAboveTextLen = mCusPaint.measureText(strAboveText);
		final float fAboveTextStartX = fStartX + mCylinderWidth / 2 - fAboveTextLen / 2;
		canvas.drawText(strAboveText, fAboveTextStartX, fTop - fTextSize / 4, mCusPaint);
	}

	public void setAboveCylinderTextColor(final int color) {
		mAboveCylinderTextColor = color;
	}

	public void setAboveMaxHight(final float fAboveCylinderMax) {
		mAboveCylinderMax = fAboveCylinderMax;
		UpdateIncSpeed();
	}

	void UpdateIncSpeed() {
		mIncSpeed = (float) 0.30;
		mCurIncSpeed = (float) 0.30;
		// Charts whose maximum is above 10 start from the larger step, and both the base and
		// current steps are reset.
		if (mAboveCylinderMax > 10) {
			mIncSpeed = (float) 0.60;
			mCurIncSpeed = (float) 0.60;
		}
	}

	public void setAboveLabel(final String strLable) {
		mAboveLabel = strLable;
	}

	public void setCylinderNum(final int cylinderNum) {
		mCylinderNum = cylinderNum;
	}

	public void setTitle(final String strTitle) {
		mChartTitle = strTitle;
	}

	public void setTitleTextColor(final int color) {
		mTitleTextColor = color;
	}

	public void setTitleTextSize(final float size) {
		mTitleTextSize = size;
	}

	public void setScaleTextSize(final float size) {
		mScaleTextSize = size;

	}

	public void setCylinderTextSize(final float size) {
		mCylinderTextSize = size;
	}

	public void InitChart(final String strTitle, final int cylinderNum, final String aboveLable, final int aboveValueMax) {
		super.InitChart(strTitle, cylinderNum);
		setAboveLabel(aboveLable);
		setAboveMaxHight(aboveValueMax);
	}

	class CusHistogramThread extends Thread {
		/**
		 * The generation is read when the thread object is created, that is inside doAnimate after
		 * the counter is raised.
		 */
		final int mGeneration = mAnimGeneration;

		@Override
		public void run() {
			super.run();

			synchronized (mCusDatas) {
				for (int i = 0; i < mCusDatas.size(); i++) {
					if (bThreadExit || mGeneration != mAnimGeneration) {
						break;
					}

					final CusSingleHistogramData cusData = mCusDatas.get(i);
					final CusSingleHistogramData tempData = new CusSingleHistogramData();
					tempData.Copy(cusData);
					tempData.clearData();

					boolean bOver = false;
					synchronized (mTempCusDatas) {
						mTempCusDatas.add(tempData);
					}

					while (bOver == false) {

						if (bThreadExit) {
							break;
						}

						bOver = true;

						// The current step is not reset between bars, so each bar starts from the
						// step the previous bar reached.
						mCurIncSpeed = mCurIncSpeed * mIncAccelerate;

						final float addLenght = mCurIncSpeed;
						float nAboveSub = tempData.mCylinderData + addLenght - cusData.mCylinderData;

						// A step that would overshoot sets the bar to its target and ends its
						// loop, e.g. 9.5 plus 0.648 against 10 gives 0.148 > 0, so it becomes
						// exactly 10.
						if (nAboveSub > 0) {
							tempData.mCylinderData = cusData.mCylinderData;
						} else if (nAboveSub <= 0) {
							bOver = false;
							tempData.mCylinderData += addLenght;
						}

						try {
							Thread.sleep(30);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// postInvalidate is used because this runs off the UI thread, asking for a
						// redraw about every 30 ms.
						postInvalidate();
					}

					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					postInvalidate();
				}

			}

		}
	}
}
