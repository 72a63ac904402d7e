/*
 * Backend stand-in (package stub.server, test code only): the start area. What the launcher and
 * the home page ask for: the home page's functions (app_menu), the class messages with their
 * unread counts (00401: the seed's cards, each with the newest of the member's notices or tasks
 * of its type and how many are unread, from the class area), the daily sync of the VIP state
 * (00405), the first-screen ads (00409), and the usage reports (00418). (The health pages, 00601,
 * are the school area's.)
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class StartArea implements Area {

    /** the path of ChildEduAPI.kindergartenGetParentHomePagerFunctionInfo, whatever its host */
    static final String APP_MENU = "/api/child/app_menu";

    /** the usage reports received, as the app sent them (the "data" texts) */
    private final List<String> mReports = new ArrayList<String>();

    private final ClassArea mClasses;

    StartArea(ClassArea classes) {
        mClasses = classes;
    }

    @Override
    public Reply handle(Request req, Store store) {
        if (req.path.equals(APP_MENU)) {
            return appMenu(req, store);
        }
        if (!req.path.equals(Paths.SHOP_API)) {
            return null;
        }
        switch (String.valueOf(req.api())) {
            case "00401":
                return classMsg(req, store);
            case "00405":
                return dailySync(req, store);
            case "00409":
                return firstScreenAd(store);
            case "00418":
                return report(req);
            default:
                return null;
        }
    }

    public synchronized List<String> reports() {
        return new ArrayList<String>(mReports);
    }

    /**
     * the seed's functions of the home page for the member's kind ("state": 1 parent, 2 teacher, 3 head, as
     * Utilities.getUtypeInSchool counts); the link of the school's micro site (24) names the member's school
     */
    private Reply appMenu(Request req, Store store) {
        Store.Account me = store.signedIn(req);
        if (me == null) {
            return Reply.refuse("请先登录");
        }
        String state = req.param("state", "1");
        JSONArray menu = new JSONArray();
        JSONArray all = store.seed.getJSONArray("home_menu");
        for (int i = 0; all != null && i < all.size(); i++) {
            JSONObject item = all.getJSONObject(i);
            JSONArray states = item.getJSONArray("states");
            if (states == null || states.contains(Integer.valueOf(state)) || states.contains(state)) {
                JSONObject tile = new JSONObject(true);
                tile.putAll(item);
                tile.remove("states");
                if (tile.getIntValue("type_id") == 24) {
                    tile.put("link", tile.getString("link") + "&school_id=" + me.profile.getString("school_id"));
                }
                menu.add(tile);
            }
        }
        return Reply.ok("").with("data", menu);
    }

    /** the seed's class message cards (type_id: the msg_type), each with its newest text and unread count; "unread" is their sum */
    private Reply classMsg(Request req, Store store) {
        Store.Account me = store.signedIn(req);
        if (me == null) {
            return Reply.refuse("请先登录");
        }
        JSONArray msgs = store.seed.getJSONArray("class_msg");
        JSONArray data = new JSONArray();
        int unread = 0;
        for (int i = 0; msgs != null && i < msgs.size(); i++) {
            JSONObject msg = new JSONObject(true);
            msg.putAll(msgs.getJSONObject(i));
            mClasses.card(store, me, msg.getIntValue("type_id"), msg);
            data.add(msg);
            unread += msg.getIntValue("num");
        }
        return Reply.ok("").with("data", data).with("unread", String.valueOf(unread));
    }

    /** op 7 of the daily sync: the member's VIP state, its data a JSON text */
    private Reply dailySync(Request req, Store store) {
        Store.Account account = store.signedIn(req);
        if (account == null) {
            return Reply.refuse("请先登录");
        }
        JSONArray data = new JSONArray();
        for (String op : req.param("ops", "").split(",")) {
            if ("7".equals(op.trim())) {
                JSONObject vip = new JSONObject(true);
                int endTime = account.profile.getIntValue("vip_end_time");
                vip.put("is_vip", endTime * 1000L > System.currentTimeMillis() ? 1 : 0);
                vip.put("vip_end_time", endTime);
                JSONObject sync = new JSONObject(true);
                sync.put("op", 7);
                sync.put("data", vip.toJSONString());
                data.add(sync);
            }
        }
        return Reply.ok("").with("data", data);
    }

    private Reply firstScreenAd(Store store) {
        JSONArray ads = store.seed.getJSONArray("first_screen_ads");
        return Reply.ok("").with("data", ads != null ? ads : new JSONArray());
    }

    private synchronized Reply report(Request req) {
        String data = req.param("data");
        if (data == null || data.isEmpty()) {
            return Reply.refuse("no data");
        }
        mReports.add(data);
        return Reply.ok("");
    }
}
