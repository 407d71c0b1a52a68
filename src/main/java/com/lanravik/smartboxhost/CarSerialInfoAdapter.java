/*
 * Feeds a sticky-header grid of car series from a list of string-keyed maps, one per cell. Headers
 * are keyed by the first character of each row's "car_pinyin" value and labelled with its
 * "car_factroy" value. Each cell shows the row's "cartype" plus its "num" count. Header and cell
 * views both use the holder pattern: they cache child views in the view's tag on inflation and
 * reuse them when the grid passes back a recycled convertView.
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

public class CarSerialInfoAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter{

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
	 * Held by reference as passed in; getCount and getItem read it live on each call.
	 */
	private List<Map<String, Object>> mData;
	private Handler handler;
	private int mHeaderResId;
	private int mItemResId;
	private LayoutInflater mInflater;
	private Context mContext;

	public CarSerialInfoAdapter(Context context, List<Map<String, Object>> data,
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

		// Child lookups run only for a freshly inflated header; recycled headers get their holder
		// back from the tag.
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
			// The label comes from "car_factroy", a different field from the "car_pinyin" used for
			// the key. A missing value becomes an empty label, so recycled headers are cleared.
			String carName = (String) infoMap.get("car_factroy");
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
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		// A fresh cell caches both its title and count views in the holder; recycled cells read
		// them back from the tag.
		if (convertView == null)
		{
			convertView = mInflater.inflate(mItemResId, parent, false);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView
					.findViewById(R.id.car_name);
			holder.tvcarNum = (TextView) convertView
					.findViewById(R.id.car_num);
			convertView.setTag(holder);

		}

		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> infoMap = getItem(position);
		if (infoMap != null)
		{
			// A null title leaves the old text in place, so a recycled cell can keep the previous
			// row's title.
			String title = (String) infoMap.get("cartype");

			// "num" must be present and a Double. Unboxing a missing value throws
			// NullPointerException, and a value of another boxed type, such as an Integer 3, fails
			// the cast.
			double car_num = (Double) infoMap.get("num");
			if (title != null)
			{
				holder.textView.setText(title);
			}
			// The count is shown only when nonzero and is truncated to int, so 3.0 shows as 3.
			if (0 != car_num)
			{
				holder.tvcarNum.setText("共"+String.valueOf((int) car_num)+"款");
			}
			else
			{
				// Clearing explicitly keeps a recycled cell from showing the previous row's count.
				holder.tvcarNum.setText("");
			}

			convertView.setBackgroundResource(R.drawable.button_period_n);
		}
		return convertView;

	}
}
