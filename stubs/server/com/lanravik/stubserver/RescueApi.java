// Stand-in for the app's back end: rescue. Personal (emergency call) requests and road-help
// requests of a terminal, their progress, their ratings, the rescue hotline and the terminal's
// emergency contacts. A request moves through its stages as time passes, one stage per
// stubserver.rescueStepMillis (20 s unless that system property says otherwise), the way the
// service desk would handle it:
//   personal: handstatus 0 accepted → 1 being handled → 2 done ("服务成功");
//   road:     orderState 1 accepted → 2 dispatched → 3 rescue car on its way (its position moves
//             toward the car) → 4 arrived, working → 6 towing → 7 arrived at the destination
//             → 8 done, waiting for the rating.
package com.lanravik.stubserver;

import com.lanravik.stubserver.Http.Reply;
import com.lanravik.stubserver.Http.Request;
import com.lanravik.stubserver.Store.HumRescue;
import com.lanravik.stubserver.Store.RoadRescue;
import com.lanravik.stubserver.Store.Terminal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class RescueApi {
    private static final int[] ROAD_STAGES = {1, 2, 3, 4, 6, 7, 8};
    private static final String[] ROAD_TEXTS = {"服务已接受,等待处理", "调度成功", "调度成功，救援车已出发",
            "救援车到达，作业中", "拖车开始，正在赶往目的地", "拖车到达目的地", "服务完成，等待评价"};
    private static final String[] HUM_TEXTS = {"已受理", "处理中", "服务成功"};
    private final StubServer server;
    private final Store store;

    RescueApi(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        String th = StubServer.THIRD;
        server.on(th, "thirdser/ecall/ecallFull.action", this::requestPersonal);
        server.on(th, "thirdser/ecall/getRescue.action", this::personalList);
        server.on(th, "thirdser/ecall/saveOrUpdateComentRescue", this::saveComment);
        server.on(th, "thirdser/ecall/getCommentRescue", this::getComment);
        server.on(th, "thirdser/roadRescue/queryRescueMessage", this::roadStatus);
        server.on(th, "thirdser/roadRescue/getRoadRescues", this::roadStatus);
        server.on(th, "thirdser/roadRescue/getRescuePhone", this::rescuePhone);
        server.on(StubServer.CLB4S, "agent/interface/roadHelp_roadHelp4Mobile.action", this::requestRoad);
        server.on(StubServer.TSI, "api/ecall/getLinkMan", this::getLinkMen);
        server.on(StubServer.TSI, "api/ecall/addOrUpdateLinkMan", this::addOrUpdateLinkMan);
    }

    private int stage(long since, int last) {
        long elapsed = System.currentTimeMillis() - since;
        return (int) Math.min(last, Math.max(0, elapsed / store.rescueStepMillis));
    }

    private int humStage(HumRescue h) {
        return stage(h.time, 2);
    }

    private int roadStage(RoadRescue rr) {
        return stage(rr.time, ROAD_STAGES.length - 1);
    }

    private static Reply third(int result, String extMsg) {
        return Reply.json(Http.map("result", result, "extMsg", extMsg));
    }

    // ---------------------------------------------------------------- personal rescue

    private Reply requestPersonal(Request r) {
        Terminal t = store.terminal(r.param("userid"));
        if (t == null) {
            return third(1, "终端不存在");
        }
        if (!"i3003".equals(t.personalRescue)) {
            return third(1, "未开通紧急救援服务");
        }
        if (r.paramOrEmpty("lat").isEmpty() || r.paramOrEmpty("lon").isEmpty()) {
            return third(1, "缺少位置信息");
        }
        for (HumRescue h : t.humRescues) {
            if (humStage(h) < 2) {
                return third(9257, "您已请求救援，请耐心等待");
            }
        }
        HumRescue h = new HumRescue();
        h.id = store.nextRescueId++;
        h.terminalId = t.id;
        h.time = System.currentTimeMillis();
        h.lat = r.paramOrEmpty("lat");
        h.lng = r.paramOrEmpty("lon");
        h.phone = r.paramOrEmpty("phone");
        h.carNum = r.paramOrEmpty("carNum");
        h.serviceId = r.paramOrEmpty("serviceId");
        h.city = t.city;
        t.humRescues.add(h);
        return third(0, "请求发送成功");
    }

    /**
     * The records of the terminal's latest personal request: one per stage reached so far, oldest
     * first, each with the request's alarmid (the app takes the id from any row and judges the
     * state by the newest).
     */
    private Reply personalList(Request r) {
        Terminal t = store.terminal(r.param("userid"));
        if (t == null) {
            return third(1, "终端不存在");
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if (!t.humRescues.isEmpty()) {
            HumRescue h = t.humRescues.get(t.humRescues.size() - 1);
            for (int s = 0; s <= humStage(h); s++) {
                list.add(Http.map("alarmid", h.id, "responsetimeStr", Store.dateTime(h.time + s * store.rescueStepMillis),
                        "handstatus", String.valueOf(s), "info", HUM_TEXTS[s], "cityname", h.city, "lat", h.lat, "lon", h.lng));
            }
        }
        return Reply.json(Http.map("result", 0, "extMsg", "", "list", list));
    }

    // ---------------------------------------------------------------- ratings

    private HumRescue hum(Terminal t, String id) {
        for (HumRescue h : t.humRescues) {
            if (String.valueOf(h.id).equals(id)) {
                return h;
            }
        }
        return null;
    }

    private RoadRescue road(Terminal t, String id) {
        for (RoadRescue rr : t.roadRescues) {
            if (String.valueOf(rr.id).equals(id)) {
                return rr;
            }
        }
        return null;
    }

    /** rescuetype "1" personal, "2" road; type 1..4 the rating. */
    private Reply saveComment(Request r) {
        Terminal t = store.terminal(r.param("userid"));
        if (t == null) {
            return third(1, "终端不存在");
        }
        int value;
        try {
            value = Integer.parseInt(r.paramOrEmpty("type").trim());
        } catch (NumberFormatException e) {
            value = 0;
        }
        if (value < 1 || value > 4) {
            return third(1, "评价值无效");
        }
        long now = System.currentTimeMillis();
        if ("1".equals(r.paramOrEmpty("rescuetype"))) {
            HumRescue h = hum(t, r.paramOrEmpty("dataid"));
            if (h == null) {
                return third(9005, "没有该救援记录");
            }
            if (humStage(h) < 2) {
                return third(1, "救援未完成，暂不能评价");
            }
            h.rating = value;
            h.ratedAt = now;
        } else {
            RoadRescue rr = road(t, r.paramOrEmpty("dataid"));
            if (rr == null) {
                return third(9005, "没有该救援记录");
            }
            if (roadStage(rr) < ROAD_STAGES.length - 1) {
                return third(1, "救援未完成，暂不能评价");
            }
            rr.rating = value;
            rr.ratedAt = now;
        }
        return third(0, "评价成功");
    }

    /** cr.type 0 means not rated yet. */
    private Reply getComment(Request r) {
        Terminal t = store.terminal(r.param("userid"));
        if (t == null) {
            return third(1, "终端不存在");
        }
        String type = r.paramOrEmpty("rescuetype");
        int rating;
        long ratedAt;
        if ("1".equals(type)) {
            HumRescue h = hum(t, r.paramOrEmpty("dataid"));
            if (h == null) {
                return third(9005, "没有该救援记录");
            }
            rating = h.rating;
            ratedAt = h.ratedAt;
        } else {
            RoadRescue rr = road(t, r.paramOrEmpty("dataid"));
            if (rr == null) {
                return third(9005, "没有该救援记录");
            }
            rating = rr.rating;
            ratedAt = rr.ratedAt;
        }
        Map<String, Object> cr = Http.map("rescuetype", "1".equals(type) ? 1 : 2, "type", rating,
                "createtime", rating == 0 ? "" : Store.fmt(ratedAt, "yyyy-MM-dd HH:mm"));
        return Reply.json(Http.map("result", 0, "extMsg", "", "cr", cr));
    }

    // ---------------------------------------------------------------- road rescue

    private Reply requestRoad(Request r) {
        Terminal t = store.terminal(r.param("roadHelp.userId"));
        if (t == null) {
            return roadAnswer(1, "1", "终端不存在", null);
        }
        if (!t.roadRescue) {
            return roadAnswer(1, "1", "未开通道路救援服务", null);
        }
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(r.paramOrEmpty("roadHelp.latitude"));
            lng = Double.parseDouble(r.paramOrEmpty("roadHelp.longitude"));
        } catch (NumberFormatException e) {
            return roadAnswer(1, "3", "缺少车辆位置", null);
        }
        for (RoadRescue rr : t.roadRescues) {
            if (roadStage(rr) < ROAD_STAGES.length - 1) {
                return roadAnswer(1, "2", "您有未完成的道路救援，请致电客服", null);
            }
        }
        RoadRescue rr = new RoadRescue();
        rr.id = store.nextRescueId++;
        rr.terminalId = t.id;
        rr.time = System.currentTimeMillis();
        rr.lat = lat;
        rr.lng = lng;
        rr.startLat = lat + 0.02;
        rr.startLng = lng + 0.025;
        rr.mobile = r.paramOrEmpty("roadHelp.mobile");
        rr.helpType = r.paramOrEmpty("roadHelp.helpType");
        rr.plate = r.paramOrEmpty("roadHelp.plateNumbers");
        t.roadRescues.add(rr);
        return roadAnswer(0, "", "", String.valueOf(rr.id));
    }

    private static Reply roadAnswer(int result, String errId, String errMsg, String id) {
        return Reply.json(Http.map("res", Http.map("errCode", result == 0 ? "" : "E" + errId, "errId", errId,
                "errMsg", errMsg, "infor", id == null ? "" : id, "sucMsg", result == 0 ? "救援请求已受理" : "",
                "result", result, "sign", "")));
    }

    /** The terminal's latest road request: stages reached so far, the car and the rescue car. */
    private Reply roadStatus(Request r) {
        Terminal t = store.terminal(r.param("userid"));
        if (t == null) {
            return Reply.json(Http.map("result", 9009, "extMsg", "终端不存在", "orderState", 255));
        }
        if (t.roadRescues.isEmpty()) {
            return Reply.json(Http.map("result", 9005, "extMsg", "没有道路救援请求", "orderState", 255));
        }
        RoadRescue rr = t.roadRescues.get(t.roadRescues.size() - 1);
        int stage = roadStage(rr);
        List<Map<String, Object>> detail = new ArrayList<Map<String, Object>>();
        for (int i = 0; i <= stage; i++) {
            detail.add(Http.map("dateTime", String.valueOf(rr.time + i * store.rescueStepMillis),
                    "state", ROAD_TEXTS[i], "orderState", ROAD_STAGES[i]));
        }
        Map<String, Object> m = Http.map("result", 0, "extMsg", "", "detail", detail,
                "lat", String.valueOf(rr.lat), "lng", String.valueOf(rr.lng),
                "orderState", ROAD_STAGES[stage], "roadRescueRecId", rr.id);
        if (ROAD_STAGES[stage] >= 3) {
            // on its way: from its start toward the car over the stage; then at the car
            double f = 1;
            if (ROAD_STAGES[stage] == 3) {
                long into = System.currentTimeMillis() - rr.time - stage * store.rescueStepMillis;
                f = Math.min(1, (double) into / store.rescueStepMillis);
            }
            m.put("thirdLat", String.valueOf(rr.startLat + (rr.lat - rr.startLat) * f));
            m.put("thirdLng", String.valueOf(rr.startLng + (rr.lng - rr.startLng) * f));
        }
        return Reply.json(m);
    }

    private Reply rescuePhone(Request r) {
        Terminal t = store.terminal(r.param("userid"));
        if (t == null) {
            return third(1, "终端不存在");
        }
        return Reply.json(Http.map("result", 0, "extMsg", "", "info",
                Http.map("phone", t.rescuePhone.get("phone"), "name", t.rescuePhone.get("name"))));
    }

    // ---------------------------------------------------------------- emergency contacts

    private Reply getLinkMen(Request r) {
        Terminal t = store.terminal(r.param("userid"));
        if (t == null) {
            return Http.fail("9003", "终端不存在");
        }
        return Http.ok(new ArrayList<Map<String, Object>>(t.linkMen));
    }

    /** An XML answer: resultCode and the contact's id. */
    private Reply addOrUpdateLinkMan(Request r) {
        Terminal t = store.terminal(r.param("userid"));
        String phone = r.paramOrEmpty("linkPhone").trim();
        String code;
        String id = "";
        if (t == null) {
            code = "9003";
        } else if (!Store.isPhone(phone)) {
            code = "9081";
        } else {
            Map<String, Object> found = null;
            for (Map<String, Object> m : t.linkMen) {
                if (m.get("id").equals(r.paramOrEmpty("id"))) {
                    found = m;
                }
            }
            if (found == null) {
                found = Http.map("id", String.valueOf(store.nextLinkManId++));
                t.linkMen.add(found);
            }
            found.put("linkPhone", phone);
            code = "0";
            id = (String) found.get("id");
        }
        return Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><resultCode>" + code
                + "</resultCode><id>" + id + "</id></result>");
    }
}
