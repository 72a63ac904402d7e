/*
 * Backend stand-in (package stub.server, test code only): the requests of more of the screens
 * that the app starts. Gifts on a show: giving one (op GiftGiving) and
 * the givers of each gift (op GetGiftsInfo), kept per show and per dubbing flag. The forum's
 * threads: a new thread (00022), a board's threads (00024) and the web page of a thread
 * (forum.php?mod=viewthread&tid=). A member's report of another (00016). The member's own lists:
 * the black list (00017: add, del, list), members found by keyword (00011), threads and replies
 * (00031), follows and fans (00027), favourites (00033), likes (00067) and the gallery (00062, in "inf").
 * Nothing in the app follows, favours, likes or fills a gallery through the stand-in, so those
 * lists stay empty. The thread classes of the seed's boards ("forum": op all gives every group of
 * boards, op default the boards of group fid) (00136) and the seed's threads of a board's class (00137;
 * a thread posted through the app names no class).
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScreensArea implements Area {

    /** the number of gift kinds (gift_code 1 to 8) */
    private static final int GIFT_KINDS = 8;

    /** the threads of a board page */
    private static final int THREADS_PER_PAGE = 20;

    /** "msgId/isDubbing" -> the gift lists of that show, index giftCode - 1 */
    private final Map<String, JSONArray[]> mGifts = new HashMap<String, JSONArray[]>();

    /** the reports received: reporter, rtype, rid and reason */
    private final List<JSONObject> mReports = new ArrayList<JSONObject>();

    /** uid -> the uids on that member's black list, in the order added */
    private final Map<String, List<String>> mBlackLists = new HashMap<String, List<String>>();

    /** the forum's threads, oldest first */
    private final List<JSONObject> mThreads = new ArrayList<JSONObject>();

    @Override
    public Reply handle(Request req, Store store) {
        if (req.path.equals(Paths.API) && "00017".equals(req.api())) {
            return blackList(req, store);
        }
        if (req.path.equals(Paths.API) && "00011".equals(req.api())) {
            return searchMembers(req, store);
        }
        if (req.path.equals(Paths.API) && "00031".equals(req.api())) {
            return postedList(req);
        }
        if (req.path.equals(Paths.API) && ("00027".equals(req.api()) || "00033".equals(req.api())
                || "00067".equals(req.api()))) {
            return Reply.ok("").with("list", new JSONArray());
        }
        if (req.path.equals(Paths.API) && "00062".equals(req.api())) {
            // the gallery's pictures, each {"details": {"isimage", "attachment"}}, as MineFragment reads them
            return Reply.ok("").with("inf", new JSONArray());
        }
        if (req.path.equals(Paths.API) && "00016".equals(req.api())) {
            return report(req, store);
        }
        if (req.path.equals(Paths.API) && "00022".equals(req.api())) {
            return newThread(req, store);
        }
        if (req.path.equals(Paths.API) && "00024".equals(req.api())) {
            return boardThreads(req);
        }
        if (req.path.equals(Paths.API) && "00136".equals(req.api())) {
            return threadClasses(req, store);
        }
        if (req.path.equals(Paths.API) && "00137".equals(req.api())) {
            return classThreads(req, store);
        }
        if (req.path.equals("/forum.php") && "viewthread".equals(req.param("mod"))) {
            return threadPage(req);
        }
        if (req.path.equals(Paths.SHOP_API) && "00420".equals(req.api())) {
            if ("GiftGiving".equals(req.op())) {
                return giveGift(req, store);
            }
            if ("GetGiftsInfo".equals(req.op())) {
                return giftsInfo(req, store);
            }
        }
        return null;
    }

    /** the forum's threads, oldest first (the thread search looks through them) */
    List<JSONObject> threads() {
        return mThreads;
    }

    private JSONArray[] gifts(Request req) {
        String key = req.param("msg_id", "") + "/" + req.param("is_dubbing", "0");
        JSONArray[] lists = mGifts.get(key);
        if (lists == null) {
            lists = new JSONArray[GIFT_KINDS];
            for (int i = 0; i < GIFT_KINDS; i++) {
                lists[i] = new JSONArray();
            }
            mGifts.put(key, lists);
        }
        return lists;
    }

    /** GiftGiving: msg_id, gift_code (1 to 8), is_dubbing; the signed-in member is the giver */
    private synchronized Reply giveGift(Request req, Store store) {
        Store.Account me = store.signedIn(req);
        if (me == null) {
            return Reply.refuse("登录已失效，请重新登录");
        }
        int code = req.intParam("gift_code", 0);
        if (code < 1 || code > GIFT_KINDS) {
            return Reply.refuse("没有这种礼物");
        }
        if (req.intParam("msg_id", 0) <= 0) {
            return Reply.refuse("作品不存在");
        }
        JSONObject giver = new JSONObject(true);
        giver.put("user_name", me.username);
        giver.put("nick_name", me.nickname);
        gifts(req)[code - 1].add(0, giver);
        return Reply.ok("赠送成功");
    }

    /** GetGiftsInfo: the givers of each gift of msg_id, newest first, as gift_code1..gift_code8 */
    private synchronized Reply giftsInfo(Request req, Store store) {
        JSONArray[] lists = gifts(req);
        JSONObject data = new JSONObject(true);
        for (int i = 0; i < GIFT_KINDS; i++) {
            data.put("gift_code" + (i + 1), lists[i]);
        }
        return Reply.ok("").with("data", data);
    }

    /** 00022: fid, subject and message of a new thread by the signed-in member; inf.tid */
    private synchronized Reply newThread(Request req, Store store) {
        Store.Account me = store.signedIn(req);
        if (me == null) {
            return Reply.refuse("登录已失效，请重新登录");
        }
        String subject = req.param("subject", "").trim();
        String message = req.param("message", "").trim();
        if (subject.isEmpty()) {
            return Reply.refuse("请输入标题");
        }
        if (message.isEmpty()) {
            return Reply.refuse("请输入内容");
        }
        JSONObject thread = new JSONObject(true);
        thread.put("tid", String.valueOf(store.nextId()));
        thread.put("fid", req.param("fid", "1"));
        thread.put("authorid", me.uid);
        thread.put("author", me.nickname.isEmpty() ? me.username : me.nickname);
        thread.put("subject", subject);
        thread.put("message", message);
        thread.put("views", "0");
        thread.put("replies", "0");
        thread.put("ispraise", "0");
        thread.put("sumpraise", "0");
        thread.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
        mThreads.add(thread);
        JSONObject inf = new JSONObject(true);
        inf.put("tid", thread.getString("tid"));
        inf.put("fid", thread.getString("fid"));
        return Reply.ok("发帖成功").with("inf", inf);
    }

    /** 00024: fid and page; inf.forum (fid, name, threads, posts, icon) and inf.threadlist, newest first */
    private synchronized Reply boardThreads(Request req) {
        String fid = req.param("fid", "1");
        int page = Math.max(1, req.intParam("page", 1));
        List<JSONObject> board = new ArrayList<JSONObject>();
        int posts = 0;
        for (int i = mThreads.size() - 1; i >= 0; i--) {
            JSONObject thread = mThreads.get(i);
            if (fid.equals(thread.getString("fid"))) {
                board.add(thread);
                posts += 1 + thread.getIntValue("replies");
            }
        }
        JSONObject forum = new JSONObject(true);
        forum.put("fid", fid);
        forum.put("name", "论坛");
        forum.put("threads", board.size());
        forum.put("posts", posts);
        forum.put("icon", "");
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * THREADS_PER_PAGE; i < Math.min(board.size(), page * THREADS_PER_PAGE); i++) {
            list.add(board.get(i));
        }
        JSONObject inf = new JSONObject(true);
        inf.put("forum", forum);
        inf.put("threadlist", list);
        return Reply.ok("").with("inf", inf);
    }

    /** 00136: op all, inf = the seed's groups (fid, title, data = its boards); else the boards of group fid */
    private Reply threadClasses(Request req, Store store) {
        JSONArray inf = new JSONArray();
        for (Object o : store.seed.getJSONObject("forum").getJSONArray("groups")) {
            JSONObject group = (JSONObject) o;
            if ("all".equals(req.op())) {
                JSONObject tab = new JSONObject(true);
                tab.put("fid", group.getString("fid"));
                tab.put("title", group.getString("title"));
                tab.put("data", group.getJSONArray("boards"));
                inf.add(tab);
            } else if (group.getString("fid").equals(req.param("fid", ""))) {
                inf.addAll(group.getJSONArray("boards"));
            }
        }
        return Reply.ok("").with("inf", inf);
    }

    /** 00137: fid, typeid and page; inf = the threads of board fid filed under typeid, newest first */
    private Reply classThreads(Request req, Store store) {
        JSONArray all = store.seed.getJSONObject("forum").getJSONArray("threads");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject thread = all.getJSONObject(i);
            if (req.param("fid", "").equals(thread.getString("fid")) && req.param("typeid", "").equals(thread.getString("typeid"))) {
                found.add(thread);
            }
        }
        int page = Math.max(1, req.intParam("page", 1));
        JSONArray inf = new JSONArray();
        for (int i = (page - 1) * THREADS_PER_PAGE; i < Math.min(found.size(), page * THREADS_PER_PAGE); i++) {
            inf.add(found.get(i));
        }
        return Reply.ok("").with("inf", inf);
    }

    /** forum.php?mod=viewthread&tid=: the thread's subject, author and message as a web page */
    private synchronized Reply threadPage(Request req) {
        String tid = req.param("tid", "");
        for (JSONObject thread : mThreads) {
            if (tid.equals(thread.getString("tid"))) {
                thread.put("views", String.valueOf(thread.getIntValue("views") + 1));
                String html = "<html><head><meta charset=\"utf-8\"><title>" + escape(thread.getString("subject"))
                        + "</title></head><body><h3>" + escape(thread.getString("subject")) + "</h3><p>"
                        + escape(thread.getString("author")) + "</p><div>"
                        + escape(thread.getString("message")).replace("\n", "<br>") + "</div></body></html>";
                return Reply.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        }
        return Reply.notFound("thread " + tid);
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** 00016: the signed-in member reports rid (of kind rtype) with a reason */
    private synchronized Reply report(Request req, Store store) {
        Store.Account me = store.signedIn(req);
        if (me == null) {
            return Reply.refuse("登录已失效，请重新登录");
        }
        String reason = req.param("reason", "").trim();
        if (reason.isEmpty()) {
            return Reply.refuse("请输入举报理由");
        }
        if (req.param("rtype", "").isEmpty() || req.param("rid", "").isEmpty()) {
            return Reply.refuse("举报对象不存在");
        }
        JSONObject report = new JSONObject(true);
        report.put("reporter", me.uid);
        report.put("rtype", req.param("rtype"));
        report.put("rid", req.param("rid"));
        report.put("reason", reason);
        mReports.add(report);
        return Reply.ok("举报成功");
    }

    private static JSONObject member(Store.Account account) {
        JSONObject row = new JSONObject(true);
        row.put("uid", account.uid);
        row.put("username", account.username);
        row.put("nickname", account.nickname);
        row.put("avatar", account.avatar);
        return row;
    }

    /** 00017: action add or del puts buid on or off the signed-in member's black list; list lists it */
    private synchronized Reply blackList(Request req, Store store) {
        Store.Account me = store.signedIn(req);
        if (me == null) {
            return Reply.refuse("登录已失效，请重新登录");
        }
        List<String> list = mBlackLists.get(me.uid);
        if (list == null) {
            list = new ArrayList<String>();
            mBlackLists.put(me.uid, list);
        }
        String action = req.param("action", "");
        String buid = req.param("buid", "");
        if ("add".equals(action) || "del".equals(action)) {
            if (store.account(buid) == null) {
                return Reply.refuse("该用户不存在");
            }
            list.remove(buid);
            if ("add".equals(action)) {
                list.add(buid);
            }
            return Reply.ok("操作成功");
        }
        JSONArray rows = new JSONArray();
        for (String uid : list) {
            rows.add(member(store.account(uid)));
        }
        return Reply.ok("").with("list", rows);
    }

    /** 00011: the members whose name or nickname holds keyword */
    private Reply searchMembers(Request req, Store store) {
        String keyword = req.param("keyword", "").trim();
        JSONArray rows = new JSONArray();
        if (!keyword.isEmpty()) {
            for (Store.Account account : store.accounts()) {
                if (!account.temporary && (account.username.contains(keyword) || account.nickname.contains(keyword))) {
                    rows.add(member(account));
                }
            }
        }
        return Reply.ok("").with("list", rows);
    }

    /** 00031: uid's threads (type thread), newest first; the stand-in keeps no replies */
    private synchronized Reply postedList(Request req) {
        JSONArray rows = new JSONArray();
        if ("thread".equals(req.param("type"))) {
            String uid = req.param("uid", "");
            for (int i = mThreads.size() - 1; i >= 0; i--) {
                if (uid.equals(mThreads.get(i).getString("authorid"))) {
                    rows.add(mThreads.get(i));
                }
            }
        }
        return Reply.ok("").with("list", rows);
    }
}
