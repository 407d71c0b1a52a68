// Stand-in for AMap location 1.x (com.amap.api.location) LocationProviderProxy: the provider names;
// AMapNetwork ("lbs") is the network fix, which LocationManagerProxy takes from the platform's network provider.
package com.amap.api.location;

public class LocationProviderProxy {
    public static final String AMapNetwork = "lbs";

    private LocationProviderProxy() {
    }
}
