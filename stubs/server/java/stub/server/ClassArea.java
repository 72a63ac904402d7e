/*
 * Backend stand-in (package stub.server, test code only): the class area of the school's server.
 * Classes and their members (00404), teachers' roles (00412, 00413), class albums and their
 * images (00402), class news posts (00403), comments and praise on posts and images (00406),
 * notices and tasks (00410; with the recommendations, msg_type 3, that a teacher sends on to its
 * classes from a shared page, 00408 op 1), homework (00415), medicine and mailbox messages (00423),
 * the school's
 * activities and bulletins (00424), the clock punches of a member's children (00501 op 3). State
 * is in memory, starting from the seed's classes (of "schools") and punches ("punches"); uploads
 * are kept by the store and served back by URL. A class_id of 0 names the member's classes (its
 * own, those it teaches, all of the school's for the head), as the screens send it for "my class"
 * and "全部班级".
 *
 * Members: a member's role comes from its profile (roleid "1" parent, "2" teacher; a teacher
 * whose major is "幼儿园 园长" is the head of school), its school from profile "school_id" and its
 * class from profile "class_id". Teachers' role_id in the school: 1 chief (the head), 2 manager,
 * 4 teacher, kept in profile "teacher_role_id" (the school area reads it too).
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClassArea implements Area {

    /** rows per page of every list */
    static final int PAGE_SIZE = 20;

    static final int PARENT = 1;
    static final int TEACHER = 2;
    static final int HEAD = 3;

    private final Map<Integer, JSONObject> mClasses = new LinkedHashMap<Integer, JSONObject>();
    private final Map<Integer, JSONObject> mAlbums = new LinkedHashMap<Integer, JSONObject>();
    private final Map<Integer, JSONObject> mImages = new LinkedHashMap<Integer, JSONObject>();
    private final Map<Integer, JSONObject> mPosts = new LinkedHashMap<Integer, JSONObject>();
    private final Map<Integer, JSONObject> mNotices = new LinkedHashMap<Integer, JSONObject>();
    private final Map<Integer, JSONObject> mHomework = new LinkedHashMap<Integer, JSONObject>();
    private final Map<Integer, JSONObject> mMails = new LinkedHashMap<Integer, JSONObject>();
    private final Map<Integer, JSONObject> mBulletins = new LinkedHashMap<Integer, JSONObject>();
    /** uid -> the clock punches of that member's children, newest first (the school's punch
     * machines report them; the stand-in has those of the seed) */
    private final Map<String, List<JSONObject>> mPunches = new HashMap<String, List<JSONObject>>();
    private boolean mSeeded;

    @Override
    public synchronized Reply handle(Request req, Store store) {
        seed(store);
        if (!req.path.equals(Paths.SHOP_API)) {
            return null;
        }
        String api = String.valueOf(req.api());
        switch (api) {
            case "00402": case "00403": case "00404": case "00406": case "00410":
            case "00412": case "00413": case "00415": case "00423": case "00424":
                break;
            case "00501":
                if (!"3".equals(req.param("op", ""))) {
                    return null;
                }
                break;
            case "00408":
                // op 1, a recommendation sent on to classes; the other ops are the content area's
                if (!"1".equals(req.param("op", ""))) {
                    return null;
                }
                break;
            default:
                return null;
        }
        // the content area answers the system's recommendations (00410 op 1 with sys_recommend)
        if (api.equals("00410") && "1".equals(req.param("sys_recommend"))) {
            return null;
        }
        // the school area answers the role and permissions (00412 op 1) and the chief's transfer
        switch (api + "/" + req.param("op", "")) {
            case "00412/2": case "00413/1": case "00413/2":
                break;
            default:
                if (api.equals("00412") || api.equals("00413")) {
                    return null;
                }
        }
        // the download link of a class news video and the punches are asked by uid alone, without a token
        Store.Account me = api.equals("00403") && "6".equals(req.param("op", "")) || api.equals("00501")
                ? store.account(req.param("uid", "")) : store.signedIn(req);
        if (me == null) {
            return Reply.refuse("登录已失效，请重新登录");
        }
        String op = req.param("op", "");
        switch (api) {
            case "00402":
                return albums(req, store, me, op);
            case "00403":
                return posts(req, store, me, op);
            case "00404":
                return classes(req, store, me, op);
            case "00406":
                return commentsAndPraise(req, store, me, op);
            case "00410":
                return notices(req, store, me, op);
            case "00408":
                return recommend(req, store, me);
            case "00412":
            case "00413":
                return teachers(req, store, me, api, op);
            case "00415":
                return homework(req, store, me, op);
            case "00501":
                return punches(req, me);
            case "00424":
                return bulletins(req, store, me);
            default:
                return mailbox(req, store, me, op);
        }
    }

    /** the seed's classes, each in its school, and its punches, each with the member of "username" */
    private void seed(Store store) {
        if (mSeeded) {
            return;
        }
        mSeeded = true;
        JSONArray schools = store.seed.getJSONArray("schools");
        for (int i = 0; schools != null && i < schools.size(); i++) {
            JSONObject school = schools.getJSONObject(i);
            Store.Account owner = store.findAccount(school.getString("owner"));
            JSONArray classes = school.getJSONArray("classes");
            for (int j = 0; classes != null && j < classes.size(); j++) {
                JSONObject c = new JSONObject(true);
                c.putAll(classes.getJSONObject(j));
                c.put("school_id", school.getString("school_id"));
                c.put("create_by", owner == null ? 0 : Integer.parseInt(owner.uid));
                c.put("graduated", c.getIntValue("graduated"));
                mClasses.put(c.getIntValue("class_id"), c);
            }
        }
        JSONArray punches = store.seed.getJSONArray("punches");
        for (int i = 0; punches != null && i < punches.size(); i++) {
            JSONObject p = new JSONObject(true);
            p.putAll(punches.getJSONObject(i));
            Store.Account a = store.findAccount((String) p.remove("username"));
            if (a != null) {
                p.put("id", store.nextId());
                if (!mPunches.containsKey(a.uid)) {
                    mPunches.put(a.uid, new ArrayList<JSONObject>());
                }
                mPunches.get(a.uid).add(0, p);
            }
        }
    }

    // ---- members ----

    static int role(Store.Account a) {
        if ("2".equals(a.profile.getString("roleid"))) {
            return "幼儿园 园长".equals(a.profile.getString("major")) ? HEAD : TEACHER;
        }
        return PARENT;
    }

    private static String schoolOf(Store.Account a) {
        String id = a.profile.getString("school_id");
        return id == null ? "" : id;
    }

    private static int classOf(Store.Account a) {
        String id = a.profile.getString("class_id");
        try {
            return id == null ? 0 : Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String nick(Store.Account a) {
        return a.nickname == null || a.nickname.isEmpty() ? a.username : a.nickname;
    }

    private List<Store.Account> members(Store store, int classId) {
        List<Store.Account> list = new ArrayList<Store.Account>();
        for (Store.Account a : store.accounts()) {
            if (classOf(a) == classId) {
                list.add(a);
            }
        }
        return list;
    }

    /** whether me may act on the class: its head of school, or a member of it */
    private boolean inClass(Store.Account me, int classId) {
        JSONObject c = mClasses.get(classId);
        if (c == null) {
            return false;
        }
        if (role(me) == HEAD) {
            return schoolOf(me).equals(c.getString("school_id"));
        }
        return classOf(me) == classId || me.uid.equals(c.getString("teacher_id"));
    }

    /** the classes that class_id names: that one when it is the member's, for 0 the member's current ones */
    private List<Integer> named(Store.Account me, int classId) {
        List<Integer> ids = new ArrayList<Integer>();
        for (JSONObject c : mClasses.values()) {
            int id = c.getIntValue("class_id");
            if ((classId == 0 ? c.getIntValue("graduated") == 0 : id == classId) && inClass(me, id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** the classes that a post goes to (class_id: ids with commas, 0 for all the member's), or null when one is not the member's */
    private List<Integer> targets(Store.Account me, String classIds) {
        List<Integer> ids = new ArrayList<Integer>();
        for (String c : classIds.split(",")) {
            List<Integer> named;
            try {
                named = named(me, Integer.parseInt(c.trim()));
            } catch (NumberFormatException e) {
                return null;
            }
            if (named.isEmpty()) {
                return null;
            }
            ids.addAll(named);
        }
        return ids;
    }

    private static Reply page(Reply reply, List<?> all, int page) {
        int p = Math.max(1, page);
        int from = Math.min(all.size(), (p - 1) * PAGE_SIZE);
        int to = Math.min(all.size(), from + PAGE_SIZE);
        return reply.with("page", p).with("is_continue", to < all.size() ? 1 : 0)
                .with("data", new JSONArray(new ArrayList<Object>(all.subList(from, to))));
    }

    private String keep(Request req, Store store, String prefix) {
        StringBuilder urls = new StringBuilder();
        for (Map.Entry<String, Request.Upload> e : req.files().entrySet()) {
            if (e.getKey().startsWith(prefix)) {
                if (urls.length() > 0) {
                    urls.append('|');
                }
                urls.append(store.keepUpload(e.getValue()));
            }
        }
        return urls.toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- 00404 classes ----

    private Reply classes(Request req, Store store, Store.Account me, String op) {
        switch (op) {
            case "1": {
                // graduated: the year whose graduate classes are asked; 0 the current classes
                int year = req.intParam("graduated", 0);
                JSONArray data = new JSONArray();
                for (JSONObject c : mClasses.values()) {
                    if (c.getIntValue("graduated") != year) {
                        continue;
                    }
                    boolean mine = year > 0 ? schoolOf(me).equals(c.getString("school_id"))
                            : inClass(me, c.getIntValue("class_id"));
                    if (mine) {
                        data.add(classRow(store, c));
                    }
                }
                return Reply.ok("").with("data", data);
            }
            case "2": {
                if (role(me) != HEAD) {
                    return Reply.refuse("只有园长可以创建班级");
                }
                String names = req.param("class_name", "").trim();
                if (names.isEmpty()) {
                    return Reply.refuse("请输入班级名称");
                }
                for (String name : names.split("\\|")) {
                    for (JSONObject c : mClasses.values()) {
                        if (c.getIntValue("graduated") == 0 && schoolOf(me).equals(c.getString("school_id"))
                                && name.equals(c.getString("class_name"))) {
                            return Reply.refuse("班级名称已存在：" + name);
                        }
                    }
                }
                for (String name : names.split("\\|")) {
                    addClass(store, me, name);
                }
                return Reply.ok("创建成功");
            }
            case "3": {
                JSONObject c = mClasses.get(req.intParam("class_id", 0));
                if (role(me) != HEAD || c == null || !inClass(me, c.getIntValue("class_id"))) {
                    return Reply.refuse("没有删除这个班级的权限");
                }
                if (c.getIntValue("is_manage_group") == 1) {
                    return Reply.refuse("管理组不能删除");
                }
                if (c.getIntValue("graduated") > 0) {
                    return Reply.refuse("班级已毕业");
                }
                // a class with members graduates this year, kept with them for the graduation
                // management (GraduateMgrActivity); an empty one is gone
                if (!members(store, c.getIntValue("class_id")).isEmpty()) {
                    c.put("graduated", java.time.Year.now().getValue());
                    return Reply.ok("班级已毕业");
                }
                mClasses.remove(c.getIntValue("class_id"));
                return Reply.ok("删除成功");
            }
            case "4": {
                int classId = req.intParam("class_id", 0);
                JSONObject c = mClasses.get(classId);
                if (c == null || !(inClass(me, classId) || c.getIntValue("graduated") > 0 && role(me) == HEAD)) {
                    return Reply.refuse("不是这个班级的成员");
                }
                List<Store.Account> list = members(store, classId);
                JSONArray all = new JSONArray();
                JSONArray parents = new JSONArray();
                int teachers = 0;
                for (Store.Account a : list) {
                    JSONObject m = new JSONObject(true);
                    m.put("member_id", Integer.parseInt(a.uid));
                    m.put("member_name", nick(a));
                    m.put("avatar", a.avatar);
                    m.put("mobile", a.phone);
                    m.put("u_type", role(a));
                    all.add(m);
                    if (role(a) == PARENT) {
                        parents.add(m);
                    } else {
                        teachers++;
                    }
                }
                JSONObject data = new JSONObject(true);
                data.put("class_id", classId);
                data.put("class_name", c.getString("class_name"));
                data.put("invite_code", c.getIntValue("invite_code"));
                data.put("classMemberSum", list.size());
                data.put("teacherMemberSum", teachers);
                data.put("parentMemberSum", parents.size());
                data.put("memberList", all);
                data.put("parents_list", parents);
                return Reply.ok("").with("page", 1).with("is_continue", 0).with("data", data);
            }
            case "5":
            case "6": {
                int classId = req.intParam("class_id", 0);
                int from = "5".equals(op) ? req.intParam("original_class_id", 0) : classId;
                if (role(me) == PARENT || !inClass(me, from) || "5".equals(op) && !inClass(me, classId)) {
                    return Reply.refuse("没有调整班级成员的权限");
                }
                for (String uid : req.param("target_id", "").split(",")) {
                    Store.Account a = store.account(uid.trim());
                    if (a != null && classOf(a) == from) {
                        if ("5".equals(op)) {
                            a.profile.put("class_id", String.valueOf(classId));
                        } else {
                            a.profile.remove("class_id");
                        }
                    }
                }
                return Reply.ok("操作成功");
            }
            case "7": {
                JSONObject c = mClasses.get(req.intParam("class_id", 0));
                if (role(me) == PARENT || c == null || !inClass(me, c.getIntValue("class_id"))) {
                    return Reply.refuse("没有修改班级名称的权限");
                }
                if (req.param("class_name", "").trim().isEmpty()) {
                    return Reply.refuse("请输入班级名称");
                }
                c.put("class_name", req.param("class_name").trim());
                return Reply.ok("修改成功");
            }
            default:
                return Reply.refuse("不支持的操作");
        }
    }

    /** the current class whose invite code is code (its id, name and school), or null (for the account area) */
    synchronized JSONObject byInviteCode(Store store, String code) {
        seed(store);
        for (JSONObject c : mClasses.values()) {
            if (c.getIntValue("graduated") == 0 && !code.isEmpty() && code.equals(c.getString("invite_code"))) {
                JSONObject found = new JSONObject(true);
                found.put("class_id", c.getIntValue("class_id"));
                found.put("class_name", c.getString("class_name"));
                found.put("school_id", c.getString("school_id"));
                return found;
            }
        }
        return null;
    }

    /**
     * the home page's card of the member's notices or tasks of msg_type type (for the start area):
     * msg the newest one's text, num how many the member has not read (confirmed or handed in)
     */
    synchronized void card(Store store, Store.Account me, int type, JSONObject card) {
        seed(store);
        List<Integer> ids = named(me, 0);
        String newest = "";
        int unread = 0;
        for (JSONObject n : mNotices.values()) {
            if (ids.contains(n.getIntValue("class_id")) && n.getIntValue("msg_type") == type) {
                newest = n.getString("content");
                if (!n.getJSONArray("readers").contains(me.uid)) {
                    unread++;
                }
            }
        }
        card.put("msg", newest);
        card.put("num", unread);
        card.put("has_unread", unread > 0 ? 1 : 0);
    }

    /** the name of class classId, or null when there is no such class (for other areas' lists) */
    synchronized String className(int classId) {
        JSONObject c = mClasses.get(classId);
        return c == null ? null : c.getString("class_name");
    }

    private JSONObject addClass(Store store, Store.Account head, String name) {
        int id = store.nextId();
        JSONObject c = new JSONObject(true);
        c.put("class_id", id);
        c.put("class_name", name);
        c.put("invite_code", 100000 + id);
        c.put("is_manage_group", 0);
        c.put("create_by", Integer.parseInt(head.uid));
        c.put("school_id", schoolOf(head));
        c.put("graduated", 0);
        mClasses.put(id, c);
        return c;
    }

    private JSONObject classRow(Store store, JSONObject c) {
        JSONObject row = new JSONObject(true);
        row.put("class_id", c.getIntValue("class_id"));
        row.put("class_name", c.getString("class_name"));
        row.put("invite_code", c.getIntValue("invite_code"));
        row.put("is_manage_group", c.getIntValue("is_manage_group"));
        int kids = 0;
        int teachers = 0;
        for (Store.Account a : members(store, c.getIntValue("class_id"))) {
            if (role(a) == PARENT) {
                kids++;
            } else {
                teachers++;
            }
        }
        row.put("kids_count", kids);
        row.put("teacher_count", teachers);
        row.put("create_by", c.getIntValue("create_by"));
        row.put("num", kids + teachers);
        return row;
    }

    // ---- 00412, 00413 teachers ----

    private int teacherRole(Store.Account a) {
        if (role(a) == HEAD) {
            return 1;
        }
        // the role set for a teacher (2 manager, 4 teacher) is kept on the account, where the
        // school area reads it too
        Integer r = a.profile.getInteger("teacher_role_id");
        return r == null ? 4 : r;
    }

    private Reply teachers(Request req, Store store, Store.Account me, String api, String op) {
        if ("00412".equals(api) && "1".equals(op) || "00413".equals(api) && "3".equals(op)) {
            return null; // the member's permissions and the head's transfer: the school area's
        }
        if ("00412".equals(api)) {
            if (!"2".equals(op)) {
                return Reply.refuse("不支持的操作");
            }
            if (role(me) == PARENT) {
                return Reply.refuse("只有老师可以查看");
            }
            JSONArray teachers = new JSONArray();
            for (Store.Account a : store.accounts()) {
                if (role(a) != PARENT && schoolOf(a).equals(schoolOf(me))) {
                    JSONObject t = new JSONObject(true);
                    t.put("teacher_id", Integer.parseInt(a.uid));
                    t.put("name", nick(a));
                    t.put("avatar", a.avatar);
                    t.put("role_id", teacherRole(a));
                    t.put("class_id", classOf(a));
                    teachers.add(t);
                }
            }
            JSONArray classes = new JSONArray();
            for (JSONObject c : mClasses.values()) {
                if (c.getIntValue("graduated") == 0 && schoolOf(me).equals(c.getString("school_id"))) {
                    JSONObject row = new JSONObject(true);
                    row.put("class_id", c.getIntValue("class_id"));
                    row.put("class_name", c.getString("class_name"));
                    row.put("invite_code", c.getIntValue("invite_code"));
                    row.put("teacher_id", c.getIntValue("teacher_id"));
                    row.put("is_manage_group", c.getIntValue("is_manage_group"));
                    classes.add(row);
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("teacher_list", teachers);
            data.put("class_list", classes);
            return Reply.ok("").with("data", data);
        }
        if (role(me) != HEAD) {
            return Reply.refuse("只有园长可以设置");
        }
        Store.Account t = store.account(req.param("teacher_id", ""));
        if (t == null || role(t) == PARENT || !schoolOf(t).equals(schoolOf(me))) {
            return Reply.refuse("老师不存在");
        }
        switch (op) {
            case "1":
                if (role(t) == HEAD) {
                    return Reply.refuse("不能修改园长的身份");
                }
                t.profile.put("teacher_role_id", "1".equals(req.param("is_add", "")) || "true".equals(req.param("is_add", "")) ? 2 : 4);
                return Reply.ok("设置成功");
            case "2": {
                JSONObject c = mClasses.get(req.intParam("class_id", 0));
                if (c == null || !schoolOf(me).equals(c.getString("school_id"))) {
                    return Reply.refuse("班级不存在");
                }
                c.put("teacher_id", "1".equals(req.param("is_add", "")) ? Integer.parseInt(t.uid) : 0);
                return Reply.ok("设置成功");
            }
            default:
                return Reply.refuse("不支持的操作");
        }
    }

    // ---- 00402 albums ----

    private Reply albums(Request req, Store store, Store.Account me, String op) {
        switch (op) {
            case "1": {
                int classId = req.intParam("class_id", 0);
                List<Integer> ids = named(me, classId);
                if (classId != 0 && ids.isEmpty()) {
                    return Reply.refuse("不是这个班级的成员");
                }
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (JSONObject a : mAlbums.values()) {
                    if (ids.contains(a.getIntValue("class_id"))) {
                        list.add(0, albumRow(a));
                    }
                }
                return page(Reply.ok(""), list, req.intParam("page", 1));
            }
            case "2": {
                // class 0: an album in each of the member's classes (ClassAlbumAddActivity sends 0
                // but for a head's pick), their ids as multi_album_ids
                List<Integer> classes = targets(me, req.param("class_id", "0"));
                if (role(me) == PARENT || classes == null) {
                    return Reply.refuse("只有本班老师可以创建相册");
                }
                String title = req.param("title", "").trim();
                if (title.isEmpty()) {
                    return Reply.refuse("请输入相册名称");
                }
                JSONObject first = null;
                StringBuilder ids = new StringBuilder();
                for (int classId : classes) {
                    int id = store.nextId();
                    JSONObject a = new JSONObject(true);
                    a.put("album_id", id);
                    a.put("class_id", classId);
                    a.put("a_type", req.intParam("a_type", 0));
                    a.put("title", title);
                    a.put("album_desc", req.param("album_desc", ""));
                    a.put("thumb", "");
                    mAlbums.put(id, a);
                    first = first == null ? a : first;
                    ids.append(ids.length() > 0 ? "," : "").append(id);
                }
                JSONObject row = albumRow(first);
                row.put("multi_album_ids", classes.size() > 1 ? ids.toString() : "");
                return Reply.ok("创建成功").with("data", row);
            }
            case "3": {
                JSONObject a = mAlbums.get(req.intParam("album_id", 0));
                if (a == null || role(me) == PARENT || !inClass(me, a.getIntValue("class_id"))) {
                    return Reply.refuse("没有修改这个相册的权限");
                }
                if (req.param("title", "").trim().isEmpty()) {
                    return Reply.refuse("请输入相册名称");
                }
                a.put("title", req.param("title").trim());
                a.put("album_desc", req.param("album_desc", ""));
                return Reply.ok("修改成功").with("data", albumRow(a));
            }
            case "4": {
                JSONObject a = mAlbums.get(req.intParam("album_id", 0));
                if (a == null || !inClass(me, a.getIntValue("class_id"))) {
                    return Reply.refuse("相册不存在");
                }
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (JSONObject img : mImages.values()) {
                    if (img.getIntValue("album_id") == a.getIntValue("album_id")) {
                        list.add(0, img);
                    }
                }
                int p = Math.max(1, req.intParam("page", 1));
                int from = Math.min(list.size(), (p - 1) * PAGE_SIZE);
                int to = Math.min(list.size(), from + PAGE_SIZE);
                JSONObject data = new JSONObject(true);
                data.put("album_info", albumRow(a));
                data.put("image_info", new JSONArray(new ArrayList<Object>(list.subList(from, to))));
                return Reply.ok("").with("page", p).with("is_continue", to < list.size() ? 1 : 0).with("data", data);
            }
            case "5": {
                JSONObject a = mAlbums.get(req.intParam("album_id", 0));
                if (a == null || !inClass(me, a.getIntValue("class_id"))) {
                    return Reply.refuse("相册不存在");
                }
                String urls = keep(req, store, "image");
                if (urls.isEmpty()) {
                    return Reply.refuse("请选择要上传的图片");
                }
                int id = store.nextId();
                JSONObject img = new JSONObject(true);
                img.put("img_id", id);
                img.put("album_id", a.getIntValue("album_id"));
                img.put("user_id", Integer.parseInt(me.uid));
                img.put("img_desc", req.param("img_desc", ""));
                img.put("images", urls);
                img.put("thumb_urls", urls);
                img.put("image_count", urls.split("\\|").length);
                img.put("add_time", now());
                img.put("comment_list", new JSONArray());
                mImages.put(id, img);
                a.put("thumb", urls.split("\\|")[0]);
                JSONObject data = new JSONObject(true);
                data.put("image_id", id);
                return Reply.ok("上传成功").with("data", data);
            }
            case "6": {
                JSONObject img = mImages.get(req.intParam("image_id", 0));
                if (img == null) {
                    return Reply.refuse("图片不存在");
                }
                if (!canChange(me, img.getString("user_id"), mAlbums.get(img.getIntValue("album_id")).getIntValue("class_id"))) {
                    return Reply.refuse("没有删除这张图片的权限");
                }
                String gone = req.param("images_url", "");
                List<String> left = new ArrayList<String>();
                for (String u : img.getString("images").split("\\|")) {
                    if (!gone.isEmpty() && !("|" + gone + "|").contains("|" + u + "|")) {
                        left.add(u);
                    }
                }
                if (left.isEmpty()) {
                    mImages.remove(img.getIntValue("img_id"));
                } else {
                    img.put("images", String.join("|", left));
                    img.put("thumb_urls", String.join("|", left));
                    img.put("image_count", left.size());
                }
                return Reply.ok("删除成功");
            }
            case "7": {
                JSONObject a = mAlbums.get(req.intParam("album_id", 0));
                if (a == null || role(me) == PARENT || !inClass(me, a.getIntValue("class_id"))) {
                    return Reply.refuse("没有删除这个相册的权限");
                }
                mAlbums.remove(a.getIntValue("album_id"));
                mImages.values().removeIf(img -> img.getIntValue("album_id") == a.getIntValue("album_id"));
                return Reply.ok("删除成功");
            }
            case "8": {
                JSONObject img = mImages.get(req.intParam("image_id", 0));
                if (img == null || !canChange(me, img.getString("user_id"), mAlbums.get(img.getIntValue("album_id")).getIntValue("class_id"))) {
                    return Reply.refuse("没有修改这张图片的权限");
                }
                img.put("img_desc", req.param("img_desc", ""));
                return Reply.ok("修改成功");
            }
            case "9": {
                JSONObject img = mImages.get(req.intParam("image_id", 0));
                JSONObject to = mAlbums.get(req.intParam("album_id", 0));
                if (img == null || to == null) {
                    return Reply.refuse("图片或相册不存在");
                }
                JSONObject from = mAlbums.get(img.getIntValue("album_id"));
                if (role(me) == PARENT || !inClass(me, from.getIntValue("class_id"))
                        || from.getIntValue("class_id") != to.getIntValue("class_id")) {
                    return Reply.refuse("只能转移到本班的相册");
                }
                img.put("album_id", to.getIntValue("album_id"));
                return Reply.ok("转移成功");
            }
            default:
                return Reply.refuse("不支持的操作");
        }
    }

    private JSONObject albumRow(JSONObject a) {
        JSONObject row = new JSONObject(true);
        row.put("album_id", a.getIntValue("album_id"));
        row.put("class_id", a.getIntValue("class_id"));
        row.put("title", a.getString("title"));
        row.put("album_desc", a.getString("album_desc"));
        row.put("thumb", a.getString("thumb"));
        int count = 0;
        for (JSONObject img : mImages.values()) {
            if (img.getIntValue("album_id") == a.getIntValue("album_id")) {
                count += img.getIntValue("image_count");
            }
        }
        row.put("image_count", count);
        return row;
    }

    /** the author, or a teacher or head of the class */
    private boolean canChange(Store.Account me, String authorUid, int classId) {
        return me.uid.equals(authorUid) || role(me) != PARENT && inClass(me, classId);
    }

    // ---- 00403 class news posts ----

    private Reply posts(Request req, Store store, Store.Account me, String op) {
        switch (op) {
            case "1": {
                int classId = req.intParam("class_id", 0);
                List<Integer> ids = named(me, classId);
                if (classId != 0 && ids.isEmpty()) {
                    return Reply.refuse("不是这个班级的成员");
                }
                int type = req.intParam("msg_type", 0);
                boolean self = "1".equals(req.param("is_self", ""));
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (JSONObject p : mPosts.values()) {
                    if (ids.contains(p.getIntValue("class_id")) && p.getIntValue("msg_type") == type
                            && (!self || me.uid.equals(p.getString("sender")))) {
                        list.add(0, p);
                    }
                }
                return page(Reply.ok(""), list, req.intParam("page", 1));
            }
            case "4": {
                // a class news video, uploaded before the post that links it
                String url = keep(req, store, "video");
                if (url.isEmpty()) {
                    return Reply.refuse("请选择视频");
                }
                JSONObject data = new JSONObject(true);
                data.put("path", url);
                data.put("sign", req.param("sign", "0").isEmpty() ? 0 : Long.parseLong(req.param("sign", "0")));
                return Reply.ok("上传成功").with("data", data);
            }
            case "6": {
                JSONObject p = mPosts.get(req.intParam("msg_id", 0));
                if (p == null || p.getIntValue("is_video") != 1 || !inClass(me, p.getIntValue("class_id"))) {
                    return Reply.refuse("视频不存在");
                }
                JSONObject data = new JSONObject(true);
                data.put("url", p.getString("video_link"));
                return Reply.ok("").with("data", data);
            }
            case "2": {
                String content = req.param("content", "").trim();
                String urls = keep(req, store, "image");
                String video = req.param("video_link", "");
                if (content.isEmpty() && urls.isEmpty() && video.isEmpty()) {
                    return Reply.refuse("请输入内容");
                }
                List<Integer> classes = targets(me, req.param("class_id", "0"));
                if (classes == null || classes.isEmpty()) {
                    return Reply.refuse("不是这个班级的成员");
                }
                String cover = keep(req, store, "cover");
                JSONArray ids = new JSONArray();
                for (int classId : classes) {
                    int id = store.nextId();
                    JSONObject p = new JSONObject(true);
                    p.put("msg_id", String.valueOf(id));
                    p.put("sender", Integer.parseInt(me.uid));
                    p.put("user_name", me.username);
                    p.put("nick_name", nick(me));
                    p.put("avatar", me.avatar);
                    p.put("content", content);
                    p.put("image_url", urls);
                    p.put("thumb_urls", urls);
                    p.put("is_video", video.isEmpty() ? 0 : 1);
                    p.put("video_link", video);
                    p.put("video_cover", cover);
                    p.put("send_time", now());
                    p.put("comment_list", new JSONArray());
                    p.put("class_id", classId);
                    p.put("msg_type", req.intParam("msg_type", 0));
                    mPosts.put(id, p);
                    JSONObject row = new JSONObject(true);
                    row.put("msg_id", String.valueOf(id));
                    ids.add(row);
                }
                return Reply.ok("发布成功").with("data", ids);
            }
            case "3":
            case "5": {
                JSONObject p = mPosts.get(req.intParam("msg_id", 0));
                if (p == null) {
                    return Reply.refuse("内容不存在");
                }
                if (!canChange(me, p.getString("sender"), p.getIntValue("class_id"))) {
                    return Reply.refuse("没有删除的权限");
                }
                if ("3".equals(op)) {
                    mPosts.remove(req.intParam("msg_id", 0));
                } else {
                    String gone = "|" + req.param("images_url", "") + "|";
                    List<String> left = new ArrayList<String>();
                    for (String u : p.getString("image_url").split("\\|")) {
                        if (!u.isEmpty() && !gone.contains("|" + u + "|")) {
                            left.add(u);
                        }
                    }
                    p.put("image_url", String.join("|", left));
                    p.put("thumb_urls", String.join("|", left));
                }
                return Reply.ok("删除成功");
            }
            default:
                return Reply.refuse("不支持的操作");
        }
    }

    // ---- 00406 comments and praise ----

    private Reply commentsAndPraise(Request req, Store store, Store.Account me, String op) {
        boolean onPost = !req.param("msg_id", "").isEmpty();
        JSONObject target;
        int classId;
        if (onPost) {
            target = mPosts.get(req.intParam("msg_id", 0));
            classId = target == null ? 0 : target.getIntValue("class_id");
        } else {
            target = mImages.get(req.intParam("img_id", req.intParam("image_id", 0)));
            classId = target == null ? 0 : mAlbums.get(target.getIntValue("album_id")).getIntValue("class_id");
        }
        if (!"5".equals(op) && (target == null || !inClass(me, classId))) {
            return Reply.refuse("内容不存在");
        }
        switch (op) {
            case "1": {
                String content = req.param("content", "").trim();
                if (content.isEmpty()) {
                    return Reply.refuse("请输入评论内容");
                }
                JSONObject c = new JSONObject(true);
                c.put("comment_id", store.nextId());
                c.put("user_id", Integer.parseInt(me.uid));
                c.put("user_name", nick(me));
                c.put("content", content);
                c.put("add_time", now());
                target.getJSONArray("comment_list").add(c);
                return Reply.ok("评论成功").with("data", c);
            }
            case "3": {
                JSONArray comments = target.getJSONArray("comment_list");
                for (int i = 0; i < comments.size(); i++) {
                    JSONObject c = comments.getJSONObject(i);
                    if (c.getIntValue("comment_id") == req.intParam("comment_id", 0)) {
                        String owner = onPost ? target.getString("sender") : target.getString("user_id");
                        if (!me.uid.equals(c.getString("user_id")) && !canChange(me, owner, classId)) {
                            return Reply.refuse("没有删除这条评论的权限");
                        }
                        comments.remove(i);
                        return Reply.ok("删除成功");
                    }
                }
                return Reply.refuse("评论不存在");
            }
            case "2": {
                JSONObject likes = target.getJSONObject("like_list");
                if (likes == null) {
                    likes = new JSONObject(true);
                    likes.put("like_id", store.nextId());
                    likes.put("likers", new JSONArray());
                    target.put("like_list", likes);
                }
                JSONArray likers = likes.getJSONArray("likers");
                for (int i = 0; i < likers.size(); i++) {
                    if (me.username.equals(likers.getJSONObject(i).getString("user_name"))) {
                        return Reply.refuse("已经赞过了");
                    }
                }
                JSONObject u = new JSONObject(true);
                u.put("user_name", me.username);
                u.put("nick_name", nick(me));
                likers.add(u);
                JSONObject data = new JSONObject(true);
                data.put("like_id", likes.getIntValue("like_id"));
                return Reply.ok("点赞成功").with("data", data);
            }
            case "4": {
                JSONObject likes = target.getJSONObject("like_list");
                if (likes == null || likes.getIntValue("like_id") != req.intParam("like_id", 0)) {
                    return Reply.refuse("还没有赞过");
                }
                JSONArray likers = likes.getJSONArray("likers");
                for (int i = 0; i < likers.size(); i++) {
                    if (me.username.equals(likers.getJSONObject(i).getString("user_name"))) {
                        likers.remove(i);
                        JSONObject data = new JSONObject(true);
                        data.put("like_id", likes.getIntValue("like_id"));
                        return Reply.ok("已取消").with("data", data);
                    }
                }
                return Reply.refuse("还没有赞过");
            }
            default:
                return Reply.refuse("不支持的操作");
        }
    }

    // ---- 00410 notices and tasks ----

    private Reply notices(Request req, Store store, Store.Account me, String op) {
        if ("1".equals(op) && "1".equals(req.param("sys_recommend"))) {
            return null; // the system's recommendations: the content area's
        }
        switch (op) {
            case "1": {
                int type = req.intParam("msg_type", 0);
                int classId = req.intParam("class_id", 0);
                List<Integer> ids = named(me, classId);
                if (classId != 0 && ids.isEmpty()) {
                    return Reply.refuse("不是这个班级的成员");
                }
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (JSONObject n : mNotices.values()) {
                    if (ids.contains(n.getIntValue("class_id")) && n.getIntValue("msg_type") == type) {
                        list.add(0, noticeRow(store, me, n));
                    }
                }
                return page(Reply.ok(""), list, req.intParam("page", 1));
            }
            case "2": {
                if (role(me) == PARENT) {
                    return Reply.refuse("只有老师可以发布");
                }
                String content = req.param("content", "").trim();
                String images = keep(req, store, "image");
                String voices = keep(req, store, "voice");
                if (content.isEmpty() && images.isEmpty() && voices.isEmpty()) {
                    return Reply.refuse("请输入内容");
                }
                // without a class list the publish screen sends no class: the teacher's own
                List<Integer> classes = targets(me, req.param("class_id", "0"));
                if (classes == null) {
                    return Reply.refuse("不是这个班级的老师");
                }
                JSONArray ids = new JSONArray();
                for (int classId : classes) {
                    int id = store.nextId();
                    JSONObject n = new JSONObject(true);
                    n.put("msg_id", id);
                    n.put("class_id", classId);
                    n.put("msg_type", req.intParam("msg_type", 0));
                    n.put("sender", Integer.parseInt(me.uid));
                    n.put("sender_name", me.username);
                    n.put("nick_name", nick(me));
                    n.put("avatar", me.avatar);
                    n.put("content", content);
                    n.put("image_url", images);
                    n.put("voice_link", voices);
                    n.put("send_time", now());
                    n.put("need_submit_homework", req.intParam("need_submit_homework", 0));
                    n.put("title", req.param("title", ""));
                    n.put("show_type", req.intParam("show_type", 0));
                    n.put("jump_url", req.param("jump_url", ""));
                    n.put("jump_url_desc", req.param("jump_url_desc", ""));
                    n.put("readers", new JSONArray());
                    mNotices.put(id, n);
                    JSONObject row = new JSONObject(true);
                    row.put("msg_id", String.valueOf(id));
                    ids.add(row);
                }
                return Reply.ok("发布成功").with("data", ids);
            }
            case "3": {
                JSONObject n = mNotices.get(req.intParam("msg_id", 0));
                if (n == null || !canChange(me, n.getString("sender"), n.getIntValue("class_id")) || role(me) == PARENT) {
                    return Reply.refuse("没有删除的权限");
                }
                mNotices.remove(n.getIntValue("msg_id"));
                return Reply.ok("删除成功");
            }
            case "4": {
                JSONObject n = mNotices.get(req.intParam("msg_id", 0));
                if (n == null || !inClass(me, n.getIntValue("class_id"))) {
                    return Reply.refuse("通知不存在");
                }
                if (!n.getJSONArray("readers").contains(me.uid)) {
                    n.getJSONArray("readers").add(me.uid);
                }
                return Reply.ok("已确认");
            }
            default:
                return Reply.refuse("不支持的操作");
        }
    }

    /** 00408 op 1: a shared page (ShareTitle, ShareContent, ShareUrl, ShareImg) as a recommendation in each class of class_id */
    private Reply recommend(Request req, Store store, Store.Account me) {
        if (role(me) == PARENT) {
            return Reply.refuse("只有老师可以推荐到班级");
        }
        if (req.param("ShareTitle", "").isEmpty() && req.param("ShareUrl", "").isEmpty()) {
            return Reply.refuse("推荐内容为空");
        }
        List<Integer> classes = targets(me, req.param("class_id", "0"));
        if (classes == null) {
            return Reply.refuse("不是这个班级的老师");
        }
        for (int classId : classes) {
            int id = store.nextId();
            JSONObject n = new JSONObject(true);
            n.put("msg_id", id);
            n.put("class_id", classId);
            n.put("msg_type", 3);
            n.put("sender", Integer.parseInt(me.uid));
            n.put("sender_name", me.username);
            n.put("nick_name", nick(me));
            n.put("avatar", me.avatar);
            n.put("content", req.param("ShareContent", ""));
            n.put("image_url", req.param("ShareImg", ""));
            n.put("voice_link", "");
            n.put("send_time", now());
            n.put("need_submit_homework", 0);
            n.put("title", req.param("ShareTitle", ""));
            // a link card (2) for a page, as the publish screen sends a link; else text and picture (4)
            n.put("show_type", req.param("ShareUrl", "").isEmpty() ? 4 : 2);
            n.put("jump_url", req.param("ShareUrl", ""));
            n.put("jump_url_desc", "");
            n.put("readers", new JSONArray());
            mNotices.put(id, n);
        }
        return Reply.ok("推荐成功");
    }

    private JSONObject noticeRow(Store store, Store.Account me, JSONObject n) {
        JSONObject row = new JSONObject(true);
        for (String k : new String[] {"msg_id", "sender", "sender_name", "nick_name", "avatar", "send_time",
                "content", "image_url", "voice_link", "need_submit_homework", "title", "show_type", "jump_url",
                "jump_url_desc"}) {
            row.put(k, n.get(k));
        }
        JSONObject c = mClasses.get(n.getIntValue("class_id"));
        row.put("class_name", c == null ? "" : c.getString("class_name"));
        StringBuilder unread = new StringBuilder();
        StringBuilder unreadNick = new StringBuilder();
        int count = 0;
        for (Store.Account a : members(store, n.getIntValue("class_id"))) {
            if (role(a) == PARENT && !n.getJSONArray("readers").contains(a.uid)) {
                count++;
                unread.append(unread.length() > 0 ? "," : "").append(a.uid);
                unreadNick.append(unreadNick.length() > 0 ? "," : "").append(nick(a));
            }
        }
        row.put("unread_count", count);
        row.put("unread_user", unread.toString());
        row.put("unread_user_nick", unreadNick.toString());
        for (JSONObject h : mHomework.values()) {
            if (h.getIntValue("msg_id") == n.getIntValue("msg_id") && me.uid.equals(h.getString("uid"))) {
                row.put("homework", h);
            }
        }
        return row;
    }

    // ---- 00415 homework ----

    private Reply homework(Request req, Store store, Store.Account me, String op) {
        JSONObject notice = mNotices.get(req.intParam("msg_id", 0));
        switch (op) {
            case "1": {
                if (notice == null || !inClass(me, notice.getIntValue("class_id"))) {
                    return Reply.refuse("作业不存在");
                }
                JSONArray data = new JSONArray();
                for (JSONObject h : mHomework.values()) {
                    if (h.getIntValue("msg_id") == notice.getIntValue("msg_id")) {
                        data.add(h);
                    }
                }
                return Reply.ok("").with("data", data);
            }
            case "2": {
                if (notice == null || !inClass(me, notice.getIntValue("class_id"))) {
                    return Reply.refuse("作业不存在");
                }
                if (role(me) != PARENT) {
                    return Reply.refuse("只有家长可以提交作业");
                }
                String content = req.param("content", "").trim();
                String images = keep(req, store, "image");
                String voices = keep(req, store, "voice");
                if (content.isEmpty() && images.isEmpty() && voices.isEmpty()) {
                    return Reply.refuse("请输入作业内容");
                }
                JSONObject h = null;
                for (JSONObject old : mHomework.values()) {
                    if (old.getIntValue("msg_id") == notice.getIntValue("msg_id") && me.uid.equals(old.getString("uid"))) {
                        h = old;
                    }
                }
                if (h == null) {
                    h = new JSONObject(true);
                    h.put("id", store.nextId());
                    h.put("msg_id", notice.getIntValue("msg_id"));
                    h.put("uid", me.uid);
                    mHomework.put(h.getIntValue("id"), h);
                }
                h.put("nick_name", nick(me));
                h.put("avatar", me.avatar);
                h.put("publish_time", now());
                h.put("content", content);
                h.put("image_url", images);
                h.put("voice_link", voices);
                h.put("voice_length", req.intParam("voice_length", 0));
                h.put("bg_music", req.intParam("bg_music", 0));
                h.put("teacher_comments", "");
                h.put("teacher_rating", 0);
                // a submitted homework counts as read: the parent's row shows it finished
                if (!notice.getJSONArray("readers").contains(me.uid)) {
                    notice.getJSONArray("readers").add(me.uid);
                }
                return Reply.ok("提交成功");
            }
            case "3":
            case "4": {
                if (role(me) == PARENT || notice == null || !inClass(me, notice.getIntValue("class_id"))) {
                    return Reply.refuse("只有本班老师可以点评");
                }
                int rating = req.intParam("rating", 0);
                if (rating < 0 || rating > 6) {
                    return Reply.refuse("评分不正确");
                }
                int done = 0;
                for (JSONObject h : mHomework.values()) {
                    if (h.getIntValue("msg_id") == notice.getIntValue("msg_id")
                            && ("4".equals(op) || h.getIntValue("id") == req.intParam("ids", 0))) {
                        h.put("teacher_comments", req.param("comments", ""));
                        h.put("teacher_rating", rating);
                        done++;
                    }
                }
                return done == 0 ? Reply.refuse("作业不存在") : Reply.ok("点评成功");
            }
            case "5":
                if (role(me) == PARENT || notice == null || !inClass(me, notice.getIntValue("class_id"))) {
                    return Reply.refuse("只有本班老师可以提醒");
                }
                return Reply.ok("已提醒");
            case "6": {
                JSONObject h = mHomework.get(req.intParam("homework_id", 0));
                if (h == null || !me.uid.equals(h.getString("uid"))) {
                    return Reply.refuse("只能删除自己的作业");
                }
                mHomework.remove(h.getIntValue("id"));
                return Reply.ok("删除成功");
            }
            default:
                return Reply.refuse("不支持的操作");
        }
    }

    // ---- 00423 medicine and mailbox ----

    private Reply mailbox(Request req, Store store, Store.Account me, String op) {
        switch (op) {
            case "1":
            case "7": {
                int type = req.intParam("msg_type", 0);
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (JSONObject m : mMails.values()) {
                    if (m.getIntValue("msg_type") == type && m.getIntValue("parent_id") == 0 && canRead(me, m)) {
                        JSONObject row = new JSONObject(true);
                        row.putAll(m);
                        row.remove("receivers");
                        row.put("is_unread", m.getJSONArray("readers").contains(me.uid) ? 0 : 1);
                        row.remove("readers");
                        list.add(0, row);
                    }
                }
                return page(Reply.ok(""), list, req.intParam("page", 1));
            }
            case "2": {
                String content = req.param("content", "").trim();
                if (content.isEmpty()) {
                    return Reply.refuse("请输入内容");
                }
                int parentId = req.intParam("msg_id", 0);
                JSONObject parent = mMails.get(parentId);
                if (parentId != 0 && (parent == null || !canRead(me, parent))) {
                    return Reply.refuse("消息不存在");
                }
                JSONArray receivers = new JSONArray();
                if (parent != null) {
                    receivers.add(parent.getString("sender"));
                    parent.put("is_reply", 1);
                } else if (!req.param("receiver_user_id", "").isEmpty()) {
                    for (String uid : req.param("receiver_user_id").split(",")) {
                        if (store.account(uid.trim()) == null) {
                            return Reply.refuse("收件人不存在");
                        }
                        receivers.add(uid.trim());
                    }
                } else if ("1".equals(req.param("send_type"))) {
                    // to the head and the managers of the sender's school (园长信箱)
                    for (Store.Account a : store.accounts()) {
                        int r = SchoolArea.role(a);
                        if ((r == SchoolArea.ROLE_CHIEF || r == SchoolArea.ROLE_MANAGER) && !schoolOf(me).isEmpty() && schoolOf(a).equals(schoolOf(me))) {
                            receivers.add(a.uid);
                        }
                    }
                    if (receivers.isEmpty()) {
                        return Reply.refuse("幼儿园还没有园长");
                    }
                } else {
                    // to the teachers of the sender's class
                    for (Store.Account a : members(store, classOf(me))) {
                        if (role(a) != PARENT) {
                            receivers.add(a.uid);
                        }
                    }
                    if (receivers.isEmpty()) {
                        return Reply.refuse("班级里还没有老师");
                    }
                }
                int id = store.nextId();
                JSONObject m = new JSONObject(true);
                m.put("msg_id", id);
                m.put("parent_id", parentId);
                m.put("msg_type", parent != null ? parent.getIntValue("msg_type") : req.intParam("msg_type", 0));
                m.put("sender", Integer.parseInt(me.uid));
                m.put("user_name", me.username);
                m.put("nick_name", nick(me));
                m.put("avatar", me.avatar);
                Store.Account first = store.account(receivers.getString(0));
                m.put("receiver_nick_name", first == null ? "" : nick(first));
                m.put("content", content);
                m.put("send_time", now());
                m.put("ext_info", req.param("ext_info", "0").isEmpty() ? 0 : Long.parseLong(req.param("ext_info", "0")));
                m.put("is_reply", 0);
                m.put("receivers", receivers);
                m.put("readers", new JSONArray());
                mMails.put(id, m);
                return Reply.ok("发送成功");
            }
            case "3": {
                JSONObject m = mMails.get(req.intParam("msg_id", 0));
                if (m == null || !me.uid.equals(m.getString("sender"))) {
                    return Reply.refuse("只能删除自己发的消息");
                }
                mMails.values().removeIf(x -> x.getIntValue("msg_id") == m.getIntValue("msg_id")
                        || x.getIntValue("parent_id") == m.getIntValue("msg_id"));
                return Reply.ok("删除成功");
            }
            case "4": {
                JSONObject m = mMails.get(req.intParam("msg_id", 0));
                if (m == null || !canRead(me, m)) {
                    return Reply.refuse("消息不存在");
                }
                if (!m.getJSONArray("readers").contains(me.uid)) {
                    m.getJSONArray("readers").add(me.uid);
                }
                List<JSONObject> list = new ArrayList<JSONObject>();
                list.add(mailRow(m));
                for (JSONObject x : mMails.values()) {
                    if (x.getIntValue("parent_id") == m.getIntValue("msg_id")) {
                        list.add(mailRow(x));
                    }
                }
                return page(Reply.ok(""), list, req.intParam("page", 1));
            }
            case "5":
                mMails.values().removeIf(x -> x.getIntValue("parent_id") == 0 && x.getJSONArray("receivers").contains(me.uid));
                return Reply.ok("已清空");
            case "8": {
                // the classes whose members a teacher may write to: all of the school's for the head
                if (role(me) == PARENT) {
                    return Reply.refuse("只有老师可以选择班级");
                }
                JSONArray data = new JSONArray();
                for (JSONObject c : mClasses.values()) {
                    if (c.getIntValue("graduated") == 0 && inClass(me, c.getIntValue("class_id"))) {
                        data.add(classRow(store, c));
                    }
                }
                return Reply.ok("").with("data", data);
            }
            case "9": {
                int classId = req.intParam("class_id", 0);
                if (role(me) == PARENT || !inClass(me, classId)) {
                    return Reply.refuse("不是这个班级的老师");
                }
                return classes(req, store, me, "4");
            }
            case "6": {
                JSONArray data = new JSONArray();
                for (Store.Account a : members(store, classOf(me))) {
                    if (a != me && (role(me) == PARENT) != (role(a) == PARENT)) {
                        JSONObject row = new JSONObject(true);
                        row.put("user_id", Integer.parseInt(a.uid));
                        row.put("nick_name", nick(a));
                        row.put("avatar", a.avatar);
                        data.add(row);
                    }
                }
                return Reply.ok("").with("data", data);
            }
            default:
                return Reply.refuse("不支持的操作");
        }
    }

    private boolean canRead(Store.Account me, JSONObject m) {
        if (me.uid.equals(m.getString("sender")) || m.getJSONArray("receivers").contains(me.uid)) {
            return true;
        }
        JSONObject parent = mMails.get(m.getIntValue("parent_id"));
        return parent != null && canRead(me, parent);
    }

    private static JSONObject mailRow(JSONObject m) {
        JSONObject row = new JSONObject(true);
        row.putAll(m);
        row.remove("receivers");
        row.remove("readers");
        return row;
    }

    // ---- 00501 clock punches ----

    private Reply punches(Request req, Store.Account me) {
        List<JSONObject> list = mPunches.get(me.uid);
        return page(Reply.ok(""), list == null ? new ArrayList<JSONObject>() : list, req.intParam("page", 1));
    }

    // ---- 00424 the school's activities and bulletins ----

    private Reply bulletins(Request req, Store store, Store.Account me) {
        String opt = req.param("opt", "");
        switch (opt) {
            case "get_msg_list": {
                int type = req.intParam("msg_type", 0);
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (JSONObject b : mBulletins.values()) {
                    if (b.getIntValue("msg_type") == type && schoolOf(me).equals(b.getString("school_id"))) {
                        JSONObject row = new JSONObject(true);
                        row.putAll(b);
                        row.remove("school_id");
                        list.add(0, row);
                    }
                }
                return page(Reply.ok(""), list, req.intParam("page", 1));
            }
            case "send": {
                if (role(me) == PARENT) {
                    return Reply.refuse("只有老师可以发布");
                }
                String title = req.param("title", "").trim();
                String content = req.param("content", "").trim();
                if (title.isEmpty() || content.isEmpty()) {
                    return Reply.refuse("请输入标题和内容");
                }
                int id = store.nextId();
                JSONObject b = new JSONObject(true);
                b.put("msg_id", id);
                b.put("msg_type", req.intParam("msg_type", 0));
                b.put("sender", Integer.parseInt(me.uid));
                b.put("user_name", me.username);
                b.put("nick_name", nick(me));
                b.put("avatar", me.avatar);
                b.put("title", title);
                b.put("content", content);
                b.put("image_url", keep(req, store, "image"));
                b.put("jump_url", req.param("jump_url", ""));
                b.put("send_time", now());
                b.put("school_id", schoolOf(me));
                mBulletins.put(id, b);
                return Reply.ok("发布成功");
            }
            case "delete": {
                JSONObject b = mBulletins.get(req.intParam("msg_id", 0));
                if (b == null || !schoolOf(me).equals(b.getString("school_id"))) {
                    return Reply.refuse("内容不存在");
                }
                if (!me.uid.equals(b.getString("sender")) && role(me) != HEAD) {
                    return Reply.refuse("没有删除的权限");
                }
                mBulletins.remove(b.getIntValue("msg_id"));
                return Reply.ok("删除成功");
            }
            default:
                return Reply.refuse("不支持的操作");
        }
    }
}
