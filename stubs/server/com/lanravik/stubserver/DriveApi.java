// Stand-in for the app's back end: drive records of a terminal, computed from its trips and
// their track points (stubs/data/terminals.json). The car's last position, the last trip, the
// track between two times, the trips of a span of days (with the rescue requests made in it),
// over-speed counts, daily scores and a trip's abnormal events. Only trips already over count.
package com.lanravik.stubserver;

import com.lanravik.stubserver.Http.Reply;
import com.lanravik.stubserver.Http.Request;
import com.lanravik.stubserver.Store.Event;
import com.lanravik.stubserver.Store.HumRescue;
import com.lanravik.stubserver.Store.RoadRescue;
import com.lanravik.stubserver.Store.Terminal;
import com.lanravik.stubserver.Store.Trip;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DriveApi {
    private final StubServer server;
    private final Store store;

    DriveApi(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        String t = StubServer.TRACK;
        server.on(t, "track/driveManagerApi/findLastDriveRecord", this::lastRecord);
        server.on(t, "track/VehicleTrack/getCarTrackData", this::trackData);
        server.on(t, "track/driveManagerApi/findDriveRecordForWeek", this::records);
        server.on(t, "track/statisticsApi/getDrivingCount", this::drivingCount);
        server.on(t, "track/statisticsApi/getDriveScore", this::driveScore);
        server.on(t, "track/driveManagerApi/findDriveRecordAbnormalList", this::abnormalList);
        server.onCommon("track/VehicleTrack/queryCarLastTrackInfo", this::lastPosition);
    }

    /** The terminal's trips that are over, oldest first. */
    private static List<Trip> pastTrips(Terminal t) {
        long now = System.currentTimeMillis();
        List<Trip> list = new ArrayList<Trip>();
        for (Trip trip : t.trips) {
            if (trip.end <= now) {
                list.add(trip);
            }
        }
        return list;
    }

    private static List<Trip> tripsBetween(Terminal t, long from, long to) {
        List<Trip> list = new ArrayList<Trip>();
        for (Trip trip : pastTrips(t)) {
            if (trip.start >= from && trip.start <= to) {
                list.add(trip);
            }
        }
        return list;
    }

    /** Where the car is: the end of its last trip, else where it is kept. */
    static double[] lastPosition(Terminal t) {
        List<Trip> past = pastTrips(t);
        if (past.isEmpty()) {
            return t.home;
        }
        Trip last = past.get(past.size() - 1);
        return last.points[last.points.length - 1];
    }

    private Reply lastPosition(Request r) {
        Terminal t = store.terminal(r.param("userId"));
        if (t == null) {
            return Http.fail("9003", "终端不存在");
        }
        double[] p = lastPosition(t);
        return Http.ok(Http.map("lat", String.valueOf(p[0]), "lng", String.valueOf(p[1])));
    }

    private Reply lastRecord(Request r) {
        Terminal t = store.terminal(r.param("userId"));
        if (t == null) {
            return Http.fail("9003", "终端不存在");
        }
        List<Trip> past = pastTrips(t);
        if (past.isEmpty()) {
            return Http.fail("9054", "没有行程记录");
        }
        Trip trip = past.get(past.size() - 1);
        return Http.ok(Http.map(
                "id", trip.id,
                "startTimeConvert", Store.dateTime(trip.start),
                "endTimeConvert", Store.dateTime(trip.end),
                "mileage", trip.mileage,
                "speedAvg", trip.speedAvg,
                "duration", trip.duration,
                "score", trip.score));
    }

    /** The track points recorded between the two times. */
    private Reply trackData(Request r) {
        Terminal t = store.terminal(r.param("userId"));
        if (t == null) {
            return Http.fail("9003", "终端不存在");
        }
        long from = Store.parseTime(r.param("startTime"), false, 0);
        long to = Store.parseTime(r.param("endTime"), true, System.currentTimeMillis());
        List<Map<String, Object>> points = new ArrayList<Map<String, Object>>();
        for (Trip trip : pastTrips(t)) {
            for (int i = 0; i < trip.points.length; i++) {
                if (trip.times[i] >= from && trip.times[i] <= to) {
                    points.add(Http.map("lat", String.valueOf(trip.points[i][0]), "lng", String.valueOf(trip.points[i][1])));
                }
            }
        }
        return Http.ok(Http.map("trackList", points));
    }

    /** The trips (and rescue requests) of the days from startTime to endTime, with their totals. */
    private Reply records(Request r) {
        Terminal t = store.terminal(r.param("userId"));
        if (t == null) {
            return Http.fail("9003", "终端不存在");
        }
        long from = Store.parseTime(r.param("startTime"), false, 0);
        long to = Store.parseTime(r.param("endTime"), true, System.currentTimeMillis());
        List<Map<String, Object>> rec = new ArrayList<Map<String, Object>>();
        double mileage = 0;
        int totalTime = 0;
        int speedMax = 0;
        for (Trip trip : tripsBetween(t, from, to)) {
            double[] on = trip.points[0];
            double[] off = trip.points[trip.points.length - 1];
            rec.add(Http.map(
                    "id", trip.id,
                    "startTimeConvert", Store.dateTime(trip.start),
                    "endTimeConvert", Store.dateTime(trip.end),
                    "createTimeConvert", Store.dateTime(trip.end),
                    "mileage", trip.mileage,
                    "speedAvg", trip.speedAvg,
                    "speedMax", trip.speedMax,
                    "duration", trip.duration,
                    "score", trip.score,
                    "isRescue", 0,
                    "onlat", on[0], "onlng", on[1], "offlat", off[0], "offlng", off[1]));
            mileage += trip.mileage;
            totalTime += trip.duration;
            speedMax = Math.max(speedMax, trip.speedMax);
        }
        for (HumRescue h : t.humRescues) {
            if (h.time >= from && h.time <= to) {
                rec.add(rescueRow(h.id, h.time, parse(h.lat), parse(h.lng)));
            }
        }
        for (RoadRescue rr : t.roadRescues) {
            if (rr.time >= from && rr.time <= to) {
                rec.add(rescueRow(rr.id, rr.time, rr.lat, rr.lng));
            }
        }
        Map<String, Object> m = Http.envelope("0", "成功");
        m.put("rec", rec);
        m.put("mileage", Math.round(mileage * 10) / 10.0);
        m.put("totalTime", totalTime);
        m.put("speedMax", speedMax);
        return Reply.json(m);
    }

    private static Map<String, Object> rescueRow(int id, long time, double lat, double lng) {
        String at = Store.dateTime(time);
        return Http.map("id", id, "startTimeConvert", at, "endTimeConvert", at, "createTimeConvert", at,
                "mileage", 0, "speedAvg", 0, "speedMax", 0, "duration", 0, "score", 0, "isRescue", 1,
                "onlat", lat, "onlng", lng, "offlat", lat, "offlng", lng);
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int count(List<Trip> trips, int type) {
        int n = 0;
        for (Trip trip : trips) {
            for (Event e : trip.events) {
                if (e.type == type) {
                    n++;
                }
            }
        }
        return n;
    }

    // event types: 2 sudden acceleration, 3 sudden braking, 4 sharp turn, 5 over speed,
    // 6 fatigue driving, 7 long idling

    private Reply drivingCount(Request r) {
        Terminal t = store.terminal(r.param("userId"));
        if (t == null) {
            return Http.fail("9003", "终端不存在");
        }
        List<Trip> trips = tripsBetween(t, Store.parseTime(r.param("startTime"), false, 0),
                Store.parseTime(r.param("endTime"), true, System.currentTimeMillis()));
        double mileage = 0;
        for (Trip trip : trips) {
            mileage += trip.mileage;
        }
        Map<String, Object> m = Http.envelope("0", "成功");
        m.put("drivingCount", Http.map(
                "speedTimes", String.valueOf(count(trips, 5)),
                "acceleTimes", String.valueOf(count(trips, 2)),
                "brakeTimes", String.valueOf(count(trips, 3)),
                "turnTimes", String.valueOf(count(trips, 4)),
                "mileage", String.valueOf(Math.round(mileage * 10) / 10.0),
                "driveTimes", String.valueOf(trips.size())));
        return Reply.json(m);
    }

    /** One row per day with trips: its mileage, minutes online, event counts, mean score, top speed. */
    private Reply driveScore(Request r) {
        Terminal t = store.terminal(r.param("userId"));
        if (t == null) {
            return Http.fail("9003", "终端不存在");
        }
        List<Trip> trips = tripsBetween(t, Store.parseTime(r.param("startTime"), false, 0),
                Store.parseTime(r.param("endTime"), true, System.currentTimeMillis()));
        Map<String, List<Trip>> byDay = new LinkedHashMap<String, List<Trip>>();
        for (Trip trip : trips) {
            String day = Store.fmt(trip.start, "yyyy-MM-dd");
            List<Trip> list = byDay.get(day);
            if (list == null) {
                list = new ArrayList<Trip>();
                byDay.put(day, list);
            }
            list.add(trip);
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, List<Trip>> e : byDay.entrySet()) {
            List<Trip> day = e.getValue();
            double mileage = 0;
            int minutes = 0;
            int scoreSum = 0;
            int maxSpeed = 0;
            for (Trip trip : day) {
                mileage += trip.mileage;
                minutes += trip.duration;
                scoreSum += trip.score;
                maxSpeed = Math.max(maxSpeed, trip.speedMax);
            }
            rows.add(Http.map(
                    "mileage", String.valueOf(Math.round(mileage * 10) / 10.0),
                    "onlineTime", String.valueOf(minutes),
                    "driveDateStr", e.getKey(),
                    "acceltimes", String.valueOf(count(day, 2)),
                    "braketimes", String.valueOf(count(day, 3)),
                    "speedtimes", String.valueOf(count(day, 5)),
                    "turntimes", String.valueOf(count(day, 4)),
                    "longIding", String.valueOf(count(day, 7)),
                    "tiredDrive", String.valueOf(count(day, 6)),
                    "score", String.valueOf(Math.round((float) scoreSum / day.size())),
                    "maxSpeed", String.valueOf(maxSpeed)));
        }
        Map<String, Object> m = Http.envelope("0", "成功");
        m.put("list", rows);
        return Reply.json(m);
    }

    /** The trip's abnormal events (paged by start and limit) and their counts by kind. */
    private Reply abnormalList(Request r) {
        Terminal t = store.terminal(r.param("userId"));
        if (t == null) {
            return Http.fail("9003", "终端不存在");
        }
        Trip trip = null;
        for (Trip x : t.trips) {
            if (String.valueOf(x.id).equals(r.paramOrEmpty("recordId"))) {
                trip = x;
            }
        }
        if (trip == null) {
            return Http.fail("9054", "没有该行程");
        }
        List<Trip> one = new ArrayList<Trip>();
        one.add(trip);
        int start = intOr(r.param("start"), 0);
        int limit = intOr(r.param("limit"), 300);
        List<Map<String, Object>> rec = new ArrayList<Map<String, Object>>();
        for (int i = start; i < trip.events.size() && rec.size() < limit; i++) {
            Event e = trip.events.get(i);
            rec.add(Http.map("lat", e.lat, "lng", e.lng, "type", e.type));
        }
        Map<String, Object> m = Http.envelope("0", "成功");
        m.put("exceedSpeedCount", count(one, 5));
        m.put("reduceCount", count(one, 3));
        m.put("rapeAcceCount", count(one, 2));
        m.put("slamBrakeCount", count(one, 4));
        m.put("idleCount", count(one, 7));
        m.put("fatigueCount", count(one, 6));
        m.put("rec", rec);
        return Reply.json(m);
    }

    private static int intOr(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
