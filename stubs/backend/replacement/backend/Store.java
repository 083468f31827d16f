// Stands in for the data store behind the app's HTTP JSON backend (which can't be had): everything lives in
// memory for the life of the process; what an operator would enter comes from stubs/backend/seed.json.
package replacement.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
    /** The flat profile PersonalAll returns and PersonalBasicSave takes back: string values only. */
    static final String[] PROFILE_KEYS = {"NickName", "Gender", "National", "Job", "BirthDay", "CusID", "GuestNo",
            "ChooseState", "Constellation", "ZodiacSign", "Salary", "Edu", "Kid", "Married", "HasCar", "WorkArea",
            "BloodType", "LivingCondition", "High", "Weight", "Province", "City", "Region", "Plate", "HomeProvince",
            "HomeCity", "Faith", "Email", "Post", "Stars", "Provinces", "Tolive", "ToAge", "ToHeight", "ToEducation",
            "ToAnnualIncome", "WorkUnit"};
    static final String[] HOPE_KEYS = {"Child", "Housework", "Relation", "Attitude", "HouseClean", "Pet",
            "CloseFriend", "WithParent", "FriendAfterMarry"};
    static final String[] COND_KEYS = {"AgeFrom", "AgeTo", "HighFrom", "HigTo", "Edu", "MarryType", "HasPhoto"};

    static final class User {
        int id;
        String mobile = "", password = "", cook, avatar = "", hd = "", introduce = "";
        boolean basic;
        Integer unit;
        final Map<String, String> prof = new LinkedHashMap<>(), hope = new LinkedHashMap<>(), binds = new HashMap<>();
        final Map<String, Object> cond = new LinkedHashMap<>();
        final Set<Integer> seenActs = new HashSet<>();

        String nick() {
            String n = prof.get("NickName");
            return n == null || n.isEmpty() ? (mobile.length() > 4 ? "用户" + mobile.substring(mobile.length() - 4) : "用户" + id) : n;
        }

        String p(String k) {
            String v = prof.get(k);
            return v == null ? "" : v;
        }
    }

    static final class Follow { int id, from, to; long time = System.currentTimeMillis(); boolean read; }
    static final class Visit { int from, to; long time = System.currentTimeMillis(); boolean read; }
    static final class Dyn {
        int id, cus, views; String content = ""; long time = System.currentTimeMillis();
        final List<String> images = new ArrayList<>();
        boolean mm; final Map<String, String> rec = new LinkedHashMap<>();
    }
    static final class Like { int id, dyn, cus; long time = System.currentTimeMillis(); boolean read; }
    static final class Comment {
        int id, dyn, cus, parent; String content, replyNick = ""; long time = System.currentTimeMillis(); boolean read;
    }
    static final class Apply {
        int act, cus; String phone, company, name, orderNo; boolean confirmed; long time = System.currentTimeMillis();
    }
    static final class Answer { String answer, text; long time = System.currentTimeMillis(); boolean hidden; }
    static final class Result { int qc, si; String judge, title; boolean hidden; }
    static final class Event {
        int id, cus; String title, location, start, end, category, content; final List<Integer> join = new ArrayList<>();
        final List<String> messages = new ArrayList<>();
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, String> codes = new HashMap<>(), lastSms = new HashMap<>();
    final List<Follow> follows = new ArrayList<>();
    final List<Visit> visits = new ArrayList<>();
    final Map<Integer, Dyn> dyns = new LinkedHashMap<>();
    final List<Like> likes = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Map<String, String>> reports = new ArrayList<>(), feedback = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final List<Apply> applies = new ArrayList<>();
    final Map<String, Answer> answers = new HashMap<>();   // cus|quId
    final Map<String, Result> results = new HashMap<>();   // cus|qcId
    final Map<Integer, Event> events = new LinkedHashMap<>();
    final SecureRandom rnd = new SecureRandom();
    private int seq = 1000, userSeq = 10000;

    final JsonObject seed;
    final List<JsonObject> activities, units, tests, articles, banners;

    private Store(JsonObject seed) {
        this.seed = seed;
        activities = rows("activities");
        units = rows("units");
        tests = rows("tests");
        articles = rows("articles");
        banners = rows("banners");
    }

    static Store load(String path) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        return new Store(JsonParser.parseString(text).getAsJsonObject());
    }

    private List<JsonObject> rows(String key) {
        List<JsonObject> l = new ArrayList<>();
        if (seed.has(key)) for (JsonElement e : seed.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String k) {
        try { return Integer.parseInt(str(o, k)); } catch (NumberFormatException e) { return 0; }
    }

    static JsonArray arr(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    static JsonObject find(List<JsonObject> rows, String idKey, String id) {
        for (JsonObject o : rows) if (str(o, idKey).equals(id)) return o;
        return null;
    }

    int next() { return ++seq; }

    // --- users and sessions -------------------------------------------------------------------

    User newUser(String mobile, String password) {
        User u = new User();
        u.id = ++userSeq;
        u.mobile = mobile;
        u.password = password;
        for (String k : PROFILE_KEYS) u.prof.put(k, "");
        u.prof.put("CusID", String.valueOf(u.id));
        u.prof.put("GuestNo", String.valueOf(u.id));
        for (String k : HOPE_KEYS) u.hope.put(k, "");
        for (String k : COND_KEYS) u.cond.put(k, 0);
        u.cond.put("Province", "");
        u.cond.put("City", "");
        users.put(u.id, u);
        return u;
    }

    /** Issues a new CookCode for the user (codes issued before stay valid, as on other devices). */
    String login(User u) {
        byte[] b = new byte[12];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder("ck");
        for (byte x : b) sb.append(String.format("%02x", x));
        u.cook = sb.toString();
        sessions.put(u.cook, u.id);
        return u.cook;
    }

    User session(String cook) {
        Integer id = cook == null ? null : sessions.get(cook);
        return id == null ? null : users.get(id);
    }

    User user(String id) {
        try { return users.get(Integer.parseInt(id.trim())); } catch (RuntimeException e) { return null; }
    }

    User byMobile(String mobile) {
        for (User u : users.values()) if (!mobile.isEmpty() && u.mobile.equals(mobile)) return u;
        return null;
    }

    /** The member this platform's account (token) is bound to. */
    User byBind(String platform, String token) {
        for (User u : users.values()) if (!token.isEmpty() && token.equals(u.binds.get(platform))) return u;
        return null;
    }

    // --- SMS validation codes ------------------------------------------------------------------

    String sendCode(String mobile, String type) {
        String code = String.format("%06d", rnd.nextInt(1000000));
        codes.put(mobile + "|" + type, code);
        lastSms.put(mobile, code);
        System.out.println("SMS code for " + mobile + ": " + code + " (validateType " + type + ")");
        return code;
    }

    /** A right code is used up. */
    boolean checkCode(String mobile, String type, String code) {
        String k = mobile + "|" + type;
        boolean ok = !code.isEmpty() && code.equals(codes.get(k));
        if (ok) codes.remove(k);
        return ok;
    }

    String lastSms(String mobile) {
        synchronized (this) { return lastSms.get(mobile); }
    }

    // --- follows, likes, comments ----------------------------------------------------------------

    Follow follow(int from, int to) {
        for (Follow f : follows) if (f.from == from && f.to == to) return f;
        return null;
    }

    Follow addFollow(int from, int to) {
        Follow f = new Follow();
        f.id = next();
        f.from = from;
        f.to = to;
        follows.add(f);
        return f;
    }

    int count(boolean followers, int id) {
        int n = 0;
        for (Follow f : follows) if ((followers ? f.to : f.from) == id) n++;
        return n;
    }

    Like like(int dyn, int cus) {
        for (Like l : likes) if (l.dyn == dyn && l.cus == cus) return l;
        return null;
    }

    /** A like by cus, already read when it is the author's own. */
    void addLike(Dyn d, int cus) {
        Like l = new Like();
        l.id = next();
        l.dyn = d.id;
        l.cus = cus;
        l.read = d.cus == cus;
        likes.add(l);
    }

    void deleteDyn(Dyn d) {
        dyns.remove(d.id);
        likes.removeIf(l -> l.dyn == d.id);
        comments.removeIf(c -> c.dyn == d.id);
    }

    boolean isMatchmaker(int cus) {
        for (Dyn d : dyns.values()) if (d.mm && d.cus == cus) return true;
        return false;
    }

    // --- activities ------------------------------------------------------------------------------

    Apply apply(int act, int cus) {
        for (Apply a : applies) if (a.act == act && a.cus == cus) return a;
        return null;
    }

    // --- uploads ---------------------------------------------------------------------------------

    /** Keeps an uploaded image and gives its path on this server. */
    String upload(byte[] data) {
        String name = "Upload/" + next() + ".jpg";
        uploads.put(name, data);
        return name;
    }

    // --- time formats ----------------------------------------------------------------------------

    static String fmt(long t, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(t));
    }

    static String iso(long t) {
        return fmt(t, "yyyy-MM-dd'T'HH:mm:ss");
    }

    static long parseIso(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(s).getTime();
        } catch (Exception e) {
            return Long.MAX_VALUE;
        }
    }
}
