/*
 * Shows one trip on an AMap 2D map: the route as a polyline with start and end markers, coloured
 * dots for abnormal driving events, mileage, average speed, duration, time span and an animated
 * score wheel. onCreate injects the views, sets up the map and calls initUI, which reads the trip
 * either from DriveFragment's static last-trip data or from TravelLogActivity's static weekly list
 * at the index passed in the intent. Route and event data arrive asynchronously through
 * UpdateViews, which clears the map, draws the route and refits the camera. The previous and next
 * buttons walk the weekly list by re-running the same requests. Tapping an event row filters
 * markers by type, the checkbox toggles an expanded layout, and share captures the map.
 */
package com.lanravik.smartbox.drive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.http_protocol.findDriveRecordAbnormalList;
import com.lanravik.http_protocol.findDriveRecordForWeek;
import com.lanravik.http_protocol.findLastDriveRecord;
import com.lanravik.http_protocol.getCarTrackData;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.smartboxhost.ProgressWheel;
import com.lanravik.smartboxhost.ProxyApplication;
import com.lanravik.utils.StringUtils;
import com.lanravik.utils.UIUtils;
import com.zenvonex.tools.CommonHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import com.lanravik.views.ViewMgr;

/***
 * 地图放大查看行程日志
 *
 */

public class TravelLogMapActivity extends Activity implements BaseViewCallBack, AMap.OnMapScreenShotListener {
    /**
     * Values for the s_data_source extra; initUI compares the extra against these to pick where
     * the trip data comes from.
     */
    public static final String s_from_main 						= "0";
    public static final String s_from_day_log 				= "1";
    public static final String s_data_source 					= "data_source";
    /**
     * s_location and s_data_recs hold the same key string, so either names the extra that carries
     * the record index as a decimal string.
     */
    public static final String s_location 						= "s_data_recs";
    public static final String s_data_recs 						= "s_data_recs";
    /**
     * Set in onDestroy; UpdateViews checks it so a route that arrives after destruction is not
     * drawn.
     */
    public  boolean Isdestory = false;

    /**
     * Stays -1 when opened from the main screen; the day-log path parses it from the intent, and
     * previous/next move it within recs.
     */
    private int location = -1;	//记录当前的行程位置页
    
	@ViewInject(R.id.map_detail)				private MapView mapView;
    private AMap aMap;
    private UiSettings mUiSettings; //定义一个UiSettings对象
    private Marker m_markerDrivingStart;
    private Marker m_markerDrivingEnd;
    private BitmapDescriptor m_bmpDrivingStart;
    private BitmapDescriptor m_bmpDrivingEnd;
    private Polyline m_drivingRoutesPolyline;

    /**
     * Abnormal-event markers added by drawAbnormalEventsCircles, each tagged with its event type
     * as the marker object; showAbnormalEventByType walks this list to filter them.
     */
    private List<Marker> m_abnormalMarker = new ArrayList<Marker>();

    private boolean m_isMapViewExpanded = false;


    /**
     * Event type codes as they arrive in the abnormal list records; they also index the colour
     * table in createAbnormalEventBitmap.
     */
    private final int s_abnormalType_suddenRevvingup 		= 2;	//急加速
    private final int s_abnormalType_suddenBrake 				= 3;	//急减速
    private final int s_abnormalType_sharpTurn 					= 4;	//急转弯
    private final int s_abnormalType_overSpeed 					= 5;	//超速行驶
    private final int s_abnormalType_fatigueDriving 		= 6;	//疲劳驾驶
    private final int s_abnormalType_lonIdling 					= 7;	//怠速
    /**
     * Type currently isolated on the map, or 0 when all markers are shown.
     */
    private int m_currentAbnormalShowType 							= 0;

    @ViewInject(R.id.btn_share)											private TextView btn_share;
    @ViewInject(R.id.txt_average_speed)							private TextView txt_average_speed;
    @ViewInject(R.id.txt_mileage)										private TextView txt_mileage;
    @ViewInject(R.id.txt_total_time)								private TextView txt_total_time;
    @ViewInject(R.id.txt_time_span)									private TextView txt_time_span;
    
    @ViewInject(R.id.txt_over_speed)								private TextView txt_over_speed;
    @ViewInject(R.id.txt_sharp_turn)								private TextView txt_sharp_turn;
    @ViewInject(R.id.txt_sudden_brake)							private TextView txt_sudden_brake;
    @ViewInject(R.id.txt_sudden_revving_up)					private TextView txt_sudden_revving_up;
    @ViewInject(R.id.txt_long_idling)								private TextView txt_long_idling;
    @ViewInject(R.id.txt_fatigue_driving)						private TextView txt_fatigue_driving;
    
	@ViewInject(R.id.layout_overspeed)					private RelativeLayout layout_overspeed;
	@ViewInject(R.id.layout_sudden_revvingup)			private RelativeLayout layout_sudden_revvingup;
	@ViewInject(R.id.layout_sudden_brake)				private RelativeLayout layout_sudden_brake;
	@ViewInject(R.id.layout_sharp_turn)					private RelativeLayout layout_sharp_turn;
	@ViewInject(R.id.layout_fatigue_driving)			private RelativeLayout layout_fatigue_driving;
	@ViewInject(R.id.layout_long_idling)				private RelativeLayout layout_long_idling;
	
	
	

    @ViewInject(R.id.chkbox_fullsrceen)							private CheckBox checkbox;
    
    @ViewInject(R.id.btn_previous)									private ImageButton btn_previous;
    @ViewInject(R.id.btn_next)											private ImageButton btn_next;
    
    /**
     * Weekly records shared from TravelLogActivity; null when opened from the main screen, which
     * keeps previous/next from acting.
     */
    private List<findDriveRecordForWeek.Result.Rec> recs;
    /**
     * Score animation thread; it also serves as a stop flag, because the running thread leaves its
     * loop and blanks the wheel once this is null.
     */
    private Thread m_threadScore;
    
    @OnClick({R.id.layout_overspeed, R.id.layout_sudden_revvingup, R.id.layout_sudden_brake, R.id.layout_sharp_turn, R.id.layout_fatigue_driving, R.id.layout_long_idling})
    /**
     * 点击故障类型
     * @param v 抽象成点击行为
     */
    public void onClickAbnormal(View v) {
        // Resolves the tapped row to its type code and lets showAbnormalEventByType toggle the
        // filter.
        switch (v.getId()) {
        case R.id.layout_overspeed:
            showAbnormalEventByType(s_abnormalType_overSpeed);
            break;
        case R.id.layout_sudden_revvingup:
            showAbnormalEventByType(s_abnormalType_suddenRevvingup);
            break;
        case R.id.layout_sudden_brake:
            showAbnormalEventByType(s_abnormalType_suddenBrake);
            break;
        case R.id.layout_sharp_turn:
            showAbnormalEventByType(s_abnormalType_sharpTurn);
            break;
        case R.id.layout_long_idling:
            showAbnormalEventByType(s_abnormalType_lonIdling);
            break;
        default:
            break;
        }
    }

    /**
     * 根据类型，只显示对应点；再次选择同一类型时全部显示
     * @param type 传入类型
     */
    private void showAbnormalEventByType(int type) {
        int size = m_abnormalMarker.size();
        // With no markers drawn yet, the tap is ignored and the current filter type stays as it
        // is.
        if (0 < size) {
            // Tapping the active type again clears the filter: every marker becomes visible and
            // the state returns to 0.
            if (m_currentAbnormalShowType == type) {
                for (int i = 0; i < size; i ++) {
                    m_abnormalMarker.get(i).setVisible(true);
                }
                m_currentAbnormalShowType = 0;
            }
            else {
                for (int i = 0; i < size; i ++) {
                    Marker marker = m_abnormalMarker.get(i);
                    // Markers without a type tag are left as they are. The tag is stored as an
                    // Integer, so toString then parseInt recovers it; for example, filtering on 5
                    // shows only markers tagged 5 and hides the rest.
                    if (marker.getObject() != null) {
                        if (type != Integer.parseInt(marker.getObject().toString())) {
                            marker.setVisible(false);
                        }
                        else {
                            marker.setVisible(true);
                        }
                    }
                }
                m_currentAbnormalShowType = type;
            }
        }
    }

    @OnClick(R.id.btn_back)
    /**
     * 退出本地图地图界面
     * @param view
     */
    public void onClickBack(View view) {
        finish();
    }

    @OnClick(R.id.btn_previous)
    /**
     * 显示上一个行程
     * @param view
     */
    public void onPreRecord(View view) {
    	// The index moves only within recs, so it cannot drift past either end.
    	if (null != recs && location > 0) showOneOfRecoreds(--location);
    }

    @OnClick(R.id.btn_next)
    /**
     * 显示下一行程
     * @param view
     */
    public void onNextRecord(View view) {
    	// Mirrors onPreRecord: it advances only while location is below the last index, so a list
    	// of 3 stops at index 2.
    	if (null != recs && location < recs.size() - 1) showOneOfRecoreds(++location);
    }
    
    @OnClick(R.id.btn_share)
    /**
     * 截取地图分享给别人.
     * @param view
     */
    public void onClickShared(View view) {
    	//截取地图
    	getMapScreenShot();
    }
    
    public void getMapScreenShot() {
    	// Asynchronous; the map calls onMapScreenShot on this activity when the bitmap is ready.
    	aMap.getMapScreenShot(this); 
    }

    @SuppressLint("NewApi")
	@Override
    public void onMapScreenShot(Bitmap screenshot) {
    	// The map bitmap is placed into a plain ImageView so the window capture below includes the
    	// map picture.
    	ImageView mTmpView = (ImageView) findViewById(R.id.img_map_screen_shooter);
    	if (null != mTmpView) {
    		mTmpView.setImageBitmap(screenshot);
    		View vParent = findViewById(R.id.map_detail);
    		if (vParent != null) {
    			// The live map view is pushed far off screen while the decor view is saved to the
    			// SD card and shared, so the capture shows the static image instead. It is moved
    			// back to x 0 once the share call returns.
    			vParent.setX(10000);
    			String sharemessageString = getResources().getString(R.string.share_theme);
    			CommonHelper.shareByAndroid(TravelLogMapActivity.this,sharemessageString,CommonHelper.screenShotToSDCard(getResources().getString(com.lanravik.smartboxbaselib.R.string.app_name),this.getWindow().getDecorView()));
    			vParent.setX(0);
    		}
    	}
    }

    /**
     * 
     * @param buttonView
     * @param isChecked 选中状态，表示处于展开或收缩状态。
     */
    @OnCompoundButtonCheckedChange(R.id.chkbox_fullsrceen)
    public void onCheckedChange(CompoundButton buttonView, boolean isChecked) {
        // Recorded first, because adjustMapToRoutesRegion and later route drawing both read this
        // flag.
        m_isMapViewExpanded = isChecked;
        //为防止UI延时显示，不允许连续点击
        checkbox.setClickable(false);
        // Re-enabled after 800 ms. The collapse path below needs 500 ms to restore its layout, so
        // a second toggle cannot start before that finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	checkbox.setClickable(true);
            }
        }, 800);
        LinearLayout llayout = (LinearLayout) findViewById(R.id.layout_score);
        LinearLayout rlayout = (LinearLayout) findViewById(R.id.layout_floating_bar);
        if ( null != llayout && null != rlayout) {
            // Expanding hides the score block at once and anchors the floating bar below the
            // header, giving the map more room.
            if (isChecked) {
                llayout.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rlayout.getLayoutParams(); //取浮动条当前的布局参数 
                if (null != params ) {
                    params.addRule(RelativeLayout.BELOW, R.id.layout_head);      // 控制浮动条的位置，RelativeLayout.BELOW表示在某某之下
                    rlayout.setLayoutParams(params);
                }
                // Refit with no delay; expanded mode uses the route's exact bounds.
                adjustMapToRoutesRegion(m_drivingRoutesPolyline, m_isMapViewExpanded, 0);
            }
            else {
                // Collapsing restores the score block and re-anchors the bar below it after 500
                // ms, while the map refit below is requested straight away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        llayout.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rlayout.getLayoutParams(); //取浮动条当前的布局参数 
                        if (null != params ) {
                            params.addRule(RelativeLayout.BELOW, R.id.layout_score);      // 控制浮动条的位置，RelativeLayout.BELOW表示在某某之下
                            rlayout.setLayoutParams(params);
                        }
                    }
                }, 500);
                adjustMapToRoutesRegion(m_drivingRoutesPolyline, m_isMapViewExpanded, 0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travellog_map);
        // Injection must run before mapView is used, since ViewUtils fills that field; the MapView
        // then needs its own onCreate before getMap.
        ViewUtils.inject(this);
        mapView.onCreate(savedInstanceState); // 此方法必须重写
        
        // The map must exist before initUI, which may draw the route at once on the main-screen
        // path.
        setupMap();
        initUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lifecycle calls are forwarded to the MapView, which the AMap SDK requires to manage its
        // rendering.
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
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is set before the map is torn down, so late network callbacks skip drawing.
        Isdestory = true;
        mapView.onDestroy();
    }

    /**
     * 初始化AMap对象
     */
    private void setupMap() {
        // Runs once; later calls keep the existing map and settings.
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
            mUiSettings.setZoomControlsEnabled(false);    // 设置地图默认的缩放按钮是否显示

        }
    }
    private void initUI() {
		Intent intent = getIntent();
		String dataSource = intent.getStringExtra(s_data_source);
		// Main-screen path: the data comes from DriveFragment's static fields. There is a single
		// trip, so previous/next are hidden, and the abnormal list is requested here by the trip
		// id.
		if(s_from_main.equals(dataSource)) {
			findLastDriveRecord.Result2 lastResult = DriveFragment.lastResult;
			if(null != lastResult && null != lastResult.data) {
				// 2.上次行程时间区间
				if(null != lastResult.data.startTimeConvert && null != lastResult.data.endTimeConvert) {
					setTimeSpanUIData(lastResult.data.startTimeConvert, lastResult.data.endTimeConvert);
				}
				btn_previous.setVisibility(View.GONE);
				btn_next.setVisibility(View.GONE);
				// 3.浮动条数据显示
				setFloatingBarUIData(lastResult.data.mileage, lastResult.data.speedAvg, lastResult.data.duration);
				// 4.分数显示
				setScoreUIData(lastResult.data.score);
				// 5.地图轨迹显示，这里需要DriveFragment的数据
                if (null != DriveFragment.recs) {
                    // The route is drawn directly from track points that are already loaded, so
                    // this path makes no route request.
                    drawLastDrivingRoutes(DriveFragment.recs);
                }

				HttpProtocolFactory.getIns().findDriveRecordAbnormalList(String.valueOf(lastResult.data.id), TravelLogMapActivity.this);
			}
		}
		else if(s_from_day_log.equals(dataSource)) {
			// Day-log path: the index arrives as a string. parseInt throws on null or non-numeric
			// text, and recs.get throws if the index is outside the list.
			String strlocation = intent.getStringExtra(s_data_recs);
			location = Integer.parseInt(strlocation);
			if(null != TravelLogActivity.result) {
				recs = TravelLogActivity.result.rec;
			}
			// The abnormal list is not requested here; UpdateViews requests it once the route for
			// recs[location] comes back.
			if(null != recs) {
				findDriveRecordForWeek.Result.Rec rec = recs.get(location);
				// 2.当天行程时间区间
				if(null != rec && null != rec.startTimeConvert && null != rec.endTimeConvert) {
					setTimeSpanUIData(rec.startTimeConvert, rec.endTimeConvert);
				}
				// The buttons are only enabled here; their visibility stays as the layout defines
				// it until showOneOfRecoreds runs.
				btn_previous.setEnabled(true);
				btn_next.setEnabled(true);
				// 3.浮动条数据显示
				setFloatingBarUIData(rec.mileage, rec.speedAvg, rec.duration);
				// 4.分数显示
				setScoreUIData(rec.score);
				// 5.地图轨迹显示
				HttpProtocolFactory.getIns().getDrivingRoutesByTimeSpan(rec.startTimeConvert, rec.endTimeConvert, this);
			}
		}
    }
    
	/**
	 * 显示其中的一个行程
	 * @param location
	 */
	private void showOneOfRecoreds(int location) {
		// The index is checked again, so only 0..size-1 is shown. Previous is hidden at index 0
		// and next at the last index; for example, with 4 records, index 3 shows only previous.
		if(null != recs && location >= 0 && location < recs.size()) {
			if(0 == location) {
				btn_previous.setVisibility(View.GONE);
			}
			else {
				btn_previous.setVisibility(View.VISIBLE);
			}
			if(location == recs.size() - 1) {
				btn_next.setVisibility(View.GONE);
			}
			else {
				btn_next.setVisibility(View.VISIBLE);
			}
			findDriveRecordForWeek.Result.Rec rec = recs.get(location);
			if(null != rec) {
				//设置显示开始时间到结束时间
				if( null != rec.startTimeConvert && null != rec.endTimeConvert ) {
					setTimeSpanUIData(rec.startTimeConvert, rec.endTimeConvert);
				}
				
				//设置显示的参数
				setFloatingBarUIData(rec.mileage, rec.speedAvg, rec.duration);
				
				//设置分数
				setScoreUIData(rec.score);
				
				// Both requests are asynchronous and their results land in UpdateViews; the route
				// result triggers a further abnormal-list request for the same record.
				HttpProtocolFactory.getIns().findDriveRecordAbnormalList(String.valueOf(rec.id), this);
				
				//请求路径
				HttpProtocolFactory.getIns().getDrivingRoutesByTimeSpan(rec.startTimeConvert, rec.endTimeConvert, this);
			}
		}
	}
	
	/**
	 * 显示起始时间到结束时间
	 * @param startTime
	 * @param endTime
	 */
	private void setTimeSpanUIData(String startTime, String endTime) {
        // Builds text such as "08:15 - 09:02" from the two timestamps via getTimeFromDate.
        StringBuilder sb_timeSpan = new StringBuilder();
        sb_timeSpan.append(getTimeFromDate(startTime)).append(" - ").append(getTimeFromDate(endTime));
        txt_time_span.setText(sb_timeSpan.toString());
	}
	
    /**
     * 从日期里面获取14:23的格式
     * @param strDate
     * @return
     */
    private String getTimeFromDate(String strDate) {
        // Takes characters 11 to 15 of a 19-character value, the hour-and-minute part per the doc
        // comment. Any other length yields "00:00", and a null string throws.
        return 19 != strDate.length() ? "00:00" : strDate.substring(11, 16);
    }
    
	/**
	 * 设置浮动条上的3个数据显示
	 * @param mileage
	 * @param averageSpeed
	 * @param duration
	 */
	private void setFloatingBarUIData(float mileage, int averageSpeed, int duration) {
		
        if (null != txt_mileage) {
        	String strMileage;
            // Above 10000 the value is truncated to whole km, so 12345.7 shows "12345km";
            // otherwise it gets one decimal, so 12.34 shows "12.3km".
            if (10000.0f < mileage) {
                strMileage = new StringBuilder(String.valueOf((int)mileage)).append("km").toString();
            }
            else {
                strMileage = String.format("%.1fkm", mileage); 
            }
            txt_mileage.setText(strMileage);
        }

        if (null != txt_average_speed) {
            String strAverageSpeed = new StringBuilder(String.valueOf(averageSpeed)).append("km/h").toString();
            txt_average_speed.setText(strAverageSpeed);
        }

        if (null != txt_total_time) {
        	String strTime;
            // Values of 60 or more are divided by 60 and rounded half-up to one decimal before the
            // time_hour label, so 90 gives "1.5". Smaller values print whole with the time_min
            // label, so 45 gives "45".
            if (60 <= duration) {
                BigDecimal bg = new BigDecimal((double)duration / (double)60);
                strTime = new StringBuilder(String.valueOf(bg.setScale(1, BigDecimal.ROUND_HALF_UP).toString()))
                        .append(getResources().getString(R.string.time_hour)).toString();
            }
            else {
                strTime = new StringBuilder(String.valueOf(duration)).append(getResources().getString(R.string.time_min)).toString();
            }
            txt_total_time.setText(strTime);
        }
	}

	/**
	 * 设置好驾驶习惯分数
	 * @param drivingHabitScore
	 */
	private void setScoreUIData(int drivingHabitScore) {
		// Dropping the reference tells a running animation thread to stop; its loop checks the
		// field after each sleep.
		if(null != m_threadScore) {
			m_threadScore = null;
		}
        // Negative scores are clamped to 0. The work waits 1000 ms, then maps the 0–100 score onto
        // the wheel's 0–360 range, so 50 becomes 180.
        final int score = Math.max(drivingHabitScore, 0);
        new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				final ProgressWheel pwheel = (ProgressWheel)findViewById(R.id.progress_wheel);
				if(null != pwheel) {
			        final int progress = score * 360 / 100;
			        pwheel.setProgress(0);
			        pwheel.setText("");
					// 分数大于10时用线程做进度动画
					if(10 < score) {
					    m_threadScore = new Thread() {
					        private long m_tickcount = SystemClock.uptimeMillis();
					        @Override
					        public void run() {
					            super.run();
					            try {
					                // The animation lasts about one second. With progress 180, the
					                // period is 1000/90 = 11 ms and the wheel value is elapsed ms
					                // divided by 1000/180 = 5, so after 500 ms it reads 100.
					                int period = 1000/(progress / 2);
					                for (int i = 0; i <= progress / 2; i ++) {
					                    long passedMillis = (SystemClock.uptimeMillis() - m_tickcount);
					                    // The loop stops at one second or once the computed value
					                    // reaches the target, whichever comes first; the final
					                    // value is then set below.
					                    if (passedMillis >= 1000) {
					                        break;
					                    }
					                    int curProgress = (int)(passedMillis / (1000 / progress));
					                    if (curProgress >= progress) {
					                        break;
					                    }
					                    
					                    pwheel.setProgress((int)(passedMillis / (1000 / progress)));
					                    
					                    sleep(period);

					                    if (null == m_threadScore) {
					                        break;
					                    }
					                }
					            } catch (InterruptedException e) {
					                e.printStackTrace();
					            }
					            
					            // A run that finishes snaps the wheel to the exact target and
					            // shows the score; a cancelled run clears it.
					            if (null != m_threadScore) {
					                pwheel.setProgress(progress);
					                pwheel.setText(String.valueOf(score));
					            }
					            else {
					                pwheel.setProgress(0);
					                pwheel.setText("");
					            }
					        }
					    };
					    m_threadScore.start();
					}
					else {
					    // Scores of 10 or less are set at once without animation; for example, 8
					    // gives progress 28.
					    pwheel.setProgress(progress);
					    pwheel.setText(String.valueOf(score));
					}
				}
			}
		}, 1000);
	}
	
    /**
     * 画出轨迹路线
     * @param routes
     */
    private void drawLastDrivingRoutes(List<getCarTrackData.Result2.TrackList> routes) {
        if (null != aMap) {
            // At least two track points are needed; with 0 or 1, nothing is drawn and no markers
            // are added.
            int size = routes.size();
            if (1 < size) {
                PolylineOptions po = new PolylineOptions();
                po.color(getResources().getColor(R.color.routes_color))
                .width(UIUtils.dip2px(ProxyApplication.mAppContext, 3)).
                zIndex(100);
                for (int i = 0; i < size; i ++) {
                    // Coordinates arrive as strings and are converted with StringUtils before
                    // being added in order.
                    LatLng latlng = new LatLng(StringUtils.latLngString2Double(routes.get(i).lat), StringUtils.latLngString2Double(routes.get(i).lng));
                    po.add(latlng);
                }
                // Kept so adjustMapToRoutesRegion can refit the camera later, for example when the
                // fullscreen checkbox toggles.
                m_drivingRoutesPolyline = aMap.addPolyline(po);
                
                LatLng latlngStart = new LatLng(StringUtils.latLngString2Double(routes.get(0).lat), StringUtils.latLngString2Double(routes.get(0).lng));
                LatLng latlngEnd = new LatLng(StringUtils.latLngString2Double(routes.get(routes.size()-1).lat), StringUtils.latLngString2Double(routes.get(routes.size()-1).lng));
                
                //需要根据全屏来调整。画完路径调整下地图大小
                adjustMapToRoutesRegion(m_drivingRoutesPolyline, m_isMapViewExpanded, 500);

                // The start and end markers are added after the camera fit has been scheduled;
                // that fit runs 500 ms later on a handler.
                m_bmpDrivingStart = BitmapDescriptorFactory.fromResource(R.drawable.driving_start);
                m_bmpDrivingEnd = BitmapDescriptorFactory.fromResource(R.drawable.driving_end);
                m_markerDrivingStart = aMap.addMarker(new MarkerOptions().position(latlngStart).icon(m_bmpDrivingStart));
                m_markerDrivingEnd = aMap.addMarker(new MarkerOptions().position(latlngEnd).icon(m_bmpDrivingEnd));
            }
        }
	}
    
    /**
     * 根据画好的路经，调整地图
     * @param polyline
     */
    private void adjustMapToRoutesRegion(Polyline polyline, boolean isMapViewExpanded, int delayMillis) {
        // There is nothing to fit before a route is drawn; a null polyline returns at once.
        if(null == polyline || null == polyline.getPoints()) {
        	return;
        }
    	List<LatLng> list = new ArrayList<LatLng>();
    	LatLng latLng[] = getLatLngRect(polyline.getPoints());
    	if(null != latLng) {
    		// Collapsed view: the northern edge is pushed up by the latitude span divided by 1.8.
    		// For example, 30.0 to 30.9 becomes 30.0 to 31.4, so the route fills roughly the lower
    		// 64% of the fitted area.
    		if (! isMapViewExpanded) {
    			//底部保存几个区域
    			list.add(new LatLng(latLng[0].latitude,latLng[0].longitude));
                double lat = latLng[1].latitude + (latLng[1].latitude - latLng[0].latitude)/1.8;
                double lng = latLng[1].longitude;
    			list.add(new LatLng(lat,lng));
    		}
    		else {
        		// Expanded view fits the route's exact bounding box.
        		list.add(new LatLng(latLng[0].latitude,latLng[0].longitude));
        		list.add(new LatLng(latLng[1].latitude,latLng[1].longitude));
    		}
    	} else {
    		// getLatLngRect returns null for fewer than two points, so the camera is left
    		// unchanged.
    		return;
    	}
    	moveMapTo(list, true, delayMillis);
    }

    /**
     * 移动到新的位置。
     * @param latlng
     * @param zoom
     * @param isAnimating
     */
    private void moveMapTo(LatLng latlng, float zoom, boolean isAnimating) {
        // A negative zoom means recentre only, keeping the current zoom; otherwise the map is
        // centred and zoomed together. Animated moves take 500 ms.
        if(null == aMap) {
        	return;
        }

        if (isAnimating) {
            if (0.0f > zoom) {
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(latlng), 500, null);
            }
            else {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoom), 500, null);
            }
        }
        else {
            if (0.0f > zoom) {
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
            }
            else {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoom));
            }
        }
    }

    /**
     * 根据多个点移动中心点到一个点。
     * @param rigion
     * @param isAnimating
     */
    private void moveMapTo(final List<LatLng> rigion, final boolean isAnimating, int delayMillis) {
        // At least two corners are needed to form bounds; fewer leave the camera unchanged.
        if (null == rigion || 2 > rigion.size()) {
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for(int i = 0 ; i < rigion.size(); i++) {
            builder.include(rigion.get(i));
        }
        final LatLngBounds bounds = builder.build();
    // The camera update is posted after delayMillis and reads the map view's width and height when
    // it runs, with 2 px padding.
    new Handler().postDelayed(new Runnable() {
        
        @Override
        public void run() {
            if (isAnimating) {
                aMap.animateCamera(CameraUpdateFactory
                        .newLatLngBounds(bounds, mapView.getWidth(), mapView.getHeight(), 2), 500, null);
            }
            else {
                aMap.moveCamera(CameraUpdateFactory
                        .newLatLngBounds(bounds, mapView.getWidth(), mapView.getHeight(), 2));
            }
        }
    }, delayMillis);
    }
    
    /**
     * 通过一组点坐标，计算出包含这些点的最小矩形。
     * @param routes
     * @return
     */
    public static LatLng[] getLatLngRect(List<LatLng> routes) {
        // Fewer than two points return null. Otherwise each coordinate is compared against running
        // minima and maxima; for example, (30.1, 120.5) and (30.4, 120.2) give the corners (30.1,
        // 120.2) and (30.4, 120.5).
        int size = routes.size();
        if (1 < size) {
            double latmin = 180;
            double latmax = 0;
            double lngmin = 180;
            double lngmax = 0;
            LatLng latlng;
            for (int i = 0; i < size; i ++) {
                latlng = routes.get(i);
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
            // Index 0 holds the minimum latitude and longitude and index 1 the maxima;
            // adjustMapToRoutesRegion relies on that order.
            return new LatLng[] {new LatLng(latmin, lngmin), new LatLng(latmax, lngmax)};
        }
        return null;
    }


	@Override
	public void UpdateViews(int szCmd, Object resul, Object lParam) {
		switch (szCmd) {
        // 如果是请求行程某几天的路径进度，走以下方法
		case ViewMgr.DrivingRoutes_Result:
	            Log.v("TravelLogMapDebug", String.valueOf(Isdestory));
	            // Null results are ignored, and so are results that arrive after onDestroy.
	            if(resul != null) {
	                if(!Isdestory) {
	                	// Clearing removes the previous trip's route and markers before the new
	                	// one is drawn. The abnormal list is then re-requested for the record at
	                	// location, so its markers go onto the cleared map.
	                	aMap.clear();//清理地图数据
	                	HttpProtocolFactory.getIns().findDriveRecordAbnormalList(String.valueOf(recs.get(location).id), 
	                			TravelLogMapActivity.this);
	                    getCarTrackData.Result2 result = (getCarTrackData.Result2)resul;
	                    drawLastDrivingRoutes(result.data.trackList);
	                }
	            }
	        break;
	    // Counts and event markers update together through updateAbonrmalView.
	    case ViewMgr.DriveRecordAbnormalList_Result:
	        if (resul != null) {
	            findDriveRecordAbnormalList.Result result = (findDriveRecordAbnormalList.Result)resul;
	            updateAbonrmalView(result);
	        }
	        break;
	    default:
	        break;
	    }
    }

	/**
	 * 更新异常事件数字和地图上的点
	 * @param result
	 */
    private void updateAbonrmalView(findDriveRecordAbnormalList.Result result) {
        // Each count is written as text straight from the result fields; the event markers follow
        // only when the result carries a record list.
        txt_over_speed.setText("" + result.exceedSpeedCount);
        txt_sudden_brake.setText("" + result.reduceCount);
        txt_sudden_revving_up.setText("" + result.rapeAcceCount);
        txt_sharp_turn.setText("" + result.slamBrakeCount);
        txt_long_idling.setText("" + result.idleCount);
        txt_fatigue_driving.setText("" + result.fatigueCount);
        if (null != result.rec) {
            drawAbnormalEventsCircles(result.rec);
        }
    }
    
    /**
     * 画出异常事件点
     * @param abnormalLatLng
     */
    private void drawAbnormalEventsCircles(List<findDriveRecordAbnormalList.Result.Rec> abnormalLatLng) {
        if (null != aMap) {
            int size = abnormalLatLng.size();
            if (0 < size) {
                for (int i = 0; i < size; i ++) {
                    LatLng latlng = new LatLng(abnormalLatLng.get(i).lat, abnormalLatLng.get(i).lng);
                    int type = abnormalLatLng.get(i).type;
                    // Only types 2 to 7, except 6, get a marker, which also keeps the type within
                    // the 8-entry colour table.
                    if (1 < type && s_abnormalType_lonIdling >= type && s_abnormalType_fatigueDriving != type) {
                        Marker marker = aMap.addMarker(new MarkerOptions()
                        .position(latlng).anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory
                        .fromBitmap(createAbnormalEventBitmap(type))));
                        // The type is stored as the marker object so showAbnormalEventByType can
                        // filter by it.
                        marker.setObject(type);
                        m_abnormalMarker.add(marker);
                    }
                }
            }
        }
    }

    /**
     * 根据传入类型显示对应图标
     * @param type 传入类型
     * @return
     */
    private Bitmap createAbnormalEventBitmap(int type) {
        // Colour table indexed directly by event type; the only caller passes types 2 to 7.
        final int [] colors = {0x00000000, 0xff000000, 0xfffa8d00, 0xffd800e6, 0xff007eff, 0xffb60005, 0xff868582, 0xff4cbd00};

        // A 9 dp square bitmap holding a centred filled circle whose radius is half its width.
        // setAlpha(255) makes the circle fully opaque whatever the table's alpha byte.
        Bitmap bmp = Bitmap.createBitmap(UIUtils.dip2px(this.getApplicationContext(), 9), UIUtils.dip2px(this.getApplicationContext(), 9), Bitmap.Config.ARGB_8888);
        float x = bmp.getWidth();
        float y = bmp.getHeight();
        Canvas c = new Canvas(bmp);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(colors[type]);
        p.setAlpha(255);
        c.drawCircle(x / 2, y / 2, x / 2, p);

        return bmp;
    }


}
