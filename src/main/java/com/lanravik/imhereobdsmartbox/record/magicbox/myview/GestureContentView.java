/*
 * Lays out the 3x3 grid of point images for gesture entry and shares the point list with a
 * GestureDrawline, which handles touch and drawing. Each cell is a third of the screen width, and
 * each point image fills the middle half of its cell. setParentView gives the grid and the line
 * layer the same square size, so touch coordinates in the line layer line up with the point
 * rectangles. The caller must call setParentView for either layer to appear.
 */
package com.lanravik.imhereobdsmartbox.record.magicbox.myview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanravik.imhereobdsmartbox.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的九宫格：9 个点（编号 1-9，按行从左上开始，与 LockIndicator 一致）加上画线的 GestureDrawline
 */
public class GestureContentView extends ViewGroup {

	private final Context mContext;
	private final boolean isVerify;
	private final List<GestureDrawline.GesturePoint> mPointList = new ArrayList<GestureDrawline.GesturePoint>();
	private final GestureDrawline mGestureDrawline;
	private final int mBlockWidth;

	/**
	 * @param isVerify 是否为校验模式（否则为设置手势）
	 * @param passWord 校验模式下已保存的密码
	 * @param callBack 手势完成的回调
	 */
	public GestureContentView(Context context, boolean isVerify, String passWord, GestureDrawline.GestureCallBack callBack) {
		super(context);
		mContext = context;
		this.isVerify = isVerify;
		// Cell size comes from the full screen width, not the parent's width; a 1080 px wide
		// screen gives 360 px cells.
		mBlockWidth = context.getResources().getDisplayMetrics().widthPixels / 3;
		addChild();
		// Must run after addChild, because the line layer hit-tests against the same list object,
		// which has to be filled by then.
		mGestureDrawline = new GestureDrawline(context, mPointList, isVerify, passWord, callBack);
	}

	private void addChild() {
		for (int i = 0; i < 9; i++) {
			ImageView image = new ImageView(mContext);
			image.setBackgroundResource(R.drawable.gesture_mima_nor);
			addView(image);
			int row = i / 3;
			int col = i % 3;
			// Example with 360 px cells: i = 4 is row 1, column 1. leftX = 360 + 90 = 450 and topY
			// = 450, then rightX = bottomY = 630, and the point is numbered 5.
			int leftX = col * mBlockWidth + mBlockWidth / 4;
			int topY = row * mBlockWidth + mBlockWidth / 4;
			int rightX = leftX + mBlockWidth / 2;
			int bottomY = topY + mBlockWidth / 2;
			mPointList.add(new GestureDrawline.GesturePoint(leftX, rightX, topY, bottomY, image, i + 1));
		}
	}

	/**
	 * 把九宫格和画线层放进容器
	 */
	public void setParentView(ViewGroup parent) {
		LayoutParams layoutParams = new LayoutParams(mBlockWidth * 3, mBlockWidth * 3);
		setLayoutParams(layoutParams);
		mGestureDrawline.setLayoutParams(layoutParams);
		// The line layer is added before the grid, so the grid is drawn above it and lines appear
		// beneath the point images.
		parent.addView(mGestureDrawline);
		parent.addView(this);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Child i and mPointList entry i describe the same point, because addChild adds the view
		// and its point in the same iteration.
		for (int i = 0; i < getChildCount(); i++) {
			GestureDrawline.GesturePoint point = mPointList.get(i);
			getChildAt(i).layout(point.getLeftX(), point.getTopY(), point.getRightX(), point.getBottomY());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each image is measured to exactly half a cell, the same size as the rectangle
			// addChild computed for it.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(mBlockWidth / 2, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mBlockWidth / 2, MeasureSpec.EXACTLY));
		}
	}

	/**
	 * 清除画线，delayTime 毫秒后恢复（期间显示为错误状态）
	 */
	public void clearDrawlineState(long delayTime) {
		mGestureDrawline.clearDrawlineState(delayTime);
	}
}
