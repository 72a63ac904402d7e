/*
 * Backend stand-in (package stub.server, test code only): the content area. What an operator
 * makes comes from the seed ("content"): media, link types and their sub types, the category
 * pages, the learning resource page, albums and system recommendations. What
 * members do is kept here: their collections (favorites). A recommendation that a teacher sends
 * on to its classes (00408 op 1) is the class area's, listed there with the class's recommendations.
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContentArea implements Area {

    /** the entries of one page of a paged list */
    static final int PAGE_SIZE = 10;

    /** uid -> the member's favorites, oldest first */
    private final Map<String, List<JSONObject>> mFavorites = new LinkedHashMap<String, List<JSONObject>>();

    @Override
    public synchronized Reply handle(Request req, Store store) {
        JSONObject content = store.seed.getJSONObject("content");
        if (content == null) {
            return null;
        }
        String api = String.valueOf(req.api());
        if (req.path.equals(Paths.OPEN_API)) {
            String opt = req.param("opt", "");
            if (api.equals("00228") && opt.equals("get_sub_types")) {
                return Reply.ok("").with("data", subTypes(content, req.intParam("type_id", 0)));
            }
            if (api.equals("00228") && opt.equals("get_new_category_page_data")) {
                JSONObject pages = content.getJSONObject("category_pages");
                return categories(content, pages == null ? null : pages.getJSONArray(req.param("position", "")));
            }
            if (api.equals("00228") && opt.equals("get_app_category_page_data")) {
                return categories(content, content.getJSONArray("app_category_page"));
            }
            if (api.equals("00228") && opt.equals("get_kid_study_resource_page")) {
                return categories(content, content.getJSONArray("learn_resource_page"));
            }
            if (api.equals("00226") && opt.equals("type_info_with_medias")) {
                // MediaTypeActivity names the media type alone (link_id 0)
                int linkId = req.intParam("link_id", 0);
                return typeWithMedias(content, linkId != 0 ? linkId : req.intParam("type_id", 0));
            }
            if (api.equals("00230") && opt.equals("collection_media_list")) {
                return album(content, req);
            }
            return null;
        }
        if (!req.path.equals(Paths.SHOP_API)) {
            return null;
        }
        boolean recommendList = api.equals("00410") && "1".equals(req.op()) && "1".equals(req.param("sys_recommend"));
        if (!api.equals("00408") && !recommendList) {
            return null;
        }
        Store.Account me = store.signedIn(req);
        if (me == null) {
            return Reply.refuse("登录已失效，请重新登录");
        }
        if (recommendList) {
            return paged(content.getJSONArray("system_recommendations"), req.intParam("page", 1));
        }
        switch (req.param("op", "")) {
            case "2":
                return toggleFavorite(req, me);
            case "3":
                return favorites(req, me);
            case "4":
                return deleteFavorites(req, me);
            default:
                return Reply.refuse("未知操作");
        }
    }

    static JSONObject media(JSONObject content, int mediaId) {
        JSONArray media = content.getJSONArray("media");
        for (int i = 0; media != null && i < media.size(); i++) {
            if (media.getJSONObject(i).getIntValue("media_id") == mediaId) {
                return media.getJSONObject(i);
            }
        }
        return null;
    }

    static JSONObject linkType(JSONObject content, int typeId) {
        JSONArray types = content.getJSONArray("link_types");
        for (int i = 0; types != null && i < types.size(); i++) {
            if (types.getJSONObject(i).getIntValue("type_id") == typeId) {
                return types.getJSONObject(i);
            }
        }
        return null;
    }

    /** the link types under the parent type (a type may stand under several: "parents") */
    static JSONArray subTypes(JSONObject content, int parentId) {
        JSONArray list = new JSONArray();
        JSONArray types = content.getJSONArray("link_types");
        for (int i = 0; types != null && i < types.size(); i++) {
            JSONArray parents = types.getJSONObject(i).getJSONArray("parents");
            if (parents != null && parents.contains(parentId)) {
                list.add(types.getJSONObject(i));
            }
        }
        return list;
    }

    /** categories (type ids of link types) with their sub types, as the category pages show them */
    static Reply categories(JSONObject content, JSONArray typeIds) {
        if (typeIds == null) {
            return Reply.refuse("没有该分类");
        }
        JSONArray data = new JSONArray();
        for (int i = 0; i < typeIds.size(); i++) {
            JSONObject type = linkType(content, typeIds.getIntValue(i));
            if (type != null) {
                JSONObject category = (JSONObject) type.clone();
                category.put("sub_types", subTypes(content, type.getIntValue("type_id")));
                data.add(category);
            }
        }
        return Reply.ok("").with("data", data);
    }

    /** 00226: a link type and the media of it */
    private static Reply typeWithMedias(JSONObject content, int linkId) {
        JSONObject type = linkType(content, linkId);
        if (type == null) {
            return Reply.refuse("没有该栏目");
        }
        JSONObject info = new JSONObject(true);
        info.put("type_name", type.getString("type_name"));
        info.put("type_desc", type.getString("short_desc"));
        info.put("banner_img", type.getString("banner_img"));
        info.put("img_url", type.getString("icon_img"));
        // the list style of MediaInfoListAdapter: 1 pictures and text (0, text only, is not used)
        info.put("media_show_type", 1);
        JSONArray medias = new JSONArray();
        JSONArray all = content.getJSONArray("media");
        for (int i = 0; all != null && i < all.size(); i++) {
            if (all.getJSONObject(i).getIntValue("type_id") == linkId) {
                medias.add(all.getJSONObject(i));
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("type", info);
        data.put("medias", medias);
        return Reply.ok("").with("data", data);
    }

    /** 00230: one page of an album's media */
    private static Reply album(JSONObject content, Request req) {
        JSONObject albums = content.getJSONObject("albums");
        JSONArray ids = albums == null ? null : albums.getJSONArray(req.param("collection_id", ""));
        if (ids == null) {
            return Reply.refuse("专辑不存在");
        }
        JSONArray media = new JSONArray();
        for (int i = 0; i < ids.size(); i++) {
            JSONObject m = media(content, ids.getIntValue(i));
            if (m != null) {
                media.add(m);
            }
        }
        return paged(media, req.intParam("page", 1));
    }

    /** page (from 1) of the list, with page and is_continue beside the data */
    static Reply paged(JSONArray list, int page) {
        JSONArray all = list == null ? new JSONArray() : list;
        int from = Math.max(0, (Math.max(page, 1) - 1) * PAGE_SIZE);
        JSONArray data = new JSONArray();
        for (int i = from; i < all.size() && i < from + PAGE_SIZE; i++) {
            data.add(all.get(i));
        }
        return Reply.ok("").with("page", Math.max(page, 1)).with("is_continue", from + PAGE_SIZE < all.size() ? 1 : 0)
                .with("data", data);
    }

    private List<JSONObject> favoritesOf(Store.Account me) {
        List<JSONObject> list = mFavorites.get(me.uid);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            mFavorites.put(me.uid, list);
        }
        return list;
    }

    /** 00408 op 2: collects the media of data_type, or takes it out when it is collected already */
    private Reply toggleFavorite(Request req, Store.Account me) {
        String mediaId = req.param("media_id", req.param("series_id", ""));
        if (mediaId.isEmpty()) {
            return Reply.refuse("收藏的内容不存在");
        }
        List<JSONObject> list = favoritesOf(me);
        for (int i = 0; i < list.size(); i++) {
            JSONObject f = list.get(i);
            if (mediaId.equals(f.getString("media_id")) && req.param("data_type", "").equals(f.getString("data_type"))) {
                list.remove(i);
                return Reply.ok("已取消收藏");
            }
        }
        JSONObject f = new JSONObject(true);
        f.put("favorite_id", list.size() == 0 ? 1 : list.get(list.size() - 1).getIntValue("favorite_id") + 1);
        f.put("data_type", req.param("data_type", ""));
        f.put("media_id", mediaId);
        f.put("media_name", req.param("media_name", req.param("series_name", "")));
        f.put("name", f.getString("media_name"));
        f.put("is_audio", req.intParam("is_audio", 0));
        f.put("image_url", req.param("image_url", ""));
        f.put("thumb_img", req.param("image_url", ""));
        f.put("path", req.param("path", ""));
        list.add(f);
        return Reply.ok("收藏成功");
    }

    /** 00408 op 3: the favorites of data_type; media_type 1 audio, 2 video, 0 any */
    private Reply favorites(Request req, Store.Account me) {
        int mediaType = req.intParam("media_type", 0);
        JSONArray data = new JSONArray();
        List<JSONObject> list = favoritesOf(me);
        for (int i = list.size() - 1; i >= 0; i--) {
            JSONObject f = list.get(i);
            boolean audio = f.getIntValue("is_audio") == 1;
            if (req.param("data_type", "").equals(f.getString("data_type"))
                    && (mediaType == 0 || (mediaType == 1) == audio)) {
                data.add(f);
            }
        }
        return Reply.ok("").with("data", data);
    }

    /** 00408 op 4: deletes the favorites whose ids are in favorite_id (comma separated) */
    private Reply deleteFavorites(Request req, Store.Account me) {
        List<String> ids = new ArrayList<String>();
        for (String id : req.param("favorite_id", "").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        if (ids.isEmpty()) {
            return Reply.refuse("请选择要删除的收藏");
        }
        List<JSONObject> list = favoritesOf(me);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (ids.contains(list.get(i).getString("favorite_id"))) {
                list.remove(i);
            }
        }
        return Reply.ok("删除成功");
    }
}
