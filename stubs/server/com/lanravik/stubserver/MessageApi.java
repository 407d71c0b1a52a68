// Stand-in for the app's back end: messages and the smaller services. Pushed messages go into a
// queue per device (a Baidu push channel id, or a JPush registration id for the device's own
// custom messages) that the push stand-ins poll, and into the user's message history; the user
// can clear the history. Also: feedback, the update check, the insurance choice and renewal
// order, the maintenance / yearly-check marks (these three through the commonPost proxy). The
// update check offers the package stubs/data/app.json names, served under files/app/.
//   GET  /push/poll?device=ID                          → {"messages":[...]} (and removes them)
//   POST /admin/pushMessage userId, mt, title, description [, friendName, friendPhone, address, lat, lon, url]
//                                                      → pushes a message to the user
package com.lanravik.stubserver;

import com.lanravik.stubserver.Http.Reply;
import com.lanravik.stubserver.Http.Request;
import com.lanravik.stubserver.Store.User;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

final class MessageApi {
    private final StubServer server;
    private final Store store;

    MessageApi(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        String t = StubServer.TSI;
        server.on(t, "api/feedback/addFeedback", this::feedback);
        server.on(t, "api/appManageApi/checkUpdateVerion", this::checkUpdate);
        server.onPrefix(StubServer.FILES, "app/", this::appPackage);
        server.on(t, "appBaiDuCloudNewsApi/getUserBaiduCloudNews", this::history);
        server.on(t, "appBaiDuCloudNewsApi/delUserBaiduCloudNews", this::clearHistory);
        server.onCommon("cnbop/api/userInsure/getUserInsurance", this::getInsurance);
        server.onCommon("cnbop/api/userInsure/mergeUserInsurance", this::mergeInsurance);
        server.onCommon("cnbop/api/userInsure/savaUserInsuranceDetail", this::saveRenewal);
        server.onCommon("cnbop/api/msgBack/updateMsgLog", this::updateMsgLog);
        server.on("/", "push/poll", this::poll);
        server.on("/", "admin/pushMessage", this::adminPush);
    }

    /**
     * Builds the message (PushData), keeps it in the user's history and queues it for each of the
     * user's Baidu push channels. Returns its id, or null for an unknown user.
     */
    String pushMessage(String userId, String mt, String title, String description, Map<String, Object> extra) {
        User u = store.user(userId);
        if (u == null) {
            return null;
        }
        String id = String.valueOf(store.nextMessageId++);
        Map<String, Object> custom = Http.map("id", id, "messageType", "1", "mt", mt,
                "sysTime", Store.dateTime(System.currentTimeMillis()));
        if (extra != null) {
            custom.putAll(extra);
        }
        Map<String, Object> msg = Http.map("title", title, "description", description, "readStatus", "0",
                "custom_content", custom);
        u.news.add(msg);
        String text = Http.GSON.toJson(msg);
        for (String channel : u.baiduChannels) {
            store.enqueue(channel, text);
        }
        return id;
    }

    /** the message's optional fields (a friend's rescue: who, phone, where; lat / lon are numbers) */
    private static final String[] PUSH_FIELDS = {"friendName", "friendPhone", "address", "lat", "lon", "url"};

    private Reply poll(Request r) {
        return Reply.json(Http.map("messages", store.takePushes(r.paramOrEmpty("device"))));
    }

    private Reply adminPush(Request r) {
        Map<String, Object> extra = Http.map();
        for (String f : PUSH_FIELDS) {
            if (r.param(f) != null) {
                extra.put(f, f.equals("lat") || f.equals("lon") ? (Object) Double.valueOf(r.param(f)) : r.param(f));
            }
        }
        String id = pushMessage(r.param("userId"), r.paramOrEmpty("mt"), r.paramOrEmpty("title"), r.paramOrEmpty("description"), extra);
        return id == null ? Http.fail("9003", "用户不存在") : Http.ok(Http.map("id", id));
    }

    private Reply history(Request r) {
        User u = store.user(r.param("userId"));
        return u == null ? Http.fail("9003", "用户不存在") : Http.ok(new ArrayList<Map<String, Object>>(u.news));
    }

    private Reply clearHistory(Request r) {
        User u = store.user(r.param("userId"));
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        u.news.clear();
        return Http.ok();
    }

    private Reply feedback(Request r) {
        String content = r.paramOrEmpty("content").trim();
        if (content.isEmpty()) {
            return Http.fail("9001", "反馈内容不能为空");
        }
        store.feedback.add(Http.map("userId", r.paramOrEmpty("userId"), "content", content,
                "time", Store.dateTime(System.currentTimeMillis())));
        System.out.println("[feedback] " + r.paramOrEmpty("userId") + ": " + content);
        return Http.ok();
    }

    /**
     * The latest package is the one stubs/data/app.json names (versionNo, file): offered when its
     * version is newer than the one sent, with its download URL.
     */
    private Reply checkUpdate(Request r) throws IOException {
        JsonObject app = latestApp();
        String latest = app == null ? "" : app.get("versionNo").getAsString();
        if (app == null || compareVersions(latest, r.paramOrEmpty("versionNo")) <= 0) {
            return Http.ok(Http.map("isUpdateVerion", "false", "upFileUrl", "", "versionNo", r.paramOrEmpty("versionNo")));
        }
        return Http.ok(Http.map("isUpdateVerion", "true",
                "upFileUrl", r.origin() + StubServer.FILES + "app/" + app.get("file").getAsString(),
                "versionNo", latest));
    }

    private Reply appPackage(Request r) throws IOException {
        JsonObject app = latestApp();
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (app == null || !name.equals(app.get("file").getAsString())) {
            return Reply.status(404, "no such package: " + name);
        }
        byte[] data = Files.readAllBytes(new File(store.dataDir, name).toPath());
        return FileApi.ranged(r, data, "application/vnd.android.package-archive");
    }

    private JsonObject latestApp() throws IOException {
        File f = new File(store.dataDir, "app.json");
        if (!f.isFile()) {
            return null;
        }
        return new JsonParser().parse(new String(Files.readAllBytes(f.toPath()), Http.UTF8)).getAsJsonObject();
    }

    /** Dotted version numbers compared part by part ("3.10" is newer than "3.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0;
            int q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- insurance and marks

    private Reply getInsurance(Request r) {
        User u = store.user(r.param("userId"));
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        return Http.ok(u.insurance);
    }

    /** The insurer the user picked (its index in the app's list). */
    private Reply mergeInsurance(Request r) {
        User u = store.user(r.param("userId"));
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        int insuranceId;
        try {
            insuranceId = Integer.parseInt(r.paramOrEmpty("insuranceId").trim());
        } catch (NumberFormatException e) {
            return Http.fail("9001", "参数错误");
        }
        long now = System.currentTimeMillis();
        long insured = Store.parseTime(u.car.insureTime, false, now);
        u.insurance = Http.map("id", Integer.parseInt(u.userId), "userId", Integer.parseInt(u.userId),
                "insuranceId", insuranceId, "updateTime", dateObject(now), "insureTime", dateObject(insured));
        return Http.ok(u.insurance);
    }

    /** A date as the Java Date fields the app's beans read. */
    private static Map<String, Object> dateObject(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return Http.map("time", millis,
                "minutes", c.get(Calendar.MINUTE),
                "seconds", c.get(Calendar.SECOND),
                "hours", c.get(Calendar.HOUR_OF_DAY),
                "nanos", 0,
                "day", c.get(Calendar.DAY_OF_WEEK) - 1,
                "date", c.get(Calendar.DAY_OF_MONTH),
                "timezoneOffset", -(c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 60000,
                "month", c.get(Calendar.MONTH),
                "year", c.get(Calendar.YEAR) - 1900);
    }

    private static final String[] RENEWAL_FIELDS = {"compulsoryInsurance", "thirdLiabilityInsurance",
            "scratchesInsurance", "glassBreakeInsurance", "vehicleLiablityInsurance", "vicheDamageInsurance",
            "theftInsurance", "autoignitionInsurance", "damageExclutionInsurance", "sitType", "sumInsurance"};

    private Reply saveRenewal(Request r) {
        User u = store.user(r.any("userId", "userID"));
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        Map<String, Object> order = Http.map("time", Store.dateTime(System.currentTimeMillis()));
        for (String f : RENEWAL_FIELDS) {
            order.put(f, r.paramOrEmpty(f));
        }
        u.renewals.add(order);
        return Http.ok();
    }

    private Reply updateMsgLog(Request r) {
        User u = store.user(r.param("userId"));
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        if ("1".equals(r.param("isMainTen"))) {
            u.maintenanceDone = "1";
        }
        if ("1".equals(r.param("isYearcheck"))) {
            u.yearCheckDone = "1";
        }
        return Http.ok(Http.map("isMainTen", u.maintenanceDone, "isYearcheck", u.yearCheckDone));
    }
}
