package com.brilemex.child.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brilemex.child.entity.BaiDuAIBean;
import com.brilemex.child.entity.ResultDailyMsg;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.zennotra.kindergarten.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The account and login state of the app, and small helpers that the screens share: toasts,
 * image options, time texts, URL parts, input checks and picture files.
 *
 * The account is kept in the account preferences: the signed-in user's info (the "inf" object
 * of the login reply) under KEY_ACCOUNT, its uid under "preferences_current_uid" and every
 * account that signed in on this device in "preferences_account_list". Signing out clears the
 * current uid. cleanSharedPreferences clears only the other, cached preferences.
 */
public class Utilities {

    private static final String TAG = "childedu.Utilities";

    /** The preferences that hold the account, its settings and the account list. */
    public static final String ACCOUNT_PREFERENCES = "account_preferences";
    /** The preferences of cached values, which cleanSharedPreferences clears. */
    public static final String CACHE_PREFERENCES = "cache_preferences";

    public static final String KEY_ACCOUNT = "preferences_account";
    public static final String KEY_CURRENT_UID = "preferences_current_uid";
    public static final String KEY_ACCOUNT_LIST = "preferences_account_list";
    public static final String KEY_PUSH_SETTING = "preferences_push_setting";

    /** The user name that a temporary (one-click) registration gets starts with this. */
    public static final String LINSHI_USERNAME_PREFIX = "linshi";

    public static ImageLoader imageLoader = ImageLoader.getInstance();

    // ---------------------------------------------------------------- account and login state

    private static SharedPreferences accountPreferences(Context context) {
        return context.getSharedPreferences(ACCOUNT_PREFERENCES, Context.MODE_PRIVATE);
    }

    private static SharedPreferences cachePreferences(Context context) {
        return context.getSharedPreferences(CACHE_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Saves the account of a login or registration reply (its "inf" object) or an entry of the
     * account list (the object itself): it becomes the current account and is added to, or
     * replaces its entry in, the account list.
     */
    public static void saveAccountInfo(Context context, JSONObject json) {
        if (json == null) {
            return;
        }
        JSONObject inf = json.optJSONObject("inf");
        if (inf == null) {
            inf = json;
        }
        String uid = inf.optString("uid");
        Log.i(TAG, "saveAccountInfo uid = %s", uid);
        SharedPreferences.Editor editor = accountPreferences(context).edit();
        editor.putString(KEY_ACCOUNT, inf.toString());
        if (!Util.isNullOrNil(uid)) {
            editor.putString(KEY_CURRENT_UID, uid);
            editor.putString(KEY_ACCOUNT_LIST, addToAccountList(
                    accountPreferences(context).getString(KEY_ACCOUNT_LIST, null), inf).toString());
        }
        editor.commit();
    }

    private static JSONArray addToAccountList(String listStr, JSONObject inf) {
        JSONArray list = new JSONArray();
        String uid = inf.optString("uid");
        try {
            JSONArray old = listStr == null ? new JSONArray() : new JSONArray(listStr);
            for (int i = 0; i < old.length(); i++) {
                JSONObject account = old.optJSONObject(i);
                if (account != null && !uid.equals(account.optString("uid"))) {
                    list.put(account);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "account list unreadable: %s", e.getMessage());
        }
        list.put(inf);
        return list;
    }

    /**
     * The current account's info as JSON text, or "" when no account is signed in.
     */
    public static String getAccountFromSharedPreferences(Context context) {
        SharedPreferences sp = accountPreferences(context);
        String uid = sp.getString(KEY_CURRENT_UID, null);
        String account = sp.getString(KEY_ACCOUNT, null);
        if (Util.isNullOrNil(uid) || account == null) {
            return "";
        }
        try {
            if (uid.equals(new JSONObject(account).optString("uid"))) {
                return account;
            }
        } catch (JSONException e) {
            Log.e(TAG, "stored account unreadable: %s", e.getMessage());
        }
        return "";
    }

    /**
     * True while an account is signed in: a current uid whose stored account has a token.
     */
    public static boolean getLoginStatus(Context context) {
        String account = getAccountFromSharedPreferences(context);
        if (Util.isNullOrNil(account)) {
            return false;
        }
        try {
            return !Util.isNullOrNil(new JSONObject(account).optString("token"));
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The signed-in user (uid, token, username, nickname, avatar, gender of the stored account);
     * without an account a RegInfo whose fields are null.
     */
    public static RegInfo getMemberInfoFromSharedPreferences(Context context) {
        RegInfo info = new RegInfo();
        String account = getAccountFromSharedPreferences(context);
        if (Util.isNullOrNil(account)) {
            return info;
        }
        try {
            JSONObject inf = new JSONObject(account);
            info.uid = inf.optString("uid", null);
            info.token = inf.optString("token", null);
            info.username = inf.optString("username", null);
            info.nickname = inf.optString("nickname", null);
            info.avatarUrl = inf.optString("avatar", null);
            info.gender = inf.optString("gender", null);
        } catch (JSONException e) {
            Log.e(TAG, "stored account unreadable: %s", e.getMessage());
        }
        return info;
    }

    /**
     * The user's role in the school, from the stored account: 1 parent (also without an
     * account), 2 teacher, 3 head of a kindergarten (a teacher whose major is "幼儿园 园长").
     */
    public static int getUtypeInSchool(Context context) {
        try {
            String account = getAccountFromSharedPreferences(context);
            if (!Util.isNullOrNil(account)) {
                UserInfo user = new UserInfo(new JSONObject(account));
                return user.isParent() ? 1 : user.isKindergartenLeader() ? 3 : user.isTeacher() ? 2 : 1;
            }
        } catch (Exception e) {
            Log.e(TAG, "getUtypeInSchool: %s", e.getMessage());
        }
        return 1;
    }

    public static boolean isLinShiUserName(String username) {
        return username != null && username.startsWith(LINSHI_USERNAME_PREFIX);
    }

    public static void saveStringToAccountSharedPreferences(Context context, String key, String value) {
        accountPreferences(context).edit().putString(key, value).commit();
    }

    /** The stored string, or null when there is none. */
    public static String getStringFromAccountSharedPreferences(Context context, String key) {
        return accountPreferences(context).getString(key, null);
    }

    public static void saveIntToAccountSharedPreferences(Context context, String key, int value) {
        accountPreferences(context).edit().putInt(key, value).commit();
    }

    /** The stored int, or 0. */
    public static int getIntFromAccountSharedPreferences(Context context, String key) {
        return accountPreferences(context).getInt(key, 0);
    }

    public static void saveLongToAccountSharedPreferences(Context context, String key, long value) {
        accountPreferences(context).edit().putLong(key, value).commit();
    }

    public static void saveBooleanToAccountSharedPreferences(Context context, String key, boolean value) {
        accountPreferences(context).edit().putBoolean(key, value).commit();
    }

    /** The stored boolean, or false. */
    public static boolean getBooleanFromAccountSharedPreferences(Context context, String key) {
        return accountPreferences(context).getBoolean(key, false);
    }

    public static void setAccountPushSetting(Context context, boolean isPush) {
        saveBooleanToAccountSharedPreferences(context, KEY_PUSH_SETTING, isPush);
    }

    /** Push is on until the user turns it off. */
    public static boolean getAccountPushSetting(Context context) {
        return accountPreferences(context).getBoolean(KEY_PUSH_SETTING, true);
    }

    public static void saveStringToSharedPreferences(Context context, String key, String value) {
        cachePreferences(context).edit().putString(key, value).commit();
    }

    public static String getStringFromSharedPreferences(Context context, String key) {
        return cachePreferences(context).getString(key, null);
    }

    /** Clears the cached preferences; the account and its settings stay. */
    public static void cleanSharedPreferences(Context context) {
        cachePreferences(context).edit().clear().commit();
    }

    /**
     * True when the parents' time control is on and the hour of currentTime lies in one of
     * the two forbidden ranges (sp_key_forbid_time_1 to _2, _3 to _4, whole hours; a range
     * may pass midnight).
     */
    public static boolean judgeCurrentTimeIsInForbidTime(Context context, long currentTime) {
        if (!getBooleanFromAccountSharedPreferences(context, "sp_key_time_ctrl")) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return isHourInRange(hour, getIntFromAccountSharedPreferences(context, "sp_key_forbid_time_1"),
                getIntFromAccountSharedPreferences(context, "sp_key_forbid_time_2"))
                || isHourInRange(hour, getIntFromAccountSharedPreferences(context, "sp_key_forbid_time_3"),
                getIntFromAccountSharedPreferences(context, "sp_key_forbid_time_4"));
    }

    private static boolean isHourInRange(int hour, int start, int end) {
        if (start == end) {
            return false;
        }
        if (start < end) {
            return hour >= start && hour < end;
        }
        return hour >= start || hour < end;
    }

    /** The child part of a profile: "宝宝" with the first child's grade, or "" without one. */
    public static String getMemberChildStatus(JSONObject inf) {
        if (inf == null) {
            return "";
        }
        JSONArray children = inf.optJSONArray("child");
        if (children == null || children.length() == 0 || children.optJSONObject(0) == null) {
            return "";
        }
        JSONObject child = children.optJSONObject(0);
        String grade = child.optString("grade");
        return Util.isNullOrNil(grade) ? "宝宝" : "宝宝 " + grade;
    }

    // ---------------------------------------------------------------- server replies and URLs

    /** The code of a reply: res.code, else status.success, else -1. */
    public static int getApiCode(JSONObject json) {
        if (json == null) {
            return -1;
        }
        JSONObject res = json.optJSONObject("res");
        if (res != null) {
            return res.optInt("code", -1);
        }
        JSONObject status = json.optJSONObject("status");
        if (status != null) {
            return status.optInt("success", -1);
        }
        return -1;
    }

    /** The message of a reply: res.msg, else status.msg, else "". */
    public static String getApiMsg(JSONObject json) {
        if (json == null) {
            return "";
        }
        JSONObject res = json.optJSONObject("res");
        if (res != null) {
            return res.optString("msg");
        }
        JSONObject status = json.optJSONObject("status");
        if (status != null) {
            return status.optString("msg");
        }
        return "";
    }

    /**
     * The value of the "r" parameter of an API request (ConstantCode.BASE_URL ends with "?r="):
     * the request's JSON data with its api code under "api", URL-encoded. For example
     * {"uid":"7"} and "10001" give the encoding of {"uid":"7","api":"10001"}.
     */
    public static String getUrlParams(JSONObject jsonData, String op) {
        JSONObject data = new JSONObject();
        try {
            if (jsonData != null) {
                Iterator<String> keys = jsonData.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    data.put(key, jsonData.get(key));
                }
            }
            data.put("api", op);
        } catch (JSONException e) {
            Log.e(TAG, "getUrlParams: %s", e.getMessage());
        }
        return encode(data.toString());
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /** The host of a URL, e.g. "resource" for "childedu://resource?id=3"; "" if none. */
    public static String getURLHostValue(String url) {
        if (url == null) {
            return "";
        }
        return Util.nullAsNil(Uri.parse(url).getHost());
    }

    /** A query parameter of a URL, or "" when it is missing. */
    public static String getURLParameterValue(String url, String name) {
        if (url == null || name == null) {
            return "";
        }
        int q = url.indexOf('?');
        if (q < 0) {
            return "";
        }
        String query = url.substring(q + 1);
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(name)) {
                return eq < 0 ? "" : Uri.decode(pair.substring(eq + 1));
            }
        }
        return "";
    }

    /** Opens the url in the app's web view screen with the title; false for an empty url. */
    public static boolean openWebView(Context context, String title, String url) {
        return openWebView(context, title, url, true);
    }

    /**
     * Opens the url in the app's web view screen (WebViewActivity reads "url" and "title");
     * false for an empty url.
     */
    public static boolean openWebView(Context context, String title, String url, boolean isNeedChangeTitle) {
        if (Util.isNullOrNil(url)) {
            return false;
        }
        Log.i(TAG, "openWebView url = %s", url);
        Intent i = new Intent();
        i.setClassName(context, "com.brilemex.child.activity.WebViewActivity");
        i.putExtra("url", url);
        i.putExtra("title", Util.nullAsNil(title));
        if (!(context instanceof android.app.Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
        return true;
    }

    /** The token for the speech scoring service of the dubbing pages: a fixed value. */
    public static String getAuth() {
        return "local-speech-token";
    }

    // ---------------------------------------------------------------- toasts and views

    public static void showShortToast(Context context, String msg) {
        if (context != null && msg != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showShortToast(Context context, int msgId) {
        if (context != null) {
            Toast.makeText(context, msgId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLongToast(Context context, String msg) {
        if (context != null && msg != null) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    public static void showLongToast(Context context, int msgId) {
        if (context != null) {
            Toast.makeText(context, msgId, Toast.LENGTH_LONG).show();
        }
    }

    public static int dip2px(Context context, float dip) {
        return Util.dip2px(context, dip);
    }

    public static void requestFocus(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    public static void setDrawableLeft(Context context, TextView textView, int drawableId) {
        Drawable drawable = context.getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    /** Shows the gender text: "1" 男, "2" 女, anything else 未设置. */
    public static void getGenderTv(Context context, TextView textView, String gender) {
        if ("1".equals(gender)) {
            textView.setText("男");
        } else if ("2".equals(gender)) {
            textView.setText("女");
        } else {
            textView.setText("未设置");
        }
    }

    /** Colours characters start to end (exclusive) green, underlined when underline is set. */
    public static SpannableString ChangeSpanStr(int start, int end, boolean underline, SpannableString span) {
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#5FB336")), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (underline) {
            span.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** ChangeSpanStr from start to the end of the text. */
    public static SpannableString changeSpanStr(int start, boolean underline, SpannableString span) {
        return ChangeSpanStr(start, span.length(), underline, span);
    }

    /** The title of a credit level; see the level table of RankRuleActivity. */
    public static String getLevelFromCredit(int credit) {
        for (int i = LEVEL_CREDITS.length - 1; i >= 0; i--) {
            if (credit >= LEVEL_CREDITS[i]) {
                return LEVEL_NAMES[i];
            }
        }
        return LEVEL_NAMES[0];
    }

    private static final int[] LEVEL_CREDITS = {0, 50, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000};
    private static final String[] LEVEL_NAMES = {"白丁", "书童", "秀才", "举人", "探花",
            "榜眼", "状元", "翰林", "学士", "大学士"};

    /** The cities of a province, by its index in ConstantModel.PROVINCE. */
    public static String[] getCity(int provinceIndex) {
        return CITIES[provinceIndex];
    }

    /** The posts of a school teacher, by the index in ConstantModel.TEACHER_SCHOOL_RANK. */
    public static String[] getSchoolMajor(int rankIndex) {
        return SCHOOL_MAJORS[rankIndex];
    }

    /** The subjects of a training teacher, by the index in ConstantModel.TEACHER_TRAIN_RANK. */
    public static String[] getTrainMajor(int rankIndex) {
        return TRAIN_MAJORS[rankIndex];
    }

    private static final String[][] CITIES = {
            {"北京"}, {"天津"},
            {"石家庄", "唐山", "秦皇岛", "邯郸", "邢台", "保定", "张家口", "承德", "沧州", "廊坊", "衡水"},
            {"太原", "大同", "阳泉", "长治", "晋城", "朔州", "晋中", "运城", "忻州", "临汾", "吕梁"},
            {"呼和浩特", "包头", "乌海", "赤峰", "通辽", "鄂尔多斯", "呼伦贝尔", "巴彦淖尔", "乌兰察布"},
            {"沈阳", "大连", "鞍山", "抚顺", "本溪", "丹东", "锦州", "营口", "阜新", "辽阳", "盘锦", "铁岭", "朝阳", "葫芦岛"},
            {"长春", "吉林", "四平", "辽源", "通化", "白山", "松原", "白城", "延边"},
            {"哈尔滨", "齐齐哈尔", "鸡西", "鹤岗", "双鸭山", "大庆", "伊春", "佳木斯", "七台河", "牡丹江", "黑河", "绥化"},
            {"上海"},
            {"南京", "无锡", "徐州", "常州", "苏州", "南通", "连云港", "淮安", "盐城", "扬州", "镇江", "泰州", "宿迁"},
            {"杭州", "宁波", "温州", "嘉兴", "湖州", "绍兴", "金华", "衢州", "舟山", "台州", "丽水"},
            {"合肥", "芜湖", "蚌埠", "淮南", "马鞍山", "淮北", "铜陵", "安庆", "黄山", "滁州", "阜阳", "宿州", "六安", "亳州", "池州", "宣城"},
            {"福州", "厦门", "莆田", "三明", "泉州", "漳州", "南平", "龙岩", "宁德"},
            {"南昌", "景德镇", "萍乡", "九江", "新余", "鹰潭", "赣州", "吉安", "宜春", "抚州", "上饶"},
            {"济南", "青岛", "淄博", "枣庄", "东营", "烟台", "潍坊", "济宁", "泰安", "威海", "日照", "临沂", "德州", "聊城", "滨州", "菏泽"},
            {"郑州", "开封", "洛阳", "平顶山", "安阳", "鹤壁", "新乡", "焦作", "濮阳", "许昌", "漯河", "三门峡", "南阳", "商丘", "信阳", "周口", "驻马店"},
            {"武汉", "黄石", "十堰", "宜昌", "襄阳", "鄂州", "荆门", "孝感", "荆州", "黄冈", "咸宁", "随州", "恩施"},
            {"长沙", "株洲", "湘潭", "衡阳", "邵阳", "岳阳", "常德", "张家界", "益阳", "郴州", "永州", "怀化", "娄底", "湘西"},
            {"广州", "深圳", "珠海", "汕头", "佛山", "韶关", "湛江", "肇庆", "江门", "茂名", "惠州", "梅州", "汕尾", "河源", "阳江", "清远", "东莞", "中山", "潮州", "揭阳", "云浮"},
            {"南宁", "柳州", "桂林", "梧州", "北海", "防城港", "钦州", "贵港", "玉林", "百色", "贺州", "河池", "来宾", "崇左"},
            {"海口", "三亚", "三沙", "儋州"},
            {"重庆"},
            {"成都", "自贡", "攀枝花", "泸州", "德阳", "绵阳", "广元", "遂宁", "内江", "乐山", "南充", "眉山", "宜宾", "广安", "达州", "雅安", "巴中", "资阳"},
            {"贵阳", "六盘水", "遵义", "安顺", "毕节", "铜仁"},
            {"昆明", "曲靖", "玉溪", "保山", "昭通", "丽江", "普洱", "临沧", "大理", "西双版纳"},
            {"拉萨", "日喀则", "昌都", "林芝", "山南", "那曲"},
            {"西安", "铜川", "宝鸡", "咸阳", "渭南", "延安", "汉中", "榆林", "安康", "商洛"},
            {"兰州", "嘉峪关", "金昌", "白银", "天水", "武威", "张掖", "平凉", "酒泉", "庆阳", "定西", "陇南"},
            {"西宁", "海东", "海北", "黄南", "海南", "果洛", "玉树", "海西"},
            {"银川", "石嘴山", "吴忠", "固原", "中卫"},
            {"乌鲁木齐", "克拉玛依", "吐鲁番", "哈密", "昌吉", "博尔塔拉", "巴音郭楞", "阿克苏", "喀什", "和田", "伊犁", "塔城", "阿勒泰"},
            {"台北", "高雄", "台中", "台南", "新北", "桃园", "基隆", "新竹", "嘉义"},
            {"香港"},
            {"澳门"}
    };

    private static final String[][] SCHOOL_MAJORS = {
            {"园长", "老师", "保育员"},
            {"语文", "数学", "英语", "音乐", "美术", "体育", "科学"},
            {"语文", "数学", "英语", "物理", "化学", "生物", "历史", "地理", "政治"},
            {"语文", "数学", "英语", "物理", "化学", "生物", "历史", "地理", "政治"}
    };

    private static final String[][] TRAIN_MAJORS = {
            {"亲子早教", "感统训练", "蒙氏教育"},
            {"音乐", "美术", "舞蹈", "书法"},
            {"游泳", "球类", "武术", "跆拳道"},
            {"英语", "口才", "阅读"},
            {"数学思维", "科学实验", "编程", "机器人"}
    };

    // ---------------------------------------------------------------- input checks

    public static boolean checkEmail(String email) {
        return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
    }

    /** An 11-digit mobile number starting with 1. */
    public static boolean checkMobileNum(String phone) {
        return phone != null && Pattern.matches("^1\\d{10}$", phone);
    }

    public static boolean judgeTelephoneFormat(String phone) {
        return checkMobileNum(phone);
    }

    /** True when the text holds only letters, digits, Chinese characters and '_'. */
    public static boolean checkSpechars(String text) {
        return text != null && Pattern.matches("^[\\w\\u4e00-\\u9fa5]+$", text);
    }

    /** Digits only. */
    public static boolean isNumberFormat(String text) {
        return text != null && Pattern.matches("^\\d+$", text);
    }

    /**
     * The topic subject of a post: the text between the first two '#', or else the first line.
     */
    public static String getHuatiSubjectInMessage(String msg) {
        if (msg == null) {
            return "";
        }
        Matcher m = Pattern.compile("#([^#]+)#").matcher(msg);
        if (m.find()) {
            return m.group(1).trim();
        }
        String line = msg.trim();
        int nl = line.indexOf('\n');
        return nl < 0 ? line : line.substring(0, nl).trim();
    }

    /** A forum text without its QQ face codes ("[em]e100[/em]"). */
    public static String forumDataFilterQQCode(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("\\[em\\][^\\[]*\\[/em\\]", "");
    }

    // ---------------------------------------------------------------- times

    /**
     * What to add to a server time to compare it with the device's clock (showDateInfo): the
     * server sends seconds since the epoch, the same instant in every zone, so nothing, on any
     * device's zone; the zone only enters the formatting (GMT+8, the server's).
     */
    public static long getTimeZoneOffset() {
        return 0;
    }

    private static String format(String pattern, long seconds) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return sdf.format(new Date(seconds * 1000L));
    }

    private static long toSeconds(String seconds) {
        try {
            return Long.parseLong(seconds.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A send time (seconds) as people say it: "刚刚" under a minute, "N分钟前" under an hour,
     * "N小时前" under a day, "昨天 HH:mm", then "MM-dd HH:mm" this year and "yyyy-MM-dd" before.
     */
    public static String showDateInfo(long seconds) {
        long now = System.currentTimeMillis() / 1000;
        long diff = now - seconds;
        if (diff < 60) {
            return "刚刚";
        }
        if (diff < 3600) {
            return diff / 60 + "分钟前";
        }
        if (diff < 86400) {
            return diff / 3600 + "小时前";
        }
        if (diff < 2 * 86400) {
            return "昨天 " + format("HH:mm", seconds);
        }
        if (format("yyyy", seconds).equals(format("yyyy", now))) {
            return format("MM-dd HH:mm", seconds);
        }
        return format("yyyy-MM-dd", seconds);
    }

    /** "yyyy-MM-dd HH:mm" of a time in seconds given as text. */
    public static String formatTimeStamp(String seconds) {
        return format("yyyy-MM-dd HH:mm", toSeconds(seconds));
    }

    /** "MM-dd HH:mm" of a time in seconds. */
    public static String formatTimeStamp1(long seconds) {
        return format("MM-dd HH:mm", seconds);
    }

    /** "yyyy-MM-dd" of a time in seconds. */
    public static String formatTimeStamp2(long seconds) {
        return format("yyyy-MM-dd", seconds);
    }

    /** "yyyy-MM-dd HH:mm" of a time in seconds. */
    public static String formatTimeStamp3(long seconds) {
        return format("yyyy-MM-dd HH:mm", seconds);
    }

    /** "yyyy-MM-dd" of a time in seconds. */
    public static String formatTimeStampUtilDay(long seconds) {
        return format("yyyy-MM-dd", seconds);
    }

    /** Year, month and day of a time in seconds, e.g. {2018, 3, 8}. */
    public static int[] getDateFromTimestamp(long seconds) {
        String[] parts = format("yyyy-M-d", seconds).split("-");
        return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
    }

    /** The weekday ("星期一" ...) of a time in seconds. */
    public static String getWeekOfDate(long seconds) {
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(seconds * 1000L);
        return weekDays[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** Whole days from now until a time in seconds; 0 once it has passed. */
    public static long getDistanceDay(long seconds) {
        long diff = seconds - System.currentTimeMillis() / 1000;
        return diff <= 0 ? 0 : diff / 86400;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // ---------------------------------------------------------------- images and files

    /** Options for a list picture: cached, with the drawable shown while it loads or fails. */
    public static DisplayImageOptions getOptions(int defaultImage) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImage)
                .showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public static DisplayImageOptions getOptions() {
        return getOptions(R.drawable.app_icon_kindergarten);
    }

    /** Options for an avatar; round when isRound is set. */
    public static DisplayImageOptions getAvatarOptions(boolean isRound) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.app_icon_kindergarten)
                .showImageForEmptyUri(R.drawable.app_icon_kindergarten)
                .showImageOnFail(R.drawable.app_icon_kindergarten)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true);
        if (isRound) {
            builder.displayer(new RoundedBitmapDisplayer(1000));
        }
        return builder.build();
    }

    /** Options for the avatar of the profile screens, which change often: not cached on disk. */
    public static DisplayImageOptions getInfoAvatarOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.app_icon_kindergarten)
                .showImageForEmptyUri(R.drawable.app_icon_kindergarten)
                .showImageOnFail(R.drawable.app_icon_kindergarten)
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(1000))
                .build();
    }

    /** Options for a picture with rounded corners of the radius in pixels. */
    public static DisplayImageOptions getCircleOptions(int radius) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.app_icon_kindergarten)
                .showImageForEmptyUri(R.drawable.app_icon_kindergarten)
                .showImageOnFail(R.drawable.app_icon_kindergarten)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(radius))
                .build();
    }

    /** Options for the pictures of forum lists. */
    public static DisplayImageOptions getDisPicListOptions() {
        return getOptions();
    }

    /** Options for the pictures of the app data lists. */
    public static DisplayImageOptions getAppDataListOptions() {
        return getOptions();
    }

    /** True when every URL of the text ("|" between them) is in the image loader's disk cache. */
    public static boolean isAllImageExistInDiskCache(String urls) {
        if (urls == null) {
            return true;
        }
        // The picture book's page images come as one text, "|" between the addresses.
        for (String url : urls.split("\\|")) {
            File f = DiskCacheUtils.findInCache(url, imageLoader.getDiskCache());
            if (f == null || !f.exists()) {
                return false;
            }
        }
        return true;
    }

    /** Creates an empty ".nomedia" file in the folder, so the gallery skips it. */
    public static void createNomediaFile(String dirPath) {
        try {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File nomedia = new File(dir, ".nomedia");
            if (!nomedia.exists()) {
                nomedia.createNewFile();
            }
        } catch (Exception e) {
            Log.e(TAG, "createNomediaFile %s failed: %s", dirPath, e.getMessage());
        }
    }

    /** The picture of the file, or null when it can't be read. */
    public static Bitmap getLoacalBitmap(String path) {
        try {
            return BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            return null;
        }
    }

    /** The file path of a content URI, or the URI's path when the provider has none. */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getRealPathFromURI %s failed: %s", uri, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri.getPath();
    }

    /**
     * Reads the picture at src scaled down to fit maxWidth x maxHeight, turns it by orientation
     * degrees, writes it as JPEG to dest and returns it; null when src can't be read.
     */
    public static Bitmap createBitmapFile(String src, String dest, int maxWidth, int maxHeight, int orientation) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            Log.e(TAG, "createBitmapFile: %s unreadable", src);
            return null;
        }
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= maxWidth && bounds.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bm = BitmapFactory.decodeFile(src, opts);
        if (bm == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min((float) maxWidth / bm.getWidth(), (float) maxHeight / bm.getHeight()));
        if (scale < 1f || orientation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postRotate(orientation);
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        }
        writeJpeg(bm, dest);
        return bm;
    }

    public static Bitmap createBitmapFile(String src, String dest, int maxWidth, int maxHeight) {
        return createBitmapFile(src, dest, maxWidth, maxHeight, 0);
    }

    /** An avatar: the picture at src in at most 300 x 300, turned by orientation degrees. */
    public static Bitmap createAvatarFile(String src, String dest, int orientation) {
        return createBitmapFile(src, dest, 300, 300, orientation);
    }

    public static Bitmap createAvatarFile(String src, String dest) {
        return createAvatarFile(src, dest, 0);
    }

    /**
     * Writes a thumbnail of the video, at most width x height, as JPEG to dest; kind is the
     * MediaStore thumbnail kind. Returns whether it was written.
     */
    public static boolean transformVideoThumbnail2File(String videoPath, int width, int height, int kind, String dest) {
        Bitmap bm = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (bm == null) {
            return false;
        }
        bm = ThumbnailUtils.extractThumbnail(bm, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return writeJpeg(bm, dest);
    }

    private static boolean writeJpeg(Bitmap bm, String dest) {
        FileOutputStream out = null;
        try {
            File f = new File(dest);
            if (f.getParentFile() != null && !f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            out = new FileOutputStream(f);
            return bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            Log.e(TAG, "write %s failed: %s", dest, e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // nothing more to do
                }
            }
        }
    }

    // ---------------------------------------------------------------- media

    /**
     * Whether the signed-in user may play the item: 0 yes; 1 it is sold singly and not bought
     * (neither the item nor its series, and its price is not 0); 2 it is for VIP members and
     * the user is none.
     */
    public static int judgeMediaCanPlay(ResultSchoolMediaInfo.Data item) {
        if (item.getIs_need_pay_extra() == 1) {
            boolean bought = item.getIs_already_pay_single() == 1 || item.getIs_already_pay_series() == 1
                    || item.getSingle_price() == 0.00;
            return bought ? 0 : 1;
        }
        if (item.getIs_vip_res() == 1 && item.getIs_vip_member() != 1) {
            return 2;
        }
        return 0;
    }

    /** Drops the entries without a message id (msg_id 0) from the list itself; null stays null. */
    public static List<ResultDailyMsg.DailyContentMsg.ClassContentMsg> formatMediaInfoData(
            List<ResultDailyMsg.DailyContentMsg.ClassContentMsg> list) {
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getMsg_id() == 0) {
                list.remove(i);
                i--;
            }
        }
        return list;
    }

    /**
     * Compares the text read aloud (as recognised) with the original: the original comes back
     * with the characters that were not recognised in red, and the share of those characters
     * (blanks and punctuation not counted) as negative points from 0 to 1.
     */
    public static BaiDuAIBean identifyWrongRight(String original, String recognised) {
        String text = Util.nullAsNil(original);
        String heard = Util.nullAsNil(recognised);
        SpannableString span = new SpannableString(text);
        int counted = 0;
        int wrong = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isLetterOrDigit(c)) {
                continue;
            }
            counted++;
            if (heard.indexOf(c) < 0) {
                wrong++;
                span.setSpan(new ForegroundColorSpan(Color.RED), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        BaiDuAIBean bean = new BaiDuAIBean();
        bean.setStr(span);
        bean.setNegativePoints(counted == 0 ? 0f : (float) wrong / counted);
        return bean;
    }

    /** Asks the music player service to stop, so nothing plays over a video or a recording. */
    public static void stopPlayMusic(Context context) {
        Intent intent = new Intent("childedu.action.STOP");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
