// Stand-in for AMap location 1.x (com.amap.api.location) AMapLocationListener: a platform
// LocationListener that LocationManagerProxy also gives each fix as an AMapLocation.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
