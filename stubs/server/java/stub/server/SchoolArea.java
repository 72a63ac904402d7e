/*
 * Backend stand-in (package stub.server, test code only): the school area. The member's role in
 * the school and its permissions, the transfer of the chief's role, the school's info and banners, the kindergartens of a head who has several
 * and switching between them, the functions that the school shows, the head's settings (flags),
 * the health pages, the watermarks of the member's recruiting videos and pictures, and the school's
 * web pages (school_msg.php: the week's recipe, as the seed's "recipe" has it, and the micro site of
 * a school, its info as it is now). Schools
 * come from the seed ("schools"); a member belongs to the school of
 * its profile's school_id, with the role that the class area gives it (the head is the chief; a
 * teacher is a manager or a plain teacher). The teacher list and the managers are the class
 * area's.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class SchoolArea implements Area {

    static final int ROLE_CHIEF = 1;
    static final int ROLE_MANAGER = 2;
    static final int ROLE_TEACHER = 4;

    private static final String HEAD_MAJOR = "幼儿园 园长";
    private static final String TEACHER_MAJOR = "幼儿园 老师";

    /** the functions that a school can show or hide, as the function settings name them */
    private static final String[] FUNCTIONS = {"bulletin", "medicine", "recipe", "activities", "mailbox"};

    /** school_id -> the school as it is now (a copy of its seed entry that edits change) */
    private final Map<String, JSONObject> mSchools = new LinkedHashMap<String, JSONObject>();

    @Override
    public synchronized Reply handle(Request req, Store store) {
        if (req.path.equals("/api/user/get_advertise") || req.path.equals("/api/user/advertise")) {
            return watermark(req, store);
        }
        if (req.path.equals("/mobile/school_msg.php")) {
            return page(req, store);
        }
        if (!req.path.equals(Paths.SHOP_API)) {
            return null;
        }
        String api = String.valueOf(req.api());
        if (!api.equals("00411") && !api.equals("00412") && !api.equals("00413") && !api.equals("00414")
                && !api.equals("00421") && !api.equals("00425") && !api.equals("00601")) {
            return null;
        }
        if (api.equals("00411")) {
            // the flags are read by uid alone, as checkUserFlag sends no token
            Store.Account account = store.account(req.param("uid"));
            return account == null ? Reply.refuse("用户不存在")
                    : Reply.ok("").with("flag", account.profile.getIntValue("flag"));
        }
        Store.Account me = store.signedIn(req);
        if (me == null) {
            return Reply.refuse("登录已失效，请重新登录");
        }
        if (api.equals("00601")) {
            return healthyData(req, store);
        }
        if (api.equals("00421")) {
            return "2".equals(req.op()) ? switchSchool(req, store, me) : ownSchools(store, me);
        }
        JSONObject school = school(store, me.profile.getString("school_id"));
        if (school == null) {
            return Reply.refuse("您还没有加入幼儿园");
        }
        switch (api + "/" + req.op()) {
            case "00412/1":
                return permission(me);
            case "00413/3":
                return transferChief(req, store, me, school);
            case "00414/1":
                return Reply.ok("").with("data", schoolInfo(school));
            case "00414/2":
                return editSchool(req, store, me, school);
            case "00425/1":
            case "00425/2":
                if (req.param("setting_value") != null) {
                    return setting(req, me);
                }
                return "1".equals(req.op()) ? Reply.ok("").with("data", display(school))
                        : changeDisplay(req, me, school);
            default:
                return Reply.refuse("未知操作");
        }
    }

    /** school_msg.php: act recipe, the week's recipe; act site, the micro site of school school_id */
    private Reply page(Request req, Store store) {
        StringBuilder body = new StringBuilder();
        String title;
        if ("recipe".equals(req.param("act"))) {
            JSONObject recipe = store.seed.getJSONObject("recipe");
            title = recipe.getString("title");
            body.append("<table><tr><th></th><th>早餐</th><th>午餐</th><th>点心</th></tr>");
            for (Object o : recipe.getJSONArray("days")) {
                JSONObject day = (JSONObject) o;
                body.append("<tr><td>").append(day.getString("day")).append("</td><td>").append(day.getString("breakfast"))
                        .append("</td><td>").append(day.getString("lunch")).append("</td><td>").append(day.getString("snack"))
                        .append("</td></tr>");
            }
            body.append("</table>");
        } else if ("site".equals(req.param("act"))) {
            JSONObject school = school(store, req.param("school_id"));
            if (school == null) {
                return Reply.notFound("school " + req.param("school_id"));
            }
            JSONObject info = schoolInfo(school);
            title = ScreensArea.escape(info.getString("name"));
            body.append("<p>").append(ScreensArea.escape(info.getString("intro"))).append("</p><p>地址：")
                    .append(ScreensArea.escape(info.getString("address"))).append("</p><p>电话：")
                    .append(ScreensArea.escape(info.getString("phone"))).append("</p>");
        } else {
            return null;
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3>" + body + "</body></html>";
        return Reply.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** 1 the head (the chief), 2 a manager, 4 a plain teacher, 0 a parent; as the class area counts */
    static int role(Store.Account account) {
        if (ClassArea.role(account) == ClassArea.HEAD) {
            return ROLE_CHIEF;
        }
        if (ClassArea.role(account) == ClassArea.TEACHER) {
            Integer role = account.profile.getInteger("teacher_role_id");
            return role == null ? ROLE_TEACHER : role;
        }
        return 0;
    }

    private static boolean isManager(Store.Account account) {
        return role(account) == ROLE_CHIEF || role(account) == ROLE_MANAGER;
    }

    /** the school of that id as it is now, or null */
    private JSONObject school(Store store, String schoolId) {
        if (schoolId == null || schoolId.isEmpty()) {
            return null;
        }
        JSONObject school = mSchools.get(schoolId);
        if (school == null) {
            JSONArray seeds = store.seed.getJSONArray("schools");
            for (int i = 0; seeds != null && i < seeds.size(); i++) {
                if (schoolId.equals(seeds.getJSONObject(i).getString("school_id"))) {
                    school = JSON.parseObject(seeds.getJSONObject(i).toJSONString());
                    mSchools.put(schoolId, school);
                }
            }
        }
        return school;
    }

    /** 00412 op 1: the member's role in its school and the permissions that go with it */
    private static Reply permission(Store.Account me) {
        JSONObject data = new JSONObject(true);
        int role = role(me);
        data.put("role_id", role);
        // 4 manages classes, 5 manages parents; the chief also manages the school (1 to 3)
        data.put("permissions", role == ROLE_CHIEF ? "1,2,3,4,5" : role == ROLE_MANAGER ? "4,5" : "");
        return Reply.ok("").with("data", data);
    }

    /** a teacher of the same school, by the teacher_id of the request */
    private static Store.Account teacherOf(Request req, Store store, JSONObject school) {
        Store.Account t = store.account(req.param("teacher_id"));
        return t != null && school.getString("school_id").equals(t.profile.getString("school_id")) && role(t) != 0
                ? t : null;
    }

    /** 00413 op 3: the chief hands the chief's role to another teacher and becomes a manager */
    private static Reply transferChief(Request req, Store store, Store.Account me, JSONObject school) {
        if (role(me) != ROLE_CHIEF) {
            return Reply.refuse("只有首席管理员可以转让");
        }
        Store.Account t = teacherOf(req, store, school);
        if (t == null || t == me) {
            return Reply.refuse("请选择本园的另一位老师");
        }
        // the head is the teacher whose major says so; the former head stays as a manager
        t.profile.put("major", HEAD_MAJOR);
        t.profile.remove("teacher_role_id");
        me.profile.put("major", TEACHER_MAJOR);
        me.profile.put("teacher_role_id", ROLE_MANAGER);
        return Reply.ok("转让成功");
    }

    private static JSONObject schoolInfo(JSONObject school) {
        JSONObject info = new JSONObject(true);
        info.put("school_id", school.getIntValue("school_id"));
        for (String key : new String[]{"name", "province", "city", "address", "phone", "intro"}) {
            info.put(key, school.getString(key) == null ? "" : school.getString(key));
        }
        JSONObject banner = new JSONObject(true);
        JSONArray banners = banners(school);
        for (int i = 0; i < 4; i++) {
            banner.put("banner" + (i + 1), banners.getString(i));
        }
        info.put("banner", banner);
        return info;
    }

    /** the four banner slots of the school, "" where a slot is empty */
    private static JSONArray banners(JSONObject school) {
        JSONArray banners = school.getJSONArray("banners");
        if (banners == null) {
            banners = new JSONArray();
            school.put("banners", banners);
        }
        while (banners.size() < 4) {
            banners.add("");
        }
        return banners;
    }

    /**
     * 00414 op 2: a manager edits the school. banner_status has a flag per slot (1 keeps the
     * slot's image or takes the uploaded bannerN, 0 empties it).
     */
    private static Reply editSchool(Request req, Store store, Store.Account me, JSONObject school) {
        if (!isManager(me)) {
            return Reply.refuse("您没有修改园所信息的权限");
        }
        if (!school.getString("school_id").equals(req.param("school_id"))) {
            return Reply.refuse("只能修改本园的信息");
        }
        if (req.param("name", "").trim().isEmpty()) {
            return Reply.refuse("请输入幼儿园名称");
        }
        for (String key : new String[]{"name", "address", "intro", "phone", "province", "city"}) {
            if (req.param(key) != null) {
                school.put(key, req.param(key));
            }
        }
        JSONArray banners = banners(school);
        String[] status = req.param("banner_status", "").split(",");
        for (int i = 0; i < 4; i++) {
            Request.Upload upload = req.file("banner" + (i + 1));
            if (upload != null) {
                banners.set(i, store.keepUpload(upload));
            } else if (i < status.length && "0".equals(status[i].trim())) {
                banners.set(i, "");
            }
        }
        return Reply.ok("修改成功");
    }

    /** 00421 op 1: the kindergartens whose owner is the member */
    private Reply ownSchools(Store store, Store.Account me) {
        JSONArray list = new JSONArray();
        JSONArray seeds = store.seed.getJSONArray("schools");
        for (int i = 0; seeds != null && i < seeds.size(); i++) {
            JSONObject school = school(store, seeds.getJSONObject(i).getString("school_id"));
            if (me.username.equals(school.getString("owner"))) {
                list.add(schoolInfo(school));
            }
        }
        if (list.isEmpty()) {
            return Reply.refuse("您名下没有幼儿园");
        }
        return Reply.ok("").with("data", list);
    }

    /** 00421 op 2: the owner moves to another of its kindergartens */
    private Reply switchSchool(Request req, Store store, Store.Account me) {
        JSONObject school = school(store, req.param("school_id"));
        if (school == null || !me.username.equals(school.getString("owner"))) {
            return Reply.refuse("不能切换到该幼儿园");
        }
        me.profile.put("school_id", school.getString("school_id"));
        me.profile.put("parents_child_school_name", school.getString("name"));
        return Reply.ok("切换成功");
    }

    private static JSONObject display(JSONObject school) {
        JSONObject shown = school.getJSONObject("display");
        JSONObject data = new JSONObject(true);
        for (String f : FUNCTIONS) {
            data.put(f + "_show", shown == null || !shown.containsKey(f) ? 1 : shown.getIntValue(f));
        }
        return data;
    }

    /** 00425 op 2 with is_*_show: a manager shows or hides the school's functions */
    private static Reply changeDisplay(Request req, Store.Account me, JSONObject school) {
        if (!isManager(me)) {
            return Reply.refuse("您没有功能管理的权限");
        }
        JSONObject shown = school.getJSONObject("display");
        if (shown == null) {
            shown = new JSONObject(true);
            school.put("display", shown);
        }
        for (String f : FUNCTIONS) {
            if (req.param("is_" + f + "_show") != null) {
                shown.put(f, "1".equals(req.param("is_" + f + "_show")) ? 1 : 0);
            }
        }
        return Reply.ok("设置成功");
    }

    /** 00425 with setting_value: the chief sets (op 1) or clears (op 2) one of its flags */
    private static Reply setting(Request req, Store.Account me) {
        if (role(me) != ROLE_CHIEF) {
            return Reply.refuse("只有园长可以修改园长设置");
        }
        int bit = req.intParam("setting_value", 0);
        if (bit <= 0 || Integer.bitCount(bit) != 1) {
            return Reply.refuse("设置项无效");
        }
        int flag = me.profile.getIntValue("flag");
        me.profile.put("flag", "1".equals(req.op()) ? flag | bit : flag & ~bit);
        return Reply.ok("设置成功");
    }

    /** the most characters of a watermark, as the admission screen says */
    private static final int WATERMARK_MAX = 10;

    /**
     * api/user/get_advertise: the member's watermarks (nav: watermark of the public video with its
     * time_state, 1 for one minute; watermark1 of the pictures). api/user/advertise: saves the
     * watermark, of the public video when a duration (0 or 1) comes with it; the reply's data
     * has state 1 when saved, 0 with the reason otherwise.
     */
    private static Reply watermark(Request req, Store store) {
        Store.Account me = store.account(req.param("uid"));
        if (me == null) {
            return Reply.refuse("用户不存在");
        }
        if (req.path.endsWith("get_advertise")) {
            JSONObject nav = new JSONObject(true);
            nav.put("watermark", me.profile.getString("watermark"));
            nav.put("watermark1", me.profile.getString("watermark1"));
            nav.put("time_state", me.profile.getIntValue("watermark_time_state"));
            JSONObject data = new JSONObject(true);
            data.put("nav", nav);
            return Reply.ok("").with("data", data);
        }
        String text = req.param("watermark", "").trim();
        JSONObject data = new JSONObject(true);
        if (text.isEmpty() || text.length() > WATERMARK_MAX) {
            data.put("state", 0);
            data.put("msg", text.isEmpty() ? "请输入水印文字" : "水印最多" + WATERMARK_MAX + "个字");
            return Reply.ok("").with("data", data);
        }
        if (req.param("duration") != null) {
            me.profile.put("watermark", text);
            me.profile.put("watermark_time_state", "1".equals(req.param("duration")) ? 1 : 0);
        } else {
            me.profile.put("watermark1", text);
        }
        data.put("state", 1);
        data.put("msg", "保存成功");
        return Reply.ok("").with("data", data);
    }

    /** 00601: the page of the health data (op 1) or of the punch records (op 3), from the seed */
    private static Reply healthyData(Request req, Store store) {
        JSONObject pages = store.seed.getJSONObject("healthy_pages");
        String url = pages == null ? null : pages.getString(req.param("op", ""));
        if (url == null) {
            return Reply.refuse("暂无数据");
        }
        JSONObject data = new JSONObject(true);
        data.put("url", url);
        return Reply.ok("").with("data", data);
    }
}
