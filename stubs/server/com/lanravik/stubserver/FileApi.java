// Stand-in for the app's back end: the file service. Multipart uploads (field "f", with uid and
// fid) are kept in a temp directory and answered with a URL under this server; downloads serve
// them back (with byte ranges for resumed downloads). Brand icons and other pictures the back end
// names are served from the one placeholder picture in stubs/data.
package com.lanravik.stubserver;

import com.lanravik.stubserver.Http.Reply;
import com.lanravik.stubserver.Http.Request;
import com.lanravik.stubserver.Store.Upload;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

final class FileApi {
    private final StubServer server;
    private final Store store;

    FileApi(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        String f = StubServer.FILES;
        server.on(f, "fileService/upload.action", this::upload);
        server.onPrefix(f, "fileService/web4s/", this::download);
        server.onPrefix(f, "icons/", r -> Reply.bytes(store.placeholderPng, "image/png"));
    }

    static String url(Request r, Upload u) {
        String dir;
        if ("t_photo".equals(u.kind)) {
            dir = "photo/userPhoto/normal/";
        } else if ("t_video".equals(u.kind)) {
            dir = "video/";
        } else {
            dir = "file/";
        }
        return r.origin() + StubServer.FILES + "fileService/web4s/" + dir + u.name;
    }

    /**
     * The picture URL a profile field should hold: a URL as given, or, for a local file path whose
     * name is that of an upload (the app renames its copy after the upload), that upload's URL.
     * Null for anything else.
     */
    static String photoUrl(Store store, Request r, String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        if (value.startsWith("http://") || value.startsWith("https://")) {
            return value;
        }
        Upload u = store.uploads.get(value.substring(value.lastIndexOf('/') + 1));
        return u == null ? null : url(r, u);
    }

    private Reply upload(Request r) throws IOException {
        Http.Part part = r.files.get("f");
        if (part == null || part.data.length == 0) {
            return Reply.json(Http.map("retCode", 1, "msg", "没有文件"));
        }
        String kind = r.paramOrEmpty("fid");
        String ext = "";
        int dot = part.fileName.lastIndexOf('.');
        if (dot >= 0) {
            ext = part.fileName.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
        }
        String uid = r.paramOrEmpty("uid").replaceAll("[^A-Za-z0-9]", "");
        String name = (uid.isEmpty() ? "u" : uid) + "_" + (store.nextUploadId++) + "_" + System.currentTimeMillis() + ext;
        File file = new File(store.uploadDir, name);
        Files.write(file.toPath(), part.data);
        file.deleteOnExit();
        Upload u = new Upload(name, kind, file, part.fileName);
        store.uploads.put(name, u);
        return Reply.json(Http.map("retCode", 0, "url", url(r, u), "packageName", kind));
    }

    private Reply download(Request r) throws IOException {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        Upload u = store.uploads.get(name);
        if (u == null) {
            return Reply.status(404, "no such file: " + name);
        }
        return ranged(r, Files.readAllBytes(u.file.toPath()), typeOf(name));
    }

    /** The bytes, or the part a "Range: bytes=N-" header asks for. */
    static Reply ranged(Request r, byte[] data, String type) {
        String range = r.headers.get("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            try {
                int start = Integer.parseInt(se[0].trim());
                int end = se.length > 1 && !se[1].trim().isEmpty() ? Integer.parseInt(se[1].trim()) : data.length - 1;
                if (start >= data.length) {
                    return Reply.status(416, "range not satisfiable").header("Content-Range", "bytes */" + data.length);
                }
                end = Math.min(end, data.length - 1);
                return new Reply(206, type, Arrays.copyOfRange(data, start, end + 1))
                        .header("Content-Range", "bytes " + start + "-" + end + "/" + data.length)
                        .header("Accept-Ranges", "bytes");
            } catch (NumberFormatException e) {
                // whole file
            }
        }
        return Reply.bytes(data, type).header("Accept-Ranges", "bytes");
    }

    static String typeOf(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (n.endsWith(".mov")) {
            return "video/quicktime";
        }
        return "application/octet-stream";
    }
}
