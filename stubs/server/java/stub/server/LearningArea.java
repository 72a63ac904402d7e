/*
 * Backend stand-in (package stub.server, test code only): the learning area, the 宝贝 tab and the
 * lists that it opens. From the seed ("content"): the home page data (00228
 * get_app_home_page_data, categories with their sub types), the function pager under its banner
 * (00232), the banner ads (00020), the recommended media (00226 get_recommend_media), the gold
 * anchors and their media (00230 anchor_list, anchor_info), media found by keyword (00226
 * search_media), and the daily lists (00407): articles (a_type 4), stories (2) and books (6) and
 * the system messages (11); the page of an article (of the articles or the system's recommendations,
 * its text the seed's "article"). The ads that the app asks for by type and position (00499) are
 * answered closed: no operator has placed one. For the player: a media's details (00226
 * media_detail) and the media recommended beside it (00228 get_media_recommend_data), the
 * members' comments on a media (00420 GetMediaComment, MediaComment, MediaCommentPraise: kept
 * here) and on a drawing or dubbing (GetPicBookComment, PicBookComment), the media that a parent
 * forbids (/api/user/is_dislike, dislike, dislike_list, kept per member), and the media files
 * themselves (GET of a seed media's path: silent MP3 frames as long as the media, up to a second,
 * or an empty MP4 for a video). The media-show tabs (00420 GetTypeList, per parent_id: 33 the
 * picture-book dubbing, 17 the drawing videos), their picture books (PicBookShowHomePage; by name: SearchPicBook) and
 * videos (VideoShowHomePage), and a drawing video's details (GetVideoDetail) with the members who
 * drew it (UploadVideoDubbing: a member's voices on it, kept here; UserVideoDubbing: one of them).
 * The media show's uploads (AddMediaShow, kept here; get_user_school_info prefills the member's
 * child, school and teacher) and their lists per tab (GetMediaShow). A series and its media
 * (00226 getSeriesMedias) and its rate and comments (00226 GetMediaComment). A board's threads
 * with pictures (00025: the forum's threads of fid that carry attachments, newest first).
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LearningArea implements Area {

    private static final String USER_API = "/api/user/";

    /** the forum, whose threads the board with pictures lists */
    private final ScreensArea mScreens;

    /** uid -> the media ids that the member forbids */
    private final Map<String, List<Integer>> mDislikes = new LinkedHashMap<String, List<Integer>>();
    /** media id -> the comments on it, newest first */
    private final Map<Integer, JSONArray> mComments = new LinkedHashMap<Integer, JSONArray>();
    /** dubbing id -> the comments on that drawing or dubbing (PicBookComment), newest first */
    private final Map<Integer, JSONArray> mDubbingComments = new LinkedHashMap<Integer, JSONArray>();
    /** the members' drawing-video dubbings (UploadVideoDubbing), oldest first */
    private final List<JSONObject> mVideoDubbings = new ArrayList<JSONObject>();
    /** the members' media show uploads (AddMediaShow), newest first */
    private final List<JSONObject> mShows = new ArrayList<JSONObject>();

    public LearningArea(ScreensArea screens) {
        mScreens = screens;
    }

    @Override
    public synchronized Reply handle(Request req, Store store) {
        JSONObject content = store.seed.getJSONObject("content");
        String api = String.valueOf(req.api());
        String opt = req.param("opt", "");
        Reply file = req.isGet() ? mediaFile(content, req) : null;
        if (file != null) {
            return file;
        }
        if (req.path.startsWith(USER_API)) {
            return dislike(req, store, req.path.substring(USER_API.length()));
        }
        if (req.path.equals(Paths.SHOP_API) && api.equals("00420") && "GetTypeList".equals(req.op())) {
            JSONArray tabs = content.getJSONObject("media_show_tabs").getJSONArray(req.param("parent_id", ""));
            return Reply.ok("").with("data", tabs == null ? new JSONArray() : tabs);
        }
        if (req.path.equals(Paths.SHOP_API) && api.equals("00420")
                && ("PicBookShowHomePage".equals(req.op()) || "VideoShowHomePage".equals(req.op()))) {
            return showItems(content, req);
        }
        if (req.path.equals(Paths.SHOP_API) && api.equals("00420") && "SearchPicBook".equals(req.op())) {
            return searchPicBooks(content, req);
        }
        if (req.path.equals(Paths.SHOP_API) && api.equals("00420") && "GetVideoDetail".equals(req.op())) {
            JSONObject video = videoDetail(content, req.intParam("msg_id", 0));
            return video == null ? Reply.refuse("视频不存在") : Reply.ok("").with("data", video);
        }
        if (req.path.equals(Paths.SHOP_API) && api.equals("00420") && "UploadVideoDubbing".equals(req.op())) {
            return uploadVideoDubbing(content, req, store);
        }
        if (req.path.equals(Paths.SHOP_API) && api.equals("00420") && "UserVideoDubbing".equals(req.op())) {
            return userVideoDubbing(content, req.intParam("dubbing_id", 0));
        }
        if (req.path.equals(Paths.SHOP_API) && api.equals("00420") && "get_user_school_info".equals(req.op())) {
            return schoolInfo(req, store);
        }
        if (req.path.equals(Paths.SHOP_API) && api.equals("00420") && "AddMediaShow".equals(req.op())) {
            return addShow(content, req, store);
        }
        if (req.path.equals(Paths.SHOP_API) && api.equals("00420") && "GetMediaShow".equals(req.op())) {
            return shows(content, req, store);
        }
        if (req.path.equals(Paths.SHOP_API) && api.equals("00420") && "GetMediaComment".equals(req.op())) {
            JSONArray comments = mComments.get(req.intParam("media_id", 0));
            return Reply.ok("").with("data", comments == null ? new JSONArray() : comments);
        }
        if (req.path.equals(Paths.SHOP_API) && api.equals("00420") && "GetPicBookComment".equals(req.op())) {
            return ContentArea.paged(mDubbingComments.get(req.intParam("dubbing_id", 0)), req.intParam("page", 1));
        }
        if (req.path.equals(Paths.SHOP_API) && api.equals("00420") && "PicBookComment".equals(req.op())) {
            return dubbingComment(req, store);
        }
        if (req.path.equals(Paths.SHOP_API) && api.equals("00420")
                && ("MediaComment".equals(req.op()) || "MediaCommentPraise".equals(req.op()))) {
            return comment(req, store);
        }
        if (req.path.equals(Paths.API) && api.equals("00020")) {
            JSONObject inf = new JSONObject(true);
            inf.put("ads", content.getJSONArray("forum_ads"));
            return Reply.ok("").with("inf", inf);
        }
        if (req.path.equals(Paths.API) && api.equals("00025")) {
            return threadsWithPictures(req);
        }
        if (req.path.equals(Paths.SHOP_API) && api.equals("00407")) {
            return dailyList(req, store, content);
        }
        if (req.path.startsWith("/article/")) {
            return article(req, content);
        }
        if (!req.path.equals(Paths.OPEN_API)) {
            return null;
        }
        if (api.equals("00228") && opt.equals("get_app_home_page_data")) {
            return ContentArea.categories(content, content.getJSONArray("home_page"));
        }
        if (api.equals("00232")) {
            return Reply.ok("").with("data", content.getJSONArray("function_pager"));
        }
        if (api.equals("00499")) {
            return closedAds(req);
        }
        if (api.equals("00226") && opt.equals("get_recommend_media")) {
            return recommended(content, req.intParam("is_limit", 0) == 1);
        }
        if (api.equals("00226") && opt.equals("media_detail")) {
            return mediaDetail(content, req.intParam("media_id", 0));
        }
        if (api.equals("00228") && opt.equals("get_media_recommend_data")) {
            JSONObject media = ContentArea.media(content, req.intParam("media_id", 0));
            JSONObject type = media == null ? null : ContentArea.linkType(content, media.getIntValue("type_id"));
            JSONArray parents = new JSONArray();
            if (type != null && !type.getJSONArray("parents").isEmpty()) {
                parents.add(type.getJSONArray("parents").get(0));
            }
            return ContentArea.categories(content, parents);
        }
        if (api.equals("00226") && opt.equals("search_media")) {
            return search(content, req);
        }
        if (api.equals("00226") && opt.equals("getSeriesMedias")) {
            return seriesMedias(content, req.intParam("series_id", 0));
        }
        if (api.equals("00226") && opt.equals("GetMediaComment")) {
            return seriesComments(content, req);
        }
        if (api.equals("00230") && opt.equals("anchor_list")) {
            return anchors(content, req);
        }
        if (api.equals("00230") && opt.equals("anchor_info")) {
            return anchor(content, req);
        }
        return null;
    }

    private static JSONArray medias(JSONObject content, JSONArray ids) {
        JSONArray list = new JSONArray();
        for (int i = 0; ids != null && i < ids.size(); i++) {
            JSONObject media = ContentArea.media(content, ids.getIntValue(i));
            if (media != null) {
                list.add(media);
            }
        }
        return list;
    }

    /** 00499: one entry per ad asked for ("data": type and position_id), each closed */
    private static Reply closedAds(Request req) {
        JSONArray asked = JSON.parseArray(req.param("data", "[]"));
        JSONArray data = new JSONArray();
        for (int i = 0; i < asked.size(); i++) {
            JSONObject ad = new JSONObject(true);
            ad.put("type", asked.getJSONObject(i).getString("type"));
            ad.put("position_id", asked.getJSONObject(i).getString("position_id"));
            ad.put("open", 0);
            ad.put("result", new JSONArray());
            data.add(ad);
        }
        return Reply.ok("").with("data", data);
    }

    /** 00226 get_recommend_media: the recommended type and its media, the first three when limited */
    private static Reply recommended(JSONObject content, boolean limit) {
        JSONObject type = ContentArea.linkType(content, content.getIntValue("recommend_type"));
        if (type == null) {
            return Reply.refuse("暂无推荐");
        }
        JSONObject info = new JSONObject(true);
        info.put("type_name", type.getString("type_name"));
        info.put("icon_img", type.getString("icon_img"));
        JSONArray medias = new JSONArray();
        JSONArray all = content.getJSONArray("media");
        for (int i = 0; i < all.size() && (!limit || medias.size() < 3); i++) {
            if (all.getJSONObject(i).getIntValue("type_id") == type.getIntValue("type_id")) {
                medias.add(all.getJSONObject(i));
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("type", info);
        data.put("medias", medias);
        return Reply.ok("").with("data", data);
    }

    /** 00226 search_media: one page of the media whose name or description holds the keyword */
    private static Reply search(JSONObject content, Request req) {
        String keyword = req.param("keyword", "").trim();
        if (keyword.isEmpty()) {
            return Reply.refuse("请输入搜索内容");
        }
        JSONArray found = new JSONArray();
        JSONArray all = content.getJSONArray("media");
        for (int i = 0; i < all.size(); i++) {
            JSONObject media = all.getJSONObject(i);
            if (media.getString("name").contains(keyword) || media.getString("short_desc").contains(keyword)) {
                found.add(media);
            }
        }
        Reply page = ContentArea.paged(found, req.intParam("page", 1));
        JSONObject data = new JSONObject(true);
        data.put("medias", page.json().get("data"));
        return page.with("data", data);
    }

    /** the seed's series of that id, or null */
    private static JSONObject series(JSONObject content, int seriesId) {
        JSONArray all = content.getJSONArray("series");
        for (int i = 0; all != null && i < all.size(); i++) {
            if (all.getJSONObject(i).getIntValue("series_id") == seriesId) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** 00226 getSeriesMedias: a series (free, for everyone) and its media */
    private static Reply seriesMedias(JSONObject content, int seriesId) {
        JSONObject series = series(content, seriesId);
        if (series == null) {
            return Reply.refuse("系列不存在");
        }
        JSONObject type = new JSONObject(true);
        type.put("series_id", seriesId);
        type.put("series_name", series.getString("series_name"));
        type.put("type_desc", series.getString("type_desc"));
        type.put("img_url", series.getString("img_url"));
        type.put("favorable_rate", series.getIntValue("favorable_rate"));
        JSONArray medias = new JSONArray();
        JSONArray own = medias(content, series.getJSONArray("media"));
        for (int i = 0; i < own.size(); i++) {
            JSONObject media = (JSONObject) own.getJSONObject(i).clone();
            media.put("series_id", seriesId);
            media.put("series_name", series.getString("series_name"));
            medias.add(media);
        }
        JSONObject data = new JSONObject(true);
        data.put("type", type);
        data.put("medias", medias);
        return Reply.ok("").with("data", data);
    }

    /** 00226 GetMediaComment: a series' rate and its comments (no member has written one here) */
    private static Reply seriesComments(JSONObject content, Request req) {
        JSONObject series = series(content, req.intParam("series_id", 0));
        if (series == null) {
            return Reply.refuse("系列不存在");
        }
        Reply page = ContentArea.paged(new JSONArray(), req.intParam("page", 1));
        JSONObject data = new JSONObject(true);
        data.put("favorable_rate", series.getIntValue("favorable_rate"));
        data.put("comments", page.json().get("data"));
        return page.with("data", data);
    }

    /** an anchor as the lists show it: its media counted, the newest named */
    private static JSONObject anchorInfo(JSONObject content, JSONObject anchor) {
        JSONObject info = new JSONObject(true);
        info.put("anchor_id", anchor.getIntValue("anchor_id"));
        info.put("anchor_name", anchor.getString("anchor_name"));
        info.put("avatar_url", anchor.getString("avatar_url"));
        info.put("anchor_desc", anchor.getString("anchor_desc"));
        JSONArray medias = medias(content, anchor.getJSONArray("media"));
        info.put("media_count", medias.size());
        info.put("newest_media_name", medias.isEmpty() ? "" : medias.getJSONObject(0).getString("name"));
        return info;
    }

    /** 00230 anchor_list: one page of the anchors */
    private static Reply anchors(JSONObject content, Request req) {
        JSONArray anchors = content.getJSONArray("anchors");
        JSONArray list = new JSONArray();
        for (int i = 0; i < anchors.size(); i++) {
            list.add(anchorInfo(content, anchors.getJSONObject(i)));
        }
        return ContentArea.paged(list, req.intParam("page", 1));
    }

    /** 00230 anchor_info: the anchor and one page of its media */
    private static Reply anchor(JSONObject content, Request req) {
        JSONArray anchors = content.getJSONArray("anchors");
        for (int i = 0; i < anchors.size(); i++) {
            JSONObject anchor = anchors.getJSONObject(i);
            if (anchor.getIntValue("anchor_id") == req.intParam("anchor_id", 0)) {
                Reply page = ContentArea.paged(medias(content, anchor.getJSONArray("media")), req.intParam("page", 1));
                JSONObject data = new JSONObject(true);
                data.put("page", page.json().get("page"));
                data.put("is_continue", page.json().get("is_continue"));
                data.put("anchor", anchorInfo(content, anchor));
                data.put("media_list", page.json().get("data"));
                data.put("collection_list", new JSONArray());
                return Reply.ok("").with("data", data);
            }
        }
        return Reply.refuse("主播不存在");
    }

    /**
     * 00407: one page of the a_type's list, newest first. System messages (a_type 11) come as
     * sys_msg_list; articles (4) as last_msg_list; stories (2) and books (6) carry the newest one
     * in last_msg_list on the first page and the older ones in history_msg_list.
     */
    private static Reply dailyList(Request req, Store store, JSONObject content) {
        if (store.signedIn(req) == null) {
            return Reply.refuse("登录已失效，请重新登录");
        }
        String aType = req.param("a_type", "11");
        int page = Math.max(1, req.intParam("page", 1));
        JSONObject lists = content.getJSONObject("daily_lists");
        JSONArray all = aType.equals("11") ? content.getJSONArray("system_messages") : lists.getJSONArray(aType);
        if (all == null) {
            all = new JSONArray();
        }
        JSONArray last = new JSONArray();
        JSONArray history = new JSONArray();
        Reply reply;
        if (aType.equals("11") || aType.equals("4")) {
            reply = ContentArea.paged(all, page);
            if (aType.equals("4")) {
                last = (JSONArray) reply.json().get("data");
            }
        } else {
            if (page == 1 && !all.isEmpty()) {
                last.add(all.get(0));
            }
            JSONArray older = new JSONArray();
            older.addAll(all.subList(Math.min(1, all.size()), all.size()));
            reply = ContentArea.paged(older, page);
            history = (JSONArray) reply.json().get("data");
        }
        JSONObject data = new JSONObject(true);
        data.put("sys_msg_list", aType.equals("11") ? reply.json().get("data") : new JSONArray());
        data.put("last_msg_list", last);
        data.put("history_msg_list", history);
        return reply.with("data", data);
    }

    /** /article/N.html: the page of the article or system recommendation whose link it is */
    private static Reply article(Request req, JSONObject content) {
        JSONArray all = new JSONArray();
        all.addAll(content.getJSONObject("daily_lists").getJSONArray("4"));
        all.addAll(content.getJSONArray("system_recommendations"));
        for (int i = 0; i < all.size(); i++) {
            JSONObject article = all.getJSONObject(i);
            if (article.getString("jump_url").endsWith(req.path)) {
                String html = "<html><head><meta charset=\"utf-8\"><title>" + article.getString("title")
                        + "</title></head><body><h3>" + article.getString("title") + "</h3><p>"
                        + article.getString("article") + "</p></body></html>";
                return Reply.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        }
        return Reply.notFound("article " + req.path);
    }

    /** 00226 media_detail: the media, with the other media of its type as related stories */
    private static Reply mediaDetail(JSONObject content, int mediaId) {
        JSONObject media = ContentArea.media(content, mediaId);
        if (media == null) {
            return Reply.refuse("暂未找到该音视频的信息");
        }
        JSONObject data = (JSONObject) media.clone();
        data.put("milliseconds", media.getIntValue("seconds") * 1000);
        JSONArray related = new JSONArray();
        JSONArray all = content.getJSONArray("media");
        for (int i = 0; i < all.size(); i++) {
            JSONObject other = all.getJSONObject(i);
            if (other.getIntValue("type_id") == media.getIntValue("type_id") && other.getIntValue("media_id") != mediaId) {
                JSONObject story = new JSONObject(true);
                story.put("media_id", other.getIntValue("media_id"));
                story.put("title", other.getString("name"));
                story.put("short_desc", other.getString("short_desc"));
                story.put("image_url", other.getString("thumb_img"));
                story.put("play_count", other.getIntValue("play_count"));
                story.put("seconds", other.getIntValue("seconds"));
                related.add(story);
            }
        }
        data.put("related_story_list", related);
        data.put("related_book_list", new JSONArray());
        return Reply.ok("").with("data", data);
    }

    /** is_dislike (media_id forbidden?), dislike (forbid it, or allow it again without "dislike"), dislike_list */
    private Reply dislike(Request req, Store store, String name) {
        Store.Account me = store.account(req.param("uid", ""));
        if (me == null) {
            return Reply.refuse("登录已失效，请重新登录");
        }
        List<Integer> forbidden = mDislikes.get(me.uid);
        if (forbidden == null) {
            forbidden = new ArrayList<Integer>();
            mDislikes.put(me.uid, forbidden);
        }
        Integer mediaId = req.intParam("media_id", 0);
        JSONObject data = new JSONObject(true);
        data.put("state", 1);
        if ("is_dislike".equals(name)) {
            data.put("msg", "");
            data.put("is_dislike", forbidden.contains(mediaId) ? 1 : 0);
        } else if ("dislike".equals(name)) {
            forbidden.remove(mediaId);
            if ("1".equals(req.param("dislike"))) {
                forbidden.add(mediaId);
            }
            data.put("msg", forbidden.contains(mediaId) ? "已设置为禁止观看" : "已取消禁止观看");
            data.put("is_dislike", forbidden.contains(mediaId) ? 1 : 0);
        } else if ("dislike_list".equals(name)) {
            JSONObject content = store.seed.getJSONObject("content");
            JSONArray list = new JSONArray();
            for (Integer id : forbidden) {
                JSONObject media = ContentArea.media(content, id);
                if (media != null) {
                    list.add(media);
                }
            }
            return Reply.ok("").with("data", list);
        } else {
            return null;
        }
        return Reply.ok("").with("data", data);
    }

    /** the file of the seed media whose path was asked for; null for any other GET */
    private static Reply mediaFile(JSONObject content, Request req) {
        JSONArray all = content.getJSONArray("media");
        for (int i = 0; i < all.size(); i++) {
            JSONObject media = all.getJSONObject(i);
            String path = media.getString("path");
            if (path != null && path.endsWith(req.path) && path.contains("://" + req.host + "/")) {
                if (media.getIntValue("is_audio") != 1) {
                    // an MP4 with its file type box only
                    return Reply.bytes("video/mp4", new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
                }
                return Reply.bytes("audio/mpeg", silentMp3(Math.min(media.getIntValue("seconds"), 1)));
            }
        }
        return null;
    }

    /** PicBookShowHomePage, VideoShowHomePage: the tab (type_id) and one page of its books or videos */
    private static Reply showItems(JSONObject content, Request req) {
        int typeId = req.intParam("type_id", 0);
        JSONObject tab = null;
        for (Object tabs : content.getJSONObject("media_show_tabs").values()) {
            for (Object t : (JSONArray) tabs) {
                if (((JSONObject) t).getIntValue("code") == typeId) {
                    tab = (JSONObject) t;
                }
            }
        }
        if (tab == null) {
            return Reply.refuse("没有该栏目");
        }
        JSONArray items = new JSONArray();
        JSONArray all = content.getJSONArray("media_show_items");
        for (int i = 0; i < all.size(); i++) {
            if (all.getJSONObject(i).getIntValue("type_id") == typeId) {
                JSONObject item = (JSONObject) all.getJSONObject(i).clone();
                item.put("title", item.getString("book_name"));
                item.put("image_url", item.containsKey("image_url") ? item.getString("image_url") : item.getString("book_cover"));
                items.add(item);
            }
        }
        Reply page = ContentArea.paged(items, req.intParam("page", 1));
        JSONObject info = new JSONObject(true);
        info.put("banner_img", tab.getString("banner_img"));
        info.put("banner_link", "");
        JSONObject data = new JSONObject(true);
        data.put("picbook_info", info);
        data.put("list", page.json().get("data"));
        return page.with("data", data);
    }

    /** SearchPicBook: the picture books (not the drawing videos) whose name holds the keyword, all of them without one */
    private static Reply searchPicBooks(JSONObject content, Request req) {
        String keyword = req.param("keyword", "");
        JSONArray books = new JSONArray();
        JSONArray all = content.getJSONArray("media_show_items");
        for (int i = 0; i < all.size(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (item.getIntValue("is_video_dubbing") == 0 && item.getString("book_name").contains(keyword)) {
                books.add(item);
            }
        }
        return ContentArea.paged(books, req.intParam("page", 1));
    }

    /** GetVideoDetail: a drawing video, its steps, the members who drew it, and their drawings newest first as the hot list (none is praised here); null if none */
    private JSONObject videoDetail(JSONObject content, int msgId) {
        JSONArray all = content.getJSONArray("media_show_items");
        JSONObject video = null;
        for (int i = 0; i < all.size(); i++) {
            if (all.getJSONObject(i).getIntValue("msg_id") == msgId && all.getJSONObject(i).getIntValue("is_video_dubbing") == 1) {
                video = all.getJSONObject(i);
            }
        }
        if (video == null) {
            return null;
        }
        JSONArray finished = new JSONArray();
        for (JSONObject dubbing : mVideoDubbings) {
            if (dubbing.getIntValue("msg_id") == msgId) {
                JSONObject member = new JSONObject(true);
                for (String key : new String[]{"dubbing_id", "user_id", "name", "avatar"}) {
                    member.put(key, dubbing.getString(key));
                }
                finished.add(member);
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("msg_id", String.valueOf(msgId));
        data.put("title", video.getString("book_name"));
        data.put("content", video.getString("short_desc"));
        data.put("cover", video.getString("book_cover"));
        data.put("video_link", video.getString("video_link"));
        data.put("name", video.getString("book_name"));
        data.put("avatar", "");
        data.put("add_time", 0);
        data.put("score", "");
        data.put("level", video.getString("level"));
        for (String count : new String[]{"play_count", "praise_count", "comment_count", "is_praised"}) {
            data.put(count, "0");
        }
        data.put("finish_count", String.valueOf(finished.size()));
        data.put("collection_exist", 0);
        data.put("uploader", "");
        data.put("editors", "");
        data.put("copyright", "");
        data.put("detail", video.getJSONArray("detail"));
        data.put("finish_list", finished);
        JSONArray hot = new JSONArray();
        for (JSONObject dubbing : mVideoDubbings) {
            if (dubbing.getIntValue("msg_id") == msgId) {
                JSONObject item = new JSONObject(true);
                for (String key : new String[]{"dubbing_id", "name", "avatar", "add_time"}) {
                    item.put(key, dubbing.get(key));
                }
                item.put("praise_count", "0");
                hot.add(0, item);
            }
        }
        data.put("hot_list", hot);
        return data;
    }

    /** UploadVideoDubbing: the signed-in member's voices (voice0...) on the drawing video msg_id */
    private Reply uploadVideoDubbing(JSONObject content, Request req, Store store) {
        Store.Account me = store.signedIn(req);
        if (me == null) {
            return Reply.refuse("登录已失效，请重新登录");
        }
        int msgId = req.intParam("msg_id", 0);
        if (videoDetail(content, msgId) == null) {
            return Reply.refuse("视频不存在");
        }
        JSONObject voices = new JSONObject(true);
        for (Map.Entry<String, Request.Upload> e : req.files().entrySet()) {
            if (e.getKey().matches("voice\\d+")) {
                voices.put(e.getKey().substring(5), store.keepUpload(e.getValue()));
            }
        }
        JSONObject dubbing = new JSONObject(true);
        dubbing.put("dubbing_id", String.valueOf(store.nextId()));
        dubbing.put("msg_id", msgId);
        dubbing.put("user_id", me.uid);
        dubbing.put("name", req.param("child_name", "").isEmpty() ? me.nickname : req.param("child_name"));
        dubbing.put("avatar", me.avatar);
        dubbing.put("add_time", System.currentTimeMillis() / 1000);
        dubbing.put("short_desc", req.param("short_desc", ""));
        dubbing.put("voices", voices);
        int people = 0;
        for (JSONObject other : mVideoDubbings) {
            people += other.getIntValue("msg_id") == msgId ? 1 : 0;
        }
        mVideoDubbings.add(dubbing);
        JSONObject data = new JSONObject(true);
        data.put("people", people + 1);
        return Reply.ok("上传成功").with("data", data);
    }

    /** UserVideoDubbing: the drawing video of dubbing_id as its member drew it, each step with the member's voice */
    private Reply userVideoDubbing(JSONObject content, int dubbingId) {
        for (JSONObject dubbing : mVideoDubbings) {
            if (dubbing.getIntValue("dubbing_id") == dubbingId) {
                JSONObject data = videoDetail(content, dubbing.getIntValue("msg_id"));
                data.put("name", dubbing.getString("name"));
                data.put("avatar", dubbing.getString("avatar"));
                data.put("add_time", dubbing.getLongValue("add_time"));
                data.put("content", dubbing.getString("short_desc"));
                JSONArray steps = new JSONArray();
                for (int i = 0; i < data.getJSONArray("detail").size(); i++) {
                    JSONObject step = (JSONObject) data.getJSONArray("detail").getJSONObject(i).clone();
                    step.put("voice_link", dubbing.getJSONObject("voices").getString(String.valueOf(i)));
                    steps.add(step);
                }
                data.put("detail", steps);
                return Reply.ok("").with("data", data);
            }
        }
        return Reply.refuse("作品不存在");
    }

    /** get_user_school_info: the signed-in member's child, school and teacher, to prefill an upload */
    private static Reply schoolInfo(Request req, Store store) {
        Store.Account me = store.signedIn(req);
        if (me == null) {
            return Reply.refuse("登录已失效，请重新登录");
        }
        JSONObject data = new JSONObject(true);
        data.put("child_name", me.profile.getString("child_name") == null ? me.nickname : me.profile.getString("child_name"));
        data.put("school_name", me.profile.getString("parents_child_school_name"));
        data.put("teacher", me.profile.getString("teacher"));
        return Reply.ok("").with("data", data);
    }

    /** the media show tab whose code is given, null if none */
    private static JSONObject showTab(JSONObject content, int code) {
        for (Object tabs : content.getJSONObject("media_show_tabs").values()) {
            for (Object t : (JSONArray) tabs) {
                if (((JSONObject) t).getIntValue("code") == code) {
                    return (JSONObject) t;
                }
            }
        }
        return null;
    }

    /** AddMediaShow: the signed-in member's upload to the tab sub_type_id, its files kept */
    private Reply addShow(JSONObject content, Request req, Store store) {
        Store.Account me = store.signedIn(req);
        if (me == null) {
            return Reply.refuse("登录已失效，请重新登录");
        }
        JSONObject tab = showTab(content, req.intParam("sub_type_id", 0));
        if (tab == null || tab.getIntValue("is_allow_upload") != 1) {
            return Reply.refuse("请选择上传的类别");
        }
        if (req.files().isEmpty()) {
            return Reply.refuse("请选择上传的文件");
        }
        JSONObject show = new JSONObject(true);
        show.put("msg_id", store.nextId());
        show.put("sender", Integer.parseInt(me.uid));
        show.put("sub_type_id", tab.getIntValue("code"));
        show.put("title", req.param("title", ""));
        show.put("content", req.param("short_desc", ""));
        Request.Upload image = req.file("image1") != null ? req.file("image1") : req.file("image0");
        show.put("image_url", image == null ? "" : store.keepUpload(image));
        show.put("is_audio", req.file("voice0") != null ? 1 : 0);
        show.put("video_link", req.file("video0") == null ? "" : store.keepUpload(req.file("video0")));
        show.put("video_length", req.intParam("video_length", 0));
        show.put("video_cover", show.getString("image_url"));
        show.put("vote_count", 0);
        show.put("upvote_user", "");
        mShows.add(0, show);
        return Reply.ok("上传成功");
    }

    /** GetMediaShow: one page of the uploads to sub_type_id (or to every tab of parent_id), only the member's own with is_self */
    private Reply shows(JSONObject content, Request req, Store store) {
        Store.Account me = store.signedIn(req);
        if (me == null) {
            return Reply.refuse("登录已失效，请重新登录");
        }
        JSONArray tabs = content.getJSONObject("media_show_tabs").getJSONArray(req.param("parent_id", ""));
        JSONArray list = new JSONArray();
        for (JSONObject show : mShows) {
            int code = show.getIntValue("sub_type_id");
            boolean inTab = tabs == null ? code == req.intParam("sub_type_id", 0) : tabs.contains(showTab(content, code));
            if (inTab && (!"1".equals(req.param("is_self")) || me.uid.equals(show.getString("sender")))) {
                list.add(show);
            }
        }
        return ContentArea.paged(list, req.intParam("page", 1));
    }

    /** MPEG-1 layer III frames, 128 kbit/s at 44.1 kHz (417 bytes, 26 ms each), silent */
    static byte[] silentMp3(int seconds) {
        int frames = seconds * 38;
        byte[] mp3 = new byte[frames * 417];
        for (int f = 0; f < frames; f++) {
            mp3[f * 417] = (byte) 0xFF;
            mp3[f * 417 + 1] = (byte) 0xFB;
            mp3[f * 417 + 2] = (byte) 0x90;
            mp3[f * 417 + 3] = (byte) 0x64;
        }
        return mp3;
    }

    /** 00025: fid and page; inf.threadlist, the board's threads with attachments, newest first */
    private Reply threadsWithPictures(Request req) {
        String fid = req.param("fid", "");
        JSONArray board = new JSONArray();
        List<JSONObject> threads = mScreens.threads();
        for (int i = threads.size() - 1; i >= 0; i--) {
            JSONArray attachments = threads.get(i).getJSONArray("attachments");
            if (fid.equals(threads.get(i).getString("fid")) && attachments != null && !attachments.isEmpty()) {
                board.add(threads.get(i));
            }
        }
        Reply page = ContentArea.paged(board, req.intParam("page", 1));
        JSONObject inf = new JSONObject(true);
        inf.put("threadlist", page.json().get("data"));
        return Reply.ok("").with("inf", inf);
    }

    /** PicBookComment: the signed-in member's comment on dubbing_id */
    private Reply dubbingComment(Request req, Store store) {
        Store.Account me = store.signedIn(req);
        if (me == null) {
            return Reply.refuse("登录已失效，请重新登录");
        }
        String text = req.param("content", "").trim();
        if (text.isEmpty()) {
            return Reply.refuse("请输入评论内容");
        }
        JSONArray comments = mDubbingComments.get(req.intParam("dubbing_id", 0));
        if (comments == null) {
            comments = new JSONArray();
            mDubbingComments.put(req.intParam("dubbing_id", 0), comments);
        }
        JSONObject c = new JSONObject(true);
        c.put("dubbing_id", req.intParam("dubbing_id", 0));
        c.put("user_name", me.username);
        c.put("nick_name", me.nickname);
        c.put("content", text);
        c.put("add_time", System.currentTimeMillis() / 1000);
        comments.add(0, c);
        return Reply.ok("评论成功");
    }

    /** MediaComment: the signed-in member's comment on media_id; MediaCommentPraise: praises comment_id */
    private Reply comment(Request req, Store store) {
        Store.Account me = store.signedIn(req);
        if (me == null) {
            return Reply.refuse("登录已失效，请重新登录");
        }
        JSONArray comments = mComments.get(req.intParam("media_id", 0));
        if (comments == null) {
            comments = new JSONArray();
            mComments.put(req.intParam("media_id", 0), comments);
        }
        if ("MediaCommentPraise".equals(req.op())) {
            for (int i = 0; i < comments.size(); i++) {
                JSONObject c = comments.getJSONObject(i);
                if (c.getIntValue("comment_id") == req.intParam("comment_id", 0)) {
                    c.put("praise_num", c.getIntValue("praise_num") + 1);
                    return Reply.ok("点赞成功");
                }
            }
            return Reply.refuse("评论不存在");
        }
        String text = req.param("content", "").trim();
        if (text.isEmpty()) {
            return Reply.refuse("请输入评论内容");
        }
        JSONObject c = new JSONObject(true);
        c.put("comment_id", store.nextId());
        c.put("user_id", Integer.parseInt(me.uid));
        c.put("nick_name", me.nickname);
        c.put("avatar", me.avatar);
        c.put("content", text);
        c.put("add_time", System.currentTimeMillis() / 1000);
        c.put("praise_num", 0);
        comments.add(0, c);
        return Reply.ok("评论成功");
    }
}
