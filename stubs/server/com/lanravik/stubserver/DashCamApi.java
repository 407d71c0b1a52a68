// Stand-in for the dash cam device (M7 and M5 recorders): a device, so a plain stand-in that
// serves the files it holds. Its files are listed in stubs/data/dashcam.json (days ago, time of
// day, photo or video, front "F" or rear "R" camera); their content is the placeholder picture
// and video in stubs/data. It answers, at the root of this server:
//   GET /cgi-bin/Config.cgi?action=get&property=Camera.Preview.RTSP.av   the probe (plain text)
//   GET /cgi-bin/Config.cgi?action=get&property=SD.Owner                  {"retmsg":"record"|"arm"}
//   GET /cgi-bin/Config.cgi?action=set&property=SD.Owner&value=arm|record {"retmsg":<owner now>}
//   GET /cgi-bin/Config.cgi?action=dir&property=DCIM&format=jpg|jpeg|mov&from=N&count=M
//       an XML page <DCIM><file><name/><format/><size/><attr/><time/></file>…</DCIM>, newest first
//   GET /DCIM/<F|R>/<name>                                                 the file
package com.lanravik.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravik.stubserver.Http.Reply;
import com.lanravik.stubserver.Http.Request;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

final class DashCamApi {
    private static final class CamFile {
        String path;
        boolean video;
        long time;
    }

    private final StubServer server;
    private final Store store;
    private final List<CamFile> files = new ArrayList<CamFile>();
    private final byte[] photo;
    private String sdOwner = "record";

    DashCamApi(StubServer server) throws IOException {
        this.server = server;
        this.store = server.store;
        photo = Files.readAllBytes(new File(store.dataDir, "placeholder.jpg").toPath());
        byte[] json = Files.readAllBytes(new File(store.dataDir, "dashcam.json").toPath());
        for (JsonElement e : new JsonParser().parse(new String(json, Http.UTF8)).getAsJsonObject().getAsJsonArray("files")) {
            JsonObject o = e.getAsJsonObject();
            String[] hms = o.get("time").getAsString().split(":");
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, -o.get("daysAgo").getAsInt());
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hms[0]));
            c.set(Calendar.MINUTE, Integer.parseInt(hms[1]));
            c.set(Calendar.SECOND, Integer.parseInt(hms[2]));
            c.set(Calendar.MILLISECOND, 0);
            CamFile f = new CamFile();
            f.time = c.getTimeInMillis();
            f.video = "video".equals(o.get("kind").getAsString());
            f.path = "/DCIM/" + o.get("camera").getAsString() + "/" + Store.fmt(f.time, "yyyyMMdd_HHmmss")
                    + (f.video ? ".MOV" : ".JPG");
            files.add(f);
        }
        files.sort((a, b) -> Long.compare(b.time, a.time));
    }

    void register() {
        server.on("/", "cgi-bin/Config.cgi", this::config);
        server.onPrefix("/", "DCIM/", this::file);
    }

    private Reply config(Request r) {
        String action = r.paramOrEmpty("action");
        String property = r.paramOrEmpty("property");
        if ("get".equals(action) && "Camera.Preview.RTSP.av".equals(property)) {
            return Reply.bytes("0\nOK\nCamera.Preview.RTSP.av=4\n".getBytes(Http.UTF8), "text/plain");
        }
        if ("SD.Owner".equals(property) && "get".equals(action)) {
            return Reply.json(Http.map("retmsg", sdOwner));
        }
        if ("SD.Owner".equals(property) && "set".equals(action)) {
            String value = r.paramOrEmpty("value");
            if ("arm".equalsIgnoreCase(value) || "record".equalsIgnoreCase(value)) {
                sdOwner = value.toLowerCase();
            }
            return Reply.json(Http.map("retmsg", sdOwner));
        }
        if ("dir".equals(action)) {
            return list(r);
        }
        return Reply.bytes("709\n?\n".getBytes(Http.UTF8), "text/plain");
    }

    /** One page of the photos (format jpg / jpeg) or the videos (mov) already taken. */
    private Reply list(Request r) {
        String format = r.paramOrEmpty("format");
        boolean video = "mov".equalsIgnoreCase(format);
        String shown = video ? "MOV" : format;
        int from = intOr(r.param("from"), 0);
        int count = intOr(r.param("count"), 20);
        long now = System.currentTimeMillis();
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DCIM>");
        int index = 0;
        int listed = 0;
        for (CamFile f : files) {
            if (f.video != video || f.time > now) {
                continue;
            }
            if (index++ < from || listed >= count) {
                continue;
            }
            listed++;
            x.append("<file><name>").append(f.path).append("</name><format>").append(shown)
                    .append("</format><size>").append(video ? store.placeholderVideo.length : photo.length)
                    .append("</size><attr>RW</attr><time>").append(Store.dateTime(f.time)).append("</time></file>");
        }
        return Reply.xml(x.append("</DCIM>").toString());
    }

    private Reply file(Request r) {
        for (CamFile f : files) {
            if (f.path.equals(r.path)) {
                return f.video ? FileApi.ranged(r, store.placeholderVideo, "video/quicktime")
                        : FileApi.ranged(r, photo, "image/jpeg");
            }
        }
        return Reply.status(404, "no such file: " + r.path);
    }

    private static int intOr(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
