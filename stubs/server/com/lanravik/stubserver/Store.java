// Stand-in for the app's back end: its in-memory store. Users, validation codes, the car
// catalogue, terminals with their trips, rescue requests, uploaded files and the per-device push
// queues live here; the seed (catalogue, terminals and their trips, a demo account, the terms
// text, the placeholder picture) is read from stubs/data at start. Trip times are given in the
// seed as "days ago" and a time of day, so the demo data always lies in the recent past.
package com.lanravik.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

    // ---------------------------------------------------------------- models

    static final class Car {
        String carId = "";
        String carNumber = "";
        String carType = "";
        String purchaseTime = "";
        String insureTime = "";
        String carPrice = "";
    }

    static final class User {
        String userId;
        String phone = "";
        String password = "";
        String userName = "";
        String sex = "";
        String age = "";
        String emergencyMobile = "";
        String headImgPath = "";
        String alias = "";
        /** third-party identities: type ("1" QQ, "2" Weibo, "3" WeChat) → openId */
        final Map<String, String> third = new HashMap<String, String>();
        final Car car = new Car();
        final List<String> terminals = new ArrayList<String>();
        final Set<String> baiduChannels = new LinkedHashSet<String>();
        final Set<String> jpushIds = new LinkedHashSet<String>();
        /** pushed messages kept as history (PushData JSON objects) */
        final List<Map<String, Object>> news = new ArrayList<Map<String, Object>>();
        Map<String, Object> insurance;
        String maintenanceDone = "0";
        String yearCheckDone = "0";
        final List<Map<String, Object>> renewals = new ArrayList<Map<String, Object>>();
        String gesturePwd;
        /** captures of the remote-wake mirror, oldest first */
        final List<Media> media = new ArrayList<Media>();
    }

    static final class Media {
        String id;
        int type;
        long time;
        String terminalId;
    }

    static final class Code {
        final String code;
        final String type;
        final long issued;

        Code(String code, String type, long issued) {
            this.code = code;
            this.type = type;
            this.issued = issued;
        }
    }

    static final class Event {
        double lat;
        double lng;
        int type;
    }

    static final class Trip {
        int id;
        long start;
        long end;
        double[][] points;
        long[] times;
        final List<Event> events = new ArrayList<Event>();
        int speedMax;
        int score;
        double mileage;
        int duration;
        int speedAvg;
    }

    static final class HumRescue {
        int id;
        String terminalId;
        long time;
        String lat;
        String lng;
        String phone;
        String carNum;
        String serviceId;
        String city;
        int rating;
        long ratedAt;
    }

    static final class RoadRescue {
        int id;
        String terminalId;
        long time;
        double lat;
        double lng;
        double startLat;
        double startLng;
        String mobile;
        String helpType;
        String plate;
        int rating;
        long ratedAt;
    }

    static final class Terminal {
        String id;
        String sn;
        String gsmsn;
        String type;
        String no;
        List<String> services = new ArrayList<String>();
        String city;
        double[] home;
        String personalRescue;
        String merchantId;
        boolean roadRescue;
        Map<String, String> shop = new LinkedHashMap<String, String>();
        Map<String, String> rescuePhone = new LinkedHashMap<String, String>();
        final List<Trip> trips = new ArrayList<Trip>();
        String owner;
        Map<String, Object> fortify;
        final List<Map<String, Object>> linkMen = new ArrayList<Map<String, Object>>();
        final List<HumRescue> humRescues = new ArrayList<HumRescue>();
        final List<RoadRescue> roadRescues = new ArrayList<RoadRescue>();
        /** the magic box's state: st_door, st_carwindow, st_skylight, st_ac, st_run → "0"/"1" */
        final Map<String, String> boxState = new LinkedHashMap<String, String>();
    }

    static final class Model {
        String id;
        String name;
        Series series;
    }

    static final class Series {
        String id;
        String name;
        String factory;
        Brand brand;
        final List<Model> models = new ArrayList<Model>();
    }

    static final class Brand {
        String name;
        String mainFactory;
        int index;
        final List<Series> series = new ArrayList<Series>();
    }

    static final class Upload {
        final String name;
        final String kind;
        final File file;
        final String originalName;

        Upload(String name, String kind, File file, String originalName) {
            this.name = name;
            this.kind = kind;
            this.file = file;
            this.originalName = originalName;
        }
    }

    // ---------------------------------------------------------------- state

    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, Code> codes = new HashMap<String, Code>();
    final Map<String, String> lastCodes = new HashMap<String, String>();
    final Map<String, Terminal> terminals = new LinkedHashMap<String, Terminal>();
    final List<Brand> brands = new ArrayList<Brand>();
    final Map<String, Series> seriesById = new HashMap<String, Series>();
    final Map<String, Model> modelsById = new HashMap<String, Model>();
    final Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();
    final Map<String, Deque<String>> pushQueues = new HashMap<String, Deque<String>>();
    final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
    String terms;
    byte[] placeholderPng;
    final File dataDir;
    final File uploadDir;
    int nextUserId = 10001;
    int nextRescueId = 1;
    int nextMessageId = 1;
    int nextUploadId = 1;
    int nextLinkManId = 1;
    int nextMediaId = 1;
    int nextShareId = 1;
    final Map<String, Map<String, Object>> shares = new LinkedHashMap<String, Map<String, Object>>();
    byte[] placeholderVideo;
    /** how long each rescue stage lasts before the next one is reached */
    final long rescueStepMillis = Long.getLong("stubserver.rescueStepMillis", 20000L);

    Store(File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.uploadDir = Files.createTempDirectory("stubserver-uploads").toFile();
        this.uploadDir.deleteOnExit();
        loadCatalogue();
        loadTerminals();
        loadUsers();
        File termsFile = new File(dataDir, "terms.txt");
        terms = termsFile.isFile() ? new String(Files.readAllBytes(termsFile.toPath()), Http.UTF8) : null;
        placeholderPng = Files.readAllBytes(new File(dataDir, "placeholder.png").toPath());
        placeholderVideo = Files.readAllBytes(new File(dataDir, "placeholder.mp4").toPath());
    }

    /**
     * stubs/data: the system property stubserver.data, else the first stubs/data above the working
     * directory or above where these classes were loaded from.
     */
    static File findDataDir() {
        String prop = System.getProperty("stubserver.data");
        if (prop != null) {
            return new File(prop);
        }
        List<File> starts = new ArrayList<File>();
        starts.add(new File("").getAbsoluteFile());
        try {
            starts.add(new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception e) {
            // only the working directory then
        }
        for (File dir : starts) {
            for (; dir != null; dir = dir.getParentFile()) {
                File candidate = new File(dir, "stubs/data");
                if (new File(candidate, "catalogue.json").isFile()) {
                    return candidate;
                }
            }
        }
        throw new IllegalStateException("stubs/data not found; set -Dstubserver.data=<dir>");
    }

    private JsonObject readJson(String name) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(dataDir, name).toPath());
        return new JsonParser().parse(new String(bytes, Http.UTF8)).getAsJsonObject();
    }

    private void loadCatalogue() throws IOException {
        int b = 0;
        for (JsonElement be : readJson("catalogue.json").getAsJsonArray("brands")) {
            JsonObject bo = be.getAsJsonObject();
            Brand brand = new Brand();
            brand.index = ++b;
            brand.name = bo.get("brand").getAsString();
            int s = 0;
            for (JsonElement fe : bo.getAsJsonArray("factories")) {
                JsonObject fo = fe.getAsJsonObject();
                String factory = fo.get("factory").getAsString();
                if (brand.mainFactory == null) {
                    brand.mainFactory = factory;
                }
                for (JsonElement se : fo.getAsJsonArray("series")) {
                    JsonObject so = se.getAsJsonObject();
                    Series series = new Series();
                    series.id = String.valueOf(b * 100 + (++s));
                    series.name = so.get("name").getAsString();
                    series.factory = factory;
                    series.brand = brand;
                    int m = 0;
                    for (JsonElement me : so.getAsJsonArray("models")) {
                        Model model = new Model();
                        model.id = String.valueOf(b * 10000 + s * 100 + (++m));
                        model.name = me.getAsString();
                        model.series = series;
                        series.models.add(model);
                        modelsById.put(model.id, model);
                    }
                    brand.series.add(series);
                    seriesById.put(series.id, series);
                }
            }
            brands.add(brand);
        }
    }

    private void loadTerminals() throws IOException {
        int tripId = 1;
        for (JsonElement te : readJson("terminals.json").getAsJsonArray("terminals")) {
            JsonObject to = te.getAsJsonObject();
            Terminal t = new Terminal();
            t.id = to.get("timinalUserId").getAsString();
            t.sn = to.get("sn").getAsString();
            t.gsmsn = to.get("gsmsn").getAsString();
            t.type = to.get("timinalType").getAsString();
            t.no = to.get("timinalNO").getAsString();
            for (JsonElement se : to.getAsJsonArray("service")) {
                t.services.add(se.getAsString());
            }
            t.city = to.get("city").getAsString();
            JsonArray home = to.getAsJsonArray("home");
            t.home = new double[] {home.get(0).getAsDouble(), home.get(1).getAsDouble()};
            t.personalRescue = to.get("personalRescue").getAsString();
            t.merchantId = to.get("merchantId").getAsString();
            t.roadRescue = to.get("roadRescue").getAsBoolean();
            for (Map.Entry<String, JsonElement> e : to.getAsJsonObject("shop").entrySet()) {
                t.shop.put(e.getKey(), e.getValue().getAsString());
            }
            for (Map.Entry<String, JsonElement> e : to.getAsJsonObject("rescuePhone").entrySet()) {
                t.rescuePhone.put(e.getKey(), e.getValue().getAsString());
            }
            for (JsonElement tre : to.getAsJsonArray("trips")) {
                t.trips.add(trip(tre.getAsJsonObject(), tripId++));
            }
            t.trips.sort((x, y) -> Long.compare(x.start, y.start));
            for (String st : new String[] {"st_door", "st_carwindow", "st_skylight", "st_ac", "st_run"}) {
                t.boxState.put(st, "0");
            }
            terminals.put(t.id, t);
        }
    }

    /** One seed trip placed "daysAgo" days before today at its time of day. */
    private static Trip trip(JsonObject o, int id) {
        Trip trip = new Trip();
        trip.id = id;
        String[] hms = o.get("start").getAsString().split(":");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -o.get("daysAgo").getAsInt());
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hms[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(hms[1]));
        c.set(Calendar.SECOND, Integer.parseInt(hms[2]));
        c.set(Calendar.MILLISECOND, 0);
        trip.start = c.getTimeInMillis();
        trip.duration = o.get("minutes").getAsInt();
        trip.end = trip.start + trip.duration * 60000L;
        trip.speedMax = o.get("speedMax").getAsInt();
        trip.score = o.get("score").getAsInt();
        JsonArray pts = o.getAsJsonArray("points");
        trip.points = new double[pts.size()][];
        trip.times = new long[pts.size()];
        for (int i = 0; i < pts.size(); i++) {
            JsonArray p = pts.get(i).getAsJsonArray();
            trip.points[i] = new double[] {p.get(0).getAsDouble(), p.get(1).getAsDouble()};
            trip.times[i] = trip.start + (trip.end - trip.start) * i / Math.max(1, pts.size() - 1);
            if (i > 0) {
                trip.mileage += distanceKm(trip.points[i - 1], trip.points[i]);
            }
        }
        trip.mileage = Math.round(trip.mileage * 10) / 10.0;
        trip.speedAvg = (int) Math.round(trip.mileage * 60 / Math.max(1, trip.duration));
        for (JsonElement ee : o.getAsJsonArray("events")) {
            JsonArray ea = ee.getAsJsonArray();
            Event e = new Event();
            double[] at = trip.points[ea.get(0).getAsInt()];
            e.lat = at[0];
            e.lng = at[1];
            e.type = ea.get(1).getAsInt();
            trip.events.add(e);
        }
        return trip;
    }

    private void loadUsers() throws IOException {
        for (JsonElement ue : readJson("users.json").getAsJsonArray("users")) {
            JsonObject uo = ue.getAsJsonObject();
            User u = new User();
            u.userId = uo.get("userId").getAsString();
            u.phone = str(uo, "phone");
            u.password = str(uo, "password");
            u.userName = str(uo, "userName");
            u.sex = str(uo, "sex");
            u.emergencyMobile = str(uo, "emergencyMobile");
            for (JsonElement te : uo.getAsJsonArray("terminals")) {
                Terminal t = terminals.get(te.getAsString());
                if (t != null) {
                    t.owner = u.userId;
                    u.terminals.add(t.id);
                }
            }
            JsonObject co = uo.getAsJsonObject("car");
            if (co != null) {
                setCarModel(u.car, str(co, "carId"));
                u.car.carNumber = str(co, "carNumber");
                u.car.purchaseTime = str(co, "purchaseTime");
                u.car.insureTime = str(co, "insureTime");
                u.car.carPrice = str(co, "carPrice");
            }
            users.put(u.userId, u);
            nextUserId = Math.max(nextUserId, Integer.parseInt(u.userId) + 1);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    // ---------------------------------------------------------------- lookups

    User user(String userId) {
        return userId == null ? null : users.get(userId);
    }

    User userByPhone(String phone) {
        if (phone == null || phone.trim().isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (phone.trim().equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    /** By phone number, user id or alias, as the login screen's account field may hold any of them. */
    User userByLogin(String loginId) {
        if (loginId == null || loginId.trim().isEmpty()) {
            return null;
        }
        String id = loginId.trim();
        User u = userByPhone(id);
        if (u == null) {
            u = users.get(id);
        }
        if (u == null) {
            for (User x : users.values()) {
                if (id.equals(x.alias)) {
                    return x;
                }
            }
        }
        return u;
    }

    User userByThird(String type, String openId) {
        if (openId == null || openId.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (openId.equals(u.third.get(type))) {
                return u;
            }
        }
        return null;
    }

    User newUser() {
        User u = new User();
        u.userId = String.valueOf(nextUserId++);
        users.put(u.userId, u);
        return u;
    }

    Terminal terminal(String id) {
        return id == null ? null : terminals.get(id);
    }

    /** The terminal a QR code names: its text is the serial number, or holds it (e.g. "http://…?sn=<sn>"). */
    Terminal terminalByCode(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        for (Terminal x : terminals.values()) {
            if (t.equals(x.sn) || t.equals(x.gsmsn) || t.equals(x.id)) {
                return x;
            }
        }
        for (String token : t.split("[^A-Za-z0-9-]+")) {
            for (Terminal x : terminals.values()) {
                if (token.equals(x.sn)) {
                    return x;
                }
            }
        }
        return null;
    }

    /** The user's first terminal, or null. */
    Terminal terminalOf(User u) {
        return u == null || u.terminals.isEmpty() ? null : terminals.get(u.terminals.get(0));
    }

    /** Sets the car's model and its "factory series model" text from the catalogue. */
    void setCarModel(Car car, String carId) {
        car.carId = carId == null ? "" : carId;
        Model m = modelsById.get(car.carId);
        if (m != null) {
            car.carType = m.series.factory + " " + m.series.name + " " + m.name;
        }
    }

    Brand brandOfCar(Car car) {
        Model m = modelsById.get(car.carId);
        return m == null ? null : m.series.brand;
    }

    Brand brand(String name) {
        for (Brand b : brands) {
            if (b.name.equals(name)) {
                return b;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- pushes

    synchronized void enqueue(String deviceId, String message) {
        Deque<String> q = pushQueues.get(deviceId);
        if (q == null) {
            q = new ArrayDeque<String>();
            pushQueues.put(deviceId, q);
        }
        q.add(message);
        System.out.println("[push] to " + deviceId + ": " + message);
    }

    synchronized List<String> takePushes(String deviceId) {
        Deque<String> q = pushQueues.remove(deviceId);
        return q == null ? new ArrayList<String>() : new ArrayList<String>(q);
    }

    // ---------------------------------------------------------------- time and distance

    static String fmt(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    static String dateTime(long millis) {
        return fmt(millis, "yyyy-MM-dd HH:mm:ss");
    }

    /** "yyyy-MM-dd" (the day's start, or with endOfDay its last millisecond) or "yyyy-MM-dd HH:mm[:ss]". */
    static long parseTime(String text, boolean endOfDay, long fallback) {
        if (text == null || text.trim().isEmpty()) {
            return fallback;
        }
        String t = text.trim();
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String p : patterns) {
            if (t.length() != p.length()) {
                continue;
            }
            try {
                SimpleDateFormat f = new SimpleDateFormat(p);
                f.setLenient(false);
                long v = f.parse(t).getTime();
                if (p.length() == 10 && endOfDay) {
                    v += 24L * 3600 * 1000 - 1;
                }
                return v;
            } catch (ParseException e) {
                // next pattern
            }
        }
        return fallback;
    }

    static double distanceKm(double[] a, double[] b) {
        double r = 6371.0;
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }

    static boolean isPhone(String s) {
        return s != null && s.trim().matches("1\\d{10}");
    }
}
