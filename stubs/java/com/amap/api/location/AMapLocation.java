// Stand-in for AMap location 1.x (com.amap.api.location) AMapLocation: a position fix, an
// android.location.Location as LocationManagerProxy hands it on.
package com.amap.api.location;

import android.location.Location;

/**
 * Only the platform Location data exists here. The real AMapLocation also carries address data
 * such as getCity() and getProvince().
 */
public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }
}
