// Stands in for the endpoints of the app's HTTP JSON backend (which can't be had), written from the app's
// callers: the api/... paths answer in the envelope {ResultCode, Message, Data}; the legacy paths that
// util/HttpUtils maps its int codes to (api/Legacy/...) answer in the older {result, msg, <Name>:[...]} shape.
package replacement.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import replacement.backend.Backend.Raw;
import replacement.backend.Backend.Req;
import replacement.backend.Store.*;

import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;

import static replacement.backend.Store.num;
import static replacement.backend.Store.str;

/**
 * Builds a table from lower-cased path to handler in the constructor, and serve() answers a
 * request by removing a leading "api/" and looking the rest up in that table; any other path, or
 * an unmatched one, goes to file(), which returns an uploaded picture, the placeholder image, a
 * generated H5 page, or a 404 failure envelope. Every handler reads and changes the shared Store
 * directly (users, sessions, follows, dynamics, comments, likes, visits, applies, answers), so one
 * call's effects show up in later ones. For example, the Message list handlers mark the items they
 * return as read, which lowers the counts that GetAllUnreadMsg reports afterwards. Many api/...
 * handlers first resolve the caller from the CookCode parameter and return the 1002 "expired"
 * envelope when there is no session, while the Legacy handlers take the user from CusID alone.
 * Lists are cut with page(): the api/... routes pass a 1-based pageIndex, and the legacy routes
 * pass a 0-based Paper index.
 */
final class Api {
    static final String[] EDU = {"高中及以下", "大专", "本科", "硕士", "博士"};
    static final String[] SALARY = {"2000以下", "2000-5000", "5000-8000", "8000-12000", "12000以上"};
    static final String[] LIVING = {"与父母同住", "租房", "已购房", "单位宿舍"};
    static final String[] STARS = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};
    static final String[] ZODIAC = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};

    private final Store st;
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();

    Api(Store st) {
        this.st = st;
        person();
        friend();
        dynamic();
        activity();
        unit();
        message();
        sys();
        find();
        legacyRoutes();
    }

    private void on(String path, Function<Req, Object> h) {
        routes.put(path.toLowerCase(), h);
    }

    Object serve(Req r) {
        String path = r.path.toLowerCase();
        Function<Req, Object> h = routes.get(path.startsWith("api/") ? path.substring(4) : "-");
        if (h != null) return h.apply(r);
        return file(r, path);
    }

    // ---------------------------------------------------------------------------------------------
    // envelope and shapes

    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(String msg, Object data) {
        return o("ResultCode", 1000, "Message", msg, "Data", data);
    }

    static Map<String, Object> ok(Object data) {
        return ok("成功", data);
    }

    static Map<String, Object> fail(int code, String msg) {
        return o("ResultCode", code, "Message", msg, "Data", null);
    }

    static Map<String, Object> fail(String msg) {
        return fail(1001, msg);
    }

    static Map<String, Object> expired() {
        return fail(1002, "登录已失效，请重新登录");
    }

    static Map<String, Object> legacy(boolean result, String msg, Object... kv) {
        Map<String, Object> m = o("result", result, "msg", msg);
        m.putAll(o(kv));
        return m;
    }

    static <T> List<T> page(List<T> l, int index, int size) {
        if (size <= 0) size = 10;
        int from = Math.max(0, index) * size;
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    /** New API paging: 1-based pageIndex/PageIndex, pageSize/PageSize. */
    static <T> List<T> page(List<T> l, Req r, int defSize) {
        return page(l, r.i("pageIndex", 1) - 1, r.i("pageSize", defSize));
    }

    static Object orNull(List<?> l) {
        return l.isEmpty() ? null : l;
    }

    User me(Req r) {
        return st.session(r.s("CookCode"));
    }

    /** The user named by the key, else the session's user. */
    User target(Req r, String key, User me) {
        User u = st.user(r.s(key));
        return u != null ? u : me;
    }

    static String abs(Req r, String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? (path == null ? "" : path) : r.base() + path;
    }

    String avatar(User u, Req r) {
        return r.base() + (u == null || u.avatar.isEmpty() ? "Content/images/1.png" : u.avatar);
    }

    static String clean(String v) {
        return v == null ? "" : v.replaceAll("[,:\"\\\\{}\\[\\]]", " ").trim();
    }

    static String label(String[] a, String code) {
        try {
            int c = Integer.parseInt(code.trim());
            return c >= 1 && c <= a.length ? a[c - 1] : "";
        } catch (NumberFormatException e) {
            return code;
        }
    }

    static String edu(String code) {
        try {
            int c = Integer.parseInt(code.trim());
            return label(EDU, String.valueOf(c >= 3 ? c - 1 : c));
        } catch (NumberFormatException e) {
            return code;
        }
    }

    static String gender(User u) {
        String g = u.p("Gender");
        return g.equals("1") || g.equalsIgnoreCase("m") ? "男" : g.equals("2") || g.equals("0") || g.equalsIgnoreCase("f") ? "女" : g;
    }

    static int ageOf(String birthday) {
        if (birthday.length() < 4 || !birthday.substring(0, 4).matches("\\d{4}")) return -1;
        return Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4));
    }

    static String age(User u) {
        int a = ageOf(u.p("BirthDay"));
        return a < 0 ? "" : String.valueOf(a);
    }

    static int toInt(String s) {
        try { return (int) Double.parseDouble(s.trim()); } catch (RuntimeException e) { return 0; }
    }

    static String range(int from, int to, String unit) {
        if (from == 0 && to == 0) return "不限";
        if (to == 0) return from + unit + "以上";
        if (from == 0) return to + unit + "以下";
        return from + "-" + to + unit;
    }

    Map<String, Object> session(User u, Req r) {
        return o("CusID", u.id, "CookCode", u.cook, "Mobile", u.mobile, "NickName", u.nick(),
                "Avatar", avatar(u, r), "IfBasicSave", u.basic, "CuSex", gender(u));
    }

    /** The person card (search, nearby, unit members). */
    Map<String, Object> card(User u, User viewer, Req r) {
        return o("CusId", u.id, "NickName", u.nick(), "Gender", gender(u), "Age", age(u), "Edu", edu(u.p("Edu")),
                "Salary", label(SALARY, u.p("Salary")), "High", u.p("High"), "Weight", u.p("Weight"), "City", u.p("City"),
                "Local", u.p("Province") + u.p("City"), "IsIdentity", !u.mobile.isEmpty(), "IsUnit", u.unit != null,
                "Level", "1", "Avatar", avatar(u, r), "Focused", viewer != null && st.follow(viewer.id, u.id) != null,
                "IfMatchmaker", st.isMatchmaker(u.id) ? "1" : "0");
    }

    /** The older person shape (legacy lists). */
    Map<String, Object> oldPerson(User u, User viewer, Req r) {
        return o("CusID", u.id, "NickName", u.nick(), "FileAddress", avatar(u, r), "HDFileAddress", abs(r, u.hd),
                "Age", age(u), "High", u.p("High"), "Edu", u.p("Edu"), "Salary", u.p("Salary"), "City", u.p("City"),
                "Tolive", u.p("Tolive"), "Provinces", u.p("Province"), "CuSex", gender(u),
                "IsLike", viewer != null && st.follow(viewer.id, u.id) != null ? "0" : "1");
    }

    /** The dynamic's picture addresses, joined by sep. */
    String images(Dyn d, Req r, String sep) {
        List<String> l = new ArrayList<>();
        for (String i : d.images) l.add(abs(r, i));
        return String.join(sep, l);
    }

    /** A dynamic with its comments and likes, and the author/recommended-person fields every list reads. */
    Map<String, Object> dyn(Dyn d, Req r, String datePattern) {
        User a = st.users.get(d.cus);
        List<Object> top = new ArrayList<>(), likes = new ArrayList<>();
        int replies = 0;
        for (Comment c : st.comments) {
            if (c.dyn != d.id || c.parent != 0) continue;
            List<Object> rs = new ArrayList<>();
            for (Comment x : st.comments) if (x.parent == c.id) rs.add(comment(x, r));
            replies += rs.size() + 1;
            Map<String, Object> m = comment(c, r);
            m.put("Replies", rs);
            top.add(m);
        }
        for (Like l : st.likes)
            if (l.dyn == d.id) {
                User u = st.users.get(l.cus);
                likes.add(o("LikeID", l.id, "CusID", l.cus, "NickName", u.nick(), "Avatar", avatar(u, r),
                        "DynamicID", d.id, "LikeTime", Store.iso(l.time)));
            }
        Map<String, String> rec = d.rec;
        return o("DcID", d.id, "CusID", d.cus, "NickName", a.nick(), "CusAvartar", avatar(a, r), "DyContent", d.content,
                "Images", images(d, r, ","),
                "CreateTime", Store.fmt(d.time, datePattern), "Replyno", String.valueOf(replies),
                "ViewCount", String.valueOf(d.views), "GoodNum", String.valueOf(likes.size()), "Commnets", top, "Likes", likes,
                "Age", d.mm ? rec.get("recAge") : age(a), "Edu", d.mm ? "" : edu(a.p("Edu")),
                "High", d.mm ? rec.get("recHigh") : a.p("High"), "Salary", d.mm ? "" : label(SALARY, a.p("Salary")),
                "IsUnit", a.unit != null, "IsOfficial", false, "DynamicShare", r.base() + "h5/DynamicShare?Id=" + d.id,
                "IsMatchmaker", d.mm, "recSex", rec.getOrDefault("recSex", ""), "recAge", rec.getOrDefault("recAge", ""),
                "recHigh", rec.getOrDefault("recHigh", ""), "recProvince", rec.getOrDefault("recProvince", ""),
                "recCity", rec.getOrDefault("recCity", ""), "recRegion", rec.getOrDefault("recRegion", ""),
                "recRelation", rec.getOrDefault("recRelation", ""));
    }

    Map<String, Object> comment(Comment c, Req r) {
        User u = st.users.get(c.cus);
        return o("CommentID", c.id, "CusID", c.cus, "NickName", u.nick(), "Avatar", avatar(u, r), "DynamicID", c.dyn,
                "Content", c.content, "CommentTime", Store.iso(c.time), "ReplyCommentID", c.parent,
                "ReplyNickName", c.replyNick);
    }

    /** The older flat dynamic shape (legacy lists). */
    Map<String, Object> oldDyn(Dyn d, Req r) {
        User a = st.users.get(d.cus);
        int n = 0, g = 0;
        for (Comment c : st.comments) if (c.dyn == d.id) n++;
        for (Like l : st.likes) if (l.dyn == d.id) g++;
        return o("DcID", d.id, "CusID", d.cus, "DyContent", d.content, "Create_Time", Store.iso(d.time),
                "Replyno", String.valueOf(n), "GoodNum", String.valueOf(g),
                "filename", images(d, r, "#"),
                "Age", age(a), "High", a.p("High"), "NickName", a.nick(), "FileAddress", avatar(a, r));
    }

    List<Dyn> dyns(Predicate<Dyn> p) {
        List<Dyn> l = new ArrayList<>();
        for (Dyn d : st.dyns.values()) if (p.test(d)) l.add(0, d);
        return l;
    }

    // ---------------------------------------------------------------------------------------------
    // Person

    static boolean mobileOk(String m) {
        return m.matches("1\\d{10}");
    }

    private void person() {
        on("Person/UserLogin2", r -> {
            User u = st.byMobile(r.s("loginName"));
            if (u == null) return fail("该手机号未注册");
            if (!u.password.equals(r.s("Password"))) return fail("密码错误");
            st.login(u);
            return ok("登录成功", session(u, r));
        });
        on("Person/Register2", r -> {
            String m = r.s("Mobile"), pw = r.s("Password");
            if (!mobileOk(m)) return fail("手机号码格式不正确");
            if (st.byMobile(m) != null) return fail("该手机号已注册");
            if (pw.isEmpty()) return fail("请输入密码");
            if (!st.checkCode(m, "0", r.s("ValidateCode"))) return fail("验证码错误");
            User u = st.newUser(m, pw);
            st.login(u);
            return ok("注册成功", session(u, r));
        });
        on("Person/LoginValidate", r -> {
            if (r.s("CusID").isEmpty() && r.s("CookCode").isEmpty()) return fail("请先登录");
            User u = st.user(r.s("CusID")), s = me(r), viewer = st.user(r.s("CookCode"));
            if (u != null && s == u) return ok(session(u, r));
            // UserActivity asks with the viewer's CusID in place of CookCode and reads the older profile shape
            if (u != null && viewer != null) return oldProfile(u, viewer, r);
            return fail("登录已失效，请重新登录");
        });
        on("Person/LoginByOtherPlatformNew2", r -> {
            if (r.s("token").isEmpty()) return fail("第三方登录失败");
            User u = st.byBind(r.s("platformId"), r.s("token"));
            if (u == null) {
                u = st.newUser("", "");
                u.prof.put("NickName", clean(r.dec("accountName")));
                u.binds.put(r.s("platformId"), r.s("token"));
            }
            st.login(u);
            return ok("登录成功", session(u, r));
        });
        on("Person/BindMobile", r -> {
            User me = me(r);
            if (me == null) return expired();
            String m = r.s("Mobile"), pf = r.s("platformId"), tok = r.s("token");
            if (!mobileOk(m)) return fail("手机号码格式不正确");
            User owner = st.byMobile(m);
            if (owner != null && owner != me) return fail("该手机号已注册，请用手机号登录后绑定第三方账号");
            User other = st.byBind(pf, tok);
            if (other != null && other != me) return fail("该第三方账号已绑定其他用户");
            if (!st.checkCode(m, "3", r.s("ValidateCode"))) return fail("验证码错误");
            me.mobile = m;
            if (!r.s("Password").isEmpty()) me.password = r.s("Password");
            if (me.p("NickName").isEmpty()) me.prof.put("NickName", clean(r.s("NickName")));
            if (!tok.isEmpty()) me.binds.put(pf, tok);
            st.login(me);
            return ok("绑定成功", session(me, r));
        });
        on("Person/UpdateBindMobile", r -> {
            User me = me(r);
            if (me == null) return expired();
            String m = r.s("Mobile");
            if (!mobileOk(m)) return fail("手机号码格式不正确");
            User owner = st.byMobile(m);
            if (owner != null && owner != me) return fail("该手机号已被其他账号绑定");
            if (!st.checkCode(m, "3", r.s("ValidateCode"))) return fail("验证码错误");
            me.mobile = m;
            return ok("绑定成功", o("Mobile", m, "IfBasicSave", me.basic, "CusID", me.id));
        });
        on("Person/BindAccount", r -> {
            User me = me(r);
            if (me == null) return expired();
            String pf = r.s("platformId"), tok = r.s("token");
            if (tok.isEmpty()) return fail("绑定失败");
            User other = st.byBind(pf, tok);
            if (other != null && other != me) return fail("该账号已绑定其他用户");
            me.binds.put(pf, tok);
            return ok("绑定成功", null);
        });
        on("Person/RelieveAccount", r -> {
            User me = me(r);
            if (me == null) return expired();
            String pf = r.s("platformId");
            if (!me.binds.containsKey(pf)) return fail("未绑定该账号");
            if (me.mobile.isEmpty() && me.binds.size() == 1) return fail("请先绑定手机号再解除绑定");
            me.binds.remove(pf);
            return ok("解绑成功", null);
        });
        on("Person/GetBindStatus", r -> {
            User me = me(r);
            if (me == null) return expired();
            return ok(o("IfBindWeixin", me.binds.containsKey("1"), "IfBindQQ", me.binds.containsKey("0"),
                    "IfBindWeibo", me.binds.containsKey("2")));
        });
        on("Person/ResetPassword", r -> {
            String m = r.s("mobilePhone");
            User u = st.byMobile(m);
            if (u == null) return fail("该手机号未注册");
            if (r.s("password").isEmpty()) return fail("请输入密码");
            if (!st.checkCode(m, "1", r.s("randomCode"))) return fail("验证码错误");
            u.password = r.s("password");
            return ok("设置成功", null);
        });
        on("Person/RegBasicSave2", r -> {
            User me = me(r);
            if (me == null) return expired();
            saveProfile(me, r);
            me.basic = true;
            return ok("保存成功", session(me, r));
        });
        on("Person/PersonalAll", r -> {
            User me = me(r);
            if (me == null) return expired();
            User u = target(r, "CusID", me);
            return ok(new LinkedHashMap<>(u.prof));
        });
        on("Person/PersonalBasicSave", r -> {
            User me = me(r);
            if (me == null) return expired();
            saveProfile(me, r);
            return ok("ok", null);
        });
        on("Person/PersonalShow", r -> {
            User me = me(r);
            if (me == null) return expired();
            User u = target(r, "CusID", me);
            if (u != me) {
                Visit v = new Visit();
                v.from = me.id;
                v.to = u.id;
                st.visits.add(v);
            }
            String today = Store.fmt(System.currentTimeMillis(), "yyyyMMdd");
            int todayViews = 0, total = 0, applied = 0;
            for (Visit v : st.visits)
                if (v.to == u.id) {
                    total++;
                    if (Store.fmt(v.time, "yyyyMMdd").equals(today)) todayViews++;
                }
            for (Apply a : st.applies) if (a.cus == u.id && a.confirmed) applied++;
            Follow f = st.follow(me.id, u.id);
            Map<String, Object> c = u.cond;
            String area = (c.get("Province") + "" + c.get("City")).trim();
            return ok(o("Nickname", u.nick(), "Age", age(u), "Gender", gender(u), "High", u.p("High"),
                    "Edu", edu(u.p("Edu")), "Income", label(SALARY, u.p("Salary")),
                    "LivingPlace", u.p("Province") + u.p("City") + u.p("Region"),
                    "Constellation", label(STARS, u.p("Constellation")), "ZodiaSign", label(ZODIAC, u.p("ZodiacSign")),
                    "LivingCondition", label(LIVING, u.p("LivingCondition")), "Introduce", u.introduce,
                    "ConditionAge", range((Integer) c.get("AgeFrom"), (Integer) c.get("AgeTo"), "岁"),
                    "ConditionHeight", range((Integer) c.get("HighFrom"), (Integer) c.get("HigTo"), "cm"),
                    "ConditionEdu", (Integer) c.get("Edu") == 0 ? "不限" : edu(String.valueOf(c.get("Edu"))),
                    "ConditionArea", area.isEmpty() ? "不限" : area, "HopeRelation", u.hope.get("Relation"),
                    "HopeAttitude", u.hope.get("Attitude"), "HopeLife", u.hope.get("FriendAfterMarry"),
                    "Avatar", avatar(u, r), "IfFocused", f != null, "FriendId", f == null ? "" : String.valueOf(f.id),
                    "UnitConfirm", u.unit != null, "TodayView", todayViews, "TotalView", total,
                    "MyAttentionCount", st.count(false, u.id), "AttentionMeCount", st.count(true, u.id),
                    "AppliedCount", applied, "ShoppingUrl", r.base() + "H5/shop"));
        });
        on("Person/IntroduceGet", r -> {
            User me = me(r);
            if (me == null) return expired();
            return ok(target(r, "CusID", me).introduce);
        });
        on("Person/IntroduceSave", r -> {
            User me = me(r);
            if (me == null) return expired();
            me.introduce = r.dec("Content");
            return ok("保存成功", null);
        });
        on("Person/MarryHopeGet", r -> {
            User me = me(r);
            if (me == null) return expired();
            return ok(new LinkedHashMap<>(target(r, "CusID", me).hope));
        });
        on("Person/MarryHopeSave", r -> {
            User me = me(r);
            if (me == null) return expired();
            for (String k : Store.HOPE_KEYS) if (r.p.containsKey(k)) me.hope.put(k, clean(r.s(k)));
            return ok("ok", null);
        });
        on("Person/FriendConditionGet", r -> {
            User me = me(r);
            if (me == null) return expired();
            return ok(new LinkedHashMap<>(target(r, "CusID", me).cond));
        });
        on("Person/FriendConditionSave", r -> {
            User me = me(r);
            if (me == null) return expired();
            for (String k : Store.COND_KEYS) if (r.p.containsKey(k)) me.cond.put(k, toInt(r.s(k)));
            if (r.p.containsKey("HighTo")) me.cond.put("HigTo", toInt(r.s("HighTo")));
            for (String k : new String[]{"Province", "City"}) if (r.p.containsKey(k)) me.cond.put(k, clean(r.s(k)));
            return ok("ok", null);
        });
        on("Person/FeedBack", r -> {
            User me = me(r);
            if (me == null) return expired();
            if (r.s("Content").isEmpty()) return fail("请输入反馈内容");
            st.feedback.add(Map.of("CusID", String.valueOf(me.id), "Content", r.s("Content")));
            return ok("感谢您的反馈", null);
        });
        on("Person/CheckNickName", r -> {
            for (User u : st.users.values()) if (u.p("NickName").equals(r.s("NickName"))) return fail("该昵称已被使用");
            return ok("昵称可以使用", null);
        });
        on("Person/UpdateAvatar", r -> {
            User me = me(r);
            if (me == null) return expired();
            if (r.files.isEmpty()) return fail("请选择图片");
            me.avatar = st.upload(r.files.get(0));
            return ok("上传成功", avatar(me, r));
        });
        on("Person/GetPersonAvatars", r -> {
            if (me(r) == null) return expired();
            List<Object> l = new ArrayList<>();
            for (String id : r.s("CusIDs").split("[^0-9]+")) {
                User u = st.user(id);
                if (u != null) l.add(o("PersonId", u.id, "Avatar", avatar(u, r), "NickName", u.nick()));
            }
            return ok(l);
        });
    }

    private void saveProfile(User me, Req r) {
        for (Map.Entry<String, String> e : r.p.entrySet()) {
            String k = e.getKey();
            if (k.equals("CusID") || k.equals("CookCode") || k.equals("GuestNo") || k.isEmpty()) continue;
            me.prof.put(k, clean(e.getValue()));
        }
    }

    /** The older profile shape: user, natural, community, criteria. */
    private Object oldProfile(User u, User viewer, Req r) {
        StringBuilder likers = new StringBuilder();
        for (Follow f : st.follows) if (f.to == u.id) likers.append(likers.length() > 0 ? "#" : "").append(f.from);
        Map<String, Object> natural = new LinkedHashMap<>(u.prof);
        natural.put("CuSex", gender(u));
        natural.put("CuAge", age(u));
        Map<String, Object> community = new LinkedHashMap<>(u.hope);
        community.put("Introduce", u.introduce);
        Map<String, Object> criteria = new LinkedHashMap<>(u.cond);
        return o("result", true, "user", o("CusID", u.id, "FileImg", avatar(u, r), "NickName", u.nick(),
                        "IsAttention", st.follow(viewer.id, u.id) != null ? "0" : "1", "IslikeCount", likers.toString()),
                "natural", natural, "community", community, "criteria", criteria);
    }

    // ---------------------------------------------------------------------------------------------
    // Friend

    /** Members matching the search conditions the app sends (0 / "" / "不限" = any). */
    List<User> search(Map<String, String> c, User viewer) {
        Function<String, String> g = k -> c.getOrDefault(k, "").trim();
        List<User> out = new ArrayList<>();
        for (User u : st.users.values()) {
            if (u == viewer || !u.basic) continue;
            String id = g.apply("Id");
            if (!id.isEmpty() && !String.valueOf(u.id).equals(id) && !u.nick().contains(id)) continue;
            int age = ageOf(u.p("BirthDay")), high = toInt(u.p("High"));
            int af = toInt(g.apply("AgeFrom")), at = toInt(g.apply("AgeTo"));
            if ((af > 0 || at > 0) && (age < 0 || age < af || (at > 0 && age > at))) continue;
            int hf = Math.max(toInt(g.apply("HighFromTo")), toInt(g.apply("HighFrom"))), ht = toInt(g.apply("HighTo"));
            if ((hf > 0 || ht > 0) && (high == 0 || high < hf || (ht > 0 && high > ht))) continue;
            boolean skip = false;
            for (String k : new String[]{"Province", "City", "Region"}) {
                String v = g.apply(k);
                if (!v.isEmpty() && !v.equals("不限") && !v.equals(u.p(k))) skip = true;
            }
            int e = toInt(g.apply("Edu"));
            if (e > 0 && toInt(u.p("Edu")) < (e >= 3 ? e + 1 : e)) skip = true;
            int m = toInt(g.apply("MarryType"));
            if (m > 0 && toInt(u.p("Married")) != m) skip = true;
            int ph = toInt(g.apply("HasPhoto"));
            if (ph == 1 && u.avatar.isEmpty() || ph == 2 && !u.avatar.isEmpty()) skip = true;
            if (g.apply("IfMatchmaker").equals("0") && st.isMatchmaker(u.id)) skip = true;
            if (!skip) out.add(u);
        }
        return out;
    }

    private void friend() {
        on("Friend/AddFriend", r -> {
            User me = me(r);
            if (me == null) return expired();
            User t = st.user(r.s("toId"));
            if (t == null) return fail("用户不存在");
            if (t == me) return fail("不能关注自己");
            Follow f = st.follow(me.id, t.id);
            if (f != null) return ok("已关注", o("FriendID", f.id));
            return ok("关注成功", o("FriendID", st.addFollow(me.id, t.id).id));
        });
        on("Friend/FriendDelete", r -> {
            User me = me(r);
            if (me == null) return expired();
            int id = r.i("friendID", -1);
            if (!st.follows.removeIf(f -> f.id == id && f.from == me.id)) return fail("关注关系不存在");
            return ok("已取消关注", null);
        });
        on("Friend/GetMyAttention", r -> attention(r, false));
        on("Friend/GetAttentionMe", r -> attention(r, true));
        on("Friend/RecommendedToday2", r -> {
            User me = me(r);
            if (me == null) return expired();
            List<Object> cards = new ArrayList<>(), people = new ArrayList<>();
            for (Dyn d : page(dyns(d -> true), 0, 50)) cards.add(dyn(d, r, "yyyy-MM-dd"));
            for (User u : search(Map.of(), me)) {
                Map<String, Object> p = oldPerson(u, me, r);
                people.add(p);
            }
            Map<String, Object> m = ok(cards);
            m.put("recommended", people);
            return m;
        });
        on("Friend/RecommendedNearby", r -> {
            User me = me(r);
            if (me == null) return expired();
            // nearby: members of my province (everyone while I have none), my city first
            List<User> l = search(me.p("Province").isEmpty() ? Map.of() : Map.of("Province", me.p("Province")), me);
            l.sort(Comparator.comparingInt(u -> u.p("City").equals(me.p("City")) && !u.p("City").isEmpty() ? 0
                    : u.p("Province").equals(me.p("Province")) ? 1 : 2));
            List<Object> out = new ArrayList<>();
            for (User u : page(l, r, 8)) out.add(card(u, me, r));
            return ok(orNull(out));
        });
        on("Friend/Search22", r -> {
            User me = me(r);
            if (me == null) return expired();
            List<Object> out = new ArrayList<>();
            for (User u : page(search(r.p, me), r, 30)) out.add(card(u, me, r));
            return ok(orNull(out));
        });
        on("Friend/RecommendedTopBanner", r -> {
            List<Object> l = new ArrayList<>();
            for (JsonObject b : st.banners) l.add(o("H5Url", abs(r, str(b, "H5Url")), "ImagUrl", abs(r, str(b, "ImagUrl"))));
            return ok(l);
        });
    }

    private Object attention(Req r, boolean toMe) {
        User me = me(r);
        if (me == null) return expired();
        User t = target(r, "CusID", me);
        List<Object> l = new ArrayList<>();
        for (Follow f : st.follows) {
            if ((toMe ? f.to : f.from) != t.id) continue;
            User other = st.users.get(toMe ? f.from : f.to);
            l.add(0, o("nickname", other.nick(), "NickName", other.nick(), "ToID", f.to, "FromID", f.from,
                    "FriendID", f.id, "head_pic", avatar(other, r), "Avatar", avatar(other, r), "CusId", other.id,
                    "Age", age(other), "High", other.p("High")));
        }
        return ok(orNull(page(l, r, 1000)));
    }

    // ---------------------------------------------------------------------------------------------
    // Dynamic

    private Comment addComment(User me, Dyn d, String content, int parent, String replyNick) {
        Comment c = new Comment();
        c.id = st.next();
        c.dyn = d.id;
        c.cus = me.id;
        c.content = content;
        c.parent = parent;
        c.replyNick = replyNick;
        c.read = d.cus == me.id;
        st.comments.add(c);
        return c;
    }

    private Object reply(Req r, String content, String parentId) {
        User me = me(r);
        if (me == null) return expired();
        Dyn d = st.dyns.get(r.i("DynamicId", -1));
        if (d == null) return fail("动态不存在");
        if (content.isEmpty()) return fail("请输入评论内容");
        int parent = toInt(parentId);
        if (parent != 0) {
            Comment p = null;
            for (Comment c : st.comments) if (c.id == parent && c.dyn == d.id) p = c;
            if (p == null) return fail("评论不存在");
            parent = p.parent != 0 ? p.parent : p.id;
        }
        Comment c = addComment(me, d, content, parent, r.s("ReplyNickName"));
        return ok("ok", comment(c, r));
    }

    private Dyn newDyn(User me, String content, List<byte[]> files) {
        Dyn d = new Dyn();
        d.id = st.next();
        d.cus = me.id;
        d.content = content;
        for (byte[] f : files) d.images.add(st.upload(f));
        st.dyns.put(d.id, d);
        return d;
    }

    private void dynamic() {
        on("Dynamic/SaveDynamic", r -> {
            User me = me(r);
            Map<String, Object> m;
            String content = r.multipart ? r.s("Content") : r.dec("Content");
            if (me == null) m = expired();
            else if (content.isEmpty() && r.files.isEmpty()) m = fail("请输入动态内容");
            else m = ok("保存成功", o("DcID", newDyn(me, content, r.files).id));
            m.put("result", m.get("ResultCode").equals(1000));
            return m;
        });
        on("Dynamic/DynamicNew", r -> {
            User me = me(r);
            if (me == null) return expired();
            User t = target(r, "CusID", me);
            for (Dyn d : dyns(d -> d.cus == t.id))
                return ok(o("DcID", d.id, "DyContent", d.content, "CreateTime", Store.fmt(d.time, "yyyy-MM-dd"),
                        "Images", images(d, r, ",")));
            return ok("暂无动态", o("DcID", null, "DyContent", null, "CreateTime", null, "Images", null));
        });
        on("Dynamic/DynamicPersonal22", r -> {
            User me = me(r);
            if (me == null) return expired();
            User t = target(r, "CusID", me);
            List<Object> l = new ArrayList<>();
            for (Dyn d : page(dyns(d -> d.cus == t.id), r, 8)) l.add(dyn(d, r, "yyyy-MM-dd"));
            return ok(orNull(l));
        });
        on("Dynamic/GetFriendsDynamicList", r -> {
            User me = me(r);
            if (me == null) return expired();
            List<Object> l = new ArrayList<>();
            for (Dyn d : page(dyns(d -> st.follow(me.id, d.cus) != null), r, 8)) l.add(dyn(d, r, "yyyy.MM.dd"));
            return ok(orNull(l));
        });
        on("Dynamic/GetDynamicById", r -> {
            if (me(r) == null) return expired();
            Dyn d = st.dyns.get(r.i("DynamicID", -1));
            if (d == null) return fail("动态不存在");
            d.views++;
            return ok(dyn(d, r, "yyyy-MM-dd"));
        });
        on("Dynamic/Like", r -> {
            User me = me(r);
            if (me == null) return expired();
            Dyn d = st.dyns.get(r.i("DynamicId", -1));
            if (d == null) return fail("动态不存在");
            if (st.like(d.id, me.id) != null) return fail("已经赞过了");
            st.addLike(d, me.id);
            return ok("ok", null);
        });
        on("Dynamic/CancelLike", r -> {
            User me = me(r);
            if (me == null) return expired();
            Like l = st.like(r.i("DynamicId", -1), me.id);
            if (l == null) return fail("还没有赞过");
            st.likes.remove(l);
            return ok("已取消赞", null);
        });
        on("Dynamic/ReplyDynamic2", r -> reply(r, r.dec("content"), r.s("ReplyCommentID")));
        on("Dynamic/ReplyDynamic", r -> reply(r, r.s("content"), "0"));
        on("Dynamic/CommentDelete", r -> {
            User me = me(r);
            if (me == null) return expired();
            int id = r.i("commentId", -1);
            for (Comment c : st.comments)
                if (c.id == id) {
                    Dyn d = st.dyns.get(c.dyn);
                    if (c.cus != me.id && (d == null || d.cus != me.id)) return fail("只能删除自己的评论");
                    st.comments.removeIf(x -> x.id == id || x.parent == id);
                    return ok("删除成功", null);
                }
            return fail("评论不存在");
        });
        on("Dynamic/DynamicDelete", r -> {
            User me = me(r);
            if (me == null) return expired();
            Dyn d = st.dyns.get(r.i("DynamicId", -1));
            if (d == null) return fail("动态不存在");
            if (d.cus != me.id) return fail("只能删除自己的动态");
            st.deleteDyn(d);
            return ok("删除成功", null);
        });
        on("Dynamic/ReportDynamic", r -> {
            User me = me(r);
            if (me == null) return expired();
            if (!st.dyns.containsKey(r.i("DynamicID", -1))) return fail("动态不存在");
            st.reports.add(Map.of("CusID", String.valueOf(me.id), "DynamicID", r.s("DynamicID"),
                    "BeReportedID", r.s("BeReportedID"), "Content", r.s("Content"), "Type", r.s("Type")));
            return ok("举报成功", null);
        });
        on("Matchmaker/Add", r -> {
            User me = me(r);
            if (me == null) return expired();
            if (r.s("Brief").isEmpty() && r.files.isEmpty()) return fail("请填写推荐信息");
            Dyn d = newDyn(me, r.s("Brief"), r.files);
            d.mm = true;
            int a = ageOf(r.s("Birthday"));
            d.rec.put("recSex", r.s("Sex"));
            d.rec.put("recAge", a < 0 ? "" : String.valueOf(a));
            d.rec.put("recHigh", r.s("Height").replace("cm", ""));
            d.rec.put("recProvince", r.s("Province"));
            d.rec.put("recCity", r.s("City"));
            d.rec.put("recRegion", r.s("Region"));
            d.rec.put("recRelation", r.s("Relation"));
            return ok("提交成功", o("DcID", d.id));
        });
        on("IM/SendChatFiles", r -> {
            if (me(r) == null) return expired();
            if (r.files.isEmpty()) return fail("上传失败");
            // chat image messages carry the address without a scheme: the chat adapter prepends "http://"
            return ok("上传成功", r.host + "/" + st.upload(r.files.get(0)));
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Activity

    int[] applied(int act) {
        int[] n = new int[2];
        for (Apply a : st.applies)
            if (a.act == act && a.confirmed) n[gender(st.users.get(a.cus)).equals("男") ? 0 : 1]++;
        return n;
    }

    Map<String, Object> actItem(JsonObject a, Req r) {
        int id = num(a, "ActivityID");
        int[] n = applied(id);
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"ActivityID", "Name", "Category", "DateType", "MaleCount", "FemaleCount", "DateFrom",
                "DateTo", "PublishNickName", "Address", "Fee", "FeeType", "Mark", "PublishDate", "ApplyEndDate"})
            m.put(k, str(a, k));
        m.put("AppliedMaleCount", String.valueOf(n[0]));
        m.put("AppliedFemaleCount", String.valueOf(n[1]));
        m.put("Avatar", abs(r, str(a, "Avatar")));
        m.put("Url", abs(r, str(a, "Url")));
        m.put("ShareUrl", r.base() + "h5/Activity?Id=" + id);
        return m;
    }

    String status(JsonObject a, User u) {
        int id = num(a, "ActivityID");
        Apply ap = u == null ? null : st.apply(id, u.id);
        long now = System.currentTimeMillis();
        if (ap != null && ap.confirmed) return "4";
        if (now > Store.parseIso(str(a, "DateTo"))) return "2";
        if (now > Store.parseIso(str(a, "ApplyEndDate"))) return "0";
        int[] n = applied(id);
        boolean maleFull = n[0] >= num(a, "MaleCount"), femaleFull = n[1] >= num(a, "FemaleCount");
        String g = u == null ? "" : gender(u);
        if (g.equals("男") ? maleFull : g.equals("女") ? femaleFull : maleFull && femaleFull) return "3";
        return "1";
    }

    private Object applyTo(Req r, User me) {
        JsonObject a = Store.find(st.activities, "ActivityID", r.s("ActivityID"));
        if (a == null) return fail("活动不存在");
        switch (status(a, me)) {
            case "4": return fail("您已报名该活动");
            case "3": return fail("报名人数已满");
            case "0": case "2": return fail("报名已截止");
        }
        if (r.s("Phone").isEmpty()) return fail("请填写手机号");
        Apply ap = st.apply(num(a, "ActivityID"), me.id);
        if (ap == null) {
            ap = new Apply();
            ap.act = num(a, "ActivityID");
            ap.cus = me.id;
            ap.orderNo = "PO" + Store.fmt(System.currentTimeMillis(), "yyyyMMddHHmmss") + st.next();
            st.applies.add(ap);
        }
        ap.phone = r.s("Phone");
        ap.company = r.s("CompanyName");
        ap.name = r.s("UserName");
        double fee = 0;
        try { fee = Double.parseDouble(str(a, "Fee")); } catch (NumberFormatException ignored) { }
        if (fee > 0) // no payment service here: the order stays unpaid and the place is not taken
            return ok("订单已生成，待支付", o("OrderNo", ap.orderNo, "Fee", str(a, "Fee"), "IsPaid", false));
        ap.confirmed = true;
        return ok("报名成功", o("OrderNo", ap.orderNo, "Fee", str(a, "Fee"), "IsPaid", false));
    }

    private void activity() {
        on("Activity/ActivityList", r -> {
            if (me(r) == null) return expired();
            List<Object> l = new ArrayList<>();
            for (JsonObject a : page(new ArrayList<>(st.activities), r, 8)) l.add(actItem(a, r));
            return ok(orNull(l));
        });
        on("Activity/Detail", r -> {
            User me = me(r);
            if (me == null) return expired();
            JsonObject a = Store.find(st.activities, "ActivityID", r.s("ActivityID"));
            if (a == null) return ok("暂没有数据", null);
            me.seenActs.add(num(a, "ActivityID"));
            Map<String, Object> m = actItem(a, r);
            m.put("Status", status(a, target(r, "UserID", me)));
            m.put("DetailUrl", abs(r, str(a, "DetailUrl")));
            List<Object> ap = new ArrayList<>();
            for (Apply x : st.applies)
                if (x.act == num(a, "ActivityID") && x.confirmed) {
                    User u = st.users.get(x.cus);
                    ap.add(o("CusID", u.id, "Avatar", avatar(u, r), "NickName", u.nick()));
                }
            m.put("Applies", orNull(ap));
            return ok(m);
        });
        on("Activity/ApplyList", r -> {
            User me = me(r);
            if (me == null) return expired();
            List<JsonObject> mine = new ArrayList<>();
            for (Apply x : st.applies)
                if (x.cus == me.id && x.confirmed) mine.add(0, Store.find(st.activities, "ActivityID", String.valueOf(x.act)));
            List<Object> l = new ArrayList<>();
            for (JsonObject a : page(mine, r, 8)) l.add(actItem(a, r));
            return ok(orNull(l));
        });
        on("Activity/ActivityApplyOrder", r -> {
            User me = me(r);
            if (me == null) return expired();
            if (r.s("UserName").isEmpty()) return fail("请填写姓名");
            return applyTo(r, me);
        });
        on("Activity/CheckAppyPaid", r -> {
            if (me(r) == null) return expired();
            for (Apply a : st.applies)
                if (a.orderNo.equals(r.s("OrderNo")))
                    return o("ResultCode", 1001, "Message", "订单未支付", "Data", o("OrderNo", a.orderNo, "IsPaid", false));
            return fail("订单不存在");
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Unit

    private void unit() {
        on("Unit/UnitList", r -> {
            if (me(r) == null) return expired();
            List<Object> l = new ArrayList<>();
            for (JsonObject u : page(new ArrayList<>(st.units), r, 20)) {
                int m = 0, f = 0;
                for (User x : st.users.values())
                    if (x.unit != null && x.unit == num(u, "UnitID")) { if (gender(x).equals("男")) m++; else f++; }
                l.add(o("UnitID", num(u, "UnitID"), "Logo", abs(r, str(u, "Logo")), "Name", str(u, "Name"),
                        "Brief", str(u, "Brief"), "AuthenMaleCount", m, "AuthenFemaleCount", f, "Summary", str(u, "Summary")));
            }
            return ok(orNull(l));
        });
        on("Unit/GetUnitModel", r -> {
            User me = me(r);
            if (me == null) return expired();
            User u = st.byMobile(r.s("Mobile"));
            if (u == null) u = me;
            JsonObject unit = u.unit == null ? null : Store.find(st.units, "UnitID", String.valueOf(u.unit));
            return unit == null ? ok("尚未认证单位", null) : ok(o("Name", str(unit, "Name"), "UnitID", u.unit));
        });
        on("Unit/UnitAuthen", r -> {
            User me = me(r);
            if (me == null) return expired();
            if (Store.find(st.units, "UnitID", r.s("UnitID")) == null) return fail("请选择单位");
            me.unit = r.i("UnitID", 0);
            return ok("认证成功", null);
        });
        on("Unit/CancelUnitAuthen", r -> {
            User me = me(r);
            if (me == null) return expired();
            if (me.unit == null) return fail("尚未认证单位");
            me.unit = null;
            return ok("已取消认证", null);
        });
        on("Unit/GetUnitAuthenList", r -> {
            User me = me(r);
            if (me == null) return expired();
            List<User> l = new ArrayList<>();
            for (User u : st.users.values()) if (u.unit != null && u.unit == r.i("unitID", -1)) l.add(u);
            List<Object> out = new ArrayList<>();
            for (User u : page(l, r, 10)) out.add(card(u, me, r));
            return ok(orNull(out));
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Message: notification lists; fetching a list marks what it shows as read

    Map<String, Object> notice(User u, long time, Object dynId, Req r) {
        return o("Avatar", avatar(u, r), "MessageTime", Store.iso(time), "NickName", u.nick(), "CusId", u.id,
                "DynamicID", dynId == null ? "" : String.valueOf(dynId), "Age", age(u), "High", u.p("High"));
    }

    String firstImage(Dyn d, Req r) {
        return d == null || d.images.isEmpty() ? "" : abs(r, d.images.get(0));
    }

    Map<String, Integer> unread(User me) {
        int fr = 0, li = 0, co = 0, vi = 0, ac = 0;
        for (Follow f : st.follows) if (f.to == me.id && !f.read) fr++;
        for (Like l : st.likes) if (!l.read && st.dyns.get(l.dyn).cus == me.id) li++;
        for (Comment c : st.comments) if (!c.read && st.dyns.get(c.dyn).cus == me.id) co++;
        Set<Integer> visitors = new HashSet<>();
        for (Visit v : st.visits) if (v.to == me.id && !v.read) visitors.add(v.from);
        vi = visitors.size();
        for (JsonObject a : st.activities) if (!me.seenActs.contains(num(a, "ActivityID")) && status(a, me).equals("1")) ac++;
        Map<String, Integer> m = new LinkedHashMap<>();
        m.put("Activity", ac);
        m.put("Friend", fr);
        m.put("Like", li);
        m.put("Comment", co);
        m.put("Visit", vi);
        return m;
    }

    private void message() {
        on("Message/GetNewFriendsList", r -> {
            User me = me(r);
            if (me == null) return expired();
            List<Follow> l = new ArrayList<>();
            for (Follow f : st.follows) if (f.to == me.id) l.add(0, f);
            List<Object> out = new ArrayList<>();
            for (Follow f : page(l, r, 20)) {
                out.add(notice(st.users.get(f.from), f.time, null, r));
                f.read = true;
            }
            return ok(out);
        });
        on("Message/GetLikeFriendList", r -> {
            User me = me(r);
            if (me == null) return expired();
            List<Like> l = new ArrayList<>();
            for (Like x : st.likes) if (x.cus != me.id && st.dyns.get(x.dyn).cus == me.id) l.add(0, x);
            List<Object> out = new ArrayList<>();
            for (Like x : page(l, r, 20)) {
                Map<String, Object> m = notice(st.users.get(x.cus), x.time, x.dyn, r);
                m.put("Dynamic_images", firstImage(st.dyns.get(x.dyn), r));
                out.add(m);
                x.read = true;
            }
            return ok(out);
        });
        on("Message/GetNewCommonList", r -> {
            User me = me(r);
            if (me == null) return expired();
            List<Comment> l = new ArrayList<>();
            for (Comment c : st.comments) if (c.cus != me.id && st.dyns.get(c.dyn).cus == me.id) l.add(0, c);
            List<Object> out = new ArrayList<>();
            for (Comment c : page(l, r, 20)) {
                Map<String, Object> m = notice(st.users.get(c.cus), c.time, c.dyn, r);
                m.put("Dynamic_images", firstImage(st.dyns.get(c.dyn), r));
                m.put("newCommon", c.content);
                out.add(m);
                c.read = true;
            }
            return ok(out);
        });
        on("Message/GetRecentVisitList", r -> {
            User me = me(r);
            if (me == null) return expired();
            Map<Integer, List<Visit>> by = new LinkedHashMap<>();
            for (int i = st.visits.size() - 1; i >= 0; i--) {
                Visit v = st.visits.get(i);
                if (v.to == me.id) by.computeIfAbsent(v.from, k -> new ArrayList<>()).add(v);
            }
            List<Object> out = new ArrayList<>();
            for (List<Visit> vs : page(new ArrayList<>(by.values()), r, 20)) {
                boolean unread = false;
                for (Visit v : vs) { unread |= !v.read; v.read = true; }
                Map<String, Object> m = notice(st.users.get(vs.get(0).from), vs.get(0).time, null, r);
                m.put("IfReade", unread ? 0 : 1);
                m.put("Number", vs.size());
                out.add(m);
            }
            return ok(out);
        });
        on("Message/GetAllUnreadMsg", r -> {
            User me = me(r);
            return me == null ? expired() : ok(unread(me));
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Sys

    private void sys() {
        on("Sys/SendValidateCode", r -> {
            String m = r.s("mobile"), type = r.s("validateType");
            if (!mobileOk(m)) return fail("手机号码格式不正确");
            if (type.equals("0") && st.byMobile(m) != null) return fail("该手机号已注册");
            if (type.equals("1") && st.byMobile(m) == null) return fail("该手机号未注册");
            st.sendCode(m, type);
            return ok("验证码已发送", null);
        });
        on("Sys/CheckVertion", r -> {
            JsonObject v = st.seed.getAsJsonObject("version");
            if (v == null) return ok(null);
            return ok(o("AppName", str(v, "AppName"), "Version", num(v, "Version"), "FileName", str(v, "FileName"),
                    "FileSize", v.has("FileSize") ? v.get("FileSize").getAsLong() : 0L, "DownloadPath", str(v, "DownloadPath")));
        });
        on("Sys/GetRule", r -> ok(pageText("userpolicy")));
    }

    String pageText(String name) {
        JsonObject pages = st.seed.getAsJsonObject("pages");
        return pages == null ? "" : str(pages, name);
    }

    // ---------------------------------------------------------------------------------------------
    // Find: tests, questionnaires, articles

    static String testType(String quType) {
        return quType.equals("98") || quType.equals("0") ? "habit" : quType.equals("101") || quType.equals("1") ? "interview" : "character";
    }

    List<JsonObject> tests(String type) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : st.tests) if (str(t, "type").equals(type)) l.add(t);
        return l;
    }

    JsonObject testOf(String quId) {
        for (JsonObject t : st.tests) for (JsonElement q : Store.arr(t, "questions"))
            if (str(q.getAsJsonObject(), "id").equals(quId)) return t;
        return null;
    }

    static String options(JsonObject q) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : Store.arr(q, "options")) l.add(e.getAsString());
        return String.join("#", l);
    }

    /** Stores one answer; the text is the typed answer (interview) or the option number. */
    void answer(User u, String quId, String answer, String text) {
        Answer a = new Answer();
        a.answer = answer;
        a.text = text == null || text.isEmpty() ? answer : text;
        Answer old = st.answers.get(u.id + "|" + quId);
        if (old != null) a.hidden = old.hidden;
        st.answers.put(u.id + "|" + quId, a);
    }

    /** Scores a test from the user's stored answers (sum of option numbers) and keeps the result band. */
    Result judge(User u, JsonObject t) {
        int score = 0;
        for (JsonElement q : Store.arr(t, "questions")) {
            Answer a = st.answers.get(u.id + "|" + str(q.getAsJsonObject(), "id"));
            if (a != null) score += toInt(a.answer);
        }
        JsonObject best = null;
        for (JsonElement e : Store.arr(t, "results")) {
            JsonObject x = e.getAsJsonObject();
            if (num(x, "min") <= score && (best == null || num(x, "min") > num(best, "min"))) best = x;
        }
        if (best == null) return null;
        Result res = new Result();
        res.qc = num(t, "id");
        res.si = num(best, "id");
        res.judge = str(best, "judge");
        res.title = str(best, "title");
        Result old = st.results.get(u.id + "|" + res.qc);
        if (old != null) res.hidden = old.hidden;
        st.results.put(u.id + "|" + res.qc, res);
        return res;
    }

    Map<String, Object> article(JsonObject a) {
        return o("id", num(a, "id"), "news_title", str(a, "title"), "news_keywords", str(a, "keywords"),
                "news_picpath", str(a, "pic"));
    }

    private void find() {
        on("Find/GetPsychtestQuestionCategory", r -> {
            if (me(r) == null) return expired();
            List<Object> l = new ArrayList<>();
            for (JsonObject t : tests(testType(r.s("quType")))) l.add(o("id", num(t, "id"), "Name", str(t, "Name")));
            return ok(l);
        });
        on("Find/GetPsychtestQuestion", r -> {
            User me = me(r);
            if (me == null) return expired();
            JsonObject t = Store.find(st.tests, "id", r.s("categoryId"));
            List<Object> l = new ArrayList<>();
            for (JsonElement e : Store.arr(t, "questions")) {
                JsonObject q = e.getAsJsonObject();
                Answer a = st.answers.get(me.id + "|" + str(q, "id"));
                l.add(o("QuID", num(q, "id"), "Question", str(q, "q"), "anSelect", options(q), "QuTest", a == null ? "" : a.text,
                        "AnswerTest", a == null ? "" : a.text, "AnswerDate", a == null ? "" : Store.iso(a.time),
                        "IsDisplay", a != null && a.hidden ? "1" : "0"));
            }
            return ok(orNull(l));
        });
        on("Find/SavePsychtest", r -> {
            User me = me(r);
            if (me == null) return expired();
            JsonArray arr;
            try {
                arr = JsonParser.parseString(r.dec("answerJson")).getAsJsonArray();
            } catch (RuntimeException e) {
                return fail("答案格式不正确");
            }
            if (arr.isEmpty()) return fail("请答题后提交");
            Set<JsonObject> touched = new LinkedHashSet<>();
            for (JsonElement e : arr) {
                JsonObject x = e.getAsJsonObject();
                JsonObject t = testOf(str(x, "quId"));
                if (t == null) continue;
                answer(me, str(x, "quId"), str(x, "answer"), str(x, "text"));
                touched.add(t);
            }
            if (touched.isEmpty()) return fail("题目不存在");
            Result res = null;
            for (JsonObject t : touched) if (!str(t, "type").equals("interview")) res = judge(me, t);
            return ok("提交成功", res == null ? o("Judge", "", "JudgeTitle", "")
                    : o("Judge", res.judge, "JudgeTitle", res.title, "QcID", res.qc, "SiID", res.si));
        });
        on("Find/GetMarriageGuidanceList", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject a : st.articles) if (str(a, "code").equals(r.s("code"))) l.add(a);
            List<Object> out = new ArrayList<>();
            for (JsonObject a : page(l, r, 5)) out.add(article(a));
            return ok(orNull(out));
        });
        on("Find/GetSingleMarriageGuidance", r -> {
            JsonObject a = Store.find(st.articles, "id", r.s("id"));
            if (a == null) return ok("文章不存在", null);
            Map<String, Object> m = article(a);
            m.put("news_content", str(a, "body"));
            return ok(m);
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Legacy paths (HttpUtils.post(ctx, map, int)): the user is named by CusID alone

    private void legacyRoutes() {
        on("Legacy/ChangePassword", r -> {
            User u = st.user(r.s("CusID"));
            if (u == null || r.s("NewPassword").isEmpty()) return legacy(false, "修改失败");
            u.password = r.s("NewPassword");
            return legacy(true, "修改成功");
        });
        on("Legacy/UpdateImage", r -> {
            User u = st.user(r.s("CusID"));
            if (u == null || r.files.isEmpty()) return legacy(false, "上传失败");
            String path = st.upload(r.files.get(0));
            switch (r.s("vtype")) {
                case "0": u.avatar = path; break;
                case "2": u.hd = path; break;
            }
            return legacy(true, "上传成功", "FileID", path.replaceAll("\\D", ""), "FileAddress", abs(r, path));
        });
        on("Legacy/Listdynamic", r -> {
            User u = st.user(r.s("CusID"));
            List<Object> l = new ArrayList<>();
            for (Dyn d : page(dyns(d -> u != null && d.cus == u.id), r.i("Paper", 0), 10)) l.add(oldDyn(d, r));
            return legacy(true, "", "dynamic", l);
        });
        on("Legacy/GoodDynamic", r -> {
            User u = st.user(r.s("CusID"));
            Dyn d = st.dyns.get(r.i("DcID", -1));
            if (u == null || d == null) return legacy(false, "动态不存在", "GoodNum", "0");
            boolean added = st.like(d.id, u.id) == null;
            if (added) st.addLike(d, u.id);
            long n = st.likes.stream().filter(l -> l.dyn == d.id).count();
            return legacy(added, added ? "点赞成功" : "已经赞过了", "GoodNum", String.valueOf(n));
        });
        on("Legacy/AddDyRec", r -> {
            User u = st.user(r.s("CusID")), t = st.user(r.s("elCuID"));
            if (u == null || t == null || u == t) return legacy(false, "操作失败");
            Follow f = st.follow(u.id, t.id);
            if (r.s("elType").equals("0") && f == null) st.addFollow(u.id, t.id);
            else if (r.s("elType").equals("1") && f != null) st.follows.remove(f);
            return legacy(true, "操作成功");
        });
        on("Legacy/Seek", r -> {
            Map<String, String> c = new HashMap<>();
            try {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(r.s("jsonStr")).getAsJsonObject().entrySet())
                    c.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : "");
            } catch (RuntimeException ignored) { }
            // SearchActivity's keys: NickName (matched like Id), ranges ToAge / ToHeight as "low#high"
            if (!c.getOrDefault("NickName", "").isEmpty()) c.put("Id", c.get("NickName"));
            String[] age = c.getOrDefault("ToAge", "").split("#"), high = c.getOrDefault("ToHeight", "").split("#");
            if (age.length == 2) { c.put("AgeFrom", age[0]); c.put("AgeTo", age[1]); }
            if (high.length == 2) { c.put("HighFrom", high[0]); c.put("HighTo", high[1]); }
            User me = st.user(r.s("CusID"));
            List<Object> l = new ArrayList<>();
            for (User u : page(search(c, me), r.i("Paper", 0), 10)) l.add(card(u, me, r));
            return legacy(true, "", "SearchPersonal", l);
        });
        on("Legacy/WorkUnitList", r -> {
            List<Object> l = new ArrayList<>();
            for (JsonObject u : st.units) l.add(o("UnitName", str(u, "Name"), "UID", num(u, "UnitID")));
            return legacy(true, "", "WorkUnit", l);
        });
        on("Legacy/JobTest", r -> {
            User u = st.user(r.s("CusID"));
            if (u == null || Store.find(st.units, "UnitID", r.s("UID")) == null) return legacy(false, "单位不存在");
            if (r.s("username").isEmpty() || r.s("JobNum").isEmpty()) return legacy(false, "请填写姓名和工号");
            u.unit = r.i("UID", 0);
            return legacy(true, "认证成功");
        });
        legacyTests();
        legacyEvents();
    }

    private void legacyTests() {
        on("Legacy/AllQuType", r -> {
            User u = st.user(r.s("CusID"));
            String type = testType(r.s("QuType"));
            List<Object> classify = new ArrayList<>(), data = new ArrayList<>();
            for (JsonObject t : tests(type)) {
                data.add(o("id", num(t, "id"), "Name", str(t, "Name")));
                List<Object> levels = new ArrayList<>();
                for (JsonElement e : Store.arr(t, "results"))
                    levels.add(o("JudgeTitle", str(e.getAsJsonObject(), "title"), "SiID", num(e.getAsJsonObject(), "id")));
                if (type.equals("interview")) { // one row per answered question
                    for (JsonElement e : Store.arr(t, "questions")) {
                        JsonObject q = e.getAsJsonObject();
                        Answer a = u == null ? null : st.answers.get(u.id + "|" + str(q, "id"));
                        if (a == null) continue;
                        classify.add(o("QcID", num(t, "id"), "ClassName", str(t, "Name"), "Judge", a.text,
                                "JudgeTitle", str(q, "q"), "CcID", num(q, "id"), "IsDisplay", a.hidden ? "1" : "0",
                                "ChatRecord", levels, "QuID", num(q, "id"), "Question", str(q, "q"), "AnswerTest", a.text));
                    }
                    continue;
                }
                Result res = u == null ? null : st.results.get(u.id + "|" + num(t, "id"));
                classify.add(o("QcID", num(t, "id"), "ClassName", str(t, "Name"), "Judge", res == null ? "" : res.judge,
                        "JudgeTitle", res == null ? "" : res.title, "CcID", num(t, "id"),
                        "IsDisplay", res != null && res.hidden ? "1" : "0", "ChatRecord", levels));
            }
            return legacy(true, "", "Classify", classify, "Data", data);
        });
        on("Legacy/AllQu", r -> {
            JsonObject t = Store.find(st.tests, "id", r.s("QcID"));
            List<Object> l = new ArrayList<>();
            for (JsonElement e : Store.arr(t, "questions")) {
                JsonObject q = e.getAsJsonObject();
                l.add(o("QuID", num(q, "id"), "Question", str(q, "q"), "anSelect", options(q)));
            }
            return legacy(t != null, t == null ? "测试不存在" : "", "Question", l);
        });
        on("Legacy/Answer", r -> {
            User u = st.user(r.s("CusID"));
            JsonObject t = Store.find(st.tests, "id", r.s("QcID"));
            if (u == null || t == null) return legacy(false, "测试不存在");
            try {
                JsonObject ans = JsonParser.parseString(r.s("answer")).getAsJsonObject().getAsJsonObject("answer");
                for (Map.Entry<String, JsonElement> e : ans.entrySet()) answer(u, e.getKey(), e.getValue().getAsString(), "");
            } catch (RuntimeException e) {
                return legacy(false, "答案格式不正确");
            }
            Result res = judge(u, t);
            return res == null ? legacy(false, "无法评定") : legacy(true, "", "evaluation", res.judge, "Title", res.title);
        });
        on("Legacy/QaPeople", r -> {
            User me = st.user(r.s("CusID"));
            List<User> l = new ArrayList<>();
            for (User u : st.users.values()) {
                Result res = st.results.get(u.id + "|" + r.s("QcID"));
                if (u != me && res != null && res.si == r.i("SiID", -1) && !res.hidden) l.add(u);
            }
            List<Object> out = new ArrayList<>();
            for (User u : page(l, r.i("Paper", 0), 10)) out.add(oldPerson(u, me, r));
            return legacy(true, "", "Question", out);
        });
        on("Legacy/QaShow", r -> {
            Result res = st.results.get(r.s("CusID") + "|" + r.s("CcID"));
            if (res == null) return legacy(false, "未完成该测试");
            res.hidden = r.s("elType").equals("1");
            return legacy(true, "");
        });
        on("Legacy/InterShow", r -> {
            Answer a = st.answers.get(r.s("CusID") + "|" + r.s("QuID"));
            if (a == null) return legacy(false, "未回答该问题");
            a.hidden = r.s("elType").equals("1");
            return legacy(true, "");
        });
    }

    Map<String, Object> event(Event e, Req r) {
        StringBuilder join = new StringBuilder();
        for (int id : e.join) join.append(join.length() > 0 ? "#" : "").append(id);
        User u = st.users.get(e.cus);
        return o("CeID", e.id, "CusID", e.cus, "NickName", u.nick(), "Title", e.title, "CeLocation", e.location,
                "StartDate", e.start, "EndDate", e.end, "CeCategory", e.category, "CeContent", e.content,
                "Partor", String.valueOf(e.join.size()), "FileAddress", avatar(u, r), "JoinID", join.toString());
    }

    private void legacyEvents() {
        on("Legacy/ListAb", r -> {
            List<Object> l = new ArrayList<>();
            List<Event> all = new ArrayList<>(st.events.values());
            Collections.reverse(all);
            all.removeIf(e -> !e.location.contains(r.s("Location")) || !e.title.contains(r.s("Title"))
                    || !e.start.startsWith(r.s("ActivityDate")) || !e.category.contains(r.s("Category")));
            for (Event e : page(all, r.i("Paper", 0), 10)) l.add(event(e, r));
            return legacy(true, "", "CityEvents", l);
        });
        on("Legacy/AbInfo", r -> {
            Event e = st.events.get(r.i("CeID", -1));
            if (e == null) return legacy(false, "活动不存在", "EventsDetails", List.of());
            return legacy(true, "", "EventsDetails", List.of(event(e, r)));
        });
        on("Legacy/AddAbPeople", r -> {
            Event e = st.events.get(r.i("CeID", -1));
            User u = st.user(r.s("CusID"));
            if (e == null || u == null) return legacy(false, "活动不存在");
            if (e.join.contains(u.id)) return legacy(false, "您已报名");
            e.join.add(u.id);
            e.messages.add(r.s("Message"));
            return legacy(true, "报名成功");
        });
        on("Legacy/AbPeople", r -> {
            Event e = st.events.get(r.i("CeID", -1));
            List<Object> l = new ArrayList<>();
            if (e != null)
                for (int i = 0; i < e.join.size(); i++) {
                    Map<String, Object> p = oldPerson(st.users.get(e.join.get(i)), null, r);
                    p.put("Message", e.messages.get(i));
                    l.add(p);
                }
            return legacy(e != null, e == null ? "活动不存在" : "", "EventsPersonal", l);
        });
        on("Legacy/AddAb", r -> {
            User u = st.user(r.s("CusID"));
            if (u == null || r.s("Title").isEmpty()) return legacy(false, "请填写活动标题");
            Event e = new Event();
            e.id = st.next();
            e.cus = u.id;
            e.title = r.s("Title");
            e.location = r.s("CeLocation");
            e.start = r.s("StartDate").isEmpty() ? "" : r.s("StartDate") + "T00:00:00";
            e.end = r.s("EndDate").isEmpty() ? "" : r.s("EndDate") + "T00:00:00";
            e.category = r.s("CeCategory");
            e.content = r.s("CeContent");
            st.events.put(e.id, e);
            return legacy(true, "发布成功", "CeID", e.id);
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Files and pages on the same port: uploads, placeholder images, H5 pages

    private Object file(Req r, String path) {
        for (Map.Entry<String, byte[]> e : st.uploads.entrySet())
            if (e.getKey().equalsIgnoreCase(path)) return new Raw(200, "image/jpeg", e.getValue());
        if (path.startsWith("content/images/")) return new Raw(200, "image/png", PLACEHOLDER);
        if (path.startsWith("h5/")) {
            String name = path.substring(3), id = r.s("Id");
            if (name.equals("lovesuggect")) {
                JsonObject a = Store.find(st.articles, "id", id);
                if (a != null) return Raw.html(html(str(a, "title"), str(a, "body")));
            } else if (name.equals("dynamicshare")) {
                Dyn d = st.dyns.get(toInt(id));
                if (d != null) return Raw.html(html(st.users.get(d.cus).nick(), esc(d.content)));
            } else if (name.equals("activity")) {
                JsonObject a = Store.find(st.activities, "ActivityID", id);
                if (a != null) return Raw.html(html(str(a, "Name"), str(a, "Mark")));
            } else if (!pageText(name).isEmpty()) {
                return Raw.html(html("", pageText(name)));
            }
        }
        return new Raw(404, "application/json; charset=utf-8",
                Backend.GSON.toJson(fail(1404, "接口不存在")).getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body>" + (title.isEmpty() ? "" : "<h3>" + esc(title) + "</h3>")
                + body + "</body></html>";
    }

    /** The plain image served for pictures nobody uploaded (default avatar, seed logos): one solid colour. */
    static final byte[] PLACEHOLDER = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAIAAADYYG7QAAAAO0lEQVR42u3OQQ0AAAgEoOufxwDGMYYtnA82ApCpfiVCQkJCQkJCQkJCQkJCQkJCQkJCQkJCQkJCQncWDhY9PDb32jwAAAAASUVORK5CYII=");
}
