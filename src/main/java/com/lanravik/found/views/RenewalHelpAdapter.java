/*
 * Adapts two parallel string lists to an expandable list: entry i of group is a heading and entry
 * i of child is its only body text. Both lists are kept by reference and read when rows are drawn.
 */
package com.lanravik.found.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lanravik.imhereobdsmartbox.R;

import java.util.List;

/**
 * 续保帮助列表：group 与 child 一一对应，每组只有一条说明。
 */
public class RenewalHelpAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	private List<String> group;
	/**
	 * Must have at least as many entries as group; a shorter list makes getChild and getChildView
	 * throw IndexOutOfBoundsException for the later groups.
	 */
	private List<String> child;

	public RenewalHelpAdapter(Context context, List<String> group, List<String> child) {
		this.mInflater = LayoutInflater.from(context);
		this.group = group;
		this.child = child;
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Fixed at one child per group, so childPosition is always 0.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Indexed by group, because each group has its single entry in child.
		return child.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Reuses a recycled row when given one and inflates only otherwise; the text is set either
		// way, so a recycled row never keeps the previous text.
		if (convertView == null) {
			// attachToRoot is false because the list view adds the returned row itself.
			convertView = mInflater.inflate(R.layout.help_father_item, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_help_father);
		tv.setText(group.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.help_child_item, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_help_child);
		tv.setText(child.get(groupPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Body rows do not respond to selection.
		return false;
	}
}
