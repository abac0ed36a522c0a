// Stand-in for the app's HTTP API (net/Server.java BASE_URL, GET_VERSION, GET_JUSCLOUD_SIGN) and for
// the Upyun form-upload host, on the JDK's HttpServer at 127.0.0.1 and a free port. Answers use the
// app's envelope {"status":1,"msg":"ok","data":...} / {"status":code,"msg":text}.
// The seed is read from the classpath resource /standin/seed.json (AppServer.class.getResourceAsStream).
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class AppServer {
    private static AppServer instance;

    private final HttpServer http;
    private final String base;
    private final Store store;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /** Starts the one server of this JVM (later calls return it) and sets funclassroom.server / upyun.server. */
    public static synchronized AppServer start() {
        if (instance == null) {
            try {
                instance = new AppServer();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server could not start", e);
            }
            System.setProperty("funclassroom.server", instance.base);
            System.setProperty("upyun.server", instance.base);
        }
        return instance;
    }

    /** Manual run: starts the server, prints its base URL and serves until killed. */
    public static void main(String[] args) throws InterruptedException {
        System.out.println(start().baseUrl());
        new java.util.concurrent.CountDownLatch(1).await();
    }

    private AppServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        store = new Store(base);
        store.load(readSeed());
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        // Started from a daemon thread so the dispatcher thread is a daemon too and a test JVM can end.
        Thread starter = new Thread(http::start, "standin-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public String baseUrl() {
        return base;
    }

    /** Back to the seed: users, sessions, codes, bookings, uploads, version; course times restart from now. */
    public void reset() {
        store.load(readSeed());
    }

    /** No teachers until the next reset (teacher_list answers an empty list). */
    public void clearTeachers() {
        store.clearTeachers();
    }

    public void setVersion(int versioncode, int keyupdate, String info, String download) {
        store.setVersion(versioncode, keyupdate, info, download);
    }

    /** Last verification code made for this mobile (any type), or null. */
    public String lastCode(String mobile) {
        return store.lastCode(mobile);
    }

    /** The registration_id the user sent to /user/user_jpushinfo, or null. */
    public String pushIdOf(int uid) {
        return store.pushIdOf(uid);
    }

    /** Makes every current auth token of the user run out (next call with it answers 10018). */
    public void expireToken(int uid) {
        store.expireToken(uid);
    }

    /** Lets a course's teacher "open" its meeting (in_course_meeting then answers these while it runs). */
    public void openMeeting(int courseId, String conferenceNumber, String roomId) {
        store.openMeeting(courseId, conferenceNumber, roomId);
    }

    private static JsonObject readSeed() {
        InputStream in = AppServer.class.getResourceAsStream("/standin/seed.json");
        if (in == null) throw new IllegalStateException("/standin/seed.json is not on the classpath");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read /standin/seed.json", e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/upyun/")) {
                upload(ex, path.substring("/upyun/".length()), body);
            } else if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
            } else {
                api(ex, path, body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path, byte[] body) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseQuery(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (type == null || type.toLowerCase().contains("x-www-form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        int http = 200;
        try {
            Object data = route(path, p);
            if (data == null) {
                http = 404;
                out.put("status", 404);
                out.put("msg", "no such path " + path);
            } else {
                out.put("status", 1);
                out.put("msg", "ok");
                if (data != Store.NO_DATA) out.put("data", data);
            }
        } catch (Store.ApiError e) {
            out.put("status", e.status);
            out.put("msg", e.getMessage());
        }
        send(ex, http, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    /** Answer data for a path (Store.NO_DATA for a bare Result), or null for an unknown path. */
    private Object route(String path, Map<String, String> p) {
        switch (path) {
            case "/show/get_version": return store.version();
            case "/public/std_justalksign": return store.jusSign(p);
            case "/user/mobile_code": return store.mobileCode(p);
            case "/user/register": return store.register(p);
            case "/user/reset_password": return store.resetPassword(p);
            case "/user/login": return store.login(p);
            case "/user/auth_login": return store.authLogin(p);
            case "/user/user_jpushinfo": return store.jpush(p);
            case "/user/change_info": return store.changeInfo(p);
            case "/user/upyun_sign": return store.upyunSign(p);
            case "/course/teacher_list": return store.teacherList(p);
            case "/course/teacher_info": return store.teacherInfo(p);
            case "/course/course_list": return store.courseList(p);
            case "/course/pub_course_list": return store.pubCourseList(p);
            case "/course/course_bespeak": return store.bespeak(p);
            case "/course/course_bespeak_list": return store.bespeakList(p);
            case "/course/in_course_meeting": return store.meeting(p);
            default: return null;
        }
    }

    private void upload(HttpExchange ex, String bucket, byte[] body) throws IOException {
        Map<String, Object> out = new LinkedHashMap<>();
        int http;
        try {
            String name = store.upload(bucket, ex.getRequestHeaders().getFirst("X-Policy"),
                    ex.getRequestHeaders().getFirst("X-Sign"), body);
            http = 200;
            out.put("code", 200);
            out.put("url", base + "/files/" + name);
        } catch (Store.ApiError e) {
            http = e.status;
            out.put("code", e.status);
            out.put("message", e.getMessage());
        }
        send(ex, http, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] b = store.file(name);
        if (b == null) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, type, b);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** GET values come percent-encoded: %XX is decoded where valid, '+' and anything else kept as is. */
    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(lenientDecode(k), lenientDecode(v));
        }
    }

    private static String lenientDecode(String s) {
        if (s.indexOf('%') < 0) return s;
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    /** application/x-www-form-urlencoded, UTF-8. */
    private static void parseForm(String body, Map<String, String> into) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                into.put(k, v);
            }
        }
    }
}
