// Stand-in for the server's data and rules behind net/Server.java's paths: accounts, sessions,
// verification codes, teachers, courses, bookings, meetings and the Upyun picture store.
// Loaded from seed.json; every answer is computed from this state and the request.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class Store {
    /** Returned by a path whose success answer is a bare Result (no "data"). */
    static final Object NO_DATA = new Object();

    // Session errors, as in the app's CError.
    static final int NOT_LOGGED_IN = 10017;
    static final int TOKEN_EXPIRED = 10018;
    static final int OTHER_DEVICE = 10020;
    static final int TOKEN_MISSING = 10022;
    static final int TOKEN_MISMATCH = 10023;
    // Other errors (any status other than 1 is a failure for the app).
    static final int BAD_PARAM = 10001;
    static final int WRONG_LOGIN = 20001;
    static final int MOBILE_TAKEN = 20002;
    static final int MOBILE_UNKNOWN = 20003;
    static final int WRONG_CODE = 20004;
    static final int BAD_REFRESH = 20005;
    static final int NO_COURSE = 30001;
    static final int ALREADY_BOOKED = 30002;
    static final int COURSE_FULL = 30003;
    static final int COURSE_STARTED = 30004;
    static final int NOT_BOOKED = 30005;
    static final int COURSE_ENDED = 30006;
    static final int NO_TEACHER = 30007;

    static final String UPYUN_SECRET = "standin-upyun-secret";
    static final String JUS_SECRET = "standin-jus-secret";
    static final int UPYUN_POLICY_SECONDS = 1800;

    /** 1x1 PNG served for every picture the seed names. */
    private static final byte[] PLACEHOLDER_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    static class User {
        int uid;
        String mobile, password, nickname, avatar, deviceToken, pushId;
        final Set<Integer> booked = new LinkedHashSet<>();
    }

    static class Teacher {
        int id;
        String nickname, avatar, intro;
    }

    static class Course {
        int id, tchId, type, maxNum, otherBookings, subNum;
        String title, desc, pic, conference, roomId;
        long start, end; // epoch seconds
    }

    static class Session {
        int uid;
        String auth, refresh;
        long expires; // epoch seconds
        boolean replaced; // the account has since logged in on another device
    }

    private final String base;
    private final SecureRandom random = new SecureRandom();

    private final TreeMap<Integer, User> users = new TreeMap<>();
    private final Map<Integer, Teacher> teachers = new TreeMap<>();
    private final Map<Integer, Course> courses = new TreeMap<>();
    private final Map<String, Session> sessions = new HashMap<>();      // by auth token
    private final Map<String, Session> byRefresh = new HashMap<>();     // by refresh token
    private final Map<String, String> codes = new HashMap<>();          // "mobile:type" -> code
    private final Map<String, String> lastCodes = new HashMap<>();      // mobile -> last code
    private final Map<String, byte[]> files = new HashMap<>();
    private long tokenLifetime;
    private String bucket;
    private int versionCode, keyUpdate;
    private String versionInfo, versionDownload;

    Store(String base) {
        this.base = base;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---------------------------------------------------------------- seed

    synchronized void load(JsonObject seed) {
        users.clear();
        teachers.clear();
        courses.clear();
        sessions.clear();
        byRefresh.clear();
        codes.clear();
        lastCodes.clear();
        files.clear();
        versionCode = 1;
        keyUpdate = 0;
        versionInfo = "";
        versionDownload = "";
        tokenLifetime = seed.has("token_lifetime_seconds") ? seed.get("token_lifetime_seconds").getAsLong() : 7200;
        bucket = seed.has("upyun_bucket") ? seed.get("upyun_bucket").getAsString() : "funclassroom-pic";
        long loaded = now();

        for (JsonElement e : seed.getAsJsonArray("teachers")) {
            JsonObject o = e.getAsJsonObject();
            Teacher t = new Teacher();
            t.id = o.get("id").getAsInt();
            t.nickname = str(o, "nickname");
            t.avatar = str(o, "avatar");
            t.intro = str(o, "intro");
            teachers.put(t.id, t);
            seedFile(t.avatar);
        }
        for (JsonElement e : seed.getAsJsonArray("courses")) {
            JsonObject o = e.getAsJsonObject();
            Course c = new Course();
            c.id = o.get("course_id").getAsInt();
            c.tchId = o.get("tch_id").getAsInt();
            c.type = o.has("course_type") ? o.get("course_type").getAsInt() : 1;
            c.title = str(o, "course_title");
            c.desc = str(o, "course_desc");
            c.pic = str(o, "course_pic");
            c.start = loaded + o.get("start_in_minutes").getAsLong() * 60;
            c.end = c.start + o.get("duration_minutes").getAsLong() * 60;
            c.maxNum = o.get("max_num").getAsInt();
            c.otherBookings = o.has("other_bookings") ? o.get("other_bookings").getAsInt() : 0;
            c.subNum = o.has("course_sub_num") ? o.get("course_sub_num").getAsInt() : 1;
            c.conference = o.has("conference_number") ? o.get("conference_number").getAsString() : null;
            c.roomId = o.has("room_id") ? o.get("room_id").getAsString() : null;
            courses.put(c.id, c);
            seedFile(c.pic);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.uid = o.get("uid").getAsInt();
            u.mobile = str(o, "mobile");
            u.password = str(o, "password");
            u.nickname = str(o, "nickname");
            u.avatar = str(o, "avatar");
            if (o.has("booked")) {
                JsonArray b = o.getAsJsonArray("booked");
                for (JsonElement id : b) u.booked.add(id.getAsInt());
            }
            users.put(u.uid, u);
            seedFile(u.avatar);
            if (o.has("session")) {
                JsonObject saved = o.getAsJsonObject("session");
                Session s = new Session();
                s.uid = u.uid;
                s.auth = str(saved, "auth_token");
                s.refresh = str(saved, "refresh_token");
                s.expires = loaded + tokenLifetime;
                sessions.put(s.auth, s);
                byRefresh.put(s.refresh, s);
            }
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private void seedFile(String path) {
        if (path.startsWith("/files/")) files.put(path.substring("/files/".length()), PLACEHOLDER_PNG);
    }

    // ---------------------------------------------------------------- hooks for tests

    synchronized void clearTeachers() {
        teachers.clear();
    }

    synchronized void setVersion(int code, int keyupdate, String info, String download) {
        versionCode = code;
        keyUpdate = keyupdate;
        versionInfo = info == null ? "" : info;
        versionDownload = download == null ? "" : download;
    }

    synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    synchronized String pushIdOf(int uid) {
        User u = users.get(uid);
        return u == null ? null : u.pushId;
    }

    synchronized void expireToken(int uid) {
        for (Session s : sessions.values()) {
            if (s.uid == uid) s.expires = Math.min(s.expires, now() - 1);
        }
    }

    synchronized void openMeeting(int courseId, String conferenceNumber, String roomId) {
        Course c = courses.get(courseId);
        if (c == null) throw new IllegalArgumentException("no course " + courseId);
        c.conference = conferenceNumber;
        c.roomId = roomId;
    }

    synchronized byte[] file(String name) {
        return files.get(name);
    }

    // ---------------------------------------------------------------- params and sessions

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isEmpty() || "null".equals(v)) throw new ApiError(BAD_PARAM, "missing parameter " + key);
        return v;
    }

    private static int needInt(Map<String, String> p, String key) {
        String v = need(p, key);
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(BAD_PARAM, "parameter " + key + " must be a number");
        }
    }

    private static int optInt(Map<String, String> p, String key, int dflt) {
        String v = p.get(key);
        if (v == null) return dflt;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static void checkMobile(String mobile) {
        if (!mobile.matches("1\\d{10}")) throw new ApiError(BAD_PARAM, "invalid mobile number");
    }

    private static void checkPassword(String password) {
        if (password.length() < 6) throw new ApiError(BAD_PARAM, "password must have at least 6 characters");
    }

    /** uid and auth_token must name a live session. */
    private Session requireLogin(Map<String, String> p) {
        int uid = optInt(p, "uid", -1);
        if (uid <= 0 || !users.containsKey(uid)) throw new ApiError(NOT_LOGGED_IN, "please log in first");
        String token = p.get("auth_token");
        if (token == null || token.isEmpty() || "null".equals(token)) throw new ApiError(TOKEN_MISSING, "auth token missing");
        Session s = sessions.get(token);
        if (s == null || s.uid != uid) throw new ApiError(TOKEN_MISMATCH, "uid and auth token do not match");
        if (s.replaced) throw new ApiError(OTHER_DEVICE, "your account has logged in on another device");
        if (s.expires <= now()) throw new ApiError(TOKEN_EXPIRED, "auth token has run out");
        return s;
    }

    /** Guests (uid missing or <= 0) get null; a uid > 0 is checked like requireLogin. */
    private User optionalLogin(Map<String, String> p) {
        if (optInt(p, "uid", -1) <= 0) return null;
        return users.get(requireLogin(p).uid);
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    private Session newSession(User u) {
        Session s = new Session();
        s.uid = u.uid;
        s.auth = token();
        s.refresh = token();
        s.expires = now() + tokenLifetime;
        sessions.put(s.auth, s);
        byRefresh.put(s.refresh, s);
        return s;
    }

    private User userByMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    private String abs(String path) {
        return path.startsWith("/") ? base + path : path;
    }

    private Map<String, Object> userJson(User u, Session s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("mobile", u.mobile);
        m.put("uid", u.uid);
        m.put("nickname", u.nickname);
        m.put("avatar", abs(u.avatar));
        m.put("auth_token", s.auth);
        m.put("refresh_token", s.refresh);
        m.put("end_time", s.expires);
        return m;
    }

    // ---------------------------------------------------------------- public paths

    synchronized Object version() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("versioncode", versionCode);
        m.put("keyupdate", keyUpdate);
        m.put("info", versionInfo);
        m.put("download", versionDownload);
        return m;
    }

    synchronized Object mobileCode(Map<String, String> p) {
        String mobile = need(p, "mobile");
        checkMobile(mobile);
        int type = needInt(p, "type");
        boolean known = userByMobile(mobile) != null;
        if (type == 1) {
            if (known) throw new ApiError(MOBILE_TAKEN, "this mobile is already registered");
        } else if (type == 3) {
            if (!known) throw new ApiError(MOBILE_UNKNOWN, "this mobile is not registered");
        } else {
            throw new ApiError(BAD_PARAM, "unsupported code type " + type);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile + ":" + type, code);
        lastCodes.put(mobile, code);
        System.out.println("[standin] code for " + mobile + ": " + code);
        return NO_DATA;
    }

    private void useCode(String mobile, int type, String code) {
        String want = codes.get(mobile + ":" + type);
        if (want == null || !want.equals(code)) throw new ApiError(WRONG_CODE, "wrong verification code");
        codes.remove(mobile + ":" + type);
    }

    synchronized Object register(Map<String, String> p) {
        String mobile = need(p, "mobile");
        String code = need(p, "code");
        String password = need(p, "password");
        checkMobile(mobile);
        checkPassword(password);
        if (userByMobile(mobile) != null) throw new ApiError(MOBILE_TAKEN, "this mobile is already registered");
        useCode(mobile, 1, code);
        User u = new User();
        u.uid = users.isEmpty() ? 1 : users.lastKey() + 1;
        u.mobile = mobile;
        u.password = password;
        u.nickname = mobile;
        u.avatar = "";
        u.deviceToken = p.get("devicetoken");
        users.put(u.uid, u);
        return userJson(u, newSession(u));
    }

    synchronized Object resetPassword(Map<String, String> p) {
        String mobile = need(p, "mobile");
        String code = need(p, "code");
        String password = need(p, "newpassword");
        checkPassword(password);
        User u = userByMobile(mobile);
        if (u == null) throw new ApiError(MOBILE_UNKNOWN, "this mobile is not registered");
        useCode(mobile, 3, code);
        u.password = password;
        return userJson(u, newSession(u));
    }

    synchronized Object login(Map<String, String> p) {
        String mobile = p.get("mobile");
        String password = p.get("password");
        User u = mobile == null ? null : userByMobile(mobile);
        if (u == null || password == null || !u.password.equals(password)) {
            throw new ApiError(WRONG_LOGIN, "wrong mobile or password");
        }
        String device = p.get("devicetoken");
        // A login from another device ends the sessions of the one before (they answer 10020).
        if (device != null && u.deviceToken != null && !device.equals(u.deviceToken)) {
            for (Session s : sessions.values()) if (s.uid == u.uid) s.replaced = true;
        }
        if (device != null) u.deviceToken = device;
        return userJson(u, newSession(u));
    }

    synchronized Object authLogin(Map<String, String> p) {
        String refresh = p.get("refresh_token");
        Session old = refresh == null ? null : byRefresh.remove(refresh);
        if (old == null || old.replaced || !users.containsKey(old.uid)) {
            throw new ApiError(BAD_REFRESH, "refresh token not valid, please log in again");
        }
        // The old auth token now answers "run out" (10018) rather than being unknown.
        old.expires = Math.min(old.expires, now() - 1);
        Session s = newSession(users.get(old.uid));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("auth_token", s.auth);
        m.put("refresh_token", s.refresh);
        m.put("end_time", s.expires);
        return m;
    }

    synchronized Object jusSign(Map<String, String> p) {
        String nonce = need(p, "nonce");
        String identifier = need(p, "identifier");
        long expire = 86400;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("account_type", "standin");
        m.put("sdk_appid", "1400000000");
        m.put("expire", String.valueOf(expire));
        m.put("cyvabex_tls", md5(identifier + ":" + nonce + ":" + JUS_SECRET));
        m.put("cyvabex_identifier", identifier);
        m.put("cyvabex_expire", now() + expire);
        return m;
    }

    // ---------------------------------------------------------------- logged-in user paths

    synchronized Object jpush(Map<String, String> p) {
        User u = users.get(requireLogin(p).uid);
        u.pushId = need(p, "registration_id");
        if (p.get("devicetoken") != null) u.deviceToken = p.get("devicetoken");
        return NO_DATA;
    }

    synchronized Object changeInfo(Map<String, String> p) {
        Session s = requireLogin(p);
        User u = users.get(s.uid);
        String nickname = p.get("nickname");
        String avatar = p.get("avatar");
        if (nickname != null && !nickname.trim().isEmpty() && !"null".equals(nickname)) {
            u.nickname = nickname.trim();
        } else if (avatar != null && !avatar.isEmpty() && !"null".equals(avatar)) {
            u.avatar = avatar;
        } else {
            throw new ApiError(BAD_PARAM, "give a nickname or an avatar");
        }
        return userJson(u, s);
    }

    synchronized Object upyunSign(Map<String, String> p) {
        Session s = requireLogin(p);
        long expiration = now() + UPYUN_POLICY_SECONDS;
        String saveKey = "/avatar/" + s.uid + "_" + token().substring(0, 8) + ".jpg";
        String policyJson = "{\"bucket\":\"" + bucket + "\",\"expiration\":" + expiration
                + ",\"save-key\":\"" + saveKey + "\"}";
        String policy = Base64.getEncoder().encodeToString(policyJson.getBytes(StandardCharsets.UTF_8));
        Map<String, Object> pic = new LinkedHashMap<>();
        pic.put("bucket", bucket);
        pic.put("policy", policy);
        pic.put("sign", upyunSignOf(policy));
        pic.put("expiration", expiration);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("pic", pic);
        return m;
    }

    static String upyunSignOf(String policy) {
        return md5(policy + "&" + UPYUN_SECRET);
    }

    // ---------------------------------------------------------------- teachers and courses

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int start = Math.max(0, optInt(p, "start", 0));
        int rows = optInt(p, "rows", 10);
        if (rows <= 0) rows = 10;
        rows = Math.min(rows, 100);
        if (start >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(start, Math.min(all.size(), start + rows)));
    }

    static int statue(Course c) {
        long t = now();
        if (t < c.start) return 0;
        if (t < c.end) return 1;
        return 2;
    }

    private int bespeakNum(Course c) {
        int n = c.otherBookings;
        for (User u : users.values()) if (u.booked.contains(c.id)) n++;
        return n;
    }

    private List<Course> sorted(List<Course> list) {
        list.sort(Comparator.comparingLong((Course c) -> c.start).thenComparingInt(c -> c.id));
        return list;
    }

    private Map<String, Object> courseJson(Course c, User viewer) {
        Teacher t = teachers.get(c.tchId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("course_id", c.id);
        m.put("tch_id", c.tchId);
        m.put("course_title", c.title);
        m.put("course_desc", c.desc);
        m.put("course_pic", abs(c.pic));
        m.put("start_time", c.start);
        m.put("max_num", c.maxNum);
        m.put("bespeak_num", bespeakNum(c));
        m.put("statue", statue(c));
        m.put("is_speak", viewer != null && viewer.booked.contains(c.id) ? 1 : 0);
        m.put("nickname", t == null ? "" : t.nickname);
        m.put("avatar", t == null ? "" : abs(t.avatar));
        return m;
    }

    synchronized Object teacherList(Map<String, String> p) {
        List<Object> out = new ArrayList<>();
        for (Teacher t : page(new ArrayList<>(teachers.values()), p)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", t.id);
            m.put("nickname", t.nickname);
            m.put("avatar", abs(t.avatar));
            out.add(m);
        }
        return out;
    }

    synchronized Object teacherInfo(Map<String, String> p) {
        optionalLogin(p);
        Teacher t = teachers.get(needInt(p, "tch_id"));
        if (t == null) throw new ApiError(NO_TEACHER, "no such teacher");
        int count = 0;
        for (Course c : courses.values()) if (c.tchId == t.id) count++;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", t.id);
        m.put("nickname", t.nickname);
        m.put("avatar", abs(t.avatar));
        m.put("intro", t.intro);
        m.put("course_num", count);
        return m;
    }

    synchronized Object courseList(Map<String, String> p) {
        User viewer = optionalLogin(p);
        int tchId = needInt(p, "tch_id");
        if (!teachers.containsKey(tchId)) throw new ApiError(NO_TEACHER, "no such teacher");
        List<Course> list = new ArrayList<>();
        for (Course c : courses.values()) if (c.tchId == tchId) list.add(c);
        List<Object> out = new ArrayList<>();
        for (Course c : page(sorted(list), p)) out.add(courseJson(c, viewer));
        return out;
    }

    synchronized Object pubCourseList(Map<String, String> p) {
        optionalLogin(p);
        int type = optInt(p, "course_type", 2);
        List<Course> list = new ArrayList<>();
        for (Course c : courses.values()) if (c.type == type) list.add(c);
        List<Object> out = new ArrayList<>();
        for (Course c : page(sorted(list), p)) {
            int booked = bespeakNum(c);
            long left = c.start - now();
            int remain = left <= 0 || booked >= c.maxNum ? 0 : (int) ((left + 59) / 60);
            Map<String, Object> m = courseJson(c, null);
            m.put("remain_time", remain);
            m.put("course_sub_num", c.subNum);
            // PublicClassBean fields: the same path feeds GetPublicClassListTask
            m.put("id", c.id);
            m.put("title", c.title);
            m.put("person", m.get("nickname"));
            m.put("number", String.valueOf(booked));
            m.put("poster", abs(c.pic));
            m.put("time_in_mills", c.start * 1000);
            out.add(m);
        }
        return out;
    }

    synchronized Object bespeak(Map<String, String> p) {
        User u = users.get(requireLogin(p).uid);
        Course c = courses.get(needInt(p, "course_id"));
        if (c == null) throw new ApiError(NO_COURSE, "no such course");
        if (u.booked.contains(c.id)) throw new ApiError(ALREADY_BOOKED, "you have already booked this course");
        if (statue(c) != 0) throw new ApiError(COURSE_STARTED, "this course has already started");
        if (bespeakNum(c) >= c.maxNum) throw new ApiError(COURSE_FULL, "this course is full");
        u.booked.add(c.id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("bespeak_num", bespeakNum(c));
        return m;
    }

    synchronized Object bespeakList(Map<String, String> p) {
        User u = users.get(requireLogin(p).uid);
        List<Course> list = new ArrayList<>();
        for (int id : u.booked) {
            Course c = courses.get(id);
            if (c != null) list.add(c);
        }
        List<Object> out = new ArrayList<>();
        for (Course c : page(sorted(list), p)) out.add(courseJson(c, u));
        return out;
    }

    synchronized Object meeting(Map<String, String> p) {
        User u = users.get(requireLogin(p).uid);
        Course c = courses.get(needInt(p, "course_id"));
        if (c == null) throw new ApiError(NO_COURSE, "no such course");
        if (!u.booked.contains(c.id)) throw new ApiError(NOT_BOOKED, "you have not booked this course");
        int st = statue(c);
        if (st == 2) throw new ApiError(COURSE_ENDED, "this course has ended");
        boolean open = st == 1 && c.conference != null;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("conference_number", open ? c.conference : "0");
        m.put("room_id", open ? c.roomId : "0");
        return m;
    }

    // ---------------------------------------------------------------- picture store

    /** Checks an upload's policy and sign; answers the stored file's name or throws ApiError(HTTP status). */
    synchronized String upload(String pathBucket, String policy, String sign, byte[] body) {
        if (policy == null || sign == null) throw new ApiError(401, "policy and sign are required");
        if (!upyunSignOf(policy).equalsIgnoreCase(sign)) throw new ApiError(401, "sign does not match the policy");
        JsonObject pol;
        try {
            pol = com.google.gson.JsonParser.parseString(
                    new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(400, "policy is not base64 JSON");
        }
        if (!pol.has("bucket") || !pol.get("bucket").getAsString().equals(pathBucket)) {
            throw new ApiError(401, "policy is for another bucket");
        }
        if (!pol.has("expiration") || pol.get("expiration").getAsLong() < now()) {
            throw new ApiError(401, "policy has expired");
        }
        if (body.length == 0) throw new ApiError(400, "empty file");
        String key = pol.has("save-key") ? pol.get("save-key").getAsString() : "/upload/" + token() + ".jpg";
        String name = key.replaceAll("^/+", "").replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, body);
        return name;
    }

    // ---------------------------------------------------------------- helpers

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }
}
