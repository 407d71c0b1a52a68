// Stand-in for the app's back end: messages and the smaller services. Pushed messages go into a
// queue per device (a Baidu push channel id, or a JPush registration id for the device's own
// custom messages) that the push stand-ins poll, and into the user's message history; the user
// can clear the history. Also: feedback, the update check, the insurance choice and renewal
// order, the maintenance / yearly-check marks (these three through the commonPost proxy).
//   GET  /push/poll?device=ID                          → {"messages":[...]} (and removes them)
//   POST /admin/pushMessage userId, mt, title, description → pushes a message to the user
package com.lanravik.stubserver;

import com.lanravik.stubserver.Http.Reply;
import com.lanravik.stubserver.Http.Request;
import com.lanravik.stubserver.Store.User;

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

    private Reply poll(Request r) {
        return Reply.json(Http.map("messages", store.takePushes(r.s("device"))));
    }

    private Reply adminPush(Request r) {
        String id = pushMessage(r.p("userId"), r.s("mt"), r.s("title"), r.s("description"), null);
        return id == null ? Http.fail("9003", "用户不存在") : Http.ok(Http.map("id", id));
    }

    private Reply history(Request r) {
        User u = store.user(r.p("userId"));
        return u == null ? Http.fail("9003", "用户不存在") : Http.ok(new ArrayList<Map<String, Object>>(u.news));
    }

    private Reply clearHistory(Request r) {
        User u = store.user(r.p("userId"));
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        u.news.clear();
        return Http.ok();
    }

    private Reply feedback(Request r) {
        String content = r.s("content").trim();
        if (content.isEmpty()) {
            return Http.fail("9001", "反馈内容不能为空");
        }
        store.feedback.add(Http.map("userId", r.s("userId"), "content", content,
                "time", Store.dateTime(System.currentTimeMillis())));
        System.out.println("[feedback] " + r.s("userId") + ": " + content);
        return Http.ok();
    }

    /** This back end has no newer package to offer: the version sent is the latest. */
    private Reply checkUpdate(Request r) {
        return Http.ok(Http.map("isUpdateVerion", "false", "upFileUrl", "", "versionNo", r.s("versionNo")));
    }

    // ---------------------------------------------------------------- insurance and marks

    private Reply getInsurance(Request r) {
        User u = store.user(r.p("userId"));
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        return Http.ok(u.insurance);
    }

    /** The insurer the user picked (its index in the app's list). */
    private Reply mergeInsurance(Request r) {
        User u = store.user(r.p("userId"));
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        int insuranceId;
        try {
            insuranceId = Integer.parseInt(r.s("insuranceId").trim());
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
            order.put(f, r.s(f));
        }
        u.renewals.add(order);
        return Http.ok();
    }

    private Reply updateMsgLog(Request r) {
        User u = store.user(r.p("userId"));
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        if ("1".equals(r.p("isMainTen"))) {
            u.maintenanceDone = "1";
        }
        if ("1".equals(r.p("isYearcheck"))) {
            u.yearCheckDone = "1";
        }
        return Http.ok(Http.map("isMainTen", u.maintenanceDone, "isYearcheck", u.yearCheckDone));
    }
}
