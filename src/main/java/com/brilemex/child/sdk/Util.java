package com.brilemex.child.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.entity.AdvBean;
import com.brilemex.child.helper.Utilities;
import com.zennotra.kindergarten.BuildConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Small helpers shared by every screen: null and empty checks, numbers, screen sizes, network
 * state and starting screens.
 */
public class Util {

    private static final String TAG = "childedu.Util";

    /** The network types that getNetworkType returns. */
    public static final int NETWORK_TYPE_NONE = 0;
    public static final int NETWORK_TYPE_WIFI = 1;
    public static final int NETWORK_TYPE_MOBILE = 2;

    public static boolean isNullOrNil(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True for null, an empty string, an empty collection or map, and an empty array.
     */
    public static boolean isNullOrNil(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof String) {
            return ((String) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj instanceof Object[]) {
            return ((Object[]) obj).length == 0;
        }
        return false;
    }

    public static String nullAsNil(String str) {
        return str == null ? "" : str;
    }

    /** An Integer as int, null as 0. */
    public static int nullAsNil(Integer i) {
        return i == null ? 0 : i;
    }

    public static String nullAsNil(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * The client's version number, sent to the server as "ver".
     */
    public static int getClientVersion() {
        return BuildConfig.VERSION_CODE;
    }

    /**
     * True in the kindergarten build, whose package is the kindergarten one; the other build
     * (package com.brilemex.child) is the child-education app.
     */
    public static boolean isKindergarten(Context context) {
        if (context == null) {
            return true;
        }
        return BuildConfig.APPLICATION_ID.equals(context.getPackageName());
    }

    /**
     * Parses a decimal int; anything that is not one gives 0.
     */
    public static int getInt(String str) {
        if (str == null) {
            return 0;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dip2px(Context context, float dip) {
        return (int) (dip * getDensity(context) + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 0 without a connection, 1 on WIFI, 2 on any other connection.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_TYPE_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_TYPE_WIFI : NETWORK_TYPE_MOBILE;
    }

    public static boolean isNoNetwork(Context context) {
        return getNetworkType(context) == NETWORK_TYPE_NONE;
    }

    /**
     * The address that the host name resolves to, or "" when it does not resolve.
     */
    public static String getIP(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            Log.e(TAG, "getIP %s failed: %s", host, e.getMessage());
            return "";
        }
    }

    public static String getLocalMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            return info == null ? "" : nullAsNil(info.getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A meta-data value of the application's manifest entry, or "" without one.
     */
    public static String getMetaValue(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.get(key) != null) {
                return ai.metaData.get(key).toString();
            }
        } catch (Exception e) {
            Log.e(TAG, "getMetaValue %s failed: %s", key, e.getMessage());
        }
        return "";
    }

    /**
     * The page where this app can be downloaded.
     */
    public static String getAPPDownloadUrl(Context context) {
        return "market://details?id=" + context.getPackageName();
    }

    /**
     * The package names of the installed applications that are not part of the system.
     */
    public static List<String> getAllApk() {
        List<String> result = new ArrayList<String>();
        Context context = ApplicationHolder.getInstance().getContext();
        if (context == null) {
            return result;
        }
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packages) {
            if (info.applicationInfo == null
                    || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                result.add(info.packageName);
            }
        }
        Log.i(TAG, "getAllApk, %s apps", result.size());
        return result;
    }

    /**
     * How many Chinese characters (CJK ideographs) the text holds.
     */
    public static int getChineseCharCount(String str) {
        int count = 0;
        if (str == null) {
            return count;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c >= '\u4e00' && c <= '\u9fa5') {
                count++;
            }
        }
        return count;
    }

    /**
     * How many different characters the text holds from index start on, blanks not counted.
     */
    public static int getDifferentCharCount(String str, int start) {
        if (str == null || start >= str.length()) {
            return 0;
        }
        Set<Character> chars = new HashSet<Character>();
        for (int i = Math.max(start, 0); i < str.length(); i++) {
            char c = str.charAt(i);
            if (!Character.isWhitespace(c)) {
                chars.add(c);
            }
        }
        return chars.size();
    }

    /**
     * A time in milliseconds as text. type 6 is "yyyy-MM-dd HH:mm"; 1 "yyyy-MM-dd HH:mm:ss",
     * 2 "yyyy-MM-dd", 3 "MM-dd HH:mm", 4 "HH:mm", 5 "yyyy年MM月dd日".
     */
    public static String getTimeString(long timeMillis, int type) {
        String pattern;
        switch (type) {
            case 1:
                pattern = "yyyy-MM-dd HH:mm:ss";
                break;
            case 2:
                pattern = "yyyy-MM-dd";
                break;
            case 3:
                pattern = "MM-dd HH:mm";
                break;
            case 4:
                pattern = "HH:mm";
                break;
            case 5:
                pattern = "yyyy年MM月dd日";
                break;
            default:
                pattern = "yyyy-MM-dd HH:mm";
                break;
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeMillis));
    }

    /**
     * Draws the view as it is now laid out into a new bitmap; null for a view without size.
     */
    public static Bitmap getViewBitmap(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the bitmap as PNG into dir/fileName; false when it could not be written.
     */
    public static boolean saveBitmap(File dir, String fileName, Bitmap bitmap) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, fileName));
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e(TAG, "saveBitmap failed: %s", e.getMessage());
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

    /**
     * Starts cls with the bundle as extras (an empty bundle when there is none, which the screen
     * may add to); with anim set, the new screen slides in.
     */
    public static void go2Activity(Context context, Class<?> cls, Bundle bundle, boolean anim) {
        Intent intent = new Intent(context, cls);
        intent.putExtras(bundle != null ? bundle : new Bundle());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (anim && context instanceof Activity) {
            ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
        }
    }

    /**
     * Starts cls for a result; with anim set, the new screen slides in.
     */
    public static void go2ActivityForResult(Context context, Class<?> cls, Bundle bundle, int requestCode, boolean anim) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, requestCode);
        if (anim) {
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
        }
    }

    /**
     * The ad request's "data": the ad types as a JSON array, e.g.
     * [{"type":"image","position_id":"47","count":1}].
     */
    public static String getAdvRequestData(List<AdvBean> advBeans) {
        JSONArray array = new JSONArray();
        if (advBeans != null) {
            for (AdvBean bean : advBeans) {
                try {
                    JSONObject item = new JSONObject();
                    item.put("type", nullAsNil(bean.getType()));
                    item.put("position_id", nullAsNil(bean.getPosition_id()));
                    item.put("count", bean.getCount());
                    array.put(item);
                } catch (Exception e) {
                    Log.e(TAG, "getAdvRequestData: %s", e.getMessage());
                }
            }
        }
        return array.toString();
    }

    /**
     * What an ad request may be aimed by, from the signed-in account: the first child's age in
     * years and gender, the city and the province ("" for what is unknown).
     */
    public static String[] getAdvNeedParam() {
        String[] param = new String[]{"", "", "", ""};
        Context context = ApplicationHolder.getInstance().getContext();
        if (context == null) {
            return param;
        }
        try {
            String account = Utilities.getAccountFromSharedPreferences(context);
            if (isNullOrNil(account)) {
                return param;
            }
            JSONObject inf = new JSONObject(account);
            JSONArray children = inf.optJSONArray("child");
            JSONObject child = children == null ? null : children.optJSONObject(0);
            if (child != null) {
                String birthday = child.optString("birthday");
                if (birthday.length() >= 4) {
                    int year = getInt(birthday.substring(0, 4));
                    if (year > 0) {
                        param[0] = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - year);
                    }
                }
                param[1] = child.optString("gender");
            }
            param[2] = inf.optString("residecity");
            param[3] = inf.optString("resideprovince");
        } catch (Exception e) {
            Log.e(TAG, "getAdvNeedParam: %s", e.getMessage());
        }
        return param;
    }
}
