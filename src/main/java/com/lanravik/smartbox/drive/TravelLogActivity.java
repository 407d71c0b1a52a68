/*
 * Shows the drive log for one day named by the driving_day extra: it requests that day's records,
 * builds the summary and per-record rows in TraveLogListAdapter, then fills in addresses by
 * reverse geocoding. The response is kept in the static result and sorted so that list row n+1 and
 * result.rec index n describe the same record; row clicks and address updates both rely on that.
 * Address lookups run as a chain driven by the static s_seqCurrent: each request carries its
 * sequence as a tag, and each successful reply writes one address and starts the next lookup.
 */
package com.lanravik.smartbox.drive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.http_protocol.findDriveRecordForWeek;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.zenvonex.tools.ToastUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import com.lanravik.views.ViewMgr;

@ContentView(R.layout.activity_travel_log)
public class TravelLogActivity extends Activity implements BaseViewCallBack,
		GeocodeSearch.OnGeocodeSearchListener {

	@ViewInject(R.id.iv_travelog_back)
	private ImageView iv_travelog_back;

	@ViewInject(R.id.iv_travelog_calendar)
	private ImageView iv_travelog_calendar;

	@ViewInject(R.id.tv_travelog_date)
	private TextView tv_travelog_date;

	@ViewInject(R.id.lv_travellog)
	private ListView lv_travellog;

	/**
	 * Both are created in init and live as long as this activity.
	 */
	private TraveLogListAdapter traveLogListAdapter;
	private GeocodeSearch geocoderSearch;

	/**
	 * Intent extra keys; driving_day carries the day to show, parsed as "yyyy-MM-dd".
	 */
	public static String driving_day = "driving_day";

	public static String s_is_from_calendar = "s_is_from_calendar";

	/**
	 * Position 0 is the title and gives -1, which the bounds check rejects. Row order matches
	 * result.rec only because setDrivingLogUIData sorts result.rec into row order.
	 */
	@OnItemClick(R.id.lv_travellog)
	public void onTravelLogItemCick(AdapterView<?> parent, View view,
			int position, long id) {

		// 由于position包括TITLE项，因此需要减去
		int location = position - 1;

		if (0 <= location && location < result.rec.size()) {

			findDriveRecordForWeek.Result.Rec single = result.rec.get(location);
			ShowDrivingLogOnMap(single, location);
		}

	}

	/**
	 * The calendar button opens the calendar screen and then finishes this one as well.
	 */
	@OnClick({ R.id.iv_travelog_back, R.id.iv_travelog_calendar })
	public void onTraveLog(View v) {
		switch (v.getId()) {
		case R.id.iv_travelog_back:
			finish();
			break;
		case R.id.iv_travelog_calendar:
			showTravelLogCalendar();
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		init();
	}

	/**
	 * Views are injected in onCreate before this runs, so lv_travellog is set. Without a
	 * driving_day extra nothing is requested and the list stays empty. Otherwise the same day is
	 * sent as both start and end of the range, in TimeHelper.mDatePatternEN format.
	 */
	private void init() {

		traveLogListAdapter = new TraveLogListAdapter(TravelLogActivity.this);
		lv_travellog.setAdapter(traveLogListAdapter);

		geocoderSearch = new GeocodeSearch(TravelLogActivity.this);
		geocoderSearch.setOnGeocodeSearchListener(this);

		Intent intent = getIntent();
		String strDate = intent.getStringExtra(driving_day);

		if (null != strDate) {
			Date lastDate = traslaterdate(strDate);
			setTitleDateUIData(traslaterdate(strDate));

			String strlastdate = TimeHelper.formatDate(lastDate,
					TimeHelper.mDatePatternEN);
			HttpProtocolFactory.getIns().getDriveRecordForWeek(strlastdate,
					strlastdate, this, true);
		}

	}

	/**
	 * Falls back to the current date when the string does not parse, so a bad extra shows and
	 * requests today.
	 */
	private Date traslaterdate(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		Date date = new Date();
		try {
			date = formatter.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	private void setTitleDateUIData(Date date) {

		// 获取当前日期，如果是当前年份则按照××月××日格式显示，
		// 否则按照××××年××月××日格式显示
		String strUIDate;
		Calendar now = Calendar.getInstance();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		if (now.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)) {

			strUIDate = String.valueOf(calendar.get(Calendar.YEAR))
					+ getResources().getString(R.string.year)
					+ String.valueOf(calendar.get(Calendar.MONTH) + 1)
					+ getResources().getString(R.string.month)
					+ String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))
					+ getResources().getString(R.string.day);

		} else {

			// Calendar.MONTH is zero-based, hence the +1: a date in March gives 3.
			strUIDate = String.valueOf(calendar.get(Calendar.MONTH) + 1)
					+ getResources().getString(R.string.month)
					+ String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))
					+ getResources().getString(R.string.day);

		}
		tv_travelog_date.setText(strUIDate);

	}

	private void showTravelLogCalendar() {
		Intent intent = new Intent(TravelLogActivity.this,
				TravelLogCalendarActivity.class);

		// 使用FLAG_ACTIVITY_REORDER_TO_FRONT，如果已存在实例则将其移到前台
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		startActivity(intent);
	}

	/**
	 * Static, so the last response outlives this instance and is shared by every instance; only
	 * UpdateViews sets it, and row clicks and the address chain read it.
	 */
	static findDriveRecordForWeek.Result result;

	/**
	 * Only the drive-record response is handled; a null result leaves the screen as it is.
	 */
	@Override
	public void UpdateViews(int szCmd, final Object resultObj,
			final Object lParam) {
		switch (szCmd) {

		// 请求行程日志返回
		case ViewMgr.DriveRecordForWeek_Result:
			if (null != resultObj) {

				result = (findDriveRecordForWeek.Result) resultObj;
				dealWith_DrivingLog();
			}

			break;
		default:
			break;
		}

	}

	private void dealWith_DrivingLog() {

		// An empty record list hides the list and shows the failure layout along with a toast.
		if (0 >= result.rec.size()) {
			setNoDriveLogShow(true);
			ToastUtil.show(TravelLogActivity.this, R.string.no_driving_log);
		} else {
			setNoDriveLogShow(false);
			setDrivingLogUIData();
		}
	}

	private void setDrivingLogUIData() {

		if (null == result || null == traveLogListAdapter)
			return;

		int size = result.rec.size();
		if (size <= 0)
			return;

		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

		// The records are put in the order the rows are shown (by start time), so the row click
		// and the address updates, which index result.rec, reach the matching row.
		Collections.sort(result.rec, new Comparator<findDriveRecordForWeek.Result.Rec>() {
			public int compare(findDriveRecordForWeek.Result.Rec r1, findDriveRecordForWeek.Result.Rec r2) {
				return getTimeFromDate(1 == r1.isRescue ? r1.createTimeConvert : r1.startTimeConvert)
						.compareTo(getTimeFromDate(1 == r2.isRescue ? r2.createTimeConvert : r2.startTimeConvert));
			}
		});

		// 更新本次行程汇总数据

		int mileage = new BigDecimal(result.mileage).setScale(0,
				BigDecimal.ROUND_HALF_UP).intValue();
		// Total mileage is first rounded half-up to a whole number: 12.5 becomes 13 and 12.4
		// becomes 12. addTitle does nothing if the adapter already holds rows.
		traveLogListAdapter.addTitle(String.valueOf(mileage),
				String.valueOf(result.totalTime), 
				String.valueOf(result.speedMax));

		for (int i = 0; i < size; i++) {
			Map<String, Object> travelData = new HashMap<String, Object>();
			findDriveRecordForWeek.Result.Rec single = result.rec.get(i);

			// Rescue records get only a start time and a placeholder spot; the spot is later
			// filled by the start-point lookup in the address chain.
			if (1 == single.isRescue) {
				travelData.put(TraveLogListAdapter.str_start_time,
						getTimeFromDate(single.createTimeConvert));
				travelData.put(TraveLogListAdapter.str_spot, getResources()
						.getString(R.string.regeo_requesting));
				travelData.put(TraveLogListAdapter.str_item_view_type,
						TraveLogListAdapter.Type_rescue_request_segment);
				dataList.add(travelData);
				continue;
			}

			float mileage1 = single.mileage;
			String strDurationTime;
			// Durations of 60 or more are shown in hours to one decimal, rounded half-up: 90 gives
			// 1.5 and 100 gives 1.7. Smaller values are shown whole with the minute suffix, so 45
			// gives 45.
			if (60 <= single.duration) {

				BigDecimal bg = new BigDecimal((double) single.duration / 60);
				strDurationTime = bg.setScale(1, BigDecimal.ROUND_HALF_UP)
						.toString()
						+ getResources().getString(R.string.time_hour);
			} else {

				strDurationTime = String.valueOf(single.duration)
						+ getResources().getString(R.string.time_min);

			}

			// getTimeFromDate keeps only HH:mm, so the rows carry no date.
			String strTemp = getTimeFromDate(single.startTimeConvert);
			travelData.put(TraveLogListAdapter.str_start_time, strTemp);

			strTemp = getTimeFromDate(single.endTimeConvert);
			travelData.put(TraveLogListAdapter.str_item_view_type,
					TraveLogListAdapter.Type_travel_segment);
			travelData.put(TraveLogListAdapter.str_end_time, strTemp);

			// Placeholders that updateItemAddress replaces as each lookup returns.
			travelData.put(TraveLogListAdapter.str_departure_location,
					getResources().getString(R.string.regeo_requesting));
			travelData.put(TraveLogListAdapter.str_arrive_location,
					getResources().getString(R.string.regeo_requesting));

			travelData.put(TraveLogListAdapter.str_mileage, new StringBuilder(
					String.valueOf(single.mileage)).append("km").toString());

			travelData.put(TraveLogListAdapter.str_time_span, strDurationTime);

			travelData.put(TraveLogListAdapter.str_average_speed,
					new StringBuilder(String.valueOf(single.speedAvg))
							.append("km/h").toString());

			travelData.put(TraveLogListAdapter.str_top_speed, new StringBuilder(
					String.valueOf(single.speedMax)).append("km/h")
					.toString());

			// Negative scores are shown as "0", so the adapter's wheel gets no negative progress.
			travelData.put(TraveLogListAdapter.str_score, new StringBuilder(""
					+ (single.score >= 0 ? single.score : 0)).toString());

			dataList.add(travelData);
		}
		
		// String order on zero-padded HH:mm is time order within one day, e.g. "09:05" before
		// "10:00"; rows whose time came back as "" sort first.
		Collections.sort(dataList, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> map1,
					Map<String, Object> map2) {
				return ((String) map1.get("start_time"))
						.compareTo((String) map2.get("start_time"));
			}
		});


		// Appended straight onto the adapter's live list after the title, so one notify covers all
		// rows.
		traveLogListAdapter.getM_data().addAll(dataList);
		traveLogListAdapter.notifyDataSetChanged();
		setTravelLogShow();

		// 更新当日行程信息的两个地址
		s_seqCurrent = -1;
		// Resetting to -1 restarts the chain at record 0; each later lookup is started from
		// onRegeocodeSearched when the previous one succeeds.
		queryAddressForSingleDrivingLog();

	}

	// 低16位为记录序号，0x10000位表示查询终点地址
	private static long s_seqCurrent = -1;

	/**
	 * Issues at most one reverse-geocode request per call and advances s_seqCurrent for the next
	 * call. Starting from 0 it queries record 0's start point and becomes 0x10000; at 0x10000 it
	 * queries record 0's end point and becomes 1. At the end step, a rescue record issues nothing,
	 * moves to the next index and recurses. An index past the last record sets -1 and stops.
	 */
	private void queryAddressForSingleDrivingLog() {

		if (null == result || 0 >= result.rec.size())
			return;
		if (-1 == s_seqCurrent)
			s_seqCurrent = 0;

		int index = (int) (s_seqCurrent & 0xffff);
		boolean isQueryDestination = (0 != (s_seqCurrent & 0x10000)) ? true
				: false;

		if (index >= result.rec.size()) {
			s_seqCurrent = -1;
			return;
		}

		findDriveRecordForWeek.Result.Rec single = result.rec.get(index);
		if (null == single)
			return;

		if (!isQueryDestination) {

			double lat = single.onlat;
			double lng = single.onlng;
			AMap_RegeocodeQuery query = new AMap_RegeocodeQuery(
					new LatLonPoint(lat, lng), 1000, GeocodeSearch.AMAP);
			// The tag holds the sequence as it was before advancing, so the reply can be routed to
			// the right row and field.
			query.setTag(String.valueOf(s_seqCurrent));
			geocoderSearch.getFromLocationAsyn(query);
			s_seqCurrent = s_seqCurrent | 0x10000;

		} else {

			// 如果是救援的，则不请求地址
			if (1 == single.isRescue) {
				s_seqCurrent = (s_seqCurrent & 0xffff) + 1;
				queryAddressForSingleDrivingLog();
			}
			// 如果是单次行程
			else {

				double lat = single.offlat;
				double lng = single.offlng;
				AMap_RegeocodeQuery query = new AMap_RegeocodeQuery(
						new LatLonPoint(lat, lng), 1000, GeocodeSearch.AMAP);
				query.setTag(String.valueOf(s_seqCurrent));
				geocoderSearch.getFromLocationAsyn(query);
				s_seqCurrent = (s_seqCurrent & 0xffff) + 1;

			}

		}

		return;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	private void setTravelLogShow() {

		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.drive_log_show_rl);
		if (null != relativeLayout) {
			relativeLayout.setVisibility(View.VISIBLE);
			RelativeLayout layout_fail = (RelativeLayout) findViewById(R.id.layout_failure);
			if (null != layout_fail) {
				layout_fail.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Only 19-character strings are cut: substring(11, 16) keeps characters 11 to 15, which for
	 * "yyyy-MM-dd HH:mm:ss" is "HH:mm". Any other length gives "".
	 */
	private String getTimeFromDate(String strDate) {

		if (19 == strDate.length()) {
			return strDate.substring(11, 16);
		}

		return "";
	}

	/**
	 * 隐藏行程列表，并按需显示无行程记录的提示
	 */
	private void setNoDriveLogShow(boolean isShow) {
		// Always hides the list; isShow only decides whether the failure layout is shown. Unlike
		// setTravelLogShow, both views must exist here.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.drive_log_show_rl);
		layout.setVisibility(View.INVISIBLE);
		RelativeLayout layout_fail = (RelativeLayout) findViewById(R.id.layout_failure);
		if (isShow) {
			layout_fail.setVisibility(View.VISIBLE);
		} else
			layout_fail.setVisibility(View.INVISIBLE);
	}

	/**
	 * Forward geocoding is never requested here, so this callback has nothing to do.
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

	}

	/**
	 * Decodes a tag back to a record index and a field. Rescue records always update the spot;
	 * otherwise bit 0x10000 picks the arrival field over the departure field. Example: seq 65537
	 * is index 1 with the bit set, so a trip at index 1 gets its arrive_location.
	 */
	private void updateSingleDrivingLogAddress(final long seq,
			final String address) {

		boolean isQueryDestination = (0 != (0x10000 & seq)) ? true : false;
		int location = (int) (0xffff & seq);
		if (location < result.rec.size()) {
			findDriveRecordForWeek.Result.Rec single = result.rec.get(location);
			if (1 == single.isRescue) {
				traveLogListAdapter.updateItemAddress(location,
						TraveLogListAdapter.str_spot, address);
			} else if (isQueryDestination) {
				traveLogListAdapter.updateItemAddress(location,
						TraveLogListAdapter.str_arrive_location, address);
			} else {
				traveLogListAdapter.updateItemAddress(location,
						TraveLogListAdapter.str_departure_location, address);
			}

		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

		// Only a successful reply with a formatted address advances the chain; every failure path
		// just shows a toast, so the remaining rows keep their placeholder text.
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			long seq = Long.parseLong(((AMap_RegeocodeQuery) result
					.getRegeocodeQuery()).getTag().toString());
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {

				String addressName = result.getRegeocodeAddress()
						.getFormatAddress()
						+ "附近";
				updateSingleDrivingLogAddress(seq, addressName);

				// 请求下一个地址
				queryAddressForSingleDrivingLog();
			} else {
				ToastUtil.show(TravelLogActivity.this, R.string.no_result);
			}
		} else if (rCode == 27) {
			ToastUtil.show(TravelLogActivity.this, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.show(TravelLogActivity.this,
					R.string.get_last_car_location_failure);
		} else {
			ToastUtil.show(TravelLogActivity.this,
					getString(R.string.get_last_car_location_failure) + rCode);
		}
	}

	/**
	 * Rescue records open nothing. For trips, the record index is passed as a string extra, and it
	 * lines up with result.rec because that list was sorted in row order.
	 */
	private void ShowDrivingLogOnMap(findDriveRecordForWeek.Result.Rec single,
			int location) {
		if (1 != single.isRescue) {
			Intent intent = new Intent(this, TravelLogMapActivity.class);

			intent.putExtra("data_source", "1");
			intent.putExtra("s_data_recs", String.valueOf(location));

			startActivity(intent);

		}

	}

}
