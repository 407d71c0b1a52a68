/*
 * Tab strip for a ViewPager: one equal-width TextView per page, titled from the adapter, with a
 * bar drawn under the current tab. setViewPager installs the private PageListener on the pager; it
 * stores scroll position and offset for onDraw, recolors tabs on selection and forwards every
 * callback to the listener given to setOnPageChangeListener. The pager's own listener slot is
 * taken, so other code should register through the strip. notifyDataSetChanged must run again
 * whenever the adapter's page count or titles change.
 */
package com.lanravik.imhereobdsmartbox.record.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravik.imhereobdsmartbox.R;

/**
 * ViewPager 的标签栏：标签文字取自适配器的 getPageTitle，均分宽度，当前页下方画指示条
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout mTabsContainer;
	private final Paint mIndicatorPaint;
	private final int mIndicatorHeight;
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mDelegatePageListener;
	private int mCurrentPosition = 0;
	private float mCurrentPositionOffset = 0f;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport stretches the container to the strip's width so the weight-1 tabs split it
		// evenly; setWillNotDraw(false) is needed for this ViewGroup's onDraw to run.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mTabsContainer);
		mIndicatorHeight = getResources().getDimensionPixelSize(R.dimen.record_tab_indicator_height);
		mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mIndicatorPaint.setColor(getResources().getColor(R.color.record_tab_selected));
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// The pager must have its adapter before this call, since tabs are built from it right
		// away.
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		// Replaces any listener set on the pager earlier.
		pager.setOnPageChangeListener(new PageListener());
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegatePageListener = listener;
	}

	public void notifyDataSetChanged() {
		mTabsContainer.removeAllViews();
		int count = mPager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(mPager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 gives every tab the same share of the row.
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		}
		mCurrentPosition = mPager.getCurrentItem();
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			tab.setTextColor(getResources().getColor(
					i == mPager.getCurrentItem() ? R.color.record_tab_selected : R.color.record_tab_normal));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mTabsContainer.getChildCount() == 0) {
			return;
		}
		View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
		float left = currentTab.getLeft();
		float right = currentTab.getRight();
		if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabsContainer.getChildCount() - 1) {
			View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
			// Moves the bar linearly toward the next tab while swiping: offset 0.25 from a tab at
			// 0–100 to one at 100–200 gives 25–125.
			left = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * left;
			right = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * right;
		}
		int height = getHeight();
		// The bar runs along the bottom edge and is mIndicatorHeight pixels tall.
		canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Stored for onDraw; invalidate redraws the bar on each scroll step.
			mCurrentPosition = position;
			mCurrentPositionOffset = positionOffset;
			invalidate();
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Colors follow the pager's current item, which is already the new page here.
			updateTabStyles();
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrollStateChanged(state);
			}
		}
	}
}
