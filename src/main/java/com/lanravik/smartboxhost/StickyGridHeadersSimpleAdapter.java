/*
 * Adapter contract for a sticky-header grid: getHeaderId gives each position's header key and
 * getHeaderView builds that header's view.
 */
package com.lanravik.smartboxhost;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

	public View getHeaderView(int position, View convertView, ViewGroup parent);
	/**
	 * 获取对应字符串
	 * @param position
	 * @return
	 */
	public String getHeaderId(int position);
	
}
