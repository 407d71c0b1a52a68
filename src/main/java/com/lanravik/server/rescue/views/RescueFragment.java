/*
 * Shows the car's last reported position and the user's own location on an AMap 2D map, turns the
 * car position into a readable address, and routes taps on the wounded-rescue, road-rescue and
 * insurance rows to their activities. subInit registers the fragment with ViewMgr, so server
 * replies for car position, service checks, rescue status and insurance all come back through
 * UpdateViews, keyed by command code. The map's location layer calls activate and deactivate,
 * which start and stop network location updates; each fix is stored for the person button.
 * setupMap must run before the car position reply, because the marker and geocoder code use aMap
 * and mGeocoderSearch.
 */
package com.lanravik.server.rescue.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.callback.SubInit;
import com.lanravik.data.DataMgr;
import com.lanravik.http_protocol.CheckOpenService;
import com.lanravik.http_protocol.queryUserServiceByAppType;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.views.BaseFragment;
import com.lanravik.views.CustomDialog;
import com.lanravik.views.MainActivity;
import com.lanravik.views.ViewMgr;
import com.zenvonex.tools.ToastUtil;

import java.util.List;

/**
 * Serves as its own view callback, map location source, AMap location listener and geocode
 * listener, so every async result is handled by one of its methods.
 */
public class RescueFragment extends BaseFragment implements SubInit,
        BaseViewCallBack, LocationSource, AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {
    private final String tag = "RescueFragment";
    private View mFragmentView;
    @ViewInject(R.id.rescue_map)
    private MapView mMapView;

    private GeocodeSearch mGeocoderSearch;
    private AMap aMap;
    private LocationManagerProxy mAMapLocationManager;
    private OnLocationChangedListener mListener;

    @ViewInject(R.id.rescue_map_car_poi)
    private Button mBtnCarPoision;
    @ViewInject(R.id.rescue_map_person_poi)
    private Button mBtnPersonPoision;
    @ViewInject(R.id.rescue_adress)
    private TextView mCarAddress;

    @ViewInject(R.id.iv_per_hongdian)
    private ImageView iv_per_hongdian;
    @ViewInject(R.id.iv_road_hongdian)
    private ImageView iv_road_hongdian;
    @ViewInject(R.id.insure_rl)
    private RelativeLayout insure_rl;

    @ViewInject(R.id.roadrescue_rl)
    private RelativeLayout roadrescue_rl;

    @ViewInject(R.id.woundedrescue_rl)
    private RelativeLayout woundedrescue_rl;

    private Marker mCarMarker;
    private LatLng mCarPoision;
    private double mPersonLat;
    private double mPersonLon;

    /**
     * Last known unhandled-rescue state: 1 shows the person red dot, 2 the road dot, 3 both; it is
     * also passed as an extra to the rescue activities.
     */
    private int rescusStatue;

    MyLocationStyle myLocationStyle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setInitData(R.layout.rescue_fragment, this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void subInit(Object savedInstanceState) {
        // The MapView has to receive onCreate before setupMap calls getMap on it.
        mMapView.onCreate((Bundle) savedInstanceState);

        // Registration is what routes replies into UpdateViews; onDestroy removes it.
        ViewMgr.getIns().RegisterView(this);
        setupMap();
        setNoDealWith();
        // The reply arrives later as CAR_POISION_UPDATE, which places the car marker and starts
        // the address lookup.
        HttpProtocolFactory.getIns().getCarLastPoision(this, true);

    }

    /**
     * Reads the rescue state from the activity's bound service at start-up; if no binder is bound
     * yet, no dot is shown until a NO_DEAL_RESCUE update arrives.
     */
    private void setNoDealWith() {
        if (MainActivity.acivity.binder != null) {
            rescusStatue = MainActivity.acivity.binder.getRescusStatue();
            switch (rescusStatue) {
                case 1:
                    iv_per_hongdian.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    iv_road_hongdian.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    iv_per_hongdian.setVisibility(View.VISIBLE);
                    iv_road_hongdian.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    private void setupMap() {
        // aMap is fetched and configured only once; setLocationSource(this) is what makes the map
        // call activate and deactivate here.
        if (aMap == null) {
            aMap = mMapView.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            aMap.setLocationSource(this);// 设置定位监听
            aMap.setMyLocationEnabled(true);// 是否可触发定位并显示定位层

            updatePersonPoisition2Map();
        }

        // A new geocoder is created on each call, with this fragment receiving its reverse-geocode
        // results.
        mGeocoderSearch = new GeocodeSearch(getActivity());
        mGeocoderSearch.setOnGeocodeSearchListener(this);
    }

    @Override
    public void UpdateViews(int cmd, Object data1, Object data2) {
        switch (cmd) {
            case ViewMgr.CAR_POISION_UPDATE:
                // data1 carries longitude and data2 latitude, both as strings;
                // updateCarPoisition2Map swaps them into LatLng's latitude-first order.
                updateCarPoisition2Map((String) data1, (String) data2);
                break;
            case ViewMgr.queryUserService_Result:
                if (data1 != null) {
                    queryUserServiceByAppType.Result userServiceBean = (queryUserServiceByAppType.Result) data1;

                    startRescueActivty(userServiceBean);
                }
                break;
            case ViewMgr.Check_OPEN_SERVICE:
                if (data1 != null) {
                    CheckOpenService.Result checkOpenServiceBean = (CheckOpenService.Result) data1;
                    // resultCode 0 opens road rescue with the current status; a missing res or any
                    // other code opens NoServiceActivity with 3 in the intent flags, next to the 0
                    // to 2 used by startRescueActivty.
                    if (checkOpenServiceBean.res != null && checkOpenServiceBean.res.resultCode == 0) {
                        Intent intent = new Intent(getActivity(), RoadRescueActivity.class);
                        intent.putExtra("rescusStatue", rescusStatue);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), NoServiceActivity.class);
                        intent.setFlags(3);
                        getActivity().startActivity(intent);
                    }
                }

                break;
            case ViewMgr.NO_DEAL_RESCUE:
                // data1 is unboxed directly, so this command must always carry an Integer; the
                // switch only turns dots on and never hides one.
                rescusStatue = (Integer) data1;
                switch (rescusStatue) {
                    case 1:
                        iv_per_hongdian.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        iv_road_hongdian.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        iv_per_hongdian.setVisibility(View.VISIBLE);
                        iv_road_hongdian.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                break;

            case ViewMgr.GET_INSUR:

                // The literal durations 1 and 0 equal Toast.LENGTH_LONG and Toast.LENGTH_SHORT.
                Toast.makeText(getActivity(), "成功", 1).show();


                break;
            case ViewMgr.GET_INSUR_FAILED:
                Toast.makeText(getActivity(), "失败", 0).show();

                break;
        }
    }

    private void startRescueActivty(queryUserServiceByAppType.Result userServiceBean) {

        // The trimmed status code picks the screen: i2001, i3001 and i3002 open NoServiceActivity
        // with flags 0, 1 and 2; i3003 opens WoundedRescueActivity with the merchant id and rescue
        // state; a null or unknown code shows the retry toast.
        if (userServiceBean.retval.enableStatu != null) {
            Intent intent = new Intent();
            if ("i2001".equals(userServiceBean.retval.enableStatu.trim())) {
                intent.setClass(getActivity(), NoServiceActivity.class);
                intent.setFlags(0);
                getActivity().startActivity(intent);
            } else if ("i3001".equals(userServiceBean.retval.enableStatu.trim())) {
                intent.setClass(getActivity(), NoServiceActivity.class);
                intent.setFlags(1);
                getActivity().startActivity(intent);
            } else if ("i3002".equals(userServiceBean.retval.enableStatu.trim())) {
                intent.setClass(getActivity(), NoServiceActivity.class);
                intent.setFlags(2);
                getActivity().startActivity(intent);
            } else if ("i3003".equals(userServiceBean.retval.enableStatu.trim())) {
                intent.setClass(getActivity(), WoundedRescueActivity.class);
                intent.putExtra("tag_serviceId", userServiceBean.retval.merchanrId);
                intent.putExtra("rescusStatue", rescusStatue);
                getActivity().startActivity(intent);
            } else {
                ToastUtil.show(getActivity(), "检查权限失败,请稍候重试");
            }
        }else{
            ToastUtil.show(getActivity(), "检查权限失败,请稍候重试");
        }
    }

    private void updateCarPoisition2Map(String sLng, String sLat) {
        // Double.parseDouble throws on a null or non-numeric string, and nothing here catches it.
        mCarPoision = new LatLng(Double.parseDouble(sLat),
                Double.parseDouble(sLng));
        // The marker is created on the first update and only moved afterwards, so the map never
        // holds more than one car marker from this method.
        if (mCarMarker == null) {
            MarkerOptions markerOption_car = new MarkerOptions();
            // 设置可拖拽不
            markerOption_car.draggable(false);
            markerOption_car.position(mCarPoision);
            markerOption_car.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.maker_car_center));
            mCarMarker = aMap.addMarker(markerOption_car);
        } else {
            mCarMarker.setPosition(mCarPoision);
        }
        // The camera moves first; the address label updates later, when onRegeocodeSearched fires.
        changeCamera(mCarPoision);
        getAddress(mCarPoision);
    }

    private void updatePersonPoisition2Map() {
        Log.e(tag,"myLocationStyle = " + myLocationStyle);
        // The style is built and applied once per fragment instance, on the first setupMap.
        if(myLocationStyle == null ) {
            myLocationStyle = new MyLocationStyle();
            // Anchor (0.5, 1.0) puts the bottom centre of the person icon on the fix, like a pin.
            myLocationStyle.anchor(0.5f,1.0f);
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.maker_persion));// 设置小蓝点的图标
            // Alpha 0 for stroke and fill, plus zero stroke width, hides the accuracy circle and
            // leaves only the icon.
            myLocationStyle.strokeColor(Color.argb(0, 255, 255, 255));// 设置圆形的边框颜色
            myLocationStyle.radiusFillColor(Color.argb(0, 255, 255, 255));// 设置圆形的填充颜色
            myLocationStyle.strokeWidth(0);// 设置圆形的边框粗细
            aMap.setMyLocationStyle(myLocationStyle);
        }
    }

    public void getAddress(final LatLng address) {
        if (address != null) {
            // Searches within 200 metres of the point in AMap coordinates; a null point sends no
            // query.
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(
                    address.latitude, address.longitude), 200,
                    GeocodeSearch.AMAP);
            mGeocoderSearch.getFromLocationAsyn(query);
        }
    }

    private void changeCamera(LatLng ll) {
        // Zoom level 16 with a 500 ms animation and no completion callback.
        CameraPosition cp = new CameraPosition.Builder().target(ll).zoom(16)
                .build();
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp), 500, null);
    }

    @OnClick(R.id.rescue_map_car_poi)
    private void onClickShowCarPoisionBtn(View view) {
        HttpProtocolFactory.getIns().getCarLastPoision(this, true);
    }

    @OnClick(R.id.rescue_map_person_poi)
    private void onClickShowPersonPoisionBtn(View view) {
        // Before the first location fix both fields are still 0.0, so the camera moves to latitude
        // 0, longitude 0.
        changeCamera(new LatLng(mPersonLat, mPersonLon));
    }

    @OnClick(R.id.woundedrescue_rl)
    public void onClickHumanRescueItem(View view) {

        // Without a bound terminal id the bind dialog is shown; otherwise the query with "10" and
        // "03" answers as queryUserService_Result.
        if (TextUtils.isEmpty(DataMgr.mTerminalID)) {
            CustomDialog.toBindTeminal(getActivity());
        } else {
            HttpProtocolFactory.getIns().queryUserServiceByAppTypes("10","03",this);
        }

    }

    @OnClick(R.id.roadrescue_rl)
    private void onClickRoadRescueItem(View view) {
        if (TextUtils.isEmpty(DataMgr.mTerminalID)) {
            CustomDialog.toBindTeminal(getActivity());
        } else {
            // The answer comes back as Check_OPEN_SERVICE, which picks road rescue or the
            // no-service screen.
            HttpProtocolFactory.getIns().checkOpenService(this);
        }
    }

    @OnClick(R.id.insure_rl)
    private void onClickInsureItem(View view) {
        Intent intent = new Intent();
        // The insurance request runs while the next screen opens at once; its result only shows
        // the GET_INSUR or GET_INSUR_FAILED toast.
        HttpProtocolFactory.getIns().getUserInsurance(this);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("baoxian", Context.MODE_PRIVATE);
        int position = sharedPreferences.getInt("position", -1);
        // A stored position of -1, which is also the value when the key is absent, sends the user
        // to choose an insurer; any other value opens the phone screen.
        if (position == -1) {
            intent.setClass(getActivity(), ChoiceInsureActivity.class);
        } else {
            intent.setClass(getActivity(), InsurePhoneActivity.class);
        }
        getActivity().startActivity(intent);

    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // onPause destroyed the location manager, so updates restart here once the map has
        // supplied its listener.
        if (null != mListener) {
            activate(mListener);
        }
        List<String> mServiceList = DataMgr.getIns().readDeviceService();
        // The insurance row is shown only when the device service list contains "9"; nothing here
        // hides it again.
        if (mServiceList != null && mServiceList.size() > 0) {
            if (mServiceList.contains("9"))
                insure_rl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops ViewMgr from sending updates to a fragment whose map is being
        // destroyed.
        ViewMgr.getIns().UnRegisterView(this);
        mMapView.onDestroy();
        super.onDestroy();
        Log.e(tag, "onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        // Stops and frees location updates while paused; mListener is kept, so onResume can
        // reactivate.
        deactivate();
        Log.e(tag, "onPause");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Any exception from the map's state saving is swallowed so the fragment's own state
        // saving still completes.
        try {
            mMapView.onSaveInstanceState(outState);
        } catch (Exception e) {
        }
        Log.e(tag, "onSaveInstanceSta");
    }

    //---------------------定位相关---------------------//
    @Override
    public void onLocationChanged(Location location) {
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
        // Each fix is forwarded to the map's location layer and also stored for the
        // person-position button.
        if (mListener != null && aLocation != null) {
            mListener.onLocationChanged(aLocation);// 显示系统定位小蓝点
            mPersonLat = aLocation.getLatitude();
            mPersonLon = aLocation.getLongitude();
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        Log.e(tag, "activate mAMapLocationManager = " + mAMapLocationManager);
        // Creating the manager only when it is null keeps repeated activate calls from registering
        // twice; updates come from the network provider every 5000 ms or 10 m.
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
            // 网络定位，每5秒或移动10米更新一次
            mAMapLocationManager.requestLocationUpdates(
                    LocationProviderProxy.AMapNetwork, 5 * 1000, 10, this);
        }
    }

    @Override
    public void deactivate() {
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destory();
        }
        // Clearing the reference lets the next activate build a fresh manager.
        mAMapLocationManager = null;
        Log.e(tag, "deactivate");
    }

    //---------------------地址相关---------------------//
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only AMap's success code counts as success; other codes get the network-error toast.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            // A successful code can still come with a null result or address, which gets the
            // generic failure toast below.
            final RegeocodeAddress rAddrs = result != null ? result.getRegeocodeAddress() : null;
            if (result != null && rAddrs != null) {
                String addRess = rAddrs.getFormatAddress();
                List<PoiItem> pois = rAddrs.getPois();
                if (pois != null && pois.size() > 0) {
                    // The first POI's string form is appended with no separator, then "附近", e.g.
                    // the formatted address, then the POI, then "附近".
                    addRess += pois.get(0);
                }
                addRess += "附近";
                updateAddress(addRess);
            } else {
                Toast.makeText(getActivity(), "获取爱车位置信息失败", Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            Toast.makeText(getActivity(), "网络异常，获取爱车位置信息失败",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void updateAddress(String address) {
        // Only the car's address is shown in this label, with a fixed prefix.
        String sAddress = "爱车位置 ： " + address;
        mCarAddress.setText(sAddress);
    }
}
