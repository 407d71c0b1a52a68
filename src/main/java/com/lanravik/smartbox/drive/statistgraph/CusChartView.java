/*
 * A base view for a bar chart. It holds the colors, text sizes, drawing-area bounds and bar
 * geometry that a subclass fills in and reads while drawing. When a context is given, the
 * constructor loads three colors from resources and sets the default height to 300 times the
 * screen density. onMeasure keeps the width the parent offers but always reports that fixed
 * height. doAnimate is empty here so that subclasses can override it.
 */
package com.lanravik.smartbox.drive.statistgraph;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.lanravik.imhereobdsmartbox.R;

/**
 * 自定义统计视图 类  CusChartView
 */
public class CusChartView extends View {

	protected float mGridWidth= 0;

	protected int mTitleTextColor= 0xFF999999;
	protected int mLabelColor= Color.rgb(0xFF, 0xFB, 0xF0);
	protected int mWarnColor= Color.RED;
	protected float mTitleTextSize= 0;

	protected int mScaleColor= 0xFF4D4F52;
	protected float mScaleTextSize= 15;
	protected float mCylinderTextSize= 0;

	protected Paint mCusPaint= new Paint();		//自定义画笔

	protected int mCylinderNum= 7;   //长方形柱个数
	protected String mChartTitle= "驾驶习惯评分";		//图的标题
	protected float mCylinderWidth= 0;

	protected float mAboveCylinderHight= 20;		//上部长方形柱高度
	protected float mBelowCylinderHight= 20;		//下部长方形柱高度
	float mCylinderSpace= 10;		//每个柱之间的间隔
	
	int mAreaStartX= 0;		//绘图区域起点X坐标
	int mAreaStartY= 0;		//绘图区域起点Y坐标
	int mAreaEndX= 0;			//绘图区域终点X坐标
	int mAreaEndY= 0;			//绘图区域终点Y坐标
	int mAreaWidth= 0;		//绘图区域宽度
	int mAreaHeight= 0;	//绘图区域高度
	/**
	 * Stays 0 when the constructor gets a null context, and then onMeasure reports a height of 0.
	 */
	int mDefaultHeigt = 0;

	public CusChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(null != context)
		{
			mScaleColor = context.getResources().getColor(R.color.chart_view_color_hoary);
			mLabelColor = context.getResources().getColor(R.color.chart_view_label_text_color);
			mTitleTextColor = context.getResources().getColor(R.color.chart_view_title_text_color);
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics outMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(outMetrics);
			// For example, a density of 2.0 gives 600 px.
			mDefaultHeigt = (int) (outMetrics.density * 300);
		}
	}

	public CusChartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CusChartView(Context context) {
		this(context, null);
	}

	public void InitChart(String strTitle, int cylinderNum)
	{
		mChartTitle = strTitle;
		mCylinderNum = cylinderNum;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		
		// heightMeasureSpec is ignored, so a layout height of wrap_content or match_parent does
		// not change the result of the super call above.
		setMeasuredDimension(sizeWidth, mDefaultHeigt);
	}

	public void doAnimate(){};
}
