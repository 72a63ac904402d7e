/*
 * Backend stand-in (package stub.server, test code only): score, shop, VIP, invites and the
 * forum search. The goods (00090 list, 00091 detail, /api/user/goods in groups), the exchange of
 * a good for credits (00092: spends the member's credits, kept in the profile as "credits", and
 * is refused when they don't cover the price), the points record (00093) and exchange record
 * (00094), the tasks (00083); the VIP web pages (the intro is the mine area's): the packages,
 * the order of one (an unpaid order with its WeChat payment link), and the order's state
 * after the payment answer (flow.php?step=app_paid); the invite image (/api/invite/getimage) and
 * the invite page (its rule and the invite link; the 我的 tab and the task list open it as
 * /api/invite/welcome/); the forum's suggested keywords (00021), its threads found by keyword (00015, in
 * subject or message) and the goods found by keyword (shop api 00422 op 1). Goods, tasks,
 * keywords, the VIP packages and the first points come from the seed's "shop".
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShopArea implements Area {

    /** the forum, whose threads a search looks through */
    private final ScreensArea mScreens;

    /** uid -> the member's points record, newest first */
    private final Map<String, JSONArray> mPoints = new LinkedHashMap<String, JSONArray>();
    /** uid -> the member's exchanges, newest first */
    private final Map<String, JSONArray> mExchanges = new LinkedHashMap<String, JSONArray>();
    /** sn -> a VIP order (never paid): sn and package */
    private final Map<String, JSONObject> mVipOrders = new LinkedHashMap<String, JSONObject>();

    public ShopArea(ScreensArea screens) {
        mScreens = screens;
    }

    @Override
    public synchronized Reply handle(Request req, Store store) {
        JSONObject shop = store.seed.getJSONObject("shop");
        if (req.path.equals("/api/user/goods")) {
            return goodsGroups(shop);
        }
        if (req.path.equals("/api/invite/getimage")) {
            return store.signedIn(req) == null ? Reply.refuse("登录已失效，请重新登录")
                    : Reply.ok("").with("data", new JSONObject().fluentPut("img", shop.getString("invite_image")));
        }
        if (req.path.equals("/index/invite/rule.html") || req.path.equals("/api/invite/welcome/")) {
            return html("邀请好友", "<p>邀请好友注册，每位好友得50积分。</p><a href=\"childedu://invite\">邀请好友</a>");
        }
        if (req.path.equals("/mobile/vip.php")) {
            return vipPackages(shop);
        }
        if (req.path.matches("/mobile/vip_buy_\\d+\\.php")) {
            return vipOrder(req.path.replaceAll("\\D", ""), store, shop);
        }
        if (req.path.equals("/mobile/flow.php") && "app_paid".equals(req.param("step"))) {
            return vipPaid(req);
        }
        if (req.path.equals(Paths.SHOP_API) && "00422".equals(req.api()) && "1".equals(req.op())) {
            return searchGoods(req, shop);
        }
        if (!req.path.equals(Paths.API)) {
            return null;
        }
        String api = String.valueOf(req.api());
        if (api.equals("00021")) {
            return Reply.ok("").with("inf", shop.getJSONArray("search_keywords"));
        }
        if (api.equals("00015")) {
            return searchThreads(req);
        }
        if (!api.equals("00083") && !api.equals("00090") && !api.equals("00091") && !api.equals("00092")
                && !api.equals("00093") && !api.equals("00094")) {
            return null;
        }
        Store.Account me = store.signedIn(req);
        if (me == null) {
            return Reply.refuse("登录已失效，请重新登录");
        }
        JSONObject inf = new JSONObject(true);
        switch (api) {
            case "00083":
                inf.put("taskList", shop.getJSONArray("tasks"));
                break;
            case "00090":
                inf.put("shopList", page(shop.getJSONArray("goods"), req));
                break;
            case "00091":
                JSONObject goods = goods(shop, req.param("sid"));
                if (goods == null) {
                    return Reply.refuse("商品不存在");
                }
                return Reply.ok("").with("inf", goods);
            case "00092":
                return exchange(req, store, me, shop);
            case "00093":
                inf.put("creditList", page(points(me, shop), req));
                break;
            default:
                inf.put("creditList", page(exchanges(me), req));
                break;
        }
        return Reply.ok("").with("inf", inf);
    }

    private static JSONObject goods(JSONObject shop, String id) {
        for (Object o : shop.getJSONArray("goods")) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** the rows of page ("page", from 1) of "pageSize" */
    private static JSONArray page(JSONArray rows, Request req) {
        int size = Math.max(1, req.intParam("pageSize", 20));
        int from = (Math.max(1, req.intParam("page", 1)) - 1) * size;
        JSONArray page = new JSONArray();
        for (int i = from; i < rows.size() && i < from + (long) size; i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    /** /api/user/goods: the seed's groups, each with its goods */
    private static Reply goodsGroups(JSONObject shop) {
        JSONArray groups = new JSONArray();
        for (Object o : shop.getJSONArray("goods_groups")) {
            JSONObject seed = (JSONObject) o;
            JSONArray list = new JSONArray();
            for (Object id : seed.getJSONArray("goods")) {
                list.add(goods(shop, String.valueOf(id)));
            }
            JSONObject group = new JSONObject(true);
            group.put("title", seed.getString("title"));
            group.put("icon", seed.getString("icon"));
            group.put("data", list);
            groups.add(group);
        }
        return Reply.ok("").with("data", groups);
    }

    private JSONArray points(Store.Account me, JSONObject shop) {
        JSONArray rows = mPoints.get(me.uid);
        if (rows == null) {
            JSONArray seed = shop.getJSONObject("points").getJSONArray(me.username);
            rows = new JSONArray();
            for (int i = seed == null ? -1 : seed.size() - 1; i >= 0; i--) {
                rows.add(seed.get(i));
            }
            mPoints.put(me.uid, rows);
        }
        return rows;
    }

    private JSONArray exchanges(Store.Account me) {
        JSONArray rows = mExchanges.get(me.uid);
        if (rows == null) {
            rows = new JSONArray();
            mExchanges.put(me.uid, rows);
        }
        return rows;
    }

    /** 00092: count of the good sid to username, mobile and address, paid with the member's credits */
    private Reply exchange(Request req, Store store, Store.Account me, JSONObject shop) {
        JSONObject goods = goods(shop, req.param("sid"));
        if (goods == null) {
            return Reply.refuse("商品不存在");
        }
        int count = req.intParam("count", 0);
        if (count < 1) {
            return Reply.refuse("兑换数量不对");
        }
        if (req.param("username", "").trim().isEmpty() || req.param("address", "").trim().isEmpty()
                || req.param("mobile", "").trim().isEmpty()) {
            return Reply.refuse("请填写收货人和地址");
        }
        int price = goods.getIntValue("credit") * count;
        int credits = me.profile.getIntValue("credits");
        if (price > credits) {
            return Reply.refuse("积分不足");
        }
        me.profile.put("credits", credits - price);
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        JSONObject spent = new JSONObject(true);
        spent.put("title", "兑换" + goods.getString("name") + (count > 1 ? " x" + count : ""));
        spent.put("credit", String.valueOf(-price));
        spent.put("dateline", now);
        points(me, shop).add(0, spent);
        JSONObject order = new JSONObject(true);
        order.putAll(spent);
        order.put("id", String.valueOf(store.nextId()));
        order.put("sid", goods.getString("id"));
        order.put("count", count);
        order.put("username", req.param("username").trim());
        order.put("mobile", req.param("mobile").trim());
        order.put("address", req.param("address").trim());
        exchanges(me).add(0, order);
        return Reply.ok("兑换成功").with("inf", new JSONObject().fluentPut("success", 1));
    }

    /** 00422 op 1: page "page" (10 a page) of the goods whose name or description holds "keyword" */
    private static Reply searchGoods(Request req, JSONObject shop) {
        String keyword = req.param("keyword", "").trim();
        JSONArray found = new JSONArray();
        for (Object o : shop.getJSONArray("goods")) {
            JSONObject goods = (JSONObject) o;
            if (!keyword.isEmpty() && (goods.getString("name").contains(keyword) || goods.getString("des").contains(keyword))) {
                found.add(goods);
            }
        }
        int from = (Math.max(1, req.intParam("page", 1)) - 1) * 10;
        JSONArray page = new JSONArray();
        for (int i = from; i < found.size() && i < from + 10; i++) {
            page.add(found.get(i));
        }
        return Reply.ok("").with("inf", page).with("is_continue", found.size() > from + 10 ? 1 : 0);
    }

    private static Reply html(String title, String body) {
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
        return Reply.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * vip.php?act=packages: the VIP packages, each with the link that orders it, a .php page of the
     * shop's host as the app's VIP tab knows it (which opens such a page in the app's web screen)
     */
    private static Reply vipPackages(JSONObject shop) {
        StringBuilder body = new StringBuilder("<ul>");
        for (Object o : shop.getJSONObject("vip").getJSONArray("packages")) {
            JSONObject p = (JSONObject) o;
            body.append("<li>").append(p.getString("name")).append(" ￥").append(p.getString("price"))
                    .append(" <a href=\"http://shop.example/mobile/vip_buy_").append(p.getString("package_id"))
                    .append(".php\">开通</a></li>");
        }
        return html("开通VIP", body.append("</ul>").toString());
    }

    /** vip_buy_(package_id).php: a new unpaid order of the package and its WeChat payment link */
    private Reply vipOrder(String packageId, Store store, JSONObject shop) {
        JSONObject pack = null;
        for (Object o : shop.getJSONObject("vip").getJSONArray("packages")) {
            if (((JSONObject) o).getString("package_id").equals(packageId)) {
                pack = (JSONObject) o;
            }
        }
        if (pack == null) {
            return Reply.notFound("vip package " + packageId);
        }
        String sn = "vip" + store.nextId();
        JSONObject order = new JSONObject(true);
        order.put("sn", sn);
        order.put("package", pack);
        mVipOrders.put(sn, order);
        String pay = "childedu://wxpay?appid=wx0standin&partnerid=1900000109&prepayid=wx" + sn
                + "&noncestr=" + Integer.toHexString(sn.hashCode()) + "&timestamp=" + System.currentTimeMillis() / 1000
                + "&package=Sign%3DWXPay&sign=" + Integer.toHexString((sn + "sign").hashCode()) + "&sn=" + sn;
        return html("确认订单", "<p>订单号 " + sn + "：" + pack.getString("name") + " ￥" + pack.getString("price")
                + "</p><a href=\"" + pay.replace("&", "&amp;") + "\">微信支付</a>");
    }

    /** flow.php?step=app_paid&sn=&ret=: what the server knows of the order after the app's pay answer */
    private Reply vipPaid(Request req) {
        JSONObject order = mVipOrders.get(req.param("sn", ""));
        if (order == null) {
            return Reply.notFound("order " + req.param("sn"));
        }
        // the stand-in takes no payment, so an order stays unpaid whatever the app was told
        return html("支付未完成", "<p>订单 " + order.getString("sn") + " 未支付，请重新支付</p>");
    }

    /** 00015: the threads whose subject or message holds keyword, newest first */
    private Reply searchThreads(Request req) {
        String keyword = req.param("keyword", "").trim();
        JSONArray rows = new JSONArray();
        List<JSONObject> threads = mScreens.threads();
        for (int i = threads.size() - 1; i >= 0 && !keyword.isEmpty(); i--) {
            JSONObject t = threads.get(i);
            if (t.getString("subject").contains(keyword) || t.getString("message").contains(keyword)) {
                rows.add(t);
            }
        }
        return Reply.ok("").with("list", rows);
    }
}
