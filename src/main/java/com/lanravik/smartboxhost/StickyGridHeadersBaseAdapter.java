package com.lanravik.smartboxhost;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.List;

/**
 * Adapter whose items are grouped into sections. Each section has its own header view and an item
 * count per header.
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {
    /**
     * 获取头文件View
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    public View getHeaderView(int position, View convertView, ViewGroup parent);
    /**
     * 获取这个sort界面头的数量
     * @return
     */
    public int getNumHeaders();
    /**
     * 获取对应的Sort元素个数
     * @param header
     * @return
     */
    public int getCountForHeader(int header);
    
    public List<String> getContainKey();//获取包含的车辆列表键
}
