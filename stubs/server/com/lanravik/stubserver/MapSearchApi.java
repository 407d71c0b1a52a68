// Stand-in for AMap's web service, which the served search SDK posts to (restapi.amap.com, reached
// here through the JVM's HTTP proxy setting, so the request line holds the absolute URI). Plain
// answers computed from the request alone, in the web service's JSON shape, with no map data:
//   /v3/geocode/regeo      location=lon,lat → an address that names the point, whole and in its
//                          components (the longitude as district, the latitude as township)
//   /v3/direction/driving  origin, destination → one path running straight from origin to
//                          destination, its distance from the two points, its duration from that
package com.lanravik.stubserver;

import com.lanravik.stubserver.Http.Reply;
import com.lanravik.stubserver.Http.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class MapSearchApi {
    /** the stand-in's driving speed: 30 km/h in metres a second */
    private static final double SPEED = 30 / 3.6;

    private final StubServer server;

    MapSearchApi(StubServer server) {
        this.server = server;
    }

    void register() {
        server.on("/", "v3/geocode/regeo", this::regeo);
        server.on("/", "v3/direction/driving", this::driving);
    }

    /** The web service's envelope around the answer's own field. */
    private static Reply answer(String field, Object value) {
        Map<String, Object> m = Http.map("status", "1", "info", "OK", "infocode", "10000");
        m.put(field, value);
        return Reply.json(m);
    }

    private static List<Object> list(Object item) {
        List<Object> l = new ArrayList<Object>();
        l.add(item);
        return l;
    }

    /** "lon,lat" as {lon, lat}. */
    private static double[] point(String lonLat) {
        String[] p = lonLat.split(",");
        return new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    private static String lonLat(double[] p) {
        return String.format(Locale.US, "%.6f,%.6f", p[0], p[1]);
    }

    private Reply regeo(Request r) {
        double[] p = point(r.paramOrEmpty("location"));
        String district = String.format(Locale.US, "东经%.5f", p[0]);
        String township = String.format(Locale.US, "北纬%.5f", p[1]);
        String name = district + " " + township;
        Map<String, Object> component = Http.map("country", "中国", "province", "", "city", "", "citycode", "",
                "district", district, "adcode", "", "township", township, "towncode", "",
                "streetNumber", Http.map("street", "", "number", "", "location", lonLat(p), "direction", "", "distance", ""));
        return answer("regeocode", Http.map("formatted_address", name, "addressComponent", component,
                "pois", new ArrayList<Object>(), "roads", new ArrayList<Object>(), "roadinters", new ArrayList<Object>(),
                "aois", new ArrayList<Object>()));
    }

    /** Great-circle distance in metres. */
    private static double metres(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[1]);
        double lat2 = Math.toRadians(b[1]);
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(b[0] - a[0]) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private Reply driving(Request r) {
        double[] from = point(r.paramOrEmpty("origin"));
        double[] to = point(r.paramOrEmpty("destination"));
        double metres = metres(from, to);
        String distance = String.valueOf(Math.round(metres));
        String duration = String.valueOf(Math.round(metres / SPEED));
        Map<String, Object> step = Http.map("instruction", "沿直线行驶" + distance + "米到达终点", "orientation", "",
                "road", "", "distance", distance, "tolls", "0", "toll_distance", "0", "toll_road", "", "duration", duration,
                "polyline", lonLat(from) + ";" + lonLat(to), "action", "", "assistant_action", "");
        Map<String, Object> path = Http.map("distance", distance, "duration", duration, "strategy", "速度最快",
                "tolls", "0", "toll_distance", "0", "restriction", "0", "traffic_lights", "0",
                "steps", list(step));
        return answer("route", Http.map("origin", lonLat(from), "destination", lonLat(to), "taxi_cost", "",
                "paths", list(path)));
    }
}
