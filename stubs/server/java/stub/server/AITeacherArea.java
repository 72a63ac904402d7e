/*
 * Backend stand-in (package stub.server, test code only): the AI teacher's server
 * (/api/aiteacher/...). Its skin (skin: none published while the seed's ver is 0, so the app keeps
 * its own), its functions and the greeting of a function (random, and index with start=1), where
 * the screen's own entries say the time (type_id 1), the weekday (2) and the date (9998) from the
 * clock, the seed's weather sentence (3: there is no weather service) and a picture book of the
 * seed, one a day (9997); the answer to what the child said (index with msg: the seed media whose
 * name the question holds, else "not found"; "not heard" for an empty question), the seed's AI
 * push that a sync key names, to its member (ai_push), and the voice of each answer
 * (GET /ai/voice/...: silent MP3 frames, as the stand-in has no speech synthesis).
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;

public class AITeacherArea implements Area {

    private static final String AI_API = "/api/aiteacher/";
    private static final String VOICE_PATH = "/ai/voice/";

    @Override
    public Reply handle(Request req, Store store) throws Exception {
        if (req.isGet() && req.path.startsWith(VOICE_PATH)) {
            return Reply.bytes("audio/mpeg", LearningArea.silentMp3(1));
        }
        if (!req.path.startsWith(AI_API)) {
            return null;
        }
        JSONObject ai = store.seed.getJSONObject("ai_teacher");
        if (store.account(req.param("uid", "")) == null) {
            return Reply.refuse("登录已失效，请重新登录");
        }
        String name = req.path.substring(AI_API.length());
        if ("skin".equals(name)) {
            JSONObject skin = ai.getJSONObject("skin");
            JSONObject data = new JSONObject(true);
            data.put("status", skin.getIntValue("ver") > 0 ? 1 : 0);
            data.put("ver", skin.getIntValue("ver"));
            data.put("urls", skin.getJSONArray("urls"));
            return Reply.ok("").with("data", data);
        }
        if ("random".equals(name) || ("index".equals(name) && "1".equals(req.param("start")))) {
            return Reply.ok("").with("data", answer(entry(store, ai, req.param("type_id", "")), ai.getJSONArray("menu"), new JSONArray()));
        }
        if ("index".equals(name)) {
            return Reply.ok("").with("data", reply(store, ai, req.param("msg", "").trim()));
        }
        if ("ai_push".equals(name)) {
            JSONArray pushes = ai.getJSONArray("pushes");
            for (int i = 0; i < pushes.size(); i++) {
                JSONObject push = pushes.getJSONObject(i);
                if (push.getString("sync_key").equals(req.param("sync_key"))
                        && push.getString("username").equals(store.account(req.param("uid")).username)) {
                    return Reply.ok("").with("data", answer(push.getString("msg"), ai.getJSONArray("menu"), new JSONArray()));
                }
            }
            JSONObject data = answer("", new JSONArray(), new JSONArray());
            data.put("status", 0);
            return Reply.ok("").with("data", data);
        }
        return null;
    }

    /** what a function or an entry of the screen says when it is tapped */
    private static String entry(Store store, JSONObject ai, String typeId) {
        LocalDateTime now = LocalDateTime.now();
        switch (typeId) {
            case "1":
                return String.format("现在是%d点%02d分", now.getHour(), now.getMinute());
            case "2":
                return String.format("今天是%d月%d日，星期%s", now.getMonthValue(), now.getDayOfMonth(),
                        "一二三四五六日".charAt(now.getDayOfWeek().getValue() - 1));
            case "9998":
                return String.format("今天是%d年%d月%d日", now.getYear(), now.getMonthValue(), now.getDayOfMonth());
            case "3":
                return ai.getString("weather");
            case "9997": {
                JSONArray books = new JSONArray();
                JSONArray items = store.seed.getJSONObject("content").getJSONArray("media_show_items");
                for (int i = 0; i < items.size(); i++) {
                    if (items.getJSONObject(i).getIntValue("is_video_dubbing") == 0) {
                        books.add(items.getJSONObject(i));
                    }
                }
                JSONObject book = books.getJSONObject(now.getDayOfYear() % books.size());
                return "今天读《" + book.getString("book_name") + "》：" + book.getString("page_text").replace("|", "");
            }
            default:
                String greeting = ai.getJSONObject("greetings").getString(typeId);
                return greeting == null ? "" : greeting;
        }
    }

    /** the answer to the question msg: the seed media that it names, to play */
    private static JSONObject reply(Store store, JSONObject ai, String msg) throws Exception {
        if (msg.isEmpty()) {
            return answer(ai.getString("not_heard"), null, new JSONArray());
        }
        JSONArray found = new JSONArray();
        JSONArray media = store.seed.getJSONObject("content").getJSONArray("media");
        for (int i = 0; i < media.size(); i++) {
            JSONObject m = media.getJSONObject(i);
            if (msg.contains(m.getString("name"))) {
                JSONObject res = new JSONObject(true);
                res.put("name", m.getString("name"));
                res.put("thumb_img", m.getString("thumb_img"));
                res.put("path", m.getString("path"));
                found.add(res);
            }
        }
        return answer(found.isEmpty() ? ai.getString("not_found") : "为你找到" + found.size() + "个", null, found);
    }

    /** an answer: its text, the voice that says it, the functions (menu) and what it found (data) */
    private static JSONObject answer(String text, JSONArray menu, JSONArray found) throws Exception {
        JSONObject data = new JSONObject(true);
        data.put("status", 1);
        data.put("msg", text);
        data.put("idiom", "");
        String voice = text.isEmpty() ? "" : Store.FILE_HOST + VOICE_PATH
                + URLEncoder.encode(text, StandardCharsets.UTF_8.name()) + ".mp3";
        data.put("ai", voice);
        data.put("voice_link", voice);
        data.put("weather", 0);
        data.put("menu", menu);
        data.put("data", found);
        return data;
    }
}
