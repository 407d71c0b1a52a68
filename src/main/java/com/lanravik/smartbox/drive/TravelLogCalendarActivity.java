/*
 * Shows a horizontal, right-to-left scrolling strip of day cells, each holding one or more circles
 * sized by that day's driving mileage, and opens a single day's log when a cell is tapped.
 * onCreate fills empty cells from one month ago up to today and requests records for that range;
 * the results come back through UpdateViews, which resizes each day's placeholder circle or adds
 * more. Scrolling refreshes the month title from the visible cells. Pulling past the oldest cell
 * by more than one day width and letting go requests the week before, which is prepended to the
 * strip. The request range fields are shared between the request and its response, and
 * m_isUpdating keeps a second request from starting before the first has answered.
 */
package com.lanravik.smartbox.drive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.http_protocol.DrivingLogAck;
import com.lanravik.http_protocol.findDriveRecordForWeek;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.smartboxhost.RtoL_HorizontalScrollView;
import com.zenvonex.tools.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import com.lanravik.views.ViewMgr;

@ContentView(R.layout.activity_travel_log_calendar)
public class TravelLogCalendarActivity extends Activity implements RtoL_HorizontalScrollView.OnScrollChangedListener,
		BaseViewCallBack, View.OnClickListener{

	@ViewInject(R.id.scrll_day)
	private RtoL_HorizontalScrollView m_RtoL_ScrollView;
	@ViewInject(R.id.iv_calendar_back)
	private ImageView iv_calendar_back;
	@ViewInject(R.id.tv_calendar_date)
	private TextView tv_calendar_date;
	@ViewInject(R.id.layout_event_holder)
	private LinearLayout layout_event_holder;
	@ViewInject(R.id.tv_update_tag)
	private TextView tv_update_tag;

	/**
	 * Visible range last used for the title; updateTitleDate skips the text update while the
	 * months of the new range match these.
	 */
	private Calendar m_beginDate;
	private Calendar m_endDate;
	/**
	 * Inclusive day range of the current request, trimmed to midnight; UpdateViews reads these
	 * same objects when the answer arrives.
	 */
	private Calendar m_requestDate_from;
	private Calendar m_requestDate_to;
	private DrivingLogAck m_data = new DrivingLogAck();
	/**
	 * Set while the user drags more than one day width past the oldest cell; the release then
	 * starts a fetch.
	 */
	private boolean m_isUpdateActivate = false;
	/**
	 * True from the moment a request is sent until UpdateViews receives its result.
	 */
	private boolean m_isUpdating = false;
	/**
	 * Tag of a day's placeholder circle, which updateDayData reuses for the first record of that
	 * day.
	 */
	private static final String s_null_data = "null_data";
	
	/**
	 * Handles the back arrow and taps on a day's event holder; the tv_update_tag id has no case
	 * and falls to default.
	 */
	@OnClick({ R.id.iv_calendar_back ,R.id.layout_event_holder,R.id.tv_update_tag})
	private void onClickTravelLog(View v) {
		switch (v.getId()) {
		case R.id.iv_calendar_back:
			finish();
			break;
			
		case R.id.layout_event_holder:
			// The parent day view carries the day's time in millis as its tag
			Object obj = ((View)v.getParent()).getTag();
        	if(obj != null)
        	{
        		Calendar date = Calendar.getInstance();
        		date.setTimeInMillis(Long.parseLong(obj.toString()));
        		ShowDayDrivingLog(date);
        	}
        	break;
			
		default:
			break;
		}
	}

	/**
	 * Turns the day into a yyyy-MM-dd string and hands it to TravelLogActivity, marked as coming
	 * from the calendar.
	 */
	private void ShowDayDrivingLog(Calendar date) {
		String strDate = getDateString(date.getTimeInMillis());
        // This activity finishes before the day view starts, so going back from it does not return
        // here.
        finish();
		Intent intent = new Intent(TravelLogCalendarActivity.this,TravelLogActivity.class);
        intent.putExtra(TravelLogActivity.driving_day, strDate);
        intent.putExtra(TravelLogActivity.s_is_from_calendar, true);
        startActivity(intent);
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getDateString(long timeInMillis) {
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
		Date date = new Date(timeInMillis);
		return formatter.format(date);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initUI, which reads the injected views.
		ViewUtils.inject(this);
		initUI();
		initNetService();
	}

	/**
	 * Builds empty cells for the last month, ending today, and shows the strip half a second
	 * later, scrolled toward today's end.
	 */
	private void initUI() {
		if (m_RtoL_ScrollView != null)
		{
			m_RtoL_ScrollView.setOnScrollListener(this);
			// Kept hidden until the delayed scroll so the starting position is not seen jumping.
			m_RtoL_ScrollView.setVisibility(View.INVISIBLE);

			Calendar present = Calendar.getInstance();
			trimTime(present);
			Calendar past = (Calendar) present.clone();
			past.add(Calendar.MONTH, -1);
			
			m_requestDate_from = past;
			m_requestDate_to = present;
			addEmptyDate(m_requestDate_from, m_requestDate_to);
			
			// The Handler is created on the main thread in onCreate, so the runnable may touch
			// views.
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					m_RtoL_ScrollView.setVisibility(View.VISIBLE);
					if (tv_update_tag != null) {
						tv_update_tag.setVisibility(View.VISIBLE);
					}
					m_RtoL_ScrollView.smoothScrollBy(
							m_RtoL_ScrollView.getChildAt(0).getWidth(), 0);
				}
			}, 500);
		}
	}

	private void initNetService()
	{
        String startDate = getDateString(m_requestDate_from.getTimeInMillis());
        String endDate = getDateString(m_requestDate_to.getTimeInMillis());

        // The result is delivered to UpdateViews with ViewMgr.DriveRecordForWeek_Result.
        HttpProtocolFactory.getIns().getDriveRecordForWeek(startDate, endDate, this, false);		
	}
	
	/**
	 * Ensures the range has cells, then applies each non-null record to its day; a null list would
	 * throw at size().
	 */
	private void setDrivingLogUIData(List<findDriveRecordForWeek.Result.Rec> list, Calendar from, Calendar to)
	{
		// For the first response this returns at once, since the cells from initUI already cover
		// the range.
		addEmptyDate(from, to);

		int size = list.size();

		if (size > 0)
		{
			for (int i = 0; i < size; ++i)
			{
				findDriveRecordForWeek.Result.Rec single = list.get(i);
				if (single != null)
                {
                	updateDayData(single);
                }
			}
			m_RtoL_ScrollView.invalidate();
		}
	}

	/**
	 * Adds one cell per day from `to` back to `from`, both inclusive, unless the newest existing
	 * cell lies inside the range.
	 */
	private void addEmptyDate(Calendar from, Calendar to)
	{
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so slot 0 is left empty to index it
		// directly.
		String[] strWeekday = { "", getString(R.string.sunday), 
				getString(R.string.monday), getString(R.string.tuesday), 
				getString(R.string.wednesday), getString(R.string.thursday), 
				getString(R.string.friday), getString(R.string.saturday) };

        RelativeLayout llayout_child = null;
        LinearLayout llayout = (LinearLayout) m_RtoL_ScrollView.findViewById(R.id.layout_client);
        
        // Cells are always inserted at index 0, so the last child is the first cell ever added,
        // which is today.
        if (llayout != null && llayout.getChildCount() > 0)
        {
        	llayout_child = (RelativeLayout) llayout.getChildAt(
        					llayout.getChildCount() - 1);
        	if (llayout_child != null)
        	{
        		Object obj = llayout_child.getTag();
        		if (obj != null)
        		{
        			Calendar itemDay = Calendar.getInstance();
        			itemDay.setTimeInMillis(Long.parseLong(obj.toString()));
        			trimTime(itemDay);
        			
        			// Example: after initUI the last cell is today; the response for one month ago
        			// to today contains it, so no duplicate cells are built.
        			if (isTimeBetween(itemDay, from, to))
        			{
        				return;
        			}
        		}
        	}
        }

		// Working on a clone keeps `to` unchanged for the caller.
		Calendar tempDate = (Calendar)to.clone();
		while (true) 
		{
			int dayofweek = tempDate.get(Calendar.DAY_OF_WEEK);
			int dayofmonth = tempDate.get(Calendar.DAY_OF_MONTH);
			
			addOneDayToCalendar(tempDate, strWeekday[dayofweek], String.valueOf(dayofmonth));
			
			tempDate.add(Calendar.DAY_OF_YEAR, -1);
			// The loop stops once the date passes before `from`: for from March 1 and to March 3
			// it adds 3, 2 and 1, then February 28 ends it.
			if (-1 >= tempDate.compareTo(from)) 
			{
				// With old cells present the first child changed, so the title is recomputed; on a
				// first fill the view scrolls by the strip's width instead.
				if (llayout_child != null)
				{
					updateTitleDate(0);
				}
				else if (llayout != null)
				{
					m_RtoL_ScrollView.scrollBy(llayout.getWidth(), 0);
				}
				break;
			}
		}
	}

	/**
	 * Derives the first and last visible dates from the scroll offset and the day width, then
	 * writes a month, or month and year, span into the title.
	 */
	@SuppressLint("NewApi")
	private void updateTitleDate(int scrollX) 
	{

		LinearLayout layoutClient = (LinearLayout) m_RtoL_ScrollView
				.findViewById(R.id.layout_client);
		if (layoutClient != null)
        {
            View vChild = layoutClient.getChildAt(0);
            if (vChild != null) 
            {
	            Object obj = vChild.getTag();
	            if (obj != null) 
	            {
                    Calendar dateFrom = Calendar.getInstance();
                    dateFrom.setTimeInMillis(Long.parseLong(obj.toString()));
                    Calendar dateTo = (Calendar)dateFrom.clone();
	
					// Example: day width 100, view width 700, scrollX 250 gives leftIndex 2 and
					// rightIndex 9, so days first+2 to first+9 are visible.
					int dayWidth = (int) getResources().getDimension(
							R.dimen.travellog_day_width);
					int sv_Width = m_RtoL_ScrollView.getMeasuredWidth();
					// A negative offset means the strip is pulled past the oldest cell, so the
					// first cell is the left edge and only the right index moves.
					if (scrollX < 0) 
					{

						int rightIndex = (scrollX + sv_Width) / dayWidth;
						if (rightIndex > 0) 
						{
							dateTo.add(Calendar.DAY_OF_YEAR, rightIndex);
						}
						// Only the month fields are compared, which avoids rebuilding the title on
						// every scroll step inside the same months.
						if (m_beginDate != null && m_endDate != null 
								&& dateFrom.get(Calendar.MONTH) == m_beginDate.get(Calendar.MONTH) 
								&& dateTo.get(Calendar.MONTH) == m_endDate.get(Calendar.MONTH)) 
						{
							return;
						}
                        m_beginDate = (Calendar) dateFrom.clone();
                         m_endDate = (Calendar)dateTo.clone();
					}
					 else 
					 {
						int leftIndex = scrollX / dayWidth;
						int rightIndex = (scrollX + sv_Width) / dayWidth;
						if (leftIndex > 0) 
						{
							dateFrom.add(Calendar.DAY_OF_YEAR, leftIndex);
						}
						if (rightIndex > 0) 
						{
							dateTo.add(Calendar.DAY_OF_YEAR, rightIndex);
						}
                        if (m_beginDate != null && m_endDate != null 
                                && dateFrom.get(Calendar.MONTH) == m_beginDate.get(Calendar.MONTH) 
                                && dateTo.get(Calendar.MONTH) == m_endDate.get(Calendar.MONTH))
                        {
                            return;
                        }
                        m_beginDate = (Calendar) dateFrom.clone();
                        m_endDate = (Calendar)dateTo.clone();	
					}
					int monthFrom = dateFrom.get(Calendar.MONTH);
                    int monthTo = dateTo.get(Calendar.MONTH);
                    
                    String monthSpan ;
                    Calendar now = Calendar.getInstance();
                    // Example: March 28 to April 4 of the current year gives "3" month " - " "4"
                    // month; a year is added when either end is in another year.
                    if (monthFrom != monthTo)
            		{
            			if (dateFrom.get(Calendar.YEAR) == now.get(Calendar.YEAR) 
            					&& dateTo.get(Calendar.YEAR) == now.get(Calendar.YEAR)) 
            			{
            				monthSpan = (monthFrom + 1)
            								+ getResources().getString(R.string.month)
            								+ " - "
            								+ (monthTo + 1)
            								+ getResources().getString(R.string.month);
            			}
            			else 
            			{
            				monthSpan = (dateFrom.get(Calendar.YEAR))
            								+ getResources().getString(R.string.year)
            								+ (monthFrom + 1)
            								+ getResources().getString(R.string.month)
            								+ " - "
            								+ (dateTo.get(Calendar.YEAR))
            								+ getResources().getString(R.string.year)
            								+ (monthTo + 1)
            								+ getResources().getString(R.string.month);
            			}
            		}
            		else 
            		{
            			if (dateFrom.get(Calendar.YEAR) != now.get(Calendar.YEAR)) 
            			{
            				monthSpan = (dateFrom.get(Calendar.YEAR))
            								+ getResources().getString(R.string.year)
            								+ (monthFrom + 1)
            								+ getResources().getString(R.string.month);
            			}
            			else 
            			{
            				monthSpan = (monthFrom + 1) + getResources().getString(R.string.month);
            			}
            		}
                    setDateSpan(monthSpan);
	            }
            }
        }
	}

	private void setDateSpan(String strDateSpan)
	{
		if (tv_calendar_date != null)
		{
			tv_calendar_date.setText(strDateSpan);
		}
	}

	/**
	 * Inflates a day cell, tags it with its midnight millis, labels it, gives it a 15% placeholder
	 * circle and inserts it as the leftmost cell.
	 */
	private void addOneDayToCalendar(Calendar calendar, String strWeekday,
			String strMonthDay) {

		RelativeLayout rlayout_day = (RelativeLayout) View.inflate(this,
				R.layout.travellog_day, null);
		if (rlayout_day != null) 
		{
			
			trimTime(calendar);
			// The tag is a Long; updateDayData and the click handlers read it back, so it has to
			// stay midnight-exact.
			rlayout_day.setTag(calendar.getTimeInMillis());
			ImageView ivMondayMark = (ImageView) rlayout_day
					.findViewById(R.id.iv_day_seperator);
			if (ivMondayMark != null) 
			{
				// Monday is matched by comparing the localized name, and its separator mark is
				// pinned to the top of the cell.
				if (getString(R.string.monday).equals(strWeekday)) 
				{
					ivMondayMark.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivMondayMark
							.getLayoutParams();
					lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					lp.setMargins(0, lp.bottomMargin, 0, lp.bottomMargin);
				}
			}

			TextView tvWeekday = (TextView) rlayout_day
					.findViewById(R.id.txt_week_day);
			if (tvWeekday != null) 
			{
				tvWeekday.setText(strWeekday);
			}
			TextView tvMonthday = (TextView) rlayout_day
					.findViewById(R.id.txt_month_day);
			if (tvMonthday != null) 
			{
				tvMonthday.setText(strMonthDay);
			}
			
			LinearLayout llayout_detail = (LinearLayout) rlayout_day.findViewById(R.id.layout_event_holder);
	
			if (llayout_detail != null)
			{
				View parent = View.inflate(this, R.layout.calendar_circle, null);
				
				float width = getResources().getDimension(
						R.dimen.travellog_day_width);
				float padding = (int) getResources().getDimension(R.dimen.calendar_circle_padding);
				
				if (parent != null) 
				{
					// The tag marks this circle as the placeholder that the day's first record
					// will resize.
					parent.setTag(s_null_data);
					RelativeLayout.LayoutParams lpParent = new RelativeLayout.LayoutParams((int) width, (int) width);
					parent.setLayoutParams(lpParent);
					parent.setPadding((int)padding, (int)padding, (int)padding, (int)padding);
					
					View circle = parent.findViewById(R.id.img_calendar_event);
					if (circle != null)
					{
						// The circle fits inside the cell width minus padding on both sides.
						int diameter = (int) (width - (2 * padding));
						int size = mileageToShowPercentage(0, diameter);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
						lp.addRule(RelativeLayout.CENTER_IN_PARENT);
						circle.setLayoutParams(lp);
						
						llayout_detail.addView(parent);
					}
				}
			}
			LinearLayout llayout = (LinearLayout) m_RtoL_ScrollView.findViewById(R.id.layout_client);
			if (llayout != null)
			{
				// Index 0 places the cell left of all existing ones, so building from newest to
				// oldest keeps the strip in date order.
				llayout.addView(rlayout_day, 0);
			}
		}
	}

	/**
	 * Changes the passed calendar in place to local midnight.
	 */
	private void trimTime(Calendar calendar) 
	{
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Both ends are inclusive.
	 */
	private boolean isTimeBetween(Calendar src, Calendar from, Calendar to)
	{
		return src.getTimeInMillis() >= from.getTimeInMillis() && src.getTimeInMillis() <= to.getTimeInMillis();
	}
	
	/**
	 * Puts one record's circle on the cell for its start day, reusing the placeholder if it is
	 * still present or else adding another circle.
	 */
	@SuppressLint("NewApi") 
	private void updateDayData(findDriveRecordForWeek.Result.Rec single)
	{
		float mileage = single.mileage;
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		
		Calendar calendar = Calendar.getInstance();
		 
		try 
		{  
		    // Only the yyyy-MM-dd prefix is parsed; on failure the calendar keeps the current time
		    // and is not trimmed.
		    date = sdf.parse(single.startTimeConvert);  
		    calendar.setTime(date);
		    trimTime(calendar);
		}
		catch (ParseException e) 
		{  
		    e.printStackTrace();  
		} 
		
		// findViewWithTag compares with equals against the boxed Long, so only a cell whose tag
		// holds exactly this midnight matches.
		RelativeLayout layoutDay = (RelativeLayout)m_RtoL_ScrollView.findViewWithTag(calendar.getTimeInMillis());
		if (layoutDay != null)
		{
	        LinearLayout llayout_detail = (LinearLayout) layoutDay.findViewById(R.id.layout_event_holder);

			if (llayout_detail != null)
			{
				// Present only until the day's first record; later records for the same day add
				// further circles.
				View v = llayout_detail.findViewWithTag(s_null_data);
				if (v != null)
				{
					// Zero is an unspecified measure spec, so the holder is measured at its
					// natural width before the circle is sized from it.
					llayout_detail.measure(0, 0);
					int diameter = llayout_detail.getMeasuredWidth();
					View circle = v.findViewById(R.id.img_calendar_event);
					if (circle != null)
					{
						ViewGroup.LayoutParams lp = circle.getLayoutParams();
						int size = mileageToShowPercentage(single.mileage, diameter);
						lp.width = size;
						lp.height = size;
						circle.setLayoutParams(lp);
						// Clearing the tag means a later record for this day takes the else
						// branch.
						v.setTag(null);
						v.invalidate();
					}
				}
				else 
				{
					// Built the same way as the placeholder in addOneDayToCalendar, but untagged
					// and sized by this record's mileage.
					View parent = View.inflate(this, R.layout.calendar_circle, null);
					
					float width = getResources().getDimension(
							R.dimen.travellog_day_width);
					float padding = (int) getResources().getDimension(R.dimen.calendar_circle_padding);
					
					if (parent != null) 
					{
						RelativeLayout.LayoutParams lpParent = new RelativeLayout.LayoutParams((int) width, (int) width);
						parent.setLayoutParams(lpParent);
						parent.setPadding((int)padding, (int)padding, (int)padding, (int)padding);
						
						View circle = parent.findViewById(R.id.img_calendar_event);
						if (circle != null)
						{
							int diameter = (int) (width - (2 * padding));
							int size = mileageToShowPercentage(single.mileage, diameter);
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
							lp.addRule(RelativeLayout.CENTER_IN_PARENT);
							circle.setLayoutParams(lp);
							llayout_detail.addView(parent);
							llayout_detail.invalidate();
						}
					}
				}
				// Only days that got a record become clickable, and the click reaches onClick.
				llayout_detail.setOnClickListener(this);
			}
		}
	}
	
	// Circle size: 15% of the diameter without mileage, otherwise 35% growing to 100% at 100 mileage
	private int mileageToShowPercentage(float mileage, int orignDiameter) 
	{
		int size;
		if (0 == mileage) 
		{
			size = (int) (orignDiameter * 15.0f / 100);
		}
		else 
		{
			float miles = Math.min(100, mileage);
			float percentage;
			if(miles < 0.5f) 
			{
				percentage = 35;
			}
			else
			{
				// Dividing by 1.5307692 spreads 0.5 to 100 over the remaining 65 points; example:
				// mileage 10 with diameter 100 gives 9.5 / 1.5307692 + 35 = 41.2, so size 41.
				percentage = (miles - 0.5f) / 1.5307692f + 35;
			}
			size = (int) (orignDiameter * percentage / 100);
		}
		return size;
	}
	
	/**
	 * Refreshes the title, then either starts a fetch on release or arms and disarms it from the
	 * pull distance.
	 */
	@Override
	public void onScrollChanged(int x, int y, int oldxX, int oldY) 
	{
		
		updateTitleDate(x);
		
		// A fetch starts on the first scroll event after release while armed; getNewData ignores
		// repeats until the response arrives.
		if(!m_RtoL_ScrollView.isDragging() && m_isUpdateActivate)
		{
			getNewData();
		}
		
		int dragUpdateWidth = (int) getResources().getDimension(
				R.dimen.travellog_day_width);
		
		// The threshold is one day width past the oldest cell; the tag text color shows that
		// letting go will load.
		if(m_RtoL_ScrollView.isDragging() && !m_isUpdateActivate &&
				x < -dragUpdateWidth)
		{
			m_isUpdateActivate = true;
            TextView vUpdateTag = (TextView) findViewById(R.id.tv_update_tag);
            if (vUpdateTag != null)
            {
                vUpdateTag.setTextColor(getResources().getColor(R.color.calendar_letgo_to_update));
            }
		}
		else if (m_isUpdateActivate &&
                x > -dragUpdateWidth)
        {
            // Scrolling back within one day width cancels the pending load and restores the tag
            // color.
            m_isUpdateActivate = false;
            TextView vUpdateTag = (TextView) findViewById(R.id.tv_update_tag);
            if (vUpdateTag != null)
            {
                vUpdateTag.setTextColor(getResources().getColor(R.color.calendar_drag_to_update));
            }
        }
	}
	
	/**
	 * Moves the request range to the seven days before the oldest requested day and asks for them.
	 */
	private void getNewData()
	{
		if (!m_isUpdating)
		{
			m_isUpdating = true;
			// Example: from February 3 becomes January 27 and `to` becomes February 2, so the week
			// never overlaps loaded days.
			m_requestDate_from.add(Calendar.DAY_OF_YEAR, -7);
			m_requestDate_to = (Calendar)m_requestDate_from.clone();
			m_requestDate_to.add(Calendar.DAY_OF_YEAR, 6);
			initNetService();
		}
		
	}
	
	/**
	 * Network callback; it uses the current request range to build cells and place circles.
	 */
	@Override
	public void UpdateViews(int szCmd, Object resul, Object lParam)
	{
		switch (szCmd) 
		{
			case ViewMgr.DriveRecordForWeek_Result:
				findDriveRecordForWeek.Result result = (findDriveRecordForWeek.Result) resul;
				m_isUpdating = false; // a further drag may load the week before
				if (result != null) 
				{
					// An empty result still shows a message and adds empty cells for the range.
					if(result.rec.size() <= 0)
					{
						ToastUtil.show(this, R.string.no_drive_log);
					}
					setDrivingLogUIData(result.rec, m_requestDate_from, m_requestDate_to);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Receives the listener set in updateDayData; the holder's parent is the day cell, whose tag
	 * holds the day's millis.
	 */
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {
		case R.id.layout_event_holder:
			Object obj = ((View)v.getParent()).getTag();
        	if(obj != null)
        	{
        		Calendar date = Calendar.getInstance();
        		date.setTimeInMillis(Long.parseLong(obj.toString()));
        		ShowDayDrivingLog(date);
        	}
        	break;
			
		default:
			break;
		}
	}
}
