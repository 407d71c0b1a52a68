/*
 * Draws a paired bar chart. Each item gets one bar rising above a middle line and one hanging
 * below it, each with its value printed, plus a title, a two-entry legend and rotated X-axis
 * labels. setData swaps in the source list, and doAnimate starts a thread that copies each item
 * with zeroed values into mTempCusDatas and raises them step by step, calling postInvalidate after
 * each step. onDraw lays out and draws bars only from mTempCusDatas, under its lock, so only items
 * the thread has reached appear, while axis ticks and labels come from the full mCusDatas. A
 * generation counter and the bThreadExit flag let a newer animation stop an older thread.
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

/**
 * 自定义进度条柱绘图 类  CusHistogramView
 */
public class CusHistogramView extends CusChartView {
	final int CUSHISTOGRAM_MESSAGE= 0xFF;
	final int ARG_CACULATE= 0xFF;

	int mAboveCylinderColor= 0xFF62E0FF;
	int mBelowCylinderColor= 0xFFFFBF81;

	int mAboveCylinderTextColor= 0xFF999999;
	int mBelowCylinderTextColor= 0xFF999999;

	/**
	 * The value that fills 90% of the top bar height. Drawn heights are clamped to 0..max, and the
	 * max also sets the animation step through UpdateIncSpeed.
	 */
	float mAboveCylinderMax= 300;
	float mBelowCylinderMax= 200;

	String mAboveLabel= "";
	String mBelowLabel= "";

	Random mCusRandom= new Random();

	/**
	 * Multiplies the current step on every animation tick; at 1 the step stays constant.
	 */
	float mIncAccelerate= 1f;

	float mIncAboveSpeed= 2.5f;
	float mIncBelowSpeed= 2.5f;
	float mCurAboveIncSpeed= mIncAboveSpeed;
	float mCurBelowIncSpeed= mIncBelowSpeed;

	public boolean bThreadExit= false;
	/**
	 * doAnimate increments this, each thread captures it when constructed, and a thread stops once
	 * the two differ.
	 */
	volatile int mAnimGeneration = 0;// 当前动画线程的序号
	/**
	 * setData stores the caller's list here by reference. The animation thread locks it for its
	 * whole run, and finishThread waits on that same lock.
	 */
	List<CusHistogramData> mCusDatas= new ArrayList<CusHistogramData>();
	List<CusHistogramData> mTempCusDatas= new ArrayList<CusHistogramData>();

	public CusHistogramView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Reads index 4 of the styleable array, falling back to the field's current value of 15.
		// CalculateDimen later overwrites mScaleTextSize whenever there is data to draw.
		TypedArray typedArray= context.obtainStyledAttributes(attrs,
				R.styleable.AnimationLineStyle, defStyle, 0);

		mScaleTextSize = typedArray.getDimension(
				4,
				mScaleTextSize);

		typedArray.recycle();
	}

	public CusHistogramView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CusHistogramView(Context context) {
		this(context, null);
	}

	public void finishThread()
	{
		bThreadExit= true;
		if(mCusDatas!= null)
		{
			// The empty block makes the caller wait until an animation thread holding this list's
			// lock leaves its loop, which it does within about one tick plus the 100 ms pause
			// after it sees bThreadExit.
			synchronized(mCusDatas)
			{
				
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		mCusPaint.setAntiAlias(true);
		boolean bSuccCaculate;
		
		// Locking keeps the animation thread from adding an item while layout and bars read the
		// list.
		synchronized (mTempCusDatas) {
			bSuccCaculate = CalculateDimen(canvas,mTempCusDatas);
			if (bSuccCaculate) {
				drawCylinder(canvas, this.mTempCusDatas);
				}
		}
		// The title, legend and axis are drawn only when layout succeeded: at least one animated
		// item exists and both bar heights are non-negative.
		if (bSuccCaculate) {
			drawTitle(canvas, mChartTitle);
			drawLabel(canvas);
			// The axis uses the full list, so every tick and label is shown from the first frame
			// while bars still fill in.
			List<CusHistogramData> axisDatas = this.mCusDatas;
			if (axisDatas != null) {
				drawAxisX(canvas, axisDatas);
			}
		}
		super.onDraw(canvas);
	}

	//计算所需尺寸参数
	public boolean CalculateDimen(Canvas canvas,List<CusHistogramData> Datas) {
		// Returns false for a null or empty list, or when the area is too short. Otherwise it
		// fills in the area bounds, grid, bar width, scale text size and bar heights that every
		// draw method reads, so it must run first in each frame.
		boolean bSucc= false;
		if (Datas != null && Datas.size() > 0) {
			this.mAreaStartX= this.getPaddingLeft();
			this.mAreaStartY= this.getPaddingTop();
			this.mAreaEndX= this.getWidth()- this.getPaddingRight();
			this.mAreaEndY= this.getHeight()- this.getPaddingBottom();
			this.mAreaWidth= mAreaEndX- mAreaStartX;
			this.mAreaHeight= mAreaEndY- mAreaStartY;
			// Integer division. With an area 800 wide and 7 bars: grid 800/8 = 100, space 800/60 =
			// 13, bar width 87, scale text 21.75. n+1 slots put bar i at (i+1)*grid, leaving half
			// a slot at each end.
			mGridWidth = this.mAreaWidth / (this.mCylinderNum + 1);
			mCylinderSpace= mAreaWidth / 60;
			mCylinderWidth= mGridWidth- mCylinderSpace;

			mScaleTextSize = mCylinderWidth / 4;

			if(Datas != null && !Datas.isEmpty()) {
			CusHistogramData theData= Datas.get(0);
			mCusPaint.setTextSize(mScaleTextSize);
			// Only the first item's X label is measured; the extra 25% allows room for the rotated
			// labels.
			float fTextLen= mCusPaint.measureText(theData.getXText()) * 1.25f;
			//得到上下部分柱高度
			mAboveCylinderHight= mAreaHeight/ 2- mAreaHeight/ 4;
			mBelowCylinderHight= mAreaHeight/ 2- 1.3f* fTextLen- mScaleTextSize;

			if((int)mAboveCylinderHight>= 0&& (int)mBelowCylinderHight>= 0)
			{ bSucc= true;}
			}
		}
		return bSucc;
	}
	
	public void setData(List<CusHistogramData> Datas) {
		// Raising the exit flag before taking the lock lets a running animation thread stop and
		// release mCusDatas. The previous list, unless passed again, is cleared before it is replaced.
		bThreadExit= true;
		finishThread();
		synchronized (this) {
			if (mCusDatas != null && mCusDatas != Datas) {
				mCusDatas.clear();
			}
			mCusDatas = null;
			mCusDatas = Datas;		
			UpdateIncSpeed();		
		}
		this.doAnimate();
	}
	
	@Override
	public void doAnimate()
	{
		if(mCusDatas != null)
		{
			// The generation is bumped before waiting, so an old thread that has not yet seen the
			// flag also stops on the generation check.
			mAnimGeneration++;
			finishThread();
			if(mTempCusDatas != null)
			{
				// The list is cleared only after the old thread has released mCusDatas, so no
				// stale copy is added after the clear.
				synchronized (mTempCusDatas) {
					mTempCusDatas.clear();
				}
			}
			// The flag is reset only after the wait, and the new thread captures the new
			// generation when it is constructed.
			bThreadExit= false;
			new CusHistogramThread().start();
		}
	}
	
	void drawTitle(Canvas canvas, String strTitle)
	{
		int iWidth;
		int nBlockHeight;
		int nBlockWidth;
		
		iWidth = this.mAreaWidth;
		// The block size is the smaller of area height/24 and bar width/4. For example, height 600
		// and bar width 87 give 25 and 21, so the block is 21, the text size 42 and the baseline
		// 84.
		nBlockHeight = (this.mAreaHeight / 4) / 6;
		nBlockWidth= (int)((mCylinderWidth / 4));
		
		if(nBlockWidth > nBlockHeight)
		{
			nBlockWidth = nBlockHeight;
		}
		int nPaintSize = nBlockWidth*2;
		// A set title size is used only when it is at least 2; otherwise the size is twice the
		// block.
		if(((int)(mTitleTextSize-1)) > 0)
		{
			nPaintSize = (int) this.mTitleTextSize;
		}
		this.mCusPaint.setColor(mTitleTextColor);
		this.mCusPaint.setTextSize(nPaintSize);
		float fTextSize = this.mCusPaint.measureText(strTitle);
		float fStartX = (iWidth - fTextSize) / 2;
		// The title is centred across the area width and skipped if it is wider than the area.
		if(((int) fStartX) >= 0)
		{
			canvas.drawText(strTitle, fStartX, nBlockWidth*4, mCusPaint);
		}
	}
	
	void drawAxisX(Canvas canvas, List<CusHistogramData> Datas) {
		int i= 0;
		float fStartX, fStartY;

		mCusPaint.setStrokeWidth(this.mScaleTextSize / 8);
		mCusPaint.setColor(mScaleColor);
		fStartX= this.mAreaStartX;
		// The axis sits below the middle line by the lower bar height plus two scale text sizes,
		// clear of the lower bars and their value text.
		fStartY= this.mAreaStartY+ this.mAreaHeight * 0.5f
				+ this.mBelowCylinderHight+ this.mScaleTextSize* 2;

		canvas.drawLine(fStartX, fStartY, this.mAreaEndX, fStartY, mCusPaint);

		for (i = 0; i < Datas.size(); i++) {
			// Ticks fall at each slot centre, (i+1)*grid, matching the bar centres in
			// drawCylinder.
			canvas.drawLine(mGridWidth * i + fStartX + mGridWidth,
					fStartY, mGridWidth * i + fStartX + mGridWidth,
					fStartY + this.mScaleTextSize / 2, mCusPaint);
		}

		for (i = 0; i < Datas.size(); i++) {
			this.mCusPaint.setColor(mScaleColor);
			mCusPaint.setTextSize(mScaleTextSize);
			float fCylinderTextLen = mCusPaint.measureText(Datas.get(i)
					.getXText());
			//X轴文字旋转45度
			canvas.save();
			// The text ends one scale size left of the tick, so after turning -45° about the tick
			// it slopes down-left away from the axis. The restore keeps the rotation from
			// affecting the next label.
			canvas.rotate(-45, mGridWidth * i + fStartX + mGridWidth, fStartY);
			canvas.drawText(Datas.get(i).getXText(), mGridWidth * i
					+ fStartX + mGridWidth - fCylinderTextLen - this.mScaleTextSize,
					fStartY + this.mScaleTextSize* 0.5f, mCusPaint);
			canvas.restore();
		}
	}

	void drawLabel(Canvas canvas)
	{
		float fStartX;
		int nBlockWidth;
		int nBlockHeight;
		// The block height is area height/28, and the square swatch side is the smaller of this
		// and bar width/4.
		nBlockHeight = (this.mAreaHeight / 4) / 7;
		nBlockWidth= (int)((mCylinderWidth / 4));

		mCusPaint.setStrokeWidth(0);
		// The legend is right-aligned: it starts one block in from the right edge, then shifts
		// left by the longer label plus one block.
		fStartX= this.mAreaStartX + this.mAreaWidth- nBlockWidth;
		if(fStartX < 0)
		{
			return;
		}
		//计算文字宽度，和图块宽度
		if(nBlockWidth < nBlockHeight)
		{
			// Bar width/4 is the smaller size here, so swatches and text are spaced by the block
			// width below a top offset of three block heights.
			this.mCusPaint.setTextSize(nBlockWidth);
			int aboveLen = (int) this.mCusPaint.measureText(mAboveLabel);
			int belowLen = (int) this.mCusPaint.measureText(mBelowLabel);
			int iTextLne = 0;
			if(aboveLen > belowLen)
			{
				iTextLne = aboveLen;
			}else
			{
				iTextLne = belowLen;
			}
			fStartX -= (iTextLne+nBlockWidth);
			this.mCusPaint.setColor(mAboveCylinderColor);
			canvas.drawRect(fStartX, nBlockHeight*3, fStartX+nBlockWidth, nBlockHeight*3+nBlockWidth,
					mCusPaint);

			this.mCusPaint.setColor(mLabelColor);

			canvas.drawText(this.mAboveLabel, fStartX+nBlockWidth*1.1f, nBlockHeight*3+nBlockWidth-0.1f*nBlockWidth,
					mCusPaint);

			this.mCusPaint.setColor(mBelowCylinderColor);
			canvas.drawRect(fStartX, nBlockHeight*3+nBlockWidth*1.2f, fStartX+nBlockWidth, nBlockHeight*3+nBlockWidth*2.2f,
							mCusPaint);

			this.mCusPaint.setColor(mLabelColor);
			canvas.drawText(this.mBelowLabel, fStartX+nBlockWidth*1.1f, nBlockHeight*3+nBlockWidth*2,
							mCusPaint);	
		}else
		{
			// Block height is the smaller size, so both swatches and baselines use multiples of
			// the block height.
			nBlockWidth = nBlockHeight;
			this.mCusPaint.setTextSize(nBlockHeight);
			int aboveLen = (int) this.mCusPaint.measureText(mAboveLabel);
			int belowLen = (int) this.mCusPaint.measureText(mBelowLabel);
			int iTextLne = 0;
			if(aboveLen > belowLen)
			{
				iTextLne = aboveLen;
			}else
			{
				iTextLne = belowLen;
			}
			fStartX -= (iTextLne+nBlockWidth);
			this.mCusPaint.setColor(mAboveCylinderColor);
			canvas.drawRect(fStartX, nBlockHeight*3, fStartX+nBlockWidth, nBlockHeight*4,
					mCusPaint);

			this.mCusPaint.setColor(mLabelColor);
			canvas.drawText(this.mAboveLabel, fStartX+nBlockWidth*1.1f, nBlockHeight*3.95f,
					mCusPaint);

			this.mCusPaint.setColor(mBelowCylinderColor);
			canvas.drawRect(fStartX, nBlockHeight*4.2f, fStartX+nBlockWidth,   nBlockHeight*5.2f,
							mCusPaint);

			this.mCusPaint.setColor(mLabelColor);
			canvas.drawText(this.mBelowLabel, fStartX+nBlockWidth*1.1f, nBlockHeight*5.05f,
							mCusPaint);	
		}
	}
	void drawCylinder(Canvas canvas, List<CusHistogramData> Datas) {
		int nSize;
		float fStartX, fStartY;
		
		for(nSize= 0; nSize< Datas.size(); ++nSize)
		{
			CusHistogramData cusData= Datas.get(nSize);
			// The left edge is half a bar left of the slot centre. With grid 100, width 87 and
			// start 0, item 0 spans 56.5 to 143.5.
			fStartX= this.mAreaStartX+ (nSize+1)* this.mGridWidth- this.mCylinderWidth/ 2;
			// The shared middle line both bars grow from.
			fStartY= this.mAreaHeight/ 2;
			drawCylinder(canvas, cusData, fStartX, fStartY);
		}
	}
	//x,y基准点
	void drawCylinder(Canvas canvas, CusHistogramData cusData, float axisX, float axisY) {
		
		this.mCusPaint.setStrokeWidth(0);
		
		//上部长方形
		float fAboveStartX, fAboveStartY, fAboveEndX, fAboveEndY;
		float fTextSize= this.mCylinderWidth / 2.5f;
		int nAboveValue= cusData.mCylinderData[0];
		
		// Clamping limits only the bar height; the printed text below uses the raw value.
		if(nAboveValue> this.mAboveCylinderMax)
		{
			nAboveValue= (int)this.mAboveCylinderMax;
		}else if(nAboveValue< 0)
		{
			nAboveValue= 0;
		}
			
		fAboveStartX=axisX;
		// A full value reaches 90% of the height. With height 150, max 300 and value 150, the top
		// is axisY minus 1 minus 67.5.
		fAboveStartY= axisY- 1- 0.9f* this.mAboveCylinderHight* nAboveValue/ this.mAboveCylinderMax;
		fAboveEndX= axisX + this.mCylinderWidth;
		fAboveEndY= axisY;
		
		mCusPaint.setColor(mAboveCylinderColor);
		mCusPaint.setTextSize(fTextSize);
		canvas.drawRect(fAboveStartX, fAboveStartY, fAboveEndX, fAboveEndY, mCusPaint);
		
		mCusPaint.setColor(this.mAboveCylinderTextColor);
		String strAboveText= new StringBuilder(String.valueOf(cusData.mCylinderData[0])).toString();
		float fAboveTextStartX= fAboveStartX+ this.mCylinderWidth/ 2- mCusPaint.measureText(strAboveText)/ 2;
		canvas.drawText(strAboveText, fAboveTextStartX, fAboveStartY- fTextSize/4, mCusPaint);
		
		
		float fBelowStartX, fBelowStartY, fBelowEndX, fBelowEndY;
		int nBelowValue= cusData.mCylinderData[1];
		if(nBelowValue> this.mBelowCylinderMax)
		{
			nBelowValue= (int)this.mBelowCylinderMax;
		}else if(nBelowValue< 0)
		{
			nBelowValue= 0;
		}
		
		fBelowStartX= axisX;
		// The lower bar starts 2 px under the middle line, leaving a gap below the upper bar, and
		// uses the same 90% scaling.
		fBelowStartY= axisY+ 2;
		fBelowEndX= axisX+ this.mCylinderWidth;
		fBelowEndY = axisY+ 1 + 0.9f* this.mBelowCylinderHight* nBelowValue/ this.mBelowCylinderMax;
		
		mCusPaint.setColor(mBelowCylinderColor);
		canvas.drawRect(fBelowStartX, fBelowStartY, fBelowEndX, fBelowEndY, mCusPaint);
		
		mCusPaint.setColor(this.mBelowCylinderTextColor);
		String strBelowText= new StringBuilder(String.valueOf(cusData.mCylinderData[1])).toString();
		float fBelowTextStartX= fBelowStartX+ this.mCylinderWidth/ 2- mCusPaint.measureText(strBelowText)/ 2;
		// The value text is drawn under the bar's bottom edge, with its baseline 0.9 text size
		// lower.
		canvas.drawText(strBelowText, fBelowTextStartX, fBelowEndY+ 0.9f* fTextSize, mCusPaint);
	}

	public void setAboveCylinderTextColor(int color) {
		this.mAboveCylinderTextColor = color;
	}
	public void setBelowCylinderTextColor(int color) {
		this.mBelowCylinderTextColor = color;
	}
	
	public void setAboveMaxHight(float fAboveCylinderMax)
	{
		this.mAboveCylinderMax= fAboveCylinderMax;
		UpdateIncSpeed();
	}
	
	public void setBelowMaxHight(float fBelowCylinderMax)
	{
		this.mBelowCylinderMax= fBelowCylinderMax;
		UpdateIncSpeed();
	}
	
	//根据最大值修正速度
	void UpdateIncSpeed()
	{
		// The step is max/10 when max exceeds 10, else 1, so a bar reaches its max in about ten 50
		// ms ticks (max 300 gives 30 per tick). Current steps are reset so acceleration starts
		// over.
		this.mIncAboveSpeed= 1f;
		this.mCurAboveIncSpeed= 1;
		
		if(this.mAboveCylinderMax> 10)
		{
			this.mIncAboveSpeed= this.mAboveCylinderMax/ 10.0f;
			this.mCurAboveIncSpeed= mIncAboveSpeed;
		}
		
		this.mIncBelowSpeed= 1f;
		this.mCurBelowIncSpeed= 1;
		if(this.mBelowCylinderMax> 10)
		{
			this.mIncBelowSpeed= this.mBelowCylinderMax/ 10.0f;
			this.mCurBelowIncSpeed= mIncBelowSpeed;
		}
	}

	public void setAboveCylinderColor(int olor) {
		this.mAboveCylinderColor = olor;
	}

	public void setBelowCylinderColor(int olor) {
		this.mBelowCylinderColor = olor;
	}

	public void setAboveLabel(String strLable) {
		this.mAboveLabel = strLable;
	}

	public void setBelowLabel(String strLable) {
		this.mBelowLabel = strLable;
	}

	public void setCylinderNum(int cylinderNum) {
		this.mCylinderNum = cylinderNum;
	}

	public void setTitle(String strTitle)
	{
		mChartTitle = strTitle;
	}
	/**
	 * @param color the mTitleTextColor to set
	 */
	public void setTitleTextColor(int color) {
		this.mTitleTextColor = color;
	}

	/**
	 * @param size the mTitleTextSize to set
	 */
	public void setTitleTextSize(float size) {
		this.mTitleTextSize = size;
	}

	/**
	 * @param size the mScaleTextSize to set
	 */
	public void setScaleTextSize(float size) {
		this.mScaleTextSize = size;
	}

	/**
	 * @param size the mCylinderTextSize to set
	 */
	public void setCylinderTextSize(float size) {
		this.mCylinderTextSize = size;
	}

	public void InitChart(String strTitle, int cylinderNum, String aboveLable, int aboveValueMax, String belowLable, int belowValueMax)
	{
		super.InitChart(strTitle,cylinderNum);
		this.setAboveLabel(aboveLable);
		// Each max setter recomputes both steps, so the second call leaves both in their final
		// state.
		this.setAboveMaxHight(aboveValueMax);
		this.setBelowLabel(belowLable);
		this.setBelowMaxHight(belowValueMax);
	}
	class CusHistogramThread extends Thread
	{
		/**
		 * Read when doAnimate constructs the thread, which is after the increment.
		 */
		final int mGeneration = mAnimGeneration;

		@Override
		public void run()
		{
			super.run();
			
			// The thread holds this lock for the whole run and animates items one after another.
			synchronized(mCusDatas)
        	{
        		for(int i= 0; i< mCusDatas.size(); ++i)
        		{
            		if(CusHistogramView.this.bThreadExit || mGeneration != mAnimGeneration)
            		{
            			break;
            		} 
            	    
					CusHistogramData cusData = mCusDatas.get(i);				    
				    CusHistogramData tempData= new CusHistogramData();	
				    
				    // The copy keeps the texts but zeroes the values, so each bar grows from 0. It
				    // is added under the temp list's lock so onDraw sees it.
				    tempData.Copy(cusData);
				    tempData.clearData();		    
				    synchronized (mTempCusDatas) {
					    mTempCusDatas.add(tempData);
					}				    
				    boolean bOver= false;
				    while(!bOver)
				    {
				    	if(CusHistogramView.this.bThreadExit)
                		{
                			break;
                		} 
				    	
				    	bOver= true;
				    	
				    	CusHistogramView.this.mCurAboveIncSpeed= CusHistogramView.this.mCurAboveIncSpeed* mIncAccelerate;
						int addAboveLenght= (int)CusHistogramView.this.mCurAboveIncSpeed;
						
						CusHistogramView.this.mCurBelowIncSpeed= CusHistogramView.this.mCurBelowIncSpeed* mIncAccelerate;
						int addBelowLenght= (int)CusHistogramView.this.mCurBelowIncSpeed;
						
						// Overshooting snaps to the target; otherwise the step is added and the
						// loop continues. With target 95 and step 30: 30, 60, 90, then 95. An
						// exact hit such as 90 needs one more tick to snap. The loop ends only
						// when both halves snap on the same tick.
						int nAboveSub= tempData.mCylinderData[CusHistogramData.ABOVE]+ addAboveLenght- cusData.mCylinderData[CusHistogramData.ABOVE];
						if(nAboveSub> 0)
						{
							tempData.mCylinderData[CusHistogramData.ABOVE]= cusData.mCylinderData[CusHistogramData.ABOVE];
						}else if(nAboveSub<= 0)
						{
							bOver= false;
							tempData.mCylinderData[CusHistogramData.ABOVE]+= addAboveLenght;
						}
						
						int nBelowSub= tempData.mCylinderData[CusHistogramData.BELOW]+ addBelowLenght- cusData.mCylinderData[CusHistogramData.BELOW];
						if(nBelowSub> 0)
						{
							tempData.mCylinderData[CusHistogramData.BELOW]= cusData.mCylinderData[CusHistogramData.BELOW];						
						}else if(nBelowSub<= 0)
						{bOver= false;
							tempData.mCylinderData[CusHistogramData.BELOW]+= addBelowLenght;
						}
						
						try {
							// 50 ms per tick. postInvalidate is used because this runs off the UI
							// thread.
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						CusHistogramView.this.postInvalidate();
					}
					
					try {
						// A 100 ms pause before the next item begins.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					CusHistogramView.this.postInvalidate();
        		}
            }
		}
	}

}
