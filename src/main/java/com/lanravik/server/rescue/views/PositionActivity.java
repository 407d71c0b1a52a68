/*
 * Shows a map screen that locates the user once and shows the car's last known position, then
 * reports the address under the map centre. On creation the map is set up, the user's location
 * layer is enabled and the car position is requested over HTTP; that reply comes back through
 * UpdateViews. The first location fix either drops a person marker or moves the camera, and then
 * location updates stop. Each finished camera move reverse-geocodes the map centre, and a usable
 * address is stored as the activity result with the centre coordinates.
 */
package com.lanravik.server.rescue.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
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
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.zenvonex.tools.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import com.lanravik.views.ViewMgr;

/**
 * Acts as the map's location source, the location listener, the geocode listener, the view
 * callback for HTTP replies and the camera listener, so all results arrive back on this one
 * object.
 */
public class PositionActivity extends Activity implements LocationSource,AMapLocationListener,
GeocodeSearch.OnGeocodeSearchListener, BaseViewCallBack,AMap.OnCameraChangeListener{
	private String tag = PositionActivity.class.getSimpleName();
	@ViewInject(R.id.map_position)
	private MapView mapView;
	@ViewInject(R.id.car_history_btn)
	private ImageButton mBtnCarPoision;
	@ViewInject(R.id.car_refresh_btn)
	private Button mBtnPersonPoision;
	@ViewInject(R.id.changed_pos_img)
	private ImageView changed_pos_img;  //定位最新图标
	
	private BitmapDescriptor m_bmpDrivingPerson;
	private BitmapDescriptor m_bmpDrivingCar;
	private Marker m_markerDrivingPerson;
	private Marker m_markerDrivingCar;
	
	private Marker mCarMarker;
	private UiSettings mUiSettings;
	
	/**
	 * The car's last reported position, set in updateCarPoisition2Map.
	 */
	private LatLng mCarPoision;
	/**
	 * Person coordinates stay 0.0 until the first location fix arrives.
	 */
	private double mPersonLat;
	private double mPersonLon;
	
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	private String addressName;
	private AMap aMap;
	private GeocodeSearch mGeocoderSearch;
	/**
	 * The latest camera target, written in onCameraChangeFinish and sent back with the activity
	 * result.
	 */
	private double centerLat,centerLon;
	/**
	 * Caller tag from the launching intent; the value "RoadRescueActivity" switches the marker and
	 * camera behaviour.
	 */
	private String typeTag;
	
	MyLocationStyle myLocationStyle;
	@OnClick(R.id.car_history_btn)
	private void onClickShowCarPoisionBtn(View v){
		// The reply arrives asynchronously through UpdateViews as CAR_POISION_UPDATE.
		HttpProtocolFactory.getIns().getCarLastPoision(this,true);
	}

	@OnClick(R.id.car_refresh_btn)
	private void onClickShowPersonPoisionBtn(View v){
		// Before any fix this centres on 0,0.
		changeCamera( new LatLng(mPersonLat,mPersonLon));
	}
	
	@OnClick(R.id.all_activity_back)
	private void onClickBackBtn(View v){
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_position);
		ViewUtils.inject(this);
		typeTag = this.getIntent().getStringExtra("tag");
		// For the road-rescue caller the centre indicator shows the car icon.
		if("RoadRescueActivity".equals(typeTag)) {
			changed_pos_img.setImageResource(R.drawable.maker_car_center);
		}
		// The MapView must receive onCreate before setupMap calls getMap.
		mapView.onCreate(savedInstanceState);
		setupMap();
		
		// The car position is requested at start-up so the map can centre on it.
		HttpProtocolFactory.getIns().getCarLastPoision(this,true);
	}	
	
	private void setupMap(){
		// Map listeners, markers and icons are only set up on the first call.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setOnCameraChangeListener(this);
			mUiSettings = aMap.getUiSettings();
			mUiSettings.setZoomControlsEnabled(false);
			updatePersonPoisition2Map();
			m_bmpDrivingPerson = BitmapDescriptorFactory.fromResource(R.drawable.driving_start); 
			m_bmpDrivingCar = BitmapDescriptorFactory.fromResource(R.drawable.driving_end);
			
		}
		// The geocoder is recreated on every call to setupMap, even when the map is already set
		// up.
		mGeocoderSearch = new GeocodeSearch(this); 
		mGeocoderSearch.setOnGeocodeSearchListener(this);
	}

	private void updatePersonPoisition2Map(){
		Log.e(tag,"myLocationStyle = "+ myLocationStyle);
		
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.maker_persion));
		
		// The person marker is added with an icon but no position.
		m_markerDrivingPerson = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icons(giflist).period(50));
		
		// The style is only set once. setLocationSource(this) together with
		// setMyLocationEnabled(true) makes the map call activate, which starts location updates.
		if(myLocationStyle==null){
			myLocationStyle = new MyLocationStyle();
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory .fromResource(R.drawable.maker_persion));
			myLocationStyle.strokeColor(Color.BLACK);
			myLocationStyle.radiusFillColor(Color.argb(100, 0, 0,180));
			myLocationStyle.strokeWidth(1.0f);
			aMap.setMyLocationStyle(myLocationStyle);
			aMap.setLocationSource(this); // 设置定位监听
			aMap.getUiSettings().setMyLocationButtonEnabled(false); // 设置默认定位按钮是否显示
			aMap.setMyLocationEnabled(true); // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location updates before the map view is destroyed.
		deactivate();
		mapView.onDestroy();
	}
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// Only one location manager is created while active. It requests updates every 2000 ms or
		// 10 m from the "lbs" provider.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationUpdates(
					"lbs", 2000, 10, this);
		}
	}
	
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		// Cleared so that a later activate builds a new manager.
		mAMapLocationManager = null;
	}
	
	@Override
	public void onLocationChanged(Location aLocation) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Fixes are handled only while activated, and deactivate at the end makes this a one-shot
		// fix.
		if (mListener != null && aLocation != null) {
			mPersonLat = aLocation.getLatitude(); //获取纬度
			mPersonLon = aLocation.getLongitude(); //获取经度
			// The road-rescue caller keeps the camera where it is and only marks the person. Other
			// callers centre on the person.
			if("RoadRescueActivity".equals(typeTag)) {
				MarkerOptions markerOption_car = new MarkerOptions(); 
				markerOption_car.draggable(false);
				markerOption_car.position(new LatLng(mPersonLat,mPersonLon));
				markerOption_car.icon(BitmapDescriptorFactory .fromResource(R.drawable.maker_persion));
				aMap.addMarker(markerOption_car);
			}else {
				changeCamera(new LatLng(mPersonLat,mPersonLon));
			}
			// Reverse-geocodes the person's fix. Camera moves also trigger lookups, so several
			// addresses may arrive.
			getAddress(new LatLng(mPersonLat, mPersonLon));
			deactivate();
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// AMap's success code is the only case treated as success.
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			// Results are read only when AMap reports success.
			RegeocodeAddress rAddrs = result.getRegeocodeAddress();
			if (result != null && rAddrs != null){
				addressName = rAddrs.getFormatAddress();//详细地址信息
				List<PoiItem> pois = rAddrs.getPois();//地址周边信息
				// Appends the first nearby POI to the formatted address.
				if(pois != null && pois.size() > 0){
					addressName = addressName + pois.get(0);
				}
				addressName = addressName +"附近";
				updateAddress(addressName);
			}else {
				Toast.makeText(PositionActivity.this, "获取爱车位置信息失败", Toast.LENGTH_SHORT).show();;
			}	
		}else {
			Toast.makeText(PositionActivity.this, "网络异常，获取爱车位置信息失败", Toast.LENGTH_SHORT).show();;
		}
		
	}
	private void updateAddress(String addressName){
		// Skips the result when the text is only the fixed suffix, meaning no address or POI was
		// found.
		if(addressName!= null && !addressName.equals("附近")){
			Intent data=new Intent();
			data.putExtra("personPosition", addressName); 
			// These are the map-centre coordinates from the last finished camera move, not the
			// person's fix.
			data.putExtra("lat",String.valueOf(centerLat));
			data.putExtra("lon", String.valueOf(centerLon));
			// Result code 14 carries the address text and the centre latitude and longitude as
			// strings.
			setResult(14, data);
			ToastUtil.show(this, "定位成功，当前位于"+addressName);
		}
	}
	@Override
	public void UpdateViews(int szCmd, Object wParam, Object lParam) {
		switch(szCmd){
		case ViewMgr.CAR_POISION_UPDATE:
			// wParam holds the longitude and lParam holds the latitude, both as strings.
			updateCarPoisition2Map((String) wParam,(String) lParam);
			break;
		}
	}
	
	private void updateCarPoisition2Map(String sLng,String sLat){
		// The strings are parsed as latitude first; a non-numeric string throws
		// NumberFormatException.
		mCarPoision = new LatLng(Double.parseDouble(sLat),Double			
				.parseDouble(sLng));
		// The car marker is only drawn for callers other than road rescue. After the first reply
		// the existing marker is moved.
		if(!"RoadRescueActivity".equals(typeTag)) {
		if (mCarMarker == null) {
			MarkerOptions markerOption_car = new MarkerOptions(); 
			markerOption_car.draggable(false);
			markerOption_car.position(mCarPoision);
			markerOption_car.icon(BitmapDescriptorFactory .fromResource(R.drawable.maker_car_center));
			mCarMarker = aMap.addMarker(markerOption_car);
		} else {
			mCarMarker.setPosition(mCarPoision);
			
		}
		}
		// The camera always moves to the car. When the move finishes, onCameraChangeFinish
		// reverse-geocodes that spot.
		changeCamera(mCarPoision);
	}
	private void changeCamera( LatLng ll) {
		// Zooms to level 16 and animates over 500 ms, with no callback.
		CameraPosition cp = new CameraPosition.Builder().target(ll)     
				.zoom(16).build();                      
		aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp), 500L, null);
	}
	
	public void getAddress(final LatLng address){
		if(address!=null){
			// Searches within a 200 m radius around the point, with coordinates in the AMAP
			// system.
			RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(address.latitude, address.longitude), 
					200,GeocodeSearch.AMAP);
			mGeocoderSearch.getFromLocationAsyn(query);
		}
	}
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
	}
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// Each finished pan or zoom looks up the new centre and records it for the result.
		if(cameraPosition!=null){
			LatLng target = cameraPosition.target;
			getAddress(target);
			if(target!=null){
				centerLat = target.latitude;
				centerLon = target.longitude;
			}
		}
	}

}
