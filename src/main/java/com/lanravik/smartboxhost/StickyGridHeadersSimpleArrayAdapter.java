/*
 * Backs a sticky-header grid with a list of maps, one per car. Each item shows the "car_name" text
 * and an image loaded in the background from the "car_image" path. Its header key and its header
 * label are both the first character of "car_pinyin", or a space when that key is missing. Item
 * and header views are reused through holder objects stored in each view's tag.
 */
package com.lanravik.smartboxhost;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravik.imhereobdsmartbox.R;

import java.util.List;
import java.util.Map;

public class StickyGridHeadersSimpleArrayAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
	protected static final String TAG = StickyGridHeadersSimpleArrayAdapter.class.getSimpleName();
	
	/**
	 * The caller's list is kept as given, and getCount and getItem read it directly.
	 */
	private List<Map<String, Object>> mData;
	private LayoutInflater mInflater;
	private int mHeaderResId;
	private int mItemResId;
	
	private Context mContext;
	private Handler handler;
	public Handler getHandler() {
		return handler;
	}
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	private Bitmap mOnSaleCarHeadBitmap;
		
	@Override
	public boolean areAllItemsEnabled() {
		// Reporting false tells the list to ask isEnabled for each position.
		return false;//并非所有条目都可点击
	}

	public StickyGridHeadersSimpleArrayAdapter(Context context, List<Map<String, Object>> lr, int header, int item) {
		mData = lr;
		mHeaderResId = header;
		mItemResId = item;
		mInflater = LayoutInflater.from(context);
		mContext = context;
		
	}
	
	public void setHeadBitmap(Bitmap bm)
	{
		mOnSaleCarHeadBitmap = bm;
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public String getHeaderId(int position) {
		// E.g. "car_pinyin" = "baoma" gives the key "b", and a map without that key gives " ".
		Map<String,Object> map = getItem(position);
		String temp=" ";
		Object obj = (String) map.get("car_pinyin");
		if (obj != null) {
			CharSequence value = obj instanceof CharSequence ? (CharSequence) obj : obj.toString();
			temp = String.valueOf(value.subSequence(0, 1).charAt(0));
		}
		return temp;
	}

	@SuppressLint("NewApi")
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			// Passing the parent without attaching gives the inflated header the parent's layout
			// params.
			convertView = mInflater.inflate(mHeaderResId, parent, false);
			holder = new HeaderViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.pinyin_acronym);
			holder.on_sale_list_header_ll = (RelativeLayout)convertView.findViewById(R.id.on_sale_list_header_ll);
			convertView.setTag(holder);
		}else{
			holder = (HeaderViewHolder) convertView.getTag();
		}
		Map<String,Object> map = getItem(position);
		if(map!=null){
			
			// Here a present car_pinyin must be non-empty; a missing one shows a blank header.
			Object obj = (String) map.get("car_pinyin");
			CharSequence value = obj == null ? " " : obj instanceof CharSequence ? (CharSequence) obj : obj.toString();
			holder.textView.setText(value.subSequence(0, 1));
		    
			if (Build.VERSION.SDK_INT >= 16)
			{
				holder.on_sale_list_header_ll.setBackgroundResource(R.drawable.car_head_color);
			}
			else
			{
				holder.on_sale_list_header_ll.setBackgroundResource(R.drawable.car_head_color);
			}
		
		}
		return convertView;
	}

	@Override
	public Map<String, Object> getItem(int position) {
		// Positions outside the list throw from List.get.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mItemResId, parent, false);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.car_name);
			holder.image = (ImageView) convertView.findViewById(R.id.car_image);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		Map<String,Object> map = getItem(position);
		
		if(map!=null){
			
			String obj = (String) map.get("car_name");
			String path = (String) map.get("car_image");
			// The tag records which path this view is waiting for, and the placeholder stops a
			// reused view from showing the previous car's image.
			holder.image.setTag(path);
			holder.image.setImageResource(R.drawable.default_car_image);
			if (obj!=null){
				holder.textView.setText(obj.toString());
				
			}
			if(path!=null){
				AsyncBitmapLoader.getInstance().loadImg(path, holder.image, new AsyncBitmapLoader.ImageLoaderCallback() {
					@Override
					public void refresh(ImageView iv, Bitmap bitmap,String path){
						// A reused view may have been bound to another car during the load, so the
						// bitmap is set only while the tag still matches its path.
						if(iv.getTag()!=null){
							if (iv.getTag().equals(path)) {
								iv.setImageBitmap(bitmap);
							}
						}
					}
				},path , false);
			}

			// Reset on every bind so a reused view always gets the item background.
			convertView.setBackgroundResource(R.drawable.button_period_n);
			
			
		}
		
		return convertView;
	}
	

	protected class HeaderViewHolder {
		public TextView textView;
		public RelativeLayout on_sale_list_header_ll;
	}

	protected class ViewHolder {
		public TextView textView;
		public ImageView image;
	}

}
