/*
 * Flattens a two-level model into ListView rows: every section takes one header row followed by
 * getCountForSection(section) item rows. The final BaseAdapter methods turn each flat position
 * back into a section and a row inside it, then call the subclass's two-argument methods. Every
 * lookup rescans the sections from the first one, so the section counts are read again on each
 * call.
 */
package com.lanravik.imhereobdsmartbox.record.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分组列表的适配器：每组先有一个组头，再有 getCountForSection 行。列表位置与（组，组内行）的换算在这里完成。
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	/**
	 * Header and item types are 0 and 1, inside the range 0 to getViewTypeCount()-1 that ListView
	 * requires, so a header view is only ever recycled into another header.
	 */
	private static final int HEADER_VIEW_TYPE = 0;
	private static final int ITEM_VIEW_TYPE = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public final int getCount() {
		// Adds one header row per section: counts 2, 0 and 3 give (2+1) + (0+1) + (3+1) = 8 rows.
		int count = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			count += getCountForSection(i) + 1;
		}
		return count;
	}

	@Override
	public final Object getItem(int position) {
		int section = getSectionForPosition(position);
		int inSection = getPositionInSectionForPosition(position);
		// Header rows have no item, so they give null.
		return inSection < 0 ? null : getItem(section, inSection);
	}

	@Override
	public final long getItemId(int position) {
		int section = getSectionForPosition(position);
		int inSection = getPositionInSectionForPosition(position);
		// A header row's id is its section index.
		return inSection < 0 ? section : getItemId(section, inSection);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		if (isSectionHeader(position)) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
	}

	@Override
	public final int getItemViewType(int position) {
		return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
	}

	@Override
	public final int getViewTypeCount() {
		return 2;
	}

	/**
	 * 列表位置所在的组
	 */
	public final int getSectionForPosition(int position) {
		// Each section covers the span [start, end). With counts 2, 0 and 3 the spans are [0,3),
		// [3,4) and [4,8), so position 6 is in section 2. Positions past the last span give
		// section 0.
		int start = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			int end = start + getCountForSection(i) + 1;
			if (position >= start && position < end) {
				return i;
			}
			start = end;
		}
		return 0;
	}

	/**
	 * 列表位置在组内的行号，组头为 -1
	 */
	public int getPositionInSectionForPosition(int position) {
		// Unlike its neighbours this method is not final, but getItem, getItemId and getView
		// depend on it returning -1 for header rows.
		int start = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			int end = start + getCountForSection(i) + 1;
			if (position >= start && position < end) {
				// Subtracting one skips the header: position 6 in span [4,8) gives row 1, and
				// position 4, the header itself, gives -1. Positions past the end give 0.
				return position - start - 1;
			}
			start = end;
		}
		return 0;
	}

	public final boolean isSectionHeader(int position) {
		int start = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			// Header rows are exactly the span starts. Once position is below the current start,
			// it lay among an earlier section's items, so the loop stops early.
			if (position == start) {
				return true;
			} else if (position < start) {
				return false;
			}
			start += getCountForSection(i) + 1;
		}
		return false;
	}
}
