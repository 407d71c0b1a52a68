/*
 * ListView that draws the header of the topmost visible section pinned above its rows. It
 * registers itself as its own scroll listener. onScroll picks the section of the first visible
 * row, fetches and measures that section's header from the SectionedBaseAdapter, and works out how
 * far the next section's header pushes it up; dispatchDraw then paints it over the children. A
 * listener given to setOnScrollListener is kept and called first, so it does not displace this
 * logic.
 */
package com.lanravik.imhereobdsmartbox.record.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 组头固定在顶部的分组列表（适配器为 SectionedBaseAdapter）
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

	private OnScrollListener mOnScrollListener;
	private SectionedBaseAdapter mAdapter;
	private View mCurrentHeader;
	private int mCurrentSection = -1;
	private float mHeaderOffset;

	public PinnedHeaderListView(Context context) {
		super(context);
		super.setOnScrollListener(this);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Any other adapter type leaves mAdapter null, and the list then scrolls without a pinned
		// header.
		mAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
		mCurrentHeader = null;
		mCurrentSection = -1;
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Kept aside rather than passed to super, which would replace this view as the scroll
		// listener.
		mOnScrollListener = l;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		if (mAdapter == null || mAdapter.getCount() == 0 || visibleItemCount == 0) {
			mCurrentHeader = null;
			return;
		}
		int section = mAdapter.getSectionForPosition(firstVisibleItem);
		if (section != mCurrentSection || mCurrentHeader == null) {
			mCurrentHeader = mAdapter.getSectionHeaderView(section, mCurrentSection == section ? mCurrentHeader : null, this);
			measureHeader();
			mCurrentSection = section;
		}
		// 下一组的组头到达时把当前组头顶上去
		mHeaderOffset = 0;
		for (int i = 1; i < visibleItemCount; i++) {
			if (mAdapter.isSectionHeader(firstVisibleItem + i)) {
				View next = getChildAt(i);
				if (next != null && next.getTop() < mCurrentHeader.getMeasuredHeight()) {
					// The offset is negative while the next header overlaps: header height 40 and
					// next header top 25 give -15, so the pinned header is drawn 15 pixels higher.
					mHeaderOffset = next.getTop() - mCurrentHeader.getMeasuredHeight();
				}
				break;
			}
		}
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	private void measureHeader() {
		// Exact width of the list minus padding, natural height; laid out at 0,0 because
		// dispatchDraw positions it by translating the canvas.
		int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mCurrentHeader.measure(widthSpec, heightSpec);
		mCurrentHeader.layout(0, 0, mCurrentHeader.getMeasuredWidth(), mCurrentHeader.getMeasuredHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mCurrentHeader == null || mAdapter == null || getChildCount() == 0) {
			return;
		}
		// A real header row sitting exactly at the top already shows, so nothing is drawn over it.
		if (mAdapter.isSectionHeader(getFirstVisiblePosition()) && getChildAt(0).getTop() == 0) {
			return;
		}
		int saveCount = canvas.save();
		canvas.translate(getPaddingLeft(), mHeaderOffset);
		mCurrentHeader.draw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
