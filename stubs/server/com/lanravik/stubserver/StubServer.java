// Stand-in for the app's back end and for the dash cam device: a small HTTP server on 127.0.0.1
// doing the real work on its own in-memory store. The app's base-URL strings point at it, one
// path prefix per base:
//   TSI          http://127.0.0.1:PORT/tsi/
//   TRACKAPI     http://127.0.0.1:PORT/trackapi/
//   OBD          http://127.0.0.1:PORT/obdapi/
//   thirdserAddr http://127.0.0.1:PORT/thirdapi/
//   clb4SAddr    http://127.0.0.1:PORT/clb4s/
//   fileservice  http://127.0.0.1:PORT/files/
// The dash cam device answers at the root (/cgi-bin/Config.cgi, /DCIM/...), the push queues at
// /push/poll (see MessageApi), AMap's web service at /v3/ (see MapSearchApi).
// Tests run it in-process (StubServer.start(port)); main runs it alone (port 18080 unless an
// argument gives another). Its SMS prints validation codes on the console.
package com.lanravik.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class StubServer {
    static final String TSI = "/tsi/";
    static final String TRACK = "/trackapi/";
    static final String OBD = "/obdapi/";
    static final String THIRD = "/thirdapi/";
    static final String CLB4S = "/clb4s/";
    static final String FILES = "/files/";

    private final HttpServer http;
    private final ExecutorService pool;
    /** runs what the simulated devices do a moment after a request (wake captures, box acks) */
    private final ScheduledExecutorService devices = Executors.newSingleThreadScheduledExecutor();
    final Store store;
    private final Map<String, Http.Api> routes = new HashMap<String, Http.Api>();
    /** routes that serve everything below a path (downloads, icons) */
    private final Map<String, Http.Api> prefixRoutes = new HashMap<String, Http.Api>();
    /** the methods forwarded through TSI api/httpUtilsApi/commonPost, by methodName */
    private final Map<String, Http.Api> commonMethods = new HashMap<String, Http.Api>();
    private final AccountApi accounts;
    private final MessageApi messages;

    private StubServer(int port) throws IOException {
        store = new Store(Store.findDataDir());
        accounts = new AccountApi(this);
        messages = new MessageApi(this);
        on(TSI, "api/httpUtilsApi/commonPost", this::commonPost);
        accounts.register();
        new CarApi(this).register();
        new TerminalApi(this).register();
        new DriveApi(this).register();
        new RescueApi(this).register();
        messages.register();
        new FileApi(this).register();
        new DeviceApi(this).register();
        new DashCamApi(this).register();
        new MapSearchApi(this).register();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
        System.out.println("[stub] back end listening on http://127.0.0.1:" + port() + "/");
    }

    /** Starts a server on the port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        devices.shutdownNow();
    }

    /** The validation code last sent to the phone number by the "SMS", or null. */
    public String lastCode(String phone) {
        synchronized (store) {
            return store.lastCodes.get(phone);
        }
    }

    /** Takes (and removes) the pushes queued for a device: a JPush registration id or a Baidu channel id. */
    public List<String> takePushes(String deviceId) {
        synchronized (store) {
            return store.takePushes(deviceId);
        }
    }

    /**
     * Pushes a message (PushData JSON: title, description, custom_content{id, messageType "1", mt,
     * sysTime, ...}) to the user's devices, as the back end does for maintenance, renewal and
     * yearly-check reminders. Returns false for an unknown user.
     */
    public boolean pushMessage(String userId, String mt, String title, String description) {
        synchronized (store) {
            return messages.pushMessage(userId, mt, title, description, null) != null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
    }

    /** Runs the work on the store after the delay. */
    void later(long delayMillis, Runnable work) {
        devices.schedule(() -> {
            synchronized (store) {
                try {
                    work.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    // ---------------------------------------------------------------- routing

    /** A route under one of the base prefixes, e.g. on(TSI, "api/userInfo/registUser", ...). */
    void on(String base, String path, Http.Api api) {
        routes.put(base + path, api);
    }

    void onPrefix(String base, String path, Http.Api api) {
        prefixRoutes.put(base + path, api);
    }

    /** A method the commonPost proxy forwards (its methodName parameter). */
    void onCommon(String methodName, Http.Api api) {
        commonMethods.put(methodName, api);
    }

    private Http.Reply commonPost(Http.Request r) throws Exception {
        Http.Api api = commonMethods.get(r.paramOrEmpty("methodName"));
        return api == null ? Http.fail("9001", "未知方法: " + r.paramOrEmpty("methodName")) : api.handle(r);
    }

    private Http.Api route(String path) {
        Http.Api api = routes.get(path);
        if (api != null) {
            return api;
        }
        String best = null;
        for (String p : prefixRoutes.keySet()) {
            if (path.startsWith(p) && (best == null || p.length() > best.length())) {
                best = p;
            }
        }
        return best == null ? null : prefixRoutes.get(best);
    }

    private void serve(HttpExchange ex) throws IOException {
        Http.Reply reply;
        String path = ex.getRequestURI().getPath();
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "127.0.0.1:" + port();
            }
            Http.Request r = new Http.Request(ex.getRequestMethod(), path, host);
            Http.parseForm(ex.getRequestURI().getRawQuery(), r);
            byte[] body = Http.readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                Http.parseMultipart(body, type, r);
            } else if (body.length > 0) {
                Http.parseForm(new String(body, Http.UTF8), r);
            }
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range != null) {
                r.headers.put("Range", range);
            }
            Http.Api api = route(path);
            if (api == null) {
                reply = Http.Reply.status(404, "no such path: " + path);
            } else {
                synchronized (store) {
                    reply = api.handle(r);
                }
            }
            if (!path.endsWith("push/poll")) System.out.println("[stub] " + r.method + " " + path + " " + r.params.keySet() + " -> " + reply.status
                    + (reply.type.startsWith("application/json") && reply.body.length < 400
                    ? " " + new String(reply.body, Http.UTF8) : ""));
        } catch (Exception e) {
            e.printStackTrace();
            reply = Http.Reply.status(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }
}
