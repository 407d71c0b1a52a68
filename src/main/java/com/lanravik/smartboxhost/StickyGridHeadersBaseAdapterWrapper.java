/*
 * Builds section data from the delegate's header ids and wraps every item in a Row, which also
 * holds the section header when the item starts a section. List positions therefore match delegate
 * positions one to one. computeSections rebuilds the section id, start and count lists on
 * construction and whenever the delegate reports a change, and only then notifies the list's
 * observers. getSectionForPosition, isSectionStart and getHeaderView read those lists, and for the
 * brand list adapter computeSections also rewrites the shared letter index listCount.
 */
package com.lanravik.smartboxhost;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a StickyGridHeadersSimpleAdapter for StickListHeadersListView. Consecutive items with the
 * same header id form a section; the first row of each section shows the section header above
 * the item inside the same row, so list positions stay the item positions of the wrapped
 * adapter. listCount maps each LetterIndexView letter to the first row of its section.
 */
public class StickyGridHeadersBaseAdapterWrapper implements StickyGridHeadersBaseAdapter {

	/**
	 * Index i is LetterIndexView.LETTERS[i] ("#" for headers that are not A-Z); the value is the
	 * first row with that header, or -1. Filled in place by the wrapper of the brand list.
	 */
	public static List<Integer> listCount = new ArrayList<Integer>();

	private final Context mContext;
	private final StickyGridHeadersSimpleAdapter mDelegate;
	/**
	 * Observers registered by the list are kept here and notified only after computeSections, so
	 * the list never reads stale section data.
	 */
	private final DataSetObservable mObservable = new DataSetObservable();

	/**
	 * Three parallel lists indexed by section: the header id, the first delegate position, and the
	 * number of items.
	 */
	private final List<String> mHeaderIds = new ArrayList<String>();
	private final List<Integer> mSectionStarts = new ArrayList<Integer>();
	private final List<Integer> mSectionCounts = new ArrayList<Integer>();

	public StickyGridHeadersBaseAdapterWrapper(Context context, StickyGridHeadersSimpleAdapter delegate) {
		mContext = context;
		mDelegate = delegate;
		// The wrapper stays registered on the delegate for its whole life; the list's observers
		// are never registered on the delegate directly.
		mDelegate.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				computeSections();
				mObservable.notifyChanged();
			}

			// The car lists refill their data and then call notifyDataSetInvalidated; the list
			// re-reads the refilled data instead of going empty.
			@Override
			public void onInvalidated() {
				computeSections();
				mObservable.notifyChanged();
			}
		});
		computeSections();
	}

	private void computeSections() {
		mHeaderIds.clear();
		mSectionStarts.clear();
		mSectionCounts.clear();
		String last = null;
		for (int i = 0; i < mDelegate.getCount(); i++) {
			String id = mDelegate.getHeaderId(i);
			// Only consecutive equal ids merge. Ids A, A, B, A give three sections, starting at 0,
			// 2 and 3, with counts 2, 1 and 1.
			if (i == 0 || !equal(id, last)) {
				mHeaderIds.add(id);
				mSectionStarts.add(i);
				mSectionCounts.add(0);
			}
			// Counts the current item into the section just started or continued.
			int lastIndex = mSectionCounts.size() - 1;
			mSectionCounts.set(lastIndex, mSectionCounts.get(lastIndex) + 1);
			last = id;
		}

		// Every letter starts at -1, meaning no section.
		List<Integer> letters = new ArrayList<Integer>();
		for (int l = 0; l < LetterIndexView.LETTERS.length; l++) {
			letters.add(-1);
		}
		for (int s = 0; s < mHeaderIds.size(); s++) {
			int l = letterIndex(mHeaderIds.get(s));
			// Only the first section for a letter is kept: in the example above, A maps to row 0
			// (not 3) and B to row 2.
			if (letters.get(l) < 0) {
				letters.set(l, mSectionStarts.get(s));
			}
		}
		// Only the brand list (CarFactorySelectFregment's) has a letter index; the series and model
		// lists opened over it must not take the index over.
		if (mDelegate instanceof StickyGridHeadersSimpleArrayAdapter) {
			// The list is cleared and refilled in place rather than replaced, so every holder of
			// this list object sees the new values; the lock is taken on that shared list.
			synchronized (listCount) {
				listCount.clear();
				listCount.addAll(letters);
			}
		}
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	private static int letterIndex(String headerId) {
		// Upper-cases the first character and searches for it from index 1 onward; null, empty and
		// unmatched ids all fall to index 0.
		if (headerId != null && headerId.length() > 0) {
			String first = headerId.substring(0, 1).toUpperCase();
			for (int l = 1; l < LetterIndexView.LETTERS.length; l++) {
				if (LetterIndexView.LETTERS[l].equals(first)) {
					return l;
				}
			}
		}
		return 0;
	}

	/** Section of the item at position. **/
	public int getSectionForPosition(int position) {
		// Scans backward for the last section starting at or before the position: with starts 0, 2
		// and 3, position 4 is in section 2. Positions before every start, or a list with no
		// sections, give 0.
		for (int s = mSectionStarts.size() - 1; s >= 0; s--) {
			if (mSectionStarts.get(s) <= position) {
				return s;
			}
		}
		return 0;
	}

	public boolean isSectionStart(int position) {
		return mSectionStarts.contains(position);
	}

	// ---- StickyGridHeadersBaseAdapter

	@Override
	public View getHeaderView(int header, View convertView, ViewGroup parent) {
		// The delegate builds headers by item position, so the section index is turned into its
		// first position.
		return mDelegate.getHeaderView(mSectionStarts.get(header), convertView, parent);
	}

	@Override
	public int getNumHeaders() {
		return mHeaderIds.size();
	}

	@Override
	public int getCountForHeader(int header) {
		return mSectionCounts.get(header);
	}

	@Override
	public List<String> getContainKey() {
		// A copy, in section order; an id appears more than once when its items are not
		// contiguous.
		return new ArrayList<String>(mHeaderIds);
	}

	// ---- ListAdapter

	@Override
	public boolean areAllItemsEnabled() {
		return mDelegate.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return mDelegate.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mObservable.unregisterObserver(observer);
	}

	@Override
	public int getCount() {
		return mDelegate.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mDelegate.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mDelegate.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return mDelegate.hasStableIds();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled only as Rows, and the delegate gets its previous item and header views
		// back as convertViews.
		Row row = convertView instanceof Row ? (Row) convertView : new Row(mContext);
		View item = mDelegate.getView(position, row.mItem, row);
		View header = null;
		if (isSectionStart(position)) {
			// Only a section's first row carries the header.
			header = mDelegate.getHeaderView(position, row.mHeader, row);
			// The header belongs to the row but is not part of the item: it takes its own touches.
			header.setClickable(true);
		}
		row.set(header, item);
		return row;
	}

	@Override
	public int getItemViewType(int position) {
		// Every row is a Row, so a single view type keeps recycling within Rows.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return mDelegate.isEmpty();
	}

	/**
	 * One list row: the section header (first row of a section only) above the item.
	 */
	private static class Row extends LinearLayout {
		View mHeader;
		View mItem;

		Row(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}

		void set(View header, View item) {
			// Cleared on every bind, so a reused row that had a header loses it when it shows a
			// mid-section item. mHeader still keeps the old view, so it can be passed back as a
			// convertView later.
			removeAllViews();
			if (header != null) {
				mHeader = header;
				addView(header);
			}
			mItem = item;
			addView(item);
		}
	}
}
