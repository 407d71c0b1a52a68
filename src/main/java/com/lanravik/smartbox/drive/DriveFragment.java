/*
 * Drives the car-trip screen: a map with the car's last known address and the route of its most
 * recent trip, plus mileage, driving-time, average-speed and overspeed figures for one week. When
 * the view is first created, it fills the screen from a per-terminal ACache and then requests
 * fresh data through HttpProtocolFactory. Replies come back through UpdateViews, keyed by ViewMgr
 * result codes. A last-trip reply triggers a second request for that trip's route, and a position
 * reply triggers an AMap reverse geocode whose answer arrives in onRegeocodeSearched. A two-minute
 * timer and a network-reconnect broadcast both re-request the position and the last trip, and the
 * week shown starts as last week and moves once to the current week if its first total is zero.
 */
package com.lanravik.smartbox.drive;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.broadcast.NetworkChangeBroadcastReceiver;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.data.DataMgr;
import com.lanravik.http_protocol.findDriveRecordForWeek;
import com.lanravik.http_protocol.findLastDriveRecord;
import com.lanravik.http_protocol.getCarTrackData;
import com.lanravik.http_protocol.getDrivingCount;
import com.lanravik.imhereobd.ScanLife.CaptureActivity;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.smartboxhost.ProxyApplication;
import com.lanravik.utils.StringUtils;
import com.lanravik.utils.UIUtils;
import com.lanravik.views.ViewMgr;
import com.zenvonex.http.HttpRequesterBase;
import com.zenvonex.tools.ACache;
import com.zenvonex.tools.TimeHelper;
import com.zenvonex.tools.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the callback for HTTP results (UpdateViews) and as the listener for
 * reverse-geocode results. The map, timer, receiver and ViewMgr registration are set up in
 * onCreate and onCreateView and released in onDestroy.
 */
public class DriveFragment extends Fragment implements BaseViewCallBack, GeocodeSearch.OnGeocodeSearchListener {
	@ViewInject(R.id.map)
	private MapView mapView;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	/**
	 * Holds the address text built by onRegeocodeSearched, used only to compose the address label.
	 */
	private String addressName;
	// 行驶统计数据
	@ViewInject(R.id.tv_total_mileage)
	private TextView tv_total_mileage;
	@ViewInject(R.id.tv_total_time)
	private TextView tv_total_time;
	@ViewInject(R.id.tv_average_speed)
	private TextView tv_average_speed;
	@ViewInject(R.id.tv_total_over_speed)
	private TextView tv_total_over_speed;

	@ViewInject(R.id.tv_date_span)
	private TextView tv_date_span;
	@ViewInject(R.id.bt_fullsrceen)
	private Button bt_fullsrceen;

	@ViewInject(R.id.ib_record)
	private ImageButton ib_record;
	@ViewInject(R.id.ib_chart)
	private ImageButton ib_chart;

	@ViewInject(R.id.rl_tip_msg)
	private RelativeLayout rl_tip_msg;

	/**
	 * Inflated once and kept, so returning to the fragment reuses the same map and widgets instead
	 * of rebuilding them.
	 */
	private View view;
	private AMap aMap;
	private LatLng mCarPoision;// 爱车位置
	/**
	 * Static, so the last route delivered to any instance is shared; it is replaced on each
	 * DrivingRoutes_Result that carries data.
	 */
	public static List<getCarTrackData.Result2.TrackList> recs;// 轨迹
	private Polyline m_routes;// 轨迹
	private UiSettings mUiSettings;
	private Marker m_markerDrivingStart;
	private Marker m_markerDrivingEnd;
	/**
	 * Allows exactly one retry with the current week when the first weekly total comes back zero;
	 * nothing sets it back to true.
	 */
	private boolean isFirstTime = true;
	/**
	 * Fires every two minutes to refresh the position and the last trip; it is cancelled in
	 * onDestroy.
	 */
	Timer truckTimer = null; // 定时器

	/**
	 * Start and end of the displayed statistics week, six days apart; initCache sets both before
	 * getrecentData formats them.
	 */
	private Calendar m_statistic_dateFrom;
	private Calendar m_statistic_dateTo;

	/**
	 * Static copy of the latest last-trip reply, replaced whenever LastDriveRcoder_Result arrives
	 * with a result.
	 */
	public static findLastDriveRecord.Result2 lastResult;
	/**
	 * Start time of the last trip, handed to TravelLogActivity; it stays null until a last-trip
	 * reply with both times arrives.
	 */
	private String sLastDate;
	/**
	 * Endpoints of the drawn route, set by drawLastDrivingRoutes.
	 */
	LatLng latlngStart;
	LatLng latlngEnd;

	private Context mAppContext;
	private NetworkChangeBroadcastReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reconnecting re-requests the position and the last trip; the unconnected and connecting
		// states are ignored.
		receiver = new NetworkChangeBroadcastReceiver();
		receiver.setOnNetworkChangeListener(new NetworkChangeBroadcastReceiver.OnNetworkChangeListener() {
			@Override
			public void onNetworkUnconnected() {
			}

			@Override
			public void onNetworkConnected() {
				getTrackData();
			}

			@Override
			public void onNetworkConnecting() {
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// Registered on the hosting activity, so onDestroy must unregister it there.
		getActivity().registerReceiver(receiver, filter);

		// The TimerTask runs on the timer's own thread, so it only sends a message and mhandler
		// does the work on the thread that built the fragment. The first run comes after 120 s,
		// then every 120 s.
		truckTimer = new Timer();
		truckTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mhandler.sendEmptyMessage(0);
			}
		}, 120000, 120000); // 延时120000ms后执行，每120000ms执行一次
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.drive_fragment, container, false);
			// Field injection and @OnClick binding must happen before any widget field below is
			// used.
			ViewUtils.inject(this, view);

			DataMgr d = DataMgr.getIns();
			d.init(this.getActivity());

			// The map gets its lifecycle calls by hand: onCreate here, and onResume, onPause,
			// onSaveInstanceState and onDestroy in the matching fragment callbacks.
			mapView.onCreate(savedInstanceState);

			// Paired with UnRegisterView in onDestroy.
			ViewMgr.getIns().RegisterView(this);

			Log.d("tbox_debug", DataMgr.mTerminalID + ":id");
			// With no bound terminal the bind prompt is shown, but the data requests below still
			// go out.
			if (TextUtils.isEmpty(DataMgr.mTerminalID)) { // 提示绑定TBOX
				rl_tip_msg.setVisibility(View.VISIBLE);
			}

			// Order matters. setupMap must obtain aMap before initCache can draw a cached route,
			// because drawLastDrivingRoutes returns early on a null map. initCache must also set
			// the date range that getrecentData formats.
			setupMap();
			initCache();
			getrecentData();

		} else {
			// A View can have only one parent, so the kept view is detached from its old container
			// before it is returned again.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		}
		return view;
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setupMap() {
		// The guard keeps getMap and the UI settings to a single setup even if this is called
		// again.
		if (aMap == null) {
			aMap = mapView.getMap();
			// 设置放大缩小按钮是否显示
			mUiSettings = aMap.getUiSettings();
			mUiSettings.setZoomControlsEnabled(false);
		}
	}

	/**
	 * Resets the range to last Monday through last Sunday. Then, only when a terminal is bound, it
	 * redraws from the ACache named after the terminal ID: key "9" holds a route, "12" a driving
	 * count and "11" a week of records. Absent keys are skipped.
	 */
	private void initCache() {
		// 默认上周
		m_statistic_dateFrom = getLastMondayCalendar();
		m_statistic_dateTo = (Calendar) (m_statistic_dateFrom.clone());
		// Monday plus 6 days gives the Sunday of the same week.
		m_statistic_dateTo.add(Calendar.DATE, 6);
		if (TextUtils.isEmpty(DataMgr.mTerminalID))
			return;

		ACache cache = ACache.get(getActivity().getApplicationContext(), DataMgr.mTerminalID);
		if (cache != null) {
			JSONObject Json = cache.getAsJSONObject(String.valueOf(9));
			if (Json != null) {
				getCarTrackData.Result2 result = HttpRequesterBase.JsonToPOJO(Json, getCarTrackData.Result2.class);
				if (result.data != null) {
					drawLastDrivingRoutes(result.data.trackList);
				}
			}
			Json = cache.getAsJSONObject(String.valueOf(12));
			if (Json != null) {
				getDrivingCount.Result result = HttpRequesterBase.JsonToPOJO(Json, getDrivingCount.Result.class);

				if (result.drivingCount != null) {
					tv_total_over_speed.setText(result.drivingCount.speedTimes);
				}

			}
			Json = cache.getAsJSONObject(String.valueOf(11));
			if (Json != null) {
				findDriveRecordForWeek.Result result = HttpRequesterBase.JsonToPOJO(Json,
						findDriveRecordForWeek.Result.class);

				// The label and totals use the last-week range that was just reset above.
				setStartDate(m_statistic_dateFrom, m_statistic_dateTo);
				setDrivingStatisticUI(result);

			}

		}
	}

	/**
	 * Built while the fragment is constructed, so it is bound to that thread's Looper. Returning
	 * false lets Handler.handleMessage run as well, which does nothing by default.
	 */
	public Handler mhandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) { // 处理数据
			getTrackData();
			return false;
		}
	});

	/**
	 * Lighter refresh used by the timer and the reconnect listener. It requests only the position
	 * and the last-trip record, passing false as the position request's flag where getrecentData
	 * passes true.
	 */
	private void getTrackData() {
		HttpProtocolFactory.getIns().getCarLastPoision(this, false);
		HttpProtocolFactory.getIns(ProxyApplication.mAppContext).getLastDriveRecord(this);
	}

	/**
	 * 获取数据
	 */
	private void getrecentData() {
		// Full load: position, last trip, and then the week's records and driving count for
		// m_statistic_dateFrom to m_statistic_dateTo, both dates formatted with mDatePatternEN.
		HttpProtocolFactory.getIns().getCarLastPoision(this, true);
		HttpProtocolFactory.getIns(getActivity().getApplicationContext()).getLastDriveRecord(this);

		String strDateFrom = TimeHelper.formatDate(m_statistic_dateFrom.getTime(), TimeHelper.mDatePatternEN);
		String strDateTo = TimeHelper.formatDate(m_statistic_dateTo.getTime(), TimeHelper.mDatePatternEN);

		HttpProtocolFactory.getIns().getDriveRecordForWeek(strDateFrom, strDateTo, this, false);
		HttpProtocolFactory.getIns().getDriveCount(strDateFrom, strDateTo, this);
	}

	/**
	 * Returns Monday of the previous Monday-to-Sunday week, keeping the current time of day.
	 * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). On Wednesday (4) it steps back 5+4 = 9
	 * days, and on Monday (2) it steps back 7 days. Sunday needs the extra 7 and steps back 13
	 * days, because the Monday six days earlier belongs to Sunday's own week.
	 */
	private Calendar getLastMondayCalendar() {
		Calendar mondayCalendar = Calendar.getInstance();
		int dayWeek = mondayCalendar.get(Calendar.DAY_OF_WEEK);
		if (1 == dayWeek) {
			mondayCalendar.add(Calendar.DATE, -5 - dayWeek - 7);
		} else {
			mondayCalendar.add(Calendar.DATE, -5 - dayWeek);
		}
		return mondayCalendar;
	}

	@OnClick({ R.id.ib_chart })
	public void onButtonChartClick(View v) {
		Intent i = new Intent(getActivity(), StatisActivity.class);
		startActivity(i);
	}

	@OnClick({ R.id.bt_bindsb })
	public void onbindsbClick(View v) {
		Intent i = new Intent(getActivity(), CaptureActivity.class);
		startActivity(i);
	}

	@OnClick({ R.id.iv_delete_tip })
	public void oniv_delete_tipClick(View v) {
		rl_tip_msg.setVisibility(View.GONE);
	}

	@OnClick({ R.id.ib_record })
	public void onButtonRecordClick(View v) {
		Intent i = new Intent(getActivity(), TravelLogActivity.class);
		// sLastDate may be null if no last trip is known yet.
		i.putExtra(TravelLogActivity.driving_day, sLastDate);
		startActivity(i);
	}

	@OnClick({ R.id.bt_fullsrceen })
	public void onButtonFullsrceenClick(View v) {
		Intent intent = new Intent(getActivity(), TravelLogMapActivity.class);
		intent.putExtra("data_source", "0");

		startActivity(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// Re-fits the camera to the drawn route; this does nothing while no route is drawn.
		adjustMapToRoutesRegion(m_routes, false, 0);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Exceptions from the map's state saving are caught and dropped, so the fragment's own
		// state is still saved.
		try {
			mapView.onSaveInstanceState(outState);
		} catch (Exception e) {

		}
	}

	@Override
	public void onDestroy() {
		ViewMgr.getIns().UnRegisterView(this);
		mapView.onDestroy();
		// Cancelling stops further refresh messages after destruction.
		if(truckTimer != null)
			truckTimer.cancel();
		// Unregisters only while attached; nulling the field makes a repeated call skip this
		// block.
		if (receiver != null && getActivity() != null) {
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();

	}

	/**
	 * 更新爱车位置
	 * 
	 * @param strLng
	 * @param strLat
	 */
	private void updateCarPositionText(String strLng, String strLat) {
		// The first argument becomes the LatLng latitude and the second its longitude; UpdateViews
		// passes resul2 first and resul second.
		mCarPoision = new LatLng(Double.parseDouble(strLng), Double.parseDouble(strLat));
		if (mCarPoision != null) {
			GeocodeSearch geocoderSearch = new GeocodeSearch(ProxyApplication.mAppContext);

			geocoderSearch.setOnGeocodeSearchListener(this);
			// Reverse geocodes within a 1000 m radius in AMap coordinates; LatLonPoint takes
			// latitude then longitude. The answer arrives asynchronously in onRegeocodeSearched.
			RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(mCarPoision.latitude, mCarPoision.longitude),
					1000, GeocodeSearch.AMAP);
			geocoderSearch.getFromLocationAsyn(query);
		} else {

			ToastUtil.show(ProxyApplication.mAppContext, R.string.get_last_car_location_failure);
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

		// Only AMap's success code is success. 27 is shown as a network error, 32 as a location failure, and any
		// other code is appended to the failure message.
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			RegeocodeAddress rAddrs = result.getRegeocodeAddress();
			if (result != null && rAddrs != null) {

				// The label is the formatted address, then the first POI's string form if there is
				// one, then "附近". For example, address A with first POI P gives "爱车位置:AP附近".
				addressName = rAddrs.getFormatAddress();
				List<PoiItem> pois = rAddrs.getPois();
				if (pois != null && pois.size() > 0) {

					addressName += (pois.get(0));
				}
				addressName += "附近";
				tv_address.setText("爱车位置:" + addressName);
			} else {
				ToastUtil.show(ProxyApplication.mAppContext, R.string.no_result);
			}
		} else if (rCode == 27) {

			ToastUtil.show(ProxyApplication.mAppContext, R.string.error_network);
		} else if (rCode == 32) {

			ToastUtil.show(ProxyApplication.mAppContext, R.string.get_last_car_location_failure);
		} else {

			ToastUtil.show(ProxyApplication.mAppContext, getString(R.string.get_last_car_location_failure) + rCode);
		}
	}

	/**
	 * 画出最近一次行程的轨迹及始末点
	 * 
	 * @param routes
	 */
	private void drawLastDrivingRoutes(List<getCarTrackData.Result2.TrackList> routes) {
		// Nothing is drawn before the map exists or for fewer than two points, and m_routes then
		// keeps its previous value. The polyline is added on top of what is already on the map;
		// UpdateViews clears the map first when a new route arrives.
		if (aMap == null || routes == null)
			return;

		int size = routes.size();
		if (1 < size) {
			PolylineOptions po = new PolylineOptions();
			// The width is 3 dp converted to pixels, so the line keeps the same visual thickness
			// on any screen density.
			po.color(getResources().getColor(R.color.routes_color));
			po.width(UIUtils.dip2px(ProxyApplication.mAppContext, 3));
			po.zIndex(100);
			for (int i = 0; i < size; i++) {

				LatLng latlng = new LatLng(StringUtils.latLngString2Double(routes.get(i).lat),
						StringUtils.latLngString2Double(routes.get(i).lng));
				po.add(latlng);
			}

			m_routes = aMap.addPolyline(po);
			latlngStart = new LatLng(StringUtils.latLngString2Double(routes.get(0).lat),
					StringUtils.latLngString2Double(routes.get(0).lng));
			latlngEnd = new LatLng(StringUtils.latLngString2Double(routes.get(routes.size() - 1).lat),
					StringUtils.latLngString2Double(routes.get(routes.size() - 1).lng));

			// The camera fit is posted rather than applied at once (see moveMapTo), so the markers
			// added next are already on the map when it runs.
			adjustMapToRoutesRegion(m_routes, false, 0);
			m_markerDrivingStart = aMap.addMarker(new MarkerOptions().position(latlngStart).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.driving_start)));
			m_markerDrivingEnd = aMap.addMarker(new MarkerOptions().position(latlngEnd).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.driving_end)));

		}
	}

	/**
	 * 把带有轨迹、标记的地图显示到适合的范围， 保证轨迹、标记都能够显示到。
	 */
	private void adjustMapToRoutesRegion(LatLng latlngStart, LatLng latlngEnd) {
		// Fits just the two points with zero padding and moves the camera without animation.
		if (latlngStart == null || latlngEnd == null)
			return;

		LatLngBounds bounds = new LatLngBounds.Builder().include(latlngStart).include(latlngEnd).build();
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
	}

	/**
	 * 把带有轨迹、标记的地图显示到适合的范围， 保证轨迹、标记都能够显示到。
	 */
	private void adjustMapToRoutesRegion(Polyline polyline, boolean isMapViewExpanded, int delayMillis) {
		// Fits the camera to the polyline's bounding box. When not expanded, the box's north edge
		// is raised by the latitude span divided by 1.8. For example, a span from 30.0 to 30.9
		// adds 0.5 above 30.9, so the route sits in the lower part of the view. When expanded, the
		// box is used as it is.
		if (polyline == null || polyline.getPoints() == null)
			return;

		LatLng[] latlngRect;
		List<LatLng> list = new ArrayList<LatLng>();
		latlngRect = getLatLngRect(polyline.getPoints());
		if (latlngRect != null) {
			if (!isMapViewExpanded) {
				list.add(new LatLng(latlngRect[0].latitude, latlngRect[0].longitude));
				double yCorrect;
				yCorrect = (latlngRect[1].latitude - latlngRect[0].latitude) / 1.8;
				list.add(new LatLng(latlngRect[1].latitude + yCorrect, latlngRect[1].longitude));
			} else {
				list.add(new LatLng(latlngRect[0].latitude, latlngRect[0].longitude));
				list.add(new LatLng(latlngRect[1].latitude, latlngRect[1].longitude));

			}
			moveMapTo(list, true, delayMillis);
		}
	}

	private void moveMapTo(final List<LatLng> rigion, final boolean isAnimating, int delayMillis) {
		// Needs at least two corners. The camera change is posted to a Handler on the calling
		// thread, so even with zero delay it runs after the current message. It then uses the map
		// view's width and height at that moment with padding 2, and animation takes 500 ms.
		if (rigion == null || 2 > rigion.size())
			return;

		LatLngBounds bounds;
		LatLngBounds.Builder builder = LatLngBounds.builder();
		for (int i = 0; i < rigion.size(); i++) {
			builder.include(rigion.get(i));
		}

		bounds = builder.build();

		/** android handler postDelayed的用法 */
		final LatLngBounds finalLatLngBounds = bounds;

		new Handler().postDelayed(new Runnable() {

			public void run() {
				if (isAnimating)
					aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(finalLatLngBounds, mapView.getWidth(),
							mapView.getHeight(), 2), 500, null);
				else
					aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(finalLatLngBounds, mapView.getWidth(),
							mapView.getHeight(), 2));
			}

		}, delayMillis);
	}

	/**
	 * 从一系列的标记里，获取显示正确的名标范围区
	 */
	public static LatLng[] getLatLngRect(List<LatLng> routes) {
		// Returns the bounding box of the points as [min latitude and longitude, max latitude and
		// longitude]. For example, (30.1,120.5) and (30.3,120.2) give [(30.1,120.2),(30.3,120.5)].
		// It returns null for fewer than two points, which callers treat as nothing to fit.
		int size = routes.size();

		if (1 < size) {
			double latmin = 180.0;
			double latmax = 0.0;
			double lngmin = 180.0;
			double lngmax = 0.0;

			for (int i = 0; i < size; i++) {
				LatLng latlng = routes.get(i);
				if (latmin > latlng.latitude) {
					latmin = latlng.latitude;
				}

				if (latmax < latlng.latitude) {
					latmax = latlng.latitude;
				}

				if (lngmin > latlng.longitude) {
					lngmin = latlng.longitude;
				}

				if (lngmax < latlng.longitude) {
					lngmax = latlng.longitude;
				}
			}

			return new LatLng[] { new LatLng(latmin, lngmin), new LatLng(latmax, lngmax) };
		}

		return null;
	}

	@Override
	public void UpdateViews(int resCode, Object resul, Object resul2) {
		// Single entry point for all async results; each case casts resul to the reply type for
		// its code.
		switch (resCode) { // 处理数据

		case ViewMgr.CAR_POISION_UPDATE:// 车辆最后位置信息
			// Both strings are parsed as doubles, so a non-numeric value throws
			// NumberFormatException from here.
			updateCarPositionText((String) resul2, (String) resul);
			break;
		case ViewMgr.DrivingRoutes_Result:

			if (resul != null) {
				// Clearing removes the old route and markers before the new route is drawn; it
				// also happens when the reply holds no data, which leaves the map empty.
				aMap.clear();

				getCarTrackData.Result2 result = ((getCarTrackData.Result2) resul);
				ACache cache = ACache.get(ProxyApplication.getAppContext(), DataMgr.getIns().readTiminalUserId2Xml());
				JSONObject response = null;
				if (result != null && result.data != null) {

					try {
						response = HttpRequesterBase.POJOToJson(result, getCarTrackData.Result2.class);
					} catch (JSONException e) {

						e.printStackTrace();
					}
					// Stored under key "9", the same key initCache reads a cached route from.
					cache.put(String.valueOf(9), response);

					{
						recs = result.data.trackList;
						drawLastDrivingRoutes(result.data.trackList);
					}
				}
			}
			break;
		case ViewMgr.LastDriveRcoder_Result:// 最新一次行程
			if (resul != null) {

				DriveFragment.lastResult = (findLastDriveRecord.Result2) resul;
				try {
					// The route is requested only when both converted times are present, and its
					// DrivingRoutes_Result reply then draws it. Any exception here is logged and
					// the record is ignored.
					if (lastResult.data != null && lastResult.data.startTimeConvert != null
							&& lastResult.data.endTimeConvert != null) {
						sLastDate = lastResult.data.startTimeConvert;
						HttpProtocolFactory.getIns().getDrivingRoutesByTimeSpan(lastResult.data.startTimeConvert,
								lastResult.data.endTimeConvert, this);
					}
				} catch (Exception e) {
					Log.e("DriveFragment", "findlastdriveRecord data is null");
				}
			}
			break;

		case ViewMgr.DriveRecordForWeek_Result:// 历史统计数据
			if (resul != null) {

				findDriveRecordForWeek.Result result = ((findDriveRecordForWeek.Result) resul);

				dealwith_DriveRecordForWeek(result);
			}
			break;
		case ViewMgr.DriveingCount_Result:
			if (resul != null) {
				try {
					getDrivingCount.Result result = ((getDrivingCount.Result) resul);

					// Returning here ends UpdateViews, the same effect as break. A blank
					// speedTimes leaves the current text, and a failed cast or other exception
					// shows "0".
					if (result.drivingCount == null) {
						return;
					}
					if (result.drivingCount.speedTimes != null && !"".equals(result.drivingCount.speedTimes.trim())) {
						tv_total_over_speed.setText(result.drivingCount.speedTimes);
					}
				} catch (Exception e) {
					tv_total_over_speed.setText("0");
				}
			}
			break;

		case ViewMgr.BOUND_TN:

			// Binding a terminal hides the prompt and reloads from the new terminal's cache and
			// from the server. The range resets to last week, but isFirstTime is not restored.
			rl_tip_msg.setVisibility(View.GONE);

			initCache();
			getrecentData();
			break;
		case ViewMgr.UN_BOUND_TN:

			// Unbinding clears the map and resets every figure and label.
			rl_tip_msg.setVisibility(View.VISIBLE);
			aMap.clear();
			tv_address.setText("");
			tv_total_mileage.setText("0");
			tv_total_time.setText("0");
			tv_average_speed.setText("0");
			tv_date_span.setText("");
			tv_total_over_speed.setText("0");

			break;
		default:
			break;
		}
	}

	/*
	 * 首次统计结果为空时，重新计算统计周期并再次请求
	 */
	private void dealwith_DriveRecordForWeek(findDriveRecordForWeek.Result result) {
		// Only the first empty week triggers a retry. Its reply comes back here with isFirstTime
		// false and is then shown, even if it is still empty.
		if (isFirstTime && result.totalTime == 0) {
			isFirstTime = false;
			// The range is recomputed from today: the Monday of the current week.
			m_statistic_dateFrom = Calendar.getInstance();
			// For Sunday (1), the Monday six days back is taken; for other days, DAY_OF_WEEK is
			// set to Monday (2) within the current week.
			if (m_statistic_dateFrom.get(Calendar.DAY_OF_WEEK) == 1) {

				m_statistic_dateFrom.add(Calendar.DAY_OF_YEAR, -6);
			} else {
				m_statistic_dateFrom.set(Calendar.DAY_OF_WEEK, 2);
			}

			m_statistic_dateTo = (Calendar) m_statistic_dateFrom.clone();
			m_statistic_dateTo.add(Calendar.DAY_OF_YEAR, 6);

			String strDateFrom = TimeHelper.formatDate(m_statistic_dateFrom.getTime(), TimeHelper.mDatePatternEN);
			String strDateTo = TimeHelper.formatDate(m_statistic_dateTo.getTime(), TimeHelper.mDatePatternEN);
			// Sends the same request as getrecentData, now for the current week.
			HttpProtocolFactory.getIns().getDriveRecordForWeek(strDateFrom, strDateTo, this, false);

		} else {
			// The label uses the range that produced this result.
			setStartDate(m_statistic_dateFrom, m_statistic_dateTo);
			setDrivingStatisticUI(result);
		}
	}

	/**
	 * 显示汇总数据
	 * 
	 * @param result
	 */
	private void setDrivingStatisticUI(findDriveRecordForWeek.Result result) {
		String str;
		// A null result shows a network-error toast and leaves every figure unchanged.
		if (result == null) {
			ToastUtil.show(ProxyApplication.mAppContext, R.string.error_network);
		} else {
			// Totals recomputed from the per-trip records overwrite the server's totalTime and
			// mileage. With no records, the server totals are used only for the average speed.
			if (result.rec != null) {
				result.totalTime = 0;
				result.mileage = 0;
				for (findDriveRecordForWeek.Result.Rec rec : result.rec) {
					result.totalTime += rec.duration;
					result.mileage += rec.mileage;
				}

				// 行驶里程
				str = (new BigDecimal(result.mileage).setScale(0, BigDecimal.ROUND_HALF_UP)).toString();
				tv_total_mileage.setText(str);

				// totalTime is treated as minutes: 150 shows "2.5" with the hour unit, and 45
				// shows "45" with the minute unit.
				if (60 <= result.totalTime) {
					str = (new BigDecimal(result.totalTime / 60.0).setScale(1, BigDecimal.ROUND_HALF_UP)).toString();
					TextView txt_total_time_unit = (TextView) view.findViewById(R.id.txt_total_time_unit);
					txt_total_time_unit.setText(getResources().getString(R.string.time_hour));
				} else {
					str = String.valueOf(result.totalTime);
					TextView txt_total_time_unit = (TextView) view.findViewById(R.id.txt_total_time_unit);
					txt_total_time_unit.setText(getResources().getString(R.string.time_min));
				}
				tv_total_time.setText(str);
			}
			// 平均时速
			if (0.0f < result.mileage && 0 < result.totalTime) {
				// Average is mileage per hour: 30 over 45 minutes gives 30 / 0.75 = 40, rounded
				// half-up. The guard above requires both values to be positive, so there is no
				// division by zero.
				float fspeed = (result.mileage / (result.totalTime / 60.0f));
				int speed = new BigDecimal(fspeed).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				str = String.valueOf(speed);
				tv_average_speed.setText(str);
			} else {
				tv_average_speed.setText("0");
			}

			str = String.valueOf(result.speedMax);
		}
	}

	public void setStartDate(Calendar dateFrom, Calendar dateTo) {
		// Writes "from-to" to tv_date_span. Across a year boundary both ends use mDatePatternEN,
		// otherwise mDatePatternShort; nothing is written if either date is null.
		if (dateFrom != null && dateTo != null) {// 画时间
			if (dateFrom.get(Calendar.YEAR) != dateTo.get(Calendar.YEAR)) {
				String strFromDate = TimeHelper.formatDate(dateFrom.getTime(), TimeHelper.mDatePatternEN);
				String strToDate = TimeHelper.formatDate(dateTo.getTime(), TimeHelper.mDatePatternEN);
				tv_date_span.setText(strFromDate + "-" + strToDate);
			} else {
				String strFromDate = TimeHelper.formatDate(dateFrom.getTime(), TimeHelper.mDatePatternShort);
				String strToDate = TimeHelper.formatDate(dateTo.getTime(), TimeHelper.mDatePatternShort);
				tv_date_span.setText(strFromDate + "-" + strToDate);
			}
		}

	}
}
