/*
 * Backend stand-in (package stub.server, test code only): the requests of the screens that the
 * app starts and the first commit did not hold. Gifts on a show: giving one (op GiftGiving) and
 * the givers of each gift (op GetGiftsInfo), kept per show and per dubbing flag.
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ScreensArea implements Area {

    /** the number of gift kinds (gift_code 1 to 8) */
    private static final int GIFT_KINDS = 8;

    /** "msgId/isDubbing" -> the gift lists of that show, index giftCode - 1 */
    private final Map<String, JSONArray[]> mGifts = new HashMap<String, JSONArray[]>();

    @Override
    public Reply handle(Request req, Store store) {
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
}
