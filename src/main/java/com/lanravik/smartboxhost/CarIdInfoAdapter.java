/*
 * Feeds a sticky-header grid from a list of string-keyed maps, one map per cell. getHeaderId
 * derives each cell's header key from the first character of its "car_pinyin" value. getHeaderView
 * labels the header with the cell's "carName", and getView shows the same "carName" in the cell
 * itself. Both view methods use the holder pattern: a freshly inflated view caches its child
 * lookups in its tag, and a recycled convertView reuses them.
 */
package com.lanravik.smartboxhost;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravik.imhereobdsmartbox.R;

import java.util.List;
import java.util.Map;

public class CarIdInfoAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter{

	protected class HeaderViewHolder {
		public TextView textView;
		public RelativeLayout on_sale_list_header_ll;
	}

	protected class ViewHolder {
		public TextView textView;
		public TextView tvcarNum;
	}
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	protected static final String TAG = StickyGridHeadersSimpleArrayAdapter.class
			.getSimpleName();
	private Bitmap mOnSaleCarHeadBitmap;
	/**
	 * Held by reference as passed in; getCount and getItem read it live on every call.
	 */
	private List<Map<String, Object>> mData;
	private Handler handler;
	private int mHeaderResId;
	private int mItemResId;
	private LayoutInflater mInflater;
	private Context mContext;

	public CarIdInfoAdapter(Context context, List<Map<String, Object>> data,
			int headerResId, int itemResId) {
		mData = data;
		mHeaderResId = headerResId;
		mItemResId = itemResId;
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}
	public void setHeadBitmap(Bitmap bm){
		mOnSaleCarHeadBitmap = bm;
	}
	@Override
	public boolean areAllItemsEnabled() {
		// Reported false, so the grid may ask per position whether a cell is enabled; isEnabled is
		// left to BaseAdapter.
		return false;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public String getHeaderId(int position) {
		Map<String, Object> infoMap = getItem(position);
		String carName = (String) infoMap.get("car_pinyin");
		if (carName != null) {
			CharSequence cs;
			if (carName instanceof CharSequence) {
				cs = carName;
			} else {
				cs = carName.toString();
			}
			return String.valueOf(cs.subSequence(0, 1).charAt(0));

		} else {
			return " ";
		}
	}
	@SuppressLint("NewApi")
	@Override
	public View getHeaderView(final int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;

		// Only a newly inflated header searches for its children; the tag then carries the holder,
		// so recycled headers skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(mHeaderResId, parent, false);
			holder = new HeaderViewHolder();
			holder.textView = (TextView) convertView
					.findViewById(R.id.pinyin_acronym);
			holder.on_sale_list_header_ll = (RelativeLayout) convertView
					.findViewById(R.id.on_sale_list_header_ll);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		Map<String, Object> infoMap = getItem(position);

		if (infoMap != null) {
			// A missing "carName" becomes an empty label, so a recycled header never keeps the
			// previous row's text.
			String carName = (String) infoMap.get("carName");
			CharSequence cs;
			if(carName instanceof CharSequence){
				cs = carName;
			}else{
				cs = carName == null ? "" : carName.toString();
			}
			holder.textView.setText(cs);
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {//如果SDK版本小于JELLY_BEAN
				holder.on_sale_list_header_ll.setBackgroundResource(R.drawable.car_head_color);
			} else {
				holder.on_sale_list_header_ll.setBackgroundResource(R.drawable.car_head_color);
			}
		}
		return convertView;
	}
	@Override
	public Map<String, Object> getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids follow positions, so inserting a row shifts the id of every row after it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mItemResId, parent, false);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView
					.findViewById(R.id.tv_car_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> infoMap = getItem(position);
		if (infoMap != null) {
			String title = (String) infoMap.get("carName");
			// Unlike the header, a null "carName" leaves the text untouched, so a recycled cell
			// keeps the previous row's title.
			if (title != null) {
				holder.textView.setText(title);
			}
			convertView.setBackgroundResource(R.drawable.button_period_n);
		}
		return convertView;
	}
}
