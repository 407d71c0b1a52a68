/*
 * Turns coordinates into a readable address using the AMap geocoding library. The constructor ties
 * a GeocodeSearch to the inner AMap listener and, when asked, also subscribes that same listener
 * to location updates. Each new fix then leads to getAddress and an asynchronous reverse-geocode
 * query. The answer arrives in onRegeocodeSearched, which writes the text into the public
 * addressName field rather than calling anyone back, so callers read the field later.
 * destroyAMapLocationListener ends the subscription and needs the manager created by the
 * constructor's true branch.
 */
package com.lanravik.server.rescue.views;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;

import java.util.List;

/**
 * 根据经纬度获取Address的类
 */
public class GetGPS {
    private GeocodeSearch mGeocoderSearch; // geocoding service through latitude and longitude
    /**
     * Last fix from onLocationChanged; stays 0 until the first one arrives.
     */
    public double latitude;
    public double longitude;
    /**
     * One listener for both the location and the geocode callbacks; removeUpdates is given the
     * same instance.
     */
    private AMap aMap = new AMap();
    /**
     * Created only when the constructor flag is true.
     */
    private LocationManagerProxy mAMapLocationManager;
    /**
     * the result that was translated by the address by latitude and longitude
     */
    public String addressName;
    private Context context;

    public GetGPS(Context context,boolean is_aMap_location_start) {
        this.context = context;
        mGeocoderSearch = new GeocodeSearch(context); //Init the geocoding service
        mGeocoderSearch.setOnGeocodeSearchListener(aMap);//You should reset the listener in the code that used to call the getAddress function
        if(is_aMap_location_start) {
            mAMapLocationManager = LocationManagerProxy.getInstance(context);//Init the AMapLocationManger
            mAMapLocationManager.requestLocationUpdates(
                    "lbs", 5000, 10, aMap);//使用指定的位置提供源,更新周期为5000毫秒,最小距离为10米
        }
    }

    /**
     * get the address through latitude and longitude
     * please take the result from GetGPS#addressName
     *
     * @param markerLocation marker location to be explain
     */
    public void getAddress(final LatLng markerLocation) {
        if (markerLocation != null) {
            // Searches within a radius of 200 around the point, using AMap's coordinate type. The
            // previous addressName stays until the reply comes in.
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(markerLocation.latitude, markerLocation.longitude), 200, "autonavi");// 查询点
            mGeocoderSearch.getFromLocationAsyn(query);// execute the query
        }
    }
    public void destroyAMapLocationListener() {
        // Stops updates to aMap before destroying the manager, and the field is cleared
        // afterwards.
        mAMapLocationManager.removeUpdates(aMap);
        mAMapLocationManager.destory();
        mAMapLocationManager = null;
    }
    class AMap implements AMapLocationListener,
            GeocodeSearch.OnGeocodeSearchListener {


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
        public void onLocationChanged(AMapLocation location) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // A fix with either coordinate exactly 0 is still stored but starts no lookup.
            if (latitude != 0 && longitude != 0) {
                getAddress(new LatLng(latitude, longitude));//get address when we have get the location
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult result, int rCode) {
        }

        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

            // AMap's success code means the lookup succeeded.
            if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                // 三级地址 详细地址
                RegeocodeAddress rAddrs = result.getRegeocodeAddress();
                // The address is district plus township, then the first non-empty of building or
                // neighbourhood, else the first road's name, then "附近". For example, district
                // "X区", township "Y街道", an empty building and neighbourhood "Z小区" give
                // "X区Y街道Z小区附近".
                if (result != null && rAddrs != null) {
                    addressName = rAddrs.getDistrict() + rAddrs.getTownship();
                    addressName = rAddrs.getDistrict() + rAddrs.getTownship();
                    /**
                     * 附近地址
                     * */
                    if (!"".equals(rAddrs.getBuilding())) {
                        addressName += rAddrs.getBuilding();
                    } else {
                        if (!"".equals(rAddrs.getNeighborhood())) {
                            addressName += rAddrs.getNeighborhood();
                        } else {
                            // Roads are used only when both building and neighbourhood are empty
                            // strings, and only the first road is taken.
                            if (rAddrs.getRoads() != null) {
                                List<RegeocodeRoad> roads = rAddrs.getRoads();
                                if (roads.size() > 0)
                                    addressName += (roads.get(0)).getName();
                            }
                        }
                    }
                    addressName += "附近";
                } else {
                    // A failure leaves addressName at its previous value and only shows a toast.
                    Toast.makeText(context, "获取您的位置信息失败",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "网络异常，获取您的位置信息失败",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
