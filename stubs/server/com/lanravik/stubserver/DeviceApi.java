// Stand-in for the app's back end: the car's devices reached through it, and media sharing.
//  - Remote wake: asked to take a photo ("0001") or a short video ("0002"), the terminal's mirror
//    reports progress and completion as JPush custom messages {"pushmsg":"wakestatus",
//    "custom_content":{mediaId,status,seq}} (12/22 capturing, 10/20 ready; 11/21 failed) to the registration
//    id given; the captures are listed, fetched and deleted here and served from the placeholder
//    picture and video in stubs/data.
//  - The magic box (car control behind a gesture lock): commands answered by the box as JPush
//    messages {"channelid":…,"content":{"cmd":"<cmd>_ACK","seq","retcode",…}}, with the box's
//    door / window / sunroof / engine state kept here; the gesture password is kept per user.
//  - Sharing: a share page for an uploaded video, and the share report.
// The simulated devices answer after stubserver.deviceStepMillis (1500 ms unless set).
package com.lanravik.stubserver;

import com.lanravik.stubserver.Http.Reply;
import com.lanravik.stubserver.Http.Request;
import com.lanravik.stubserver.Store.Media;
import com.lanravik.stubserver.Store.Terminal;
import com.lanravik.stubserver.Store.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

final class DeviceApi {
    private static final String CMD_LIST = "A,1,D,4,5,E,F,6,N";
    private final StubServer server;
    private final Store store;
    private final long step = Long.getLong("stubserver.deviceStepMillis", 1500L);

    DeviceApi(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        String t = StubServer.TSI;
        server.on(t, "api/modifyDevice/wakeUpMirrorDevice", this::wake);
        server.on(t, "api/modifyDevice/getMediaResList", this::mediaList);
        server.on(t, "api/modifyDevice/getMediaResById", this::mediaById);
        server.on(t, "api/modifyDevice/delMediaRes", this::deleteMedia);
        server.on(t, "api/magicBox/setCarState", this::setCarState);
        server.on(t, "api/userinfo/isExistGesturePwd", this::getGesture);
        server.on(t, "api/userinfo/saveGesturePwd", this::saveGesture);
        server.on(t, "api/userinfo/validateGesturePwd", this::validateGesture);
        server.on(t, "api/getVideInfo", this::sharePage);
        server.on(t, "api/saveShareVideoRec", this::shareReport);
        server.onPrefix("/", "share/", this::showShare);
        server.onPrefix(StubServer.FILES, "media/", this::mediaFile);
    }

    /** The JPush ids to answer: the one the request names, else the user's. */
    private static Collection<String> targets(User u, String registerId) {
        List<String> ids = new ArrayList<String>();
        if (registerId != null && !registerId.trim().isEmpty()) {
            ids.add(registerId.trim());
        } else if (u != null) {
            ids.addAll(u.jpushIds);
        }
        return ids;
    }

    private void push(Collection<String> ids, Object message) {
        String text = Http.GSON.toJson(message);
        for (String id : ids) {
            store.enqueue(id, text);
        }
    }

    // ---------------------------------------------------------------- remote wake

    private Terminal wakeTerminal(User u) {
        for (String id : u.terminals) {
            Terminal t = store.terminal(id);
            if (t != null && (t.services.contains("3") || t.type.matches("0[345]1"))) {
                return t;
            }
        }
        return null;
    }

    private Reply wake(Request r) {
        User u = store.user(r.param("userId"));
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        final Terminal t = wakeTerminal(u);
        if (t == null) {
            return Http.fail("9094", "未开通远程唤醒服务");
        }
        final String cmd = r.paramOrEmpty("cmd");
        if (!"0001".equals(cmd) && !"0002".equals(cmd)) {
            return Http.fail("9001", "指令错误");
        }
        final String seq = r.paramOrEmpty("seq");
        final Collection<String> ids = targets(u, r.param("registerId"));
        final String userId = u.userId;
        final boolean video = "0002".equals(cmd);
        server.later(step, () -> push(ids, wakeStatus("", video ? "22" : "12", seq)));
        server.later(step * (video ? 3 : 2), () -> {
            User owner = store.user(userId);
            if (owner == null) {
                return;
            }
            Media m = new Media();
            m.id = String.valueOf(store.nextMediaId++);
            m.type = video ? 1 : 0;
            m.time = System.currentTimeMillis();
            m.terminalId = t.id;
            owner.media.add(m);
            push(ids, wakeStatus(m.id, video ? "20" : "10", seq));
        });
        return Http.ok();
    }

    private static Map<String, Object> wakeStatus(String mediaId, String status, String seq) {
        return Http.map("pushmsg", "wakestatus", "custom_content",
                Http.map("mediaId", mediaId, "status", status, "seq", seq));
    }

    private Map<String, Object> mediaInfo(Request r, Media m) {
        String base = r.origin() + StubServer.FILES + "media/" + m.id;
        byte[] file = m.type == 1 ? store.placeholderVideo : store.placeholderPng;
        Terminal t = store.terminal(m.terminalId);
        return Http.map(
                "fileId", m.id,
                "fileName", (m.type == 1 ? "VID_" : "IMG_") + Store.fmt(m.time, "yyyyMMdd_HHmmss") + (m.type == 1 ? ".mp4" : ".png"),
                "fileType", m.type,
                "fileSize", file.length,
                "addTime", Store.fmt(m.time, "yyyy-MM-dd"),
                "sysTime", Store.dateTime(m.time),
                "bigPicUrl", base + ".png",
                "smallPicUrl", base + "_s.png",
                "videUrl", m.type == 1 ? base + ".mp4" : "",
                "dataFour", t == null ? "" : t.gsmsn);
    }

    /** Newest first, curPage counted from 1. */
    private Reply mediaList(Request r) {
        User u = store.user(r.param("userId"));
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        int size = intOr(r.param("pageSize"), 30);
        int page = Math.max(1, intOr(r.param("curPage"), 1));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = u.media.size() - 1 - (page - 1) * size; i >= 0 && list.size() < size; i--) {
            list.add(mediaInfo(r, u.media.get(i)));
        }
        return Http.ok(list);
    }

    private Media media(User u, String id) {
        for (Media m : u.media) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        return null;
    }

    private Reply mediaById(Request r) {
        User u = store.user(r.param("userId"));
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        Media m = media(u, r.paramOrEmpty("id").trim());
        return m == null ? Http.fail("9054", "没有该文件") : Http.ok(mediaInfo(r, m));
    }

    /** One id or several, comma-joined. */
    private Reply deleteMedia(Request r) {
        User u = store.user(r.param("userId"));
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        int removed = 0;
        for (String id : r.paramOrEmpty("id").split(",")) {
            Media m = media(u, id.trim());
            if (m != null) {
                u.media.remove(m);
                removed++;
            }
        }
        return removed == 0 ? Http.fail("9054", "没有该文件") : Http.ok();
    }

    /** {id}.png / {id}_s.png the picture, {id}.mp4 the video. */
    private Reply mediaFile(Request r) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        String id = name.replaceAll("(_s)?\\.(png|mp4)$", "");
        for (User u : store.users.values()) {
            Media m = media(u, id);
            if (m != null) {
                if (name.endsWith(".mp4") && m.type == 1) {
                    return FileApi.ranged(r, store.placeholderVideo, "video/mp4");
                }
                if (name.endsWith(".png")) {
                    return Reply.bytes(store.placeholderPng, "image/png");
                }
            }
        }
        return Reply.status(404, "no such file: " + name);
    }

    // ---------------------------------------------------------------- magic box

    private Terminal boxTerminal(User u) {
        for (String id : u.terminals) {
            Terminal t = store.terminal(id);
            if (t != null && (t.services.contains("4") || "031".equals(t.type) || "041".equals(t.type))) {
                return t;
            }
        }
        return null;
    }

    private Reply setCarState(Request r) {
        User u = store.user(r.param("userId"));
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        final Terminal t = boxTerminal(u);
        final String cmd = r.paramOrEmpty("cmd");
        final String seq = r.paramOrEmpty("seq");
        final Collection<String> ids = targets(u, r.param("registerId"));
        server.later(step / 3, () -> push(ids, boxAnswer(t, cmd, seq)));
        return Http.ok();
    }

    /** What the box does with the command, and its acknowledgement. */
    private static Map<String, Object> boxAnswer(Terminal t, String cmd, String seq) {
        Map<String, Object> content = Http.map("cmd", cmd + "_ACK", "seq", seq);
        String retcode = "0";
        if (t == null) {
            retcode = "1";
        } else if ("ST".equals(cmd)) {
            List<Map<String, Object>> states = new ArrayList<Map<String, Object>>();
            for (Map.Entry<String, String> e : t.boxState.entrySet()) {
                states.add(Http.map("type", e.getKey(), "state", e.getValue()));
            }
            content.put("statelist", states);
        } else if ("CMDLIST".equals(cmd)) {
            content.put("cmdlist", CMD_LIST);
        } else if ("A".equals(cmd)) {
            if ("1".equals(t.boxState.get("st_door"))) {
                retcode = "6";
            } else {
                t.boxState.put("st_run", "1");
            }
        } else if ("1".equals(cmd)) {
            t.boxState.put("st_run", "0");
        } else if ("D".equals(cmd) || "4".equals(cmd)) {
            t.boxState.put("st_door", "D".equals(cmd) ? "1" : "0");
        } else if ("5".equals(cmd) || "E".equals(cmd)) {
            t.boxState.put("st_carwindow", "5".equals(cmd) ? "1" : "0");
        } else if ("F".equals(cmd) || "6".equals(cmd)) {
            t.boxState.put("st_skylight", "F".equals(cmd) ? "1" : "0");
        } else if (!"GET_BOX_STATE".equals(cmd) && !"N".equals(cmd)) {
            retcode = "3";
        }
        content.put("retcode", retcode);
        return Http.map("channelid", t == null ? "" : t.id, "content", content);
    }

    // ---------------------------------------------------------------- gesture password

    private Reply getGesture(Request r) {
        User u = store.user(r.param("userId"));
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        // the saved gesture travels in res.msg
        return u.gesturePwd == null ? Http.fail("9054", "") : Reply.json(Http.envelope("0", u.gesturePwd));
    }

    private Reply saveGesture(Request r) {
        User u = store.user(r.param("userId"));
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        if (r.paramOrEmpty("gesture").isEmpty()) {
            return Http.fail("9001", "手势密码不能为空");
        }
        u.gesturePwd = r.paramOrEmpty("gesture");
        return Http.ok();
    }

    private Reply validateGesture(Request r) {
        User u = store.user(r.param("userId"));
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        return u.gesturePwd != null && u.gesturePwd.equals(r.paramOrEmpty("gesture")) ? Http.ok() : Http.fail("9083", "手势密码错误");
    }

    // ---------------------------------------------------------------- sharing

    /** A page under this server that plays the video at the URL. */
    private Reply sharePage(Request r) {
        String url = r.paramOrEmpty("url");
        if (!url.startsWith("http")) {
            return Reply.json(Http.map("url", "", "result", "1", "msg", "视频地址无效"));
        }
        String id = String.valueOf(store.nextShareId++);
        store.shares.put(id, Http.map("url", url, "userid", r.paramOrEmpty("userid")));
        return Reply.json(Http.map("url", r.origin() + "/share/" + id, "result", "0", "msg", "成功"));
    }

    private Reply showShare(Request r) {
        Map<String, Object> share = store.shares.get(r.path.substring(r.path.lastIndexOf('/') + 1));
        if (share == null) {
            return Reply.status(404, "no such share");
        }
        String src = Http.xmlEscape((String) share.get("url"));
        String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>分享的视频</title></head>"
                + "<body><video controls src=\"" + src + "\"></video></body></html>";
        return Reply.bytes(html.getBytes(Http.UTF8), "text/html; charset=UTF-8");
    }

    private Reply shareReport(Request r) {
        if (r.paramOrEmpty("videoUrl").isEmpty()) {
            return Reply.json(Http.map("result", "1", "msg", "缺少视频地址"));
        }
        System.out.println("[share] " + r.paramOrEmpty("userid") + " (" + r.paramOrEmpty("creator") + ") shared " + r.paramOrEmpty("videoUrl"));
        return Reply.json(Http.map("result", "0", "msg", "分享成功"));
    }

    private static int intOr(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
