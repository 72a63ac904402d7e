/*
 * Backend stand-in (package stub.server, test code only): the mine area, what the 我的 tab and
 * its settings ask of the school's server. The member's profile gets the tab's counts and the
 * header's background before the account area answers it (00010); the header background's upload
 * (00143); the private messages (00013) and the unread counts of private messages (00045),
 * friends' feeds (00064) and system notices (www.kidsapp.example/api/notice/index); the error log
 * that the feedback screen sends (00402 op 10); the VIP page's introduction (00426 op 1, from the
 * seed's "vip_intro").
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class MineArea implements Area {

    /**
     * the forum counts of the tab's header: the stand-in's forum keeps no member's threads,
     * replies, follows, favourites or likes (see ScreensArea), so each of them counts 0
     */
    private static final String[] FORUM_COUNTS = {"threads", "posts", "following", "follower", "collection", "praise"};

    /** uid -> the URLs of the error logs that the member sent */
    private final Map<String, JSONArray> mErrorLogs = new HashMap<String, JSONArray>();

    @Override
    public synchronized Reply handle(Request req, Store store) {
        if (req.path.equals(Paths.API)) {
            switch (String.valueOf(req.api())) {
                case "00010":
                    return ownProfile(req, store);
                case "00143":
                    return background(req, store);
                case "00045":
                    return unread(store, req, "msgs");
                case "00064":
                    return unread(store, req, "unread");
                case "00013":
                    return privateMessages(req, store);
                default:
                    return null;
            }
        }
        if (req.path.equals("/api/notice/index")) {
            // the stand-in sends no push notices, so none is new
            return Reply.ok("").with("new", 0).with("list", new JSONArray());
        }
        if (req.path.equals(Paths.SHOP_API) && "00402".equals(req.api()) && "10".equals(req.op())) {
            return errorLog(req, store);
        }
        if (req.path.equals(Paths.SHOP_API) && "00426".equals(req.api()) && "1".equals(req.op())) {
            // the VIP page's banners, privileges and media, as the operator made them (the seed)
            return Reply.ok("").with("data", store.seed.getJSONObject("vip_intro"));
        }
        return null;
    }

    /**
     * 00010: before the account area answers, the member's profile gets what the tab reads of it
     * that nothing else sets: the forum counts, the bio, the credits and the header's background
     */
    private Reply ownProfile(Request req, Store store) {
        Store.Account me = store.signedIn(req);
        if (me != null) {
            for (String count : FORUM_COUNTS) {
                me.profile.putIfAbsent(count, "0");
            }
            me.profile.putIfAbsent("bio", "");
            me.profile.putIfAbsent("credits", 0);
            me.profile.putIfAbsent("bgimage", "");
        }
        return null;
    }

    /** 00143: the header's background (the file "image"), kept and served back by its URL */
    private Reply background(Request req, Store store) {
        Store.Account me = store.signedIn(req);
        if (me == null) {
            return Reply.refuse("登录已失效，请重新登录");
        }
        Request.Upload image = req.file("image");
        if (image == null || image.data.length == 0) {
            return Reply.refuse("请选择图片");
        }
        String url = store.keepUpload(image);
        me.profile.put("bgimage", url);
        JSONObject inf = new JSONObject(true);
        inf.put("bgimage", url);
        return Reply.ok("上传成功").with("inf", inf);
    }

    /** 00045 and 00064: no private message or friend's feed reaches a member through the stand-in */
    private Reply unread(Store store, Request req, String key) {
        if (store.signedIn(req) == null) {
            return Reply.refuse("登录已失效，请重新登录");
        }
        JSONObject inf = new JSONObject(true);
        inf.put(key, "0");
        return Reply.ok("").with("inf", inf);
    }

    /** 00013: the member's private messages; none reaches a member through the stand-in */
    private Reply privateMessages(Request req, Store store) {
        if (store.signedIn(req) == null) {
            return Reply.refuse("登录已失效，请重新登录");
        }
        JSONObject inf = new JSONObject(true);
        inf.put("list", new JSONArray());
        return Reply.ok("").with("inf", inf);
    }

    /** 00402 op 10: the error log zip (the file "File"), kept for the school's developers */
    private Reply errorLog(Request req, Store store) {
        Store.Account me = store.signedIn(req);
        if (me == null) {
            return Reply.refuse("登录已失效，请重新登录");
        }
        Request.Upload log = req.file("File");
        if (log == null) {
            return Reply.refuse("没有错误日志");
        }
        JSONArray logs = mErrorLogs.get(me.uid);
        if (logs == null) {
            logs = new JSONArray();
            mErrorLogs.put(me.uid, logs);
        }
        logs.add(store.keepUpload(log));
        return Reply.ok("提交成功");
    }
}
