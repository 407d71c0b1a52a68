/*
 * Draws an animated chart of dots on vertical stems. setData copies the caller's points into
 * mPointDataList, and doAnimate starts a CusLineChartThread. That thread moves the points one by
 * one into mTempPointDataList, growing each dot's radius as it goes. onDraw takes axes and X
 * labels from mPointDataList, but draws dots, stems and values only from mTempPointDataList.
 * CalculateDimen computes the layout and runs before every other draw helper. The UI and animation
 * threads share both lists and lock each access; mAnimGeneration and bThreadExit let a newer
 * animation stop an older thread.
 */
package com.lanravik.smartbox.drive.statistgraph;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.lanravik.imhereobdsmartbox.R;

import java.util.ArrayList;
import java.util.List;

public class CusLineChartView extends CusChartView {
    /**
     * Number of growth steps per dot, recomputed in CalculateDimen as mRadius*5/7, so a 14 px
     * radius gives 10 steps of 30 ms each.
     */
    int mDrawCircleTimes = 10;//动画动态显示次数
    int mRadius = 14;// 点半径
    String mLabelText = "单位：分";//数据的标签
    List<CusPointData> mPointDataList = null;// 数据
    List<CusPointData> mTempPointDataList = null;// 动画显示时的临时数据
    /**
     * Value that reaches the full plot height; larger values are clamped to it when positioning,
     * and drawPoint divides by it, so it must not be zero.
     */
    int mMaxPointData = 500;// 点的最大值
    /**
     * Recomputed in CalculateDimen as the span between mPointStartY and mPointEndY.
     */
    int mMaxPointHeight = 300;// 点的最大高度
    float mPointStartY = 0;// 点的起始坐标
    float mPointEndY = 0;// 点的结束坐标
    /**
     * Replaced in the constructor by the chart_view_point_text_color resource.
     */
    int mPointColor = 0x805AFA;// 点的颜色
    /**
     * Makes the animation thread leave its loops; set by finishThread and setData, and cleared by
     * doAnimate before a new thread starts.
     */
    boolean bThreadExit = false;// 线程退出标志
    /**
     * Incremented by every doAnimate; a thread whose captured generation no longer matches stops
     * before taking its next point.
     */
    volatile int mAnimGeneration = 0;// 当前动画线程的序号
    /**
     * Count of horizontal grid lines above the X axis; none are drawn unless it is greater than 1.
     */
    int mLineNumX = 4;// 水平方向数据条数
    int mMaxWarnValue = 160; //最大报警值，大于160，报警
    int mMinWarnValue = 80; //最小报警值，小于80，报警
    boolean mMaxWarn = false; //开启最大报警
    boolean mMinWarn = false; //开启最小报警

    public CusLineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read by position (4 and 2); the field defaults are kept when an attribute
        // is absent.
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.AnimationLineStyle, defStyle, 0);
        // 刻度字体大小
        mScaleTextSize = typeArray.getDimension(4, mScaleTextSize);
        // 点半径
        mRadius = typeArray.getDimensionPixelSize(2, mRadius);
        mPointDataList = new ArrayList<CusPointData>();
        mTempPointDataList = new ArrayList<CusPointData>();
        mCusPaint.setAntiAlias(true);// 抗锯齿
        mPointColor = context.getResources().getColor(R.color.chart_view_point_text_color);
        typeArray.recycle();
    }

    public CusLineChartView(Context context) {
        this(context, null);
    }

    public CusLineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Raising the flag makes the running thread leave its loops. The empty synchronized block then
     * waits until that thread releases mPointDataList.
     */
    public void finishThread() { // 线程退出
        bThreadExit = true;
        if (mPointDataList != null) {
            synchronized (mPointDataList) {
            }
        }
    }

    /**
     * cylinderNum goes to the base class and splits the width into cylinderNum + 1 cells; iMaxData
     * becomes the value drawn at the top of the plot.
     */
    public void InitChart(String strTitle, int cylinderNum, int iMaxData, String strLabale) { // 初始化
        super.InitChart(strTitle, cylinderNum);
        mLabelText = strLabale;
        mMaxPointData = iMaxData;
    }

    public void setMaxWarnValue(int warnValue) { //设置最大报警值
        mMaxWarnValue = warnValue;
    }

    public void setMinWarnValue(int warnValue) { //设置最小报警值
        mMinWarnValue = warnValue;
    }

    public void setMaxWarn(boolean bWarn) { //开启或不开启最大报警值
        mMaxWarn = bWarn;
    }

    public void setMinWarn(boolean bWarn) { //开启或不开启最小报警值
        mMinWarn = bWarn;
    }

    public void setData(List<CusPointData> list) { // 设置数据
        // Raised before locking so a running animation thread stops and releases mPointDataList,
        // letting this method acquire it.
        bThreadExit = true;
        synchronized (mPointDataList) {
            if (mPointDataList == null) {
                return;
            }
            if (mTempPointDataList == null) {
                return;
            }
            mPointDataList.clear();
            for (int i = 0; i < list.size(); i++) {
                CusPointData tempPoint = list.get(i);
                // Each point is copied and given the full radius, so later edits to the caller's
                // list do not reach the chart.
                CusPointData point = new CusPointData(tempPoint.xValue, tempPoint.yValue, tempPoint.mHasData);
                point.setRadius(mRadius);
                mPointDataList.add(point);
            }
        }
        doAnimate();
    }

    @Override
    public void doAnimate() {// 启动绘制的线程
        if (mPointDataList != null) {
            // Bumped first so a thread started earlier sees a stale generation even before it
            // checks bThreadExit.
            mAnimGeneration++;
            finishThread();
            if (mTempPointDataList != null) {
                synchronized (mTempPointDataList) {
                    // Emptying the shown list makes the redraw start without dots; the new thread
                    // re-adds them one at a time.
                    mTempPointDataList.clear();
                }
            }
            // Cleared after finishThread and before start; if it stayed set, the new thread would
            // exit at once.
            bThreadExit = false;
            new CusLineChartThread().start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mCusPaint.setAntiAlias(true);
        // Every helper below uses sizes computed here; nothing chart-specific is drawn when there
        // is no data or the area is too small.
        if (CalculateDimen(mPointDataList)) {
            drawTitle(canvas, mChartTitle);// 绘制标题
            drawLabel(canvas);// 绘制label
            drawAxisX(canvas, mPointDataList);// 绘制X轴体
            // Locked because the animation thread appends to this list while the UI thread
            // iterates it.
            synchronized (mTempPointDataList) {
                drawPoint(canvas, mTempPointDataList);// 点折线
            }
        }
        super.onDraw(canvas);
    }

    /**
     * 计算基础尺寸
     */
    public boolean CalculateDimen(List<CusPointData> Datas) {
        boolean result = false;
        if (Datas == null || Datas.size() <= 0) {
            return result;
        }
        mDrawCircleTimes = mRadius * 5 / 7;
        // 获取 padding的数值
        mAreaStartX = getPaddingLeft();
        mAreaStartY = getPaddingTop();
        mAreaEndX = getWidth() - getPaddingRight();
        mAreaEndY = getHeight() - getPaddingBottom();

        mAreaWidth = mAreaEndX - mAreaStartX;
        mAreaHeight = mAreaEndY - mAreaStartY;

        // Example: 720 px wide with 5 cylinders gives cells of 120, a gap of 12, a cylinder width
        // of 108 and a scale text size of 27.
        mGridWidth = mAreaWidth / (mCylinderNum + 1);
        mCylinderSpace = mAreaWidth / 60;// 条形柱的间隙
        mCylinderWidth = mGridWidth - mCylinderSpace; // 条形柱的宽度

        // 计算xy轴标识的字体大小
        mScaleTextSize = mCylinderWidth / 4f;

        if (Datas == null || Datas.isEmpty()) {
            return false;
        }
        CusPointData theData = Datas.get(0);

        mCusPaint.setTextSize(mScaleTextSize);
        // Space for the slanted X labels comes from the first label's width times 1.25; 1.3 times
        // that, plus one text height, is reserved at the bottom.
        float fTextLen = mCusPaint.measureText(theData.getXText()) * 1.25f;
        mAboveCylinderHight = mAreaHeight / 2 - mAreaHeight / 4;
        mBelowCylinderHight = mAreaHeight / 2 - fTextLen * 1.3f - mScaleTextSize;
        // Dots sit between a quarter of the height from the top and that reserved label band.
        mPointStartY = mAreaHeight / 4;
        mPointEndY = mAreaHeight - fTextLen * 1.3f - mScaleTextSize;
        mMaxPointHeight = (int) (mPointEndY - mPointStartY);
        // A negative height means the labels do not fit in the lower half, so nothing is drawn.
        if ((int) mAboveCylinderHight < 0 || (int) mBelowCylinderHight < 0) {
            return false;
        }
        result = true;
        return result;
    }

    /**
     * 绘制标题
     */
    void drawTitle(Canvas canvas, String strTitle) {
        // 条形统计图的宽度
        int iWidth = mAreaWidth;
        // The block is the smaller of one 24th of the height and a quarter of the cylinder width.
        // The title font is twice the block unless mTitleTextSize is at least 2, and the baseline
        // sits four blocks down.
        int nBlockHeight = mAreaHeight / 4 / 6;
        int nBlockWidth = (int) (mCylinderWidth / 4f);
        // 横、竖条单元格都画别标题区域的1/4
        if (nBlockWidth > nBlockHeight) {
            nBlockWidth = nBlockHeight;
        }


        int nPaintSize = nBlockWidth * 2;
        if ((int) (mTitleTextSize - 1.0f) > 0) {
            nPaintSize = (int) mTitleTextSize;
        }
        mCusPaint.setColor(mTitleTextColor);
        mCusPaint.setTextSize(nPaintSize);

        float fTextSize = mCusPaint.measureText(strTitle);
        float fStartX = mAreaStartX + (iWidth - fTextSize) / 2.0f;
        // Skipped when centering would start the text left of x = 0.
        if ((int) fStartX < 0) {
            return;
        }
        // 标题居于中间
        canvas.drawText(strTitle, fStartX, nBlockWidth * 4, mCusPaint);
    }

    /**
     * 绘制label
     */
    void drawLabel(Canvas canvas) { //点单位
        // The font is 1.2 times the smaller of one 28th of the height and a quarter of the
        // cylinder width. The text ends half a cylinder width from the right edge, shifted right
        // by one block.
        int nBlockHeight = mAreaHeight / 4 / 7;
        int nBlockWidth = (int) (mCylinderWidth / 4f);
        mCusPaint.setStrokeWidth(0.0f);
        float fStartX = mAreaStartX + mAreaWidth - mCylinderWidth / 2.0f;
        if (fStartX < 0) {
            return;
        }

        float fText2Size = nBlockWidth * 1.2f;

        // 单元格宽度小于高度则按宽度确定字体大小
        if (nBlockWidth < nBlockHeight) {
            mCusPaint.setTextSize(fText2Size);
            mCusPaint.setColor(mLabelColor);
            int iTextLen = (int) mCusPaint.measureText(mLabelText);
            fStartX = fStartX - iTextLen;
            canvas.drawText(mLabelText, fStartX + nBlockWidth, nBlockHeight * 4 + nBlockWidth - nBlockWidth * 0.1f, mCusPaint);
        } else { //否则按高度确定字体大小
            nBlockWidth = nBlockHeight;
            fText2Size = nBlockHeight * 1.2f;
            mCusPaint.setTextSize(fText2Size);
            mCusPaint.setColor(mLabelColor);
            int iTextLen = (int) mCusPaint.measureText(mLabelText);
            fStartX = fStartX - iTextLen;
            canvas.drawText(mLabelText, fStartX + nBlockWidth, nBlockHeight * 5 - nBlockHeight * 0.1f, mCusPaint);
        }

    }

    /**
     * 绘制X轴的标识和刻度
     */
    void drawAxisX(Canvas canvas, List<CusPointData> Datas) {
        if (Datas == null) {
            return;
        }
        mCusPaint.setStrokeWidth(mScaleTextSize / 8);
        mCusPaint.setColor(mScaleColor);

        float fStartX = mAreaStartX;
        // Same baseline that drawPoint uses for stem starts: the bottom of the point span plus two
        // text heights.
        float fStartY = mAreaStartY + mPointEndY + 2 * mScaleTextSize;

        // 画横线
        if (mLineNumX > 1) {
            // The spacing times mLineNumX is about mMaxPointHeight + 2*mScaleTextSize, so the top
            // line lands near mAreaStartY + mPointStartY.
            int iLineHeight = (int) ((mMaxPointHeight + 2 * mScaleTextSize) / mLineNumX);
            for (int i = 1; i <= mLineNumX; i++) {
                canvas.drawLine(fStartX, fStartY - iLineHeight * i, mAreaEndX, fStartY - iLineHeight * i, mCusPaint);
            }
        }

        // X轴
        canvas.drawLine(fStartX, fStartY, mAreaEndX, fStartY, mCusPaint);

        // 画刻度
        for (int i = 0; i < Datas.size(); i++) {
            // One tick per item at the right edge of its cell, moved left by a fifth of the text
            // size, close to the dot x in drawPoint.
            canvas.drawLine(
                    fStartX + mGridWidth * i + mGridWidth - mScaleTextSize / 5, fStartY,
                    fStartX + mGridWidth * i + mGridWidth - mScaleTextSize / 5, fStartY + mScaleTextSize / 2, mCusPaint);
        }

        // 画X轴上的文本
        for (int i = 0; i < Datas.size(); i++) {
            mCusPaint.setColor(mScaleColor);
            mCusPaint.setTextSize(mScaleTextSize);
            float fCylinderTextLen = mCusPaint.measureText(Datas.get(i).getXText());
            canvas.save();
            // Each label is turned by -45 degrees about its cell's right edge on the axis and ends
            // one text size before that pivot.
            canvas.rotate(-45, fStartX + mGridWidth * i + mGridWidth, fStartY);
            canvas.drawText(Datas.get(i).getXText(),
                    fStartX + mGridWidth * i + mGridWidth - fCylinderTextLen
                            - mScaleTextSize, fStartY + 0.5f * mScaleTextSize, mCusPaint);
            canvas.restore();
        }
    }

    /**
     * 绘制点
     */
    void drawPoint(Canvas canvas, List<CusPointData> Datas) {
        if (Datas == null) {
            return;
        }
        for (int i = 0; i < Datas.size(); i++) {
            CusPointData curPoint = Datas.get(i);// 点坐标
            // The list index, not xValue, fixes the position: the right edge of cell i+1 minus a
            // third of the radius.
            float fPosX = mAreaStartX + mGridWidth * (i + 1) - mRadius / 3;// 点的X坐标
            // This clamped copy is used only for placement; the printed value and the warning
            // checks use the raw yValue.
            int nValue = (int) (curPoint.yValue);
            if (nValue > mMaxPointData) {
                nValue = mMaxPointData;
            } else if (nValue < 0) {
                nValue = 0;
            }
            // Linear scale: with mMaxPointHeight 300 and mMaxPointData 500, a value of 250 gives
            // 300*250/500 = 150 px above the baseline, then the radius is subtracted.
            float fPosY = mAreaStartY + mPointEndY - mMaxPointHeight * nValue / mMaxPointData + 2 * mScaleTextSize - mRadius;// 点的Y坐标

            mCusPaint.setColor(mPointColor);
            // When both warnings are on, the minimum check runs last and decides the color;
            // minimum warnings skip points marked as having no data.
            if (mMaxWarn) {
                if ((int) (curPoint.yValue) > mMaxWarnValue) {
                    mCusPaint.setColor(mWarnColor);
                } else {
                    mCusPaint.setColor(mPointColor);
                }
            }

            if (mMinWarn) {
                if ((int) (curPoint.yValue) < mMinWarnValue && curPoint.mHasData) {
                    mCusPaint.setColor(mWarnColor);
                } else {
                    mCusPaint.setColor(mPointColor);
                }
            }

            float fStartPosY = mAreaStartY + mPointEndY + 2 * mScaleTextSize;// 折线起点的Y坐标

            // A value that truncates to zero draws the dot and text but no stem.
            if ((int) (curPoint.yValue) != 0) {
                drawAnimationLine(canvas, fPosX, fStartPosY, fPosX, fPosY);// 点折线
            }
            // The radius comes from the temporary point, which the thread grows step by step.
            drawAnimationPoint(canvas, fPosX, fPosY, curPoint.getRadius());// 点
            drawPointText(canvas, (int) curPoint.yValue, fPosX + 0.5f * mRadius, fPosY, true);
        }
    }

    /**
     * 绘制折线
     */
    private void drawAnimationLine(Canvas canvas, float startX, float startY, float stopX, float stopY) {
        mCusPaint.setStrokeWidth(mRadius / 3);
        canvas.drawLine(startX, startY, stopX, stopY, mCusPaint);
    }

    /**
     * 绘制点文本
     */
    private void drawPointText(Canvas canvas, int text, float posX, float posY, boolean bUp) {
        // Value text is sized from the cylinder width; bUp puts it above the dot, otherwise below.
        float fTextSize = mCylinderWidth / 2.5f;
        mCusPaint.setTextSize(fTextSize);
        int textLen = (int) mCusPaint.measureText(text + "");
        if (bUp) {
            canvas.drawText("" + text, posX - textLen / 2 - mRadius / 2, posY - mRadius - fTextSize / 6, mCusPaint);
        } else {
            canvas.drawText("" + text, posX - textLen / 2 - mRadius / 2, posY + mRadius + fTextSize, mCusPaint);
        }
    }

    /**
     * 绘制点
     */
    private void drawAnimationPoint(Canvas canvas, float posX, float posY, int radius) {
        mCusPaint.setStrokeWidth(0.0f);
        canvas.drawCircle(posX, posY, radius, mCusPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    class CusLineChartThread extends Thread {
        /**
         * Initialized on the thread that constructs it, inside doAnimate after the increment, so
         * it equals the current generation.
         */
        final int mGeneration = mAnimGeneration;

        @Override
        public void run() {
            super.run();
            // Holds the data list for the whole animation, which is why setData and finishThread
            // wait on it after raising bThreadExit.
            synchronized (mPointDataList) {
                for (int i = 0; i < mPointDataList.size() && !bThreadExit && mGeneration == mAnimGeneration; i++) {
                    // The copy starts at CusPointData's default radius of 1 and becomes visible as
                    // soon as it is added.
                    CusPointData thePoint = new CusPointData(mPointDataList.get(i).xValue,mPointDataList.get(i).yValue,mPointDataList.get(i).mHasData);
                    synchronized (mTempPointDataList) {
                        mTempPointDataList.add(thePoint);
                    }
                    for (int k = 0; k < mDrawCircleTimes && !bThreadExit; k++) {
                        // 点放大过程
                        thePoint.setRadius(mRadius * k / mDrawCircleTimes);
                        postInvalidate();// 刷新View
                        try {
                            Thread.sleep(30);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
