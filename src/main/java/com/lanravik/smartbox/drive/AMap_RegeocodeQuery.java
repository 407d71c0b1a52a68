/*
 * Reverse-geocoding query built from a point, radius and coordinate type that also lets a caller
 * attach and read back any object.
 */
package com.lanravik.smartbox.drive;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeQuery;

/**
 * 逆地理编码查询条件
 */
public class AMap_RegeocodeQuery extends RegeocodeQuery {

    private Object obj;

    public AMap_RegeocodeQuery(LatLonPoint latLonPoint, float radius, String latLonType) {
        super(latLonPoint, radius, latLonType);
    }

    public Object getTag() {
        return obj;
    }

    public void setTag(Object obj) {
        this.obj = obj;
    }

}
