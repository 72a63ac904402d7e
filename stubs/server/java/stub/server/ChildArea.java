/*
 * Backend stand-in (package stub.server, test code only): the child area's requests. The AI
 * teacher's talk entries (keyword and answer, text or a recorded voice: /api/child/lexicon_list,
 * school_lexicon, del_lexicon) and reminders (children's habits and the teachers' work steps:
 * clock_list, save_clock, del_clock, open_clock), kept per member; delivery addresses (api 00095,
 * mod add/list/del); picture-book dubbings uploaded page by page and read back (api 00420, op
 * UploadDubbing and GetDubbingDetail).
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class ChildArea implements Area {

    private static final String CHILD_API = "/api/child/";

    /** the classes, whose names the AI entries show */
    private final ClassArea mClasses;

    /** the AI talk entries and reminders of every member, by id */
    private final Map<Integer, JSONObject> mLexicons = new LinkedHashMap<Integer, JSONObject>();
    private final Map<Integer, JSONObject> mClocks = new LinkedHashMap<Integer, JSONObject>();
    /** uid -> that member's delivery addresses */
    private final Map<String, JSONArray> mAddresses = new LinkedHashMap<String, JSONArray>();
    /** dubbing id -> {"msg_id", "uid", "add_time", "list": [{image_url, dubbing_link}]} */
    private final Map<Integer, JSONObject> mDubbings = new LinkedHashMap<Integer, JSONObject>();

    public ChildArea(ClassArea classes) {
        mClasses = classes;
    }

    @Override
    public synchronized Reply handle(Request req, Store store) {
        if (req.path.startsWith(CHILD_API)) {
            String name = req.path.substring(CHILD_API.length());
            Store.Account me = store.account(req.param("uid", ""));
            if (me == null) {
                return Reply.refuse("登录已失效，请重新登录");
            }
            if ("lexicon_list".equals(name)) {
                return list(mLexicons, me, null);
            } else if ("school_lexicon".equals(name)) {
                return saveLexicon(req, store, me);
            } else if ("del_lexicon".equals(name)) {
                return delete(mLexicons, req, me);
            } else if ("clock_list".equals(name)) {
                return list(mClocks, me, req.param("teacher", "0"));
            } else if ("save_clock".equals(name)) {
                return saveClock(req, store, me);
            } else if ("del_clock".equals(name)) {
                return delete(mClocks, req, me);
            } else if ("open_clock".equals(name)) {
                return openOrOff(req, me);
            }
            return null;
        }
        if (Paths.API.equals(req.path) && "00095".equals(req.api())) {
            return address(req, store);
        }
        if (Paths.SHOP_API.equals(req.path) && "00420".equals(req.api())) {
            if ("UploadDubbing".equals(req.op())) {
                return uploadDubbing(req, store);
            }
            if ("GetDubbingDetail".equals(req.op())) {
                return dubbingDetail(req);
            }
        }
        return null;
    }

    private static JSONObject data(String msg) {
        JSONObject data = new JSONObject(true);
        data.put("status", 1);
        data.put("msg", msg);
        return data;
    }

    /** the member's entries, oldest first; teacher "1" or "0" picks the work steps or the habits */
    private static Reply list(Map<Integer, JSONObject> items, Store.Account me, String teacher) {
        JSONArray list = new JSONArray();
        for (JSONObject item : items.values()) {
            if (me.uid.equals(item.getString("uid"))
                    && (teacher == null || teacher.equals(item.getString("teacher")))) {
                list.add(item);
            }
        }
        JSONObject data = data("");
        data.put("list", list);
        return Reply.ok("").with("data", data);
    }

    /** the names of the classes in class_id ("0" is every class of the member's school) */
    private String classNames(String classIds) {
        StringBuilder sb = new StringBuilder();
        for (String id : classIds.split(",")) {
            String name;
            try {
                int classId = Integer.parseInt(id.trim());
                name = classId == 0 ? "全部班级" : mClasses.className(classId);
            } catch (NumberFormatException e) {
                name = null;
            }
            sb.append(sb.length() == 0 ? "" : ",").append(name == null ? id.trim() : name);
        }
        return sb.toString();
    }

    /** the entry id names when the member owns it, else null */
    private static JSONObject owned(Map<Integer, JSONObject> items, Request req, Store.Account me) {
        JSONObject item = items.get(req.intParam("id", 0));
        return item != null && me.uid.equals(item.getString("uid")) ? item : null;
    }

    private Reply saveLexicon(Request req, Store store, Store.Account me) {
        String keyword = req.param("keyword", "").trim();
        if (keyword.isEmpty()) {
            return Reply.refuse("请输入关键词");
        }
        if (req.param("class_id", "").isEmpty()) {
            return Reply.refuse("请选择班级");
        }
        JSONObject item;
        if (req.param("id") != null) {
            item = owned(mLexicons, req, me);
            if (item == null) {
                return Reply.refuse("对话不存在");
            }
        } else {
            item = new JSONObject(true);
            item.put("id", store.nextId());
            item.put("uid", me.uid);
            item.put("link", "");
            item.put("content", "");
        }
        Request.Upload voice = req.file("link");
        if (voice != null) {
            item.put("link", store.keepUpload(voice));
            item.put("content", "");
        } else if (req.param("content") != null) {
            item.put("content", req.param("content"));
            item.put("link", "");
        }
        if (item.getString("content").isEmpty() && item.getString("link").isEmpty()) {
            return Reply.refuse("请输入回答内容");
        }
        item.put("title", req.param("title", keyword));
        item.put("keyword", keyword);
        item.put("class_id", req.param("class_id"));
        item.put("class_name", classNames(req.param("class_id")));
        item.put("date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        mLexicons.put(item.getInteger("id"), item);
        return Reply.ok("保存成功");
    }

    private static Reply delete(Map<Integer, JSONObject> items, Request req, Store.Account me) {
        JSONObject item = owned(items, req, me);
        if (item == null) {
            return Reply.refuse("该条内容不存在");
        }
        items.remove(item.getInteger("id"));
        return Reply.ok("").with("data", data("删除成功"));
    }

    /** repeat: "8" once, "9" every day, or weekdays 1 (Monday) to 7 joined by commas */
    private static boolean validRepeat(String repeat) {
        if (repeat.isEmpty()) {
            return false;
        }
        for (String code : repeat.split(",")) {
            int c;
            try {
                c = Integer.parseInt(code.trim());
            } catch (NumberFormatException e) {
                return false;
            }
            if (c < 1 || c > 9 || (c > 7 && repeat.contains(","))) {
                return false;
            }
        }
        return true;
    }

    private Reply saveClock(Request req, Store store, Store.Account me) {
        String time = req.param("time", "");
        if (!time.matches("([01]\\d|2[0-3]):[0-5]\\d")) {
            return Reply.refuse("提醒时间不对");
        }
        String repeat = req.param("repeat", "");
        if (!validRepeat(repeat)) {
            return Reply.refuse("重复时间不对");
        }
        if (req.param("content", "").trim().isEmpty() || req.param("title", "").trim().isEmpty()) {
            return Reply.refuse("请输入提醒名称和内容");
        }
        if (req.param("class_id", "").isEmpty()) {
            return Reply.refuse("请选择班级");
        }
        JSONObject item;
        String msg;
        if (req.param("id") != null) {
            item = owned(mClocks, req, me);
            if (item == null) {
                return Reply.refuse("提醒不存在");
            }
            msg = "修改成功";
        } else {
            item = new JSONObject(true);
            item.put("id", store.nextId());
            item.put("uid", me.uid);
            item.put("status", 1);
            item.put("teacher", req.param("teacher", "0"));
            msg = "添加成功";
        }
        item.put("title", req.param("title").trim());
        item.put("content", req.param("content").trim());
        item.put("hs", time);
        item.put("is_repeat", repeat);
        item.put("class_id", req.param("class_id"));
        item.put("class_name", classNames(req.param("class_id")));
        mClocks.put(item.getInteger("id"), item);
        return Reply.ok(msg).with("data", data(msg));
    }

    private Reply openOrOff(Request req, Store.Account me) {
        JSONObject item = owned(mClocks, req, me);
        if (item == null) {
            return Reply.refuse("提醒不存在");
        }
        int status = item.getIntValue("status") == 1 ? 0 : 1;
        item.put("status", status);
        return Reply.ok("").with("data", data(status == 1 ? "提醒已打开" : "提醒已关闭"));
    }

    /** 00095: mod list (the member's addresses, the first is the default), add, del (address_id) */
    private Reply address(Request req, Store store) {
        Store.Account me = store.signedIn(req);
        if (me == null) {
            return Reply.refuse("登录已失效，请重新登录");
        }
        JSONArray list = mAddresses.get(me.uid);
        if (list == null) {
            list = new JSONArray();
            mAddresses.put(me.uid, list);
        }
        String mod = req.param("mod", "");
        if ("list".equals(mod)) {
            JSONObject inf = new JSONObject(true);
            inf.put("address_list", list);
            return Reply.ok("").with("inf", inf);
        }
        if ("add".equals(mod)) {
            String name = req.param("username", "").trim();
            String tel = req.param("txt_tel", "").trim();
            String place = req.param("txt_address", "").trim();
            if (name.isEmpty() || place.isEmpty()) {
                return Reply.refuse("请填写收货人和地址");
            }
            if (!tel.matches("1\\d{10}")) {
                return Reply.refuse("手机号码不对");
            }
            StringBuilder full = new StringBuilder();
            for (String part : new String[]{req.param("resideprovince", ""), req.param("residecity", ""),
                    req.param("residedist", ""), place}) {
                full.append(part.trim());
            }
            JSONObject a = new JSONObject(true);
            a.put("address_id", String.valueOf(store.nextId()));
            a.put("realname", name);
            a.put("tel", tel);
            a.put("address", full.toString());
            list.add(a);
            return Reply.ok("添加成功");
        }
        if ("del".equals(mod)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.getJSONObject(i).getString("address_id").equals(req.param("address_id"))) {
                    list.remove(i);
                    return Reply.ok("删除成功");
                }
            }
            return Reply.refuse("地址不存在");
        }
        return null;
    }

    /** UploadDubbing: the voice of each page (voice0, voice1, ...) of the book msg_id */
    private Reply uploadDubbing(Request req, Store store) {
        Store.Account me = store.signedIn(req);
        if (me == null) {
            return Reply.refuse("登录已失效，请重新登录");
        }
        if (req.intParam("msg_id", 0) <= 0) {
            return Reply.refuse("绘本不存在");
        }
        JSONArray pages = new JSONArray();
        for (Map.Entry<String, Request.Upload> e : req.files().entrySet()) {
            if (e.getKey().matches("voice\\d+")) {
                JSONObject page = new JSONObject(true);
                page.put("page", Integer.parseInt(e.getKey().substring(5)));
                page.put("image_url", "");
                page.put("dubbing_link", store.keepUpload(e.getValue()));
                pages.add(page);
            }
        }
        if (pages.isEmpty()) {
            return Reply.refuse("还没有录音");
        }
        JSONObject dubbing = new JSONObject(true);
        int id = store.nextId();
        dubbing.put("dubbing_id", id);
        dubbing.put("msg_id", req.intParam("msg_id", 0));
        dubbing.put("uid", me.uid);
        dubbing.put("child_name", req.param("child_name", ""));
        dubbing.put("add_time", System.currentTimeMillis() / 1000);
        dubbing.put("list", pages);
        mDubbings.put(id, dubbing);
        return Reply.ok("上传成功").with("dubbing_id", id);
    }

    /** GetDubbingDetail: dubbing_id's pages (voice links) in page order */
    private Reply dubbingDetail(Request req) {
        JSONObject dubbing = mDubbings.get(req.intParam("dubbing_id", 0));
        if (dubbing == null) {
            return Reply.refuse("配音不存在");
        }
        JSONArray pages = new JSONArray();
        pages.addAll(dubbing.getJSONArray("list"));
        pages.sort(new java.util.Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                return ((JSONObject) a).getIntValue("page") - ((JSONObject) b).getIntValue("page");
            }
        });
        JSONObject info = new JSONObject(true);
        info.put("add_time", dubbing.getLongValue("add_time"));
        JSONObject data = new JSONObject(true);
        data.put("dubbing_info", info);
        data.put("list", pages);
        return Reply.ok("").with("data", data);
    }
}
