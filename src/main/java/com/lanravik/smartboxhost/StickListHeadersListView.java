/*
 * When given a StickyGridHeadersSimpleAdapter, this ListView wraps it in
 * StickyGridHeadersBaseAdapterWrapper. After drawing its children, it paints the current section's
 * header over the top edge. That header view is never attached to the list, so it is measured and
 * laid out by hand, and the same view is passed back as the convertView on each draw.
 */
package com.lanravik.smartboxhost;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView for a StickyGridHeadersSimpleAdapter: each section starts with its header (see
 * StickyGridHeadersBaseAdapterWrapper) and the header of the topmost section stays pinned at the
 * top while its items scroll under it, pushed up by the next section's header. Positions given
 * to item clicks and setSelection are those of the wrapped adapter.
 */
public class StickListHeadersListView extends ListView {

	private StickyGridHeadersBaseAdapterWrapper mWrapper;
	/**
	 * Reused as the convertView for the pinned header on every draw; it is never added as a child.
	 */
	private View mStickyHeader;

	public StickListHeadersListView(Context context) {
		super(context);
	}

	public StickListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof StickyGridHeadersSimpleAdapter) {
			mWrapper = new StickyGridHeadersBaseAdapterWrapper(getContext(),
					(StickyGridHeadersSimpleAdapter) adapter);
			// Dropped so that a header built for the previous adapter is not recycled into the new
			// one.
			mStickyHeader = null;
			super.setAdapter(mWrapper);
		} else {
			mWrapper = null;
			super.setAdapter(adapter);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Nothing is pinned for other adapters or for an empty list.
		if (mWrapper == null || getChildCount() == 0 || mWrapper.getCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		if (first >= mWrapper.getCount()) {
			return;
		}
		int section = mWrapper.getSectionForPosition(first);
		mStickyHeader = mWrapper.getHeaderView(section, mStickyHeader, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Exact width inside the padding and unbounded height, so the header takes its natural
		// height.
		mStickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mStickyHeader.getMeasuredHeight();
		mStickyHeader.layout(0, 0, width, height);

		// Pushed up by the next section's first row as it reaches the pinned header.
		int offset = 0;
		// Starts at the second visible child, because the first row is the one under the pinned
		// header; child i is taken to show position first + i. If the header is 40 px tall and the
		// next section's row starts 25 px below the padding, offset is -15 and the header is drawn
		// 15 px higher.
		for (int i = 1; i < getChildCount(); i++) {
			int position = first + i;
			if (position < mWrapper.getCount() && mWrapper.isSectionStart(position)) {
				int top = getChildAt(i).getTop() - getPaddingTop();
				if (top < height) {
					offset = top - height;
				}
				break;
			}
		}
		canvas.save();
		// Clipped to the padded area, so a header pushed upward does not draw over the top
		// padding.
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		mStickyHeader.draw(canvas);
		canvas.restore();
	}
}
