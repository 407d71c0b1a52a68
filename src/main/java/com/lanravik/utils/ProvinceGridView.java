/*
 * A grid view that configures itself with the 31 plate province abbreviations in 8 columns.
 * Tapping a cell hands the abbreviation to another screen and then closes the hosting activity.
 * The inner adapter reads the same PROVINCES array, so a cell's position is the array index that
 * onItemClick uses.
 */
package com.lanravik.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.lanravik.found.views.RenewalCarInfoActivity;
import com.lanravik.me.views.CarInfoActivity;
import com.lanravik.views.SelectProvinceActivity;
import com.zenvonex.preferences.Preferences;

/**
 * Grid of the plate province abbreviations. A pick goes back to the screen named by
 * SelectProvinceActivity.startfrom: 1 (CompleteCarInfoActivity) reads it from the "lable"
 * preference in onResume; 2 (RenewalCarInfoActivity) and 3 (CarInfoActivity) get it as the
 * "province" extra in onNewIntent.
 */
public class ProvinceGridView extends GridView implements AdapterView.OnItemClickListener {

	/** 车牌省份简称 **/
	public static final String[] PROVINCES = { "京", "津", "沪", "渝", "冀", "豫", "云", "辽",
			"黑", "湘", "皖", "鲁", "新", "苏", "浙", "赣", "鄂", "桂", "甘", "晋", "蒙", "陕",
			"吉", "闽", "贵", "粤", "青", "藏", "川", "宁", "琼" };

	public ProvinceGridView(Context context) {
		super(context);
		init();
	}

	public ProvinceGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProvinceGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Every constructor ends here, so the grid behaves the same whether it is built in code or
	 * inflated from XML. Any numColumns or adapter set in the layout is overridden, because this
	 * runs after super has applied the attributes.
	 */
	private void init() {
		// 8 columns over 31 entries gives four rows, and the last row holds seven cells.
		setNumColumns(8);
		setAdapter(new ProvinceAdapter());
		setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String province = PROVINCES[position];
		Context context = getContext();
		// startfrom is a static field read at tap time, and any value other than 2 or 3 takes the
		// default branch and writes the preference.
		switch (SelectProvinceActivity.startfrom) {
		case 2:
			backWithProvince(context, RenewalCarInfoActivity.class, province);
			break;
		case 3:
			backWithProvince(context, CarInfoActivity.class, province);
			break;
		default:
			new Preferences(context).saveCardString("lable", province);
			break;
		}
		// finish runs only when the view sits in an Activity context.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	/**
	 * Brings the calling screen back to the top, where onNewIntent reads the extra.
	 */
	private void backWithProvince(Context context, Class<?> cls, String province) {
		Intent intent = new Intent(context, cls);
		// CLEAR_TOP with SINGLE_TOP reuses the existing instance of cls and removes the screens
		// above it, so that instance receives the extra.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("province", province);
		context.startActivity(intent);
	}

	private class ProvinceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return PROVINCES.length;
		}

		@Override
		public Object getItem(int position) {
			return PROVINCES[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Setup runs only for new cells, but the text is set every time, because a recycled
			// cell may still show another province.
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(getContext());
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				tv.setTextColor(Color.BLACK);
				int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
						getResources().getDisplayMetrics());
				tv.setPadding(0, pad, 0, pad);
			}
			tv.setText(PROVINCES[position]);
			return tv;
		}
	}
}
