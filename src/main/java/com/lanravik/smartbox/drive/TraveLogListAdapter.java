/*
 * Backs a ListView of one day's drive log with three row layouts: a summary title, a trip segment
 * and a rescue request. Each row is a Map keyed by the string constants below, and its
 * item_view_type entry picks the layout in both getView and getItemViewType. Rows are appended by
 * addTitle, addTravelSegment and addRescueRequestSegment, and each of them notifies the list.
 * addTitle only acts on an empty list, so a title, when present, sits at index 0, and
 * updateItemAddress shifts segment indexes by one to step over it.
 */
package com.lanravik.smartbox.drive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.smartboxhost.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TraveLogListAdapter extends BaseAdapter {

	/**
	 * Row type ids stored under str_item_view_type; ListView needs every type to lie in
	 * 0..getViewTypeCount()-1, so these three values fit the count of 3 returned below.
	 */
	public final static int Type_title = 0;
	public final static int Type_travel_segment = 1;
	public final static int Type_rescue_request_segment = 2;
	
	/**
	 * Keys read by the title row.
	 */
	public final static String str_total_mileage = "total_mileage";
	public final static String str_total_time_span = "total_time_span";
	public final static String str_top_speed = "top_speed";
	
	/**
	 * Keys read by segment rows; str_start_time is used by both segment layouts, and str_top_speed
	 * above is read by both the title and trip layouts.
	 */
	public final static String str_start_time = "start_time";
	public final static String str_end_time = "end_time";
	public final static String str_departure_location = "departure_location";
	public final static String str_arrive_location = "arrive_location";
	public final static String str_average_speed = "average_speed";
	public final static String str_score = "score";
	public final static String str_mileage = "mileage";
	public final static String str_time_span = "time_span";
	public final static String str_spot = "spot";
	public final static String str_item_view_type = "item_view_type";
	
	private Context context;
	/**
	 * Rows in display order; getCount, getItem and getView index it directly by list position.
	 */
	private List<Map<String, Object>> m_data;

	
	/**
	 * Returns the live list, not a copy, so a caller that adds to it must call
	 * notifyDataSetChanged itself.
	 */
	public List<Map<String, Object>> getM_data() {
		return m_data;
	}

	/**
	 * Replaces the list without notifying the view.
	 */
	public void setM_data(List<Map<String, Object>> m_data) {
		this.m_data = m_data;
	}

	public TraveLogListAdapter(Context context) {
		super();
		this.context = context;
		m_data = new ArrayList<Map<String, Object>>();
	}

	@Override
	public int getCount() {
		return m_data.size();
	}

	@Override
	public Object getItem(int position) {
		return m_data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> data = m_data.get(position);
		View v = null;
		// A null row map yields a null view.
		if(data == null)
			return v;
		
		// The type goes through toString because the map holds Objects; the add methods store an
		// Integer, so 1 becomes "1" and parses back to 1. A type outside 0..2 leaves v null. Every
		// key a layout reads must be present, since each value is read with toString.
		int f_ViewType = Integer.parseInt((data.get(str_item_view_type).toString()));
		if(f_ViewType == Type_title){
			v = LayoutInflater.from(this.context).inflate(R.layout.travellogtitle, null);		
			TextView t_totalmileage = (TextView) v.findViewById(R.id.tv_totalmileage);
			t_totalmileage.setText(data.get(str_total_mileage).toString());
			
			TextView t_total_time = (TextView) v.findViewById(R.id.tv_total_time);
			t_total_time.setText(data.get(str_total_time_span).toString());
			
			TextView t_top_speed = (TextView) v.findViewById(R.id.tv_top_speed);
			t_top_speed.setText(data.get(str_top_speed).toString());
			
		} else if(Type_travel_segment == f_ViewType){
			v = LayoutInflater.from(this.context).inflate(R.layout.travel_segment, null);
			
			TextView t_start_time = (TextView) v.findViewById(R.id.tv_start_time);
			t_start_time.setText(data.get(str_start_time).toString());
			
			
			TextView t_end_time = (TextView) v.findViewById(R.id.tv_end_time);
			t_end_time.setText(data.get(str_end_time).toString());
			
			TextView t_departure_location = (TextView) v.findViewById(R.id.TXT_DEPARTURE_LOCATION);
			t_departure_location.setText(data.get(str_departure_location).toString());
			
			TextView t_arrive_location = (TextView) v.findViewById(R.id.TXT_ARRIVE_LOCATION);
			t_arrive_location.setText(data.get(str_arrive_location).toString());
			
			TextView t_average_speed = (TextView) v.findViewById(R.id.TXT_AVERAGE_SPEED);
			t_average_speed.setText(data.get(str_average_speed).toString());
			
			TextView t_top_speed = (TextView) v.findViewById(R.id.TXT_TOP_SPEED);
			t_top_speed.setText(data.get(str_top_speed).toString());
			
			TextView t_segment_mileage = (TextView) v.findViewById(R.id.TXT_SEGMENT_MILEAGE);
			t_segment_mileage.setText(data.get(str_mileage).toString());
			
			TextView t_time_span = (TextView) v.findViewById(R.id.TXT_TIME_SPAN);
			t_time_span.setText(data.get(str_time_span).toString());		
			
			
			ProgressWheel prgrss = (ProgressWheel) v.findViewById(R.id.progress_wheel);

			prgrss.setProgress(0);
	
			// score is 0-100, the wheel spans 360 degrees
			String strScore = data.get(str_score).toString();
			int score = Integer.parseInt(strScore);
			// Integer arithmetic: a score of 75 gives 75*360/100 = 270, and 33 gives 11880/100 =
			// 118 with the remainder dropped.
			int progress = score * 360 / 100;
			prgrss.setProgress(progress);
			prgrss.setText(strScore);
			
		} else if(Type_rescue_request_segment == f_ViewType){
			v = LayoutInflater.from(this.context).inflate(R.layout.travellog_rescue_request_segment, null);
			
			TextView t_start_time = (TextView) v.findViewById(R.id.TXT_START_TIME);
			t_start_time.setText(data.get(str_start_time).toString());
			
			TextView t_spot = (TextView) v.findViewById(R.id.TXT_SPOT);
			t_spot.setText(data.get(str_spot).toString());
		}
		
		
		return v;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions past the end report -1 instead of throwing; rows in range parse their stored
		// type the same way getView does.
		int iRet = -1;
		if(position >= m_data.size())
			return iRet;
	    
		iRet = Integer.parseInt(m_data.get(position).get(str_item_view_type).toString());
		return iRet;
	}
	
	@Override 
	 public int getViewTypeCount() { 
	  return 3; 
	 }
	
	/**
	 * Ignored unless the list is empty, which keeps the title as the first row; the three strings
	 * are shown as given.
	 */
	public void addTitle(final String strTotalMileage, 
			final String strTotalTime,
			final String strTopSpeed){
		
		if(m_data.size() != 0)
			return;
		
		Map<String, Object> data = new HashMap<String, Object>();
		data.put(str_item_view_type, Type_title);
		data.put(str_item_view_type, Type_title);
		data.put(str_total_mileage, strTotalMileage);
		data.put(str_total_time_span, strTotalTime);
		data.put(str_top_speed, strTopSpeed);
		m_data.add(data);
		notifyDataSetChanged(); 
	}
	
	/**
	 * Tags the caller's own map in place with the trip type, overwriting any type it carried, then
	 * appends it after the existing rows.
	 */
	public void addTravelSegment(Map<String, Object> data){
		data.put(str_item_view_type,Type_travel_segment);
		m_data.add(data);
		notifyDataSetChanged(); 
	}
	
	/**
	 * Same as addTravelSegment, but tags the map as a rescue row.
	 */
	public void addRescueRequestSegment(Map<String, Object> data){
		data.put(str_item_view_type, Type_rescue_request_segment);
		m_data.add(data);
		notifyDataSetChanged(); 
	}
	
	/**
	 * location indexes the segment rows, not the list: location 2 updates m_data index 3. session
	 * is the map key to overwrite, such as str_departure_location. Rows that are out of range or
	 * null are skipped without a notify.
	 */
	public void updateItemAddress(final int location, final String session, final String address){
		
		// the first list item is the title
		int dataLocation = location + 1;
		if(dataLocation < m_data.size()){
			Map<String, Object> data = m_data.get(dataLocation);
			if(null != data){
				data.put(session, address);
				notifyDataSetChanged();
			}
		}
		
	}
	
}
