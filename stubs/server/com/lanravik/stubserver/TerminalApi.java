// Stand-in for the app's back end: terminals (the car's OBD boxes). Binding one to the user by
// the text of its QR code, unbinding it, the services it has opened (road rescue, personal
// rescue), its 4S shop (an XML answer on the OBD base) and its alarm (fortify) schedule. The app
// sends the terminal's id in the parameter named userId for the terminal's own requests.
//
// Result codes besides those of AccountApi: "9091" no terminal has that code; "9092" the terminal
// is bound to another account; "9093" the terminal is not bound to this account.
package com.lanravik.stubserver;

import com.lanravik.stubserver.Http.Reply;
import com.lanravik.stubserver.Http.Request;
import com.lanravik.stubserver.Store.Terminal;
import com.lanravik.stubserver.Store.User;

import java.util.ArrayList;
import java.util.Map;

/**
 * Serves terminal requests out of the shared Store: register maps TSI, CLB4S and OBD paths to
 * handlers, and each handler looks up the user or terminal named by a request parameter and
 * answers in JSON, or in XML for the shop. Binding by QR code sets the terminal's owner and moves
 * its id to the front of the user's terminal list, so a rebind by the same user only reorders that
 * list; unbinding clears the owner and removes the id. addFortify keeps the alarm schedule as a
 * map on the terminal; getFortify returns that map, or a blank default, with sysTime written into
 * it.
 */
final class TerminalApi {
    private final StubServer server;
    private final Store store;

    TerminalApi(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        String t = StubServer.TSI;
        server.on(t, "api/userTiminalApi/bindClbTiminalByQRcode", this::bind);
        server.on(t, "api/userTiminalApi/unBindTiminal", this::unbind);
        server.on(t, "api/openServiceInfo/checkOpenService", this::checkOpenService);
        server.on(t, "api/userFortifySet/getUserFortifySet", this::getFortify);
        server.on(t, "api/userFortifySet/addUserFortifySet", this::addFortify);
        server.on(StubServer.CLB4S, "agent/interface/userBusiness_queryUserServiceByAppType.action", this::queryUserService);
        server.on(StubServer.OBD, "obd/driverReserveManager/findMerchantUser.xml", this::shop);
    }

    /** One entry of the login answer's timinalInfo. */
    static Map<String, Object> terminalInfo(Terminal t) {
        return Http.map(
                "timinalUserId", t.id,
                "timinalType", t.type,
                "timinalNO", t.no,
                "timinalSN", t.gsmsn,
                "service", new ArrayList<String>(t.services));
    }

    private Reply bind(Request r) {
        User u = store.user(r.param("userId"));
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        Terminal t = store.terminalByCode(r.param("sn"));
        if (t == null) {
            return Http.fail("9091", "无效的终端二维码");
        }
        if (t.owner != null && !t.owner.equals(u.userId)) {
            return Http.fail("9092", "该终端已被其他用户绑定");
        }
        t.owner = u.userId;
        u.terminals.remove(t.id);
        u.terminals.add(0, t.id);
        Map<String, Object> m = Http.envelope("0", "绑定成功");
        m.put("service", new ArrayList<String>(t.services));
        m.put("data", Http.map("deviceType", t.type, "deviceNo", t.no, "timinalUserId", t.id, "gsmsn", t.gsmsn));
        return Reply.json(m);
    }

    private Reply unbind(Request r) {
        User u = store.user(r.param("userId"));
        if (u == null) {
            return Http.fail("9003", "用户不存在");
        }
        Terminal t = store.terminal(r.param("timinalUserId"));
        if (t == null || !u.userId.equals(t.owner)) {
            return Http.fail("9093", "该终端未绑定");
        }
        t.owner = null;
        u.terminals.remove(t.id);
        return Http.ok();
    }

    /** Road rescue opened: resultCode 0, else 1. */
    private Reply checkOpenService(Request r) {
        Terminal t = store.terminal(r.param("userId"));
        if (t == null) {
            return Http.fail("9003", "终端不存在");
        }
        return t.roadRescue ? Http.ok() : Http.fail("1", "未开通道路救援服务");
    }

    /** Personal rescue: enableStatu i3003 open, i2001 closed, i3001 not opened, i3002 expired. */
    private Reply queryUserService(Request r) {
        Terminal t = store.terminal(r.param("userId"));
        String status = t == null ? "i3001" : t.personalRescue;
        String merchant = t == null ? "" : t.merchantId;
        return Reply.json(Http.map("retval", Http.map("enableStatu", status, "merchanrId", merchant)));
    }

    private Reply shop(Request r) {
        Terminal t = store.terminal(r.param("userId"));
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>");
        if (t == null) {
            x.append("<resultCode>9054</resultCode><msg>没有服务商信息</msg>");
        } else {
            x.append("<resultCode>0</resultCode><msg>成功</msg>");
            for (Map.Entry<String, String> e : t.shop.entrySet()) {
                x.append('<').append(e.getKey()).append('>').append(Http.xmlEscape(e.getValue()))
                        .append("</").append(e.getKey()).append('>');
            }
            x.append("<sImgUrl>").append(Http.xmlEscape(r.origin() + StubServer.FILES + "icons/shop/" + t.id + ".png"))
                    .append("</sImgUrl>");
        }
        return Reply.xml(x.append("</result>").toString());
    }

    private Reply getFortify(Request r) {
        Terminal t = store.terminal(r.param("userId"));
        if (t == null) {
            return Http.fail("9003", "终端不存在");
        }
        Map<String, Object> data = t.fortify;
        if (data == null) {
            data = Http.map("id", "", "userid", t.id, "timeFlag", 0, "time", "", "beginTime", "", "endTime", "",
                    "interVal", "", "beginDate", "", "endDate", "", "mobile", "", "weekpara", "", "source", "1",
                    "onceWarningFlag", "0", "openFlag", 0);
        }
        data.put("sysTime", Store.dateTime(System.currentTimeMillis()));
        return Http.ok(data);
    }

    private Reply addFortify(Request r) {
        Terminal t = store.terminal(r.param("userId"));
        if (t == null) {
            return Http.fail("9003", "终端不存在");
        }
        t.fortify = Http.map("id", t.id, "userid", t.id,
                "timeFlag", toInt(r.param("timeFlag")),
                "time", r.paramOrEmpty("time"),
                "beginTime", r.paramOrEmpty("beginTime"),
                "endTime", r.paramOrEmpty("endTime"),
                "interVal", "",
                "beginDate", r.paramOrEmpty("beginDate"),
                "endDate", r.paramOrEmpty("endDate"),
                "mobile", r.paramOrEmpty("mobile"),
                "weekpara", r.paramOrEmpty("weekpara"),
                "source", r.paramOrEmpty("source"),
                "onceWarningFlag", "0",
                "openFlag", toInt(r.param("openFlag")));
        return Http.ok();
    }

    private static int toInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
