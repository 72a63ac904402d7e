/*
 * Sets up the push SDK for the app and keeps its state in static fields shared by all callers.
 * createPushAgentInstance must run first: it stores the agent, installs a handler that builds
 * notifications and a click handler that opens a home activity, then registers and records the
 * device token. addPushAgentAlias, enablePushAgent and the two status queries do nothing or report
 * false until that agent exists. The status flags change only from asynchronous SDK callbacks. A
 * separate group of methods inspects the platform's default notification layout to guess whether
 * its theme is dark.
 */
package com.brilemex.child.helper;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.IApplication;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.R;
import com.brilemex.child.sdk.Util;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.LinkedList;
import java.util.Map;

public class UmengPushUtil {
    final static private String TAG = "childedu.UmengPushUtil";

    /**
     * Set only by the registration success callback, so it stays null until registration
     * completes; a later failure does not clear it.
     */
    public static String deviceToken;

    private static PushAgent mPushAgent;
    /**
     * Registration sets both flags; the enable and disable callbacks touch only
     * mIsPushAgentEnabled.
     */
    private static boolean mIsPushAgentRegister = false;
    private static boolean mIsPushAgentEnabled     = false;

    private static Handler handler;

    /**
     * Must be called before any other method here can use mPushAgent; the Context comes from
     * theApp.getApplication().
     */
    public static void createPushAgentInstance(IApplication theApp) {
        // 友盟配置
        final Context context = theApp.getApplication();
        UMConfigure.setLogEnabled(true);
        UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE,"YOUR_UMENG_PUSH_SECRET");

        mPushAgent = PushAgent.getInstance(context);
        mPushAgent.setDebugMode(true);  // 如果是debug模式，控制台会打印友盟的debug信息，方便排查问题
        mPushAgent.setNotificationPlaySound(1);
        // 自定义通知栏样式的消息处理器
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public Notification getNotification(Context context, UMessage msg) {//这里重写getNotification方法，自定义通知栏
                // With no context or message this handler returns null instead of building a
                // notification.
                if (context == null || msg == null) {
                    return null;
                }
                // Only builder id 0 gets the custom notification below; any other id falls back to
                // the SDK's default.
                switch (msg.builder_id) {
                    case 0:
                    {
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        builder.setContentTitle(msg.title);
                        builder.setContentText(msg.text);
                        // The small icon depends on whether the running app is the kindergarten
                        // variant.
                        builder.setSmallIcon(Util.isKindergarten(ApplicationHolder.getInstance().getContext())? R.drawable.app_icon_kindergarten_small:R.drawable.ic_about_logo_small);
                        builder.setTicker(msg.ticker);
                        builder.setAutoCancel(true);
                        Map<String,String> exParams = msg.extra;
                        // Both "time" and "type" must be present; they are parsed as integers, so
                        // a non-numeric value throws out of this method rather than being skipped.
                        if (null != exParams && exParams.containsKey("time") && exParams.containsKey("type")) {
                            int time = Integer.parseInt(exParams.get("time"));
                            int type = Integer.parseInt(exParams.get("type"));
                            // 类型为1001且超过一小时的消息，改为显示通用提示文字
                            if(type == 1001 && System.currentTimeMillis()/1000 - time >= 3600){
                                builder.setTicker(ApplicationHolder.getInstance().getContext().getResources().getString(R.string.push_msg_tip));
                                builder.setContentText(ApplicationHolder.getInstance().getContext().getResources().getString(R.string.push_msg_tip));
                            }
                        }
                        return builder.build();
                    }
                    default:
                        return super.getNotification(context, msg);
                }
            }
        };

        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
            }

            @Override
            public void openActivity(Context context, UMessage message) {
                Intent intent = new Intent();
                Map<String,String> extras = message.extra;
                try {
                    // Without a "type" extra the click does nothing. link_id and info_id are
                    // parsed as ints too; if either is missing or not a number, parseInt throws,
                    // the catch prints the trace and no activity starts.
                    if (null != extras && extras.containsKey("type")) {
                        int type = Integer.parseInt(extras.get("type"));
                        int link_id = Integer.parseInt(extras.get("link_id"));
                        int info_id = Integer.parseInt(extras.get("info_id"));
                        String title = Util.nullAsNil(extras.get("title"));
                        String var1  = Util.nullAsNil(extras.get("var1"));
                        String sync_key = Util.nullAsNil(extras.get("sync_key"));

                        // NEW_TASK lets the start succeed when the context is not an Activity,
                        // which Android otherwise rejects.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("type", type);
                        intent.putExtra("link_id", link_id);
                        intent.putExtra("info_id", info_id);
                        intent.putExtra("title", title);
                        intent.putExtra("var1", var1);
                        intent.putExtra("is_push", true);
                        intent.putExtra("sync_key", sync_key);
                        String packageName ;
                        String activityName;
                        // Target package and activity follow the same kindergarten check used for
                        // the icon; PluginUtil then starts it with the extras set above.
                        if (Util.isKindergarten(ApplicationHolder.getInstance().getContext())) {
                            packageName = "com.zennotra.kindergarten";
                            activityName = "com.zennotra.kindergarten.KindergartenHomepageActivity";
                        } else {
                            packageName = "com.brilemex.child";
                            activityName = "com.brilemex.child.activity.HomepageActivity";
                        }
                        PluginUtil.startActivity(context, intent, packageName, activityName);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };

        mPushAgent.setMessageHandler(messageHandler);
        //使用完全自定义处理
        mPushAgent.setNotificationClickHandler(notificationClickHandler);

        // Registration is asynchronous: deviceToken and both flags are set only when onSuccess
        // fires, so a caller reading them right after this method returns may still see null and
        // false.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.v(TAG, "device token: " + deviceToken);
                UmengPushUtil.deviceToken = deviceToken;
                mIsPushAgentRegister = true;
                mIsPushAgentEnabled  = true;
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.i(TAG, "register failed: " + s + " " + s1);
                // A failed registration clears both flags, even if an earlier enable had set
                // mIsPushAgentEnabled.
                mIsPushAgentRegister = false;
                mIsPushAgentEnabled  = false;
            }
        });
    }

    /**
     * 判断通知栏主题是否为深色系
     */
    public static boolean isDarkNotificationTheme(Context context) {
        // Light title text far from black implies a dark background. White text is about 441.7
        // from black, above 180, so the theme counts as dark; if no color is found, the
        // transparent fallback becomes black after the alpha mask and counts as light.
        return !isSimilarColor(Color.BLACK, getNotificationColor(context));
    }

    /**
     * 获取通知栏标题颜色
     */
    public static int getNotificationColor(Context context) {
        // Builds an empty notification only to learn which layout the platform uses for
        // notification content.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Notification notification = builder.build();
        // From Android N the layout id comes from a platform builder's createContentView; earlier
        // versions read it from the built notification's contentView.
        int layoutId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? new Notification.Builder(context).createContentView().getLayoutId()
                : notification.contentView.getLayoutId();
        // Inflated with a null root only to read text colors; the view is never shown.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null, false);
        Log.v(TAG, "item = " + viewGroup.getChildAt(0).getClass().getName());

        // The standard title view's color is preferred; findColor is the fallback for layouts
        // without that id.
        if(viewGroup.findViewById(android.R.id.title)!=null){
            return ((TextView) viewGroup.findViewById(android.R.id.title)).getCurrentTextColor();
        }
        return findColor(viewGroup);
    }
    /**
     * Alpha is forced to 0xff on both colors so only RGB counts, then their Euclidean RGB distance
     * is tested against 180. Grey 0x646464 against black gives sqrt(3*100^2) ≈ 173.2, similar;
     * 0x757575 gives ≈ 202.6, not similar.
     */
    private static boolean isSimilarColor(int baseColor, int color) {
        int simpleBaseColor = baseColor | 0xff000000;
        int simpleColor = color | 0xff000000;
        int baseRed = Color.red(simpleBaseColor) - Color.red(simpleColor);
        int baseGreen = Color.green(simpleBaseColor) - Color.green(simpleColor);
        int baseBlue = Color.blue(simpleBaseColor) - Color.blue(simpleColor);
        double value = Math.sqrt(baseRed * baseRed + baseGreen * baseGreen + baseBlue * baseBlue);
        if (value < 180.0) {
            return true;
        }
        return false;
    }

    /**
     * Breadth-first walk: the queue starts with the root, each pass appends child groups and
     * checks direct TextView children, then removes the processed group. The first TextView whose
     * color is not -1 (opaque white as an ARGB int) wins; if none qualifies, Color.TRANSPARENT (0)
     * is returned.
     */
    private static int findColor(ViewGroup viewGroupSource) {
        int color = Color.TRANSPARENT;
        LinkedList<ViewGroup> viewGroups = new LinkedList<ViewGroup>();
        viewGroups.add(viewGroupSource);
        while (viewGroups.size() > 0) {
            ViewGroup viewGroup1 = viewGroups.getFirst();
            for (int i = 0; i < viewGroup1.getChildCount(); i++) {

                if (viewGroup1.getChildAt(i) instanceof ViewGroup) {
                    viewGroups.add((ViewGroup) viewGroup1.getChildAt(i));

                }
                else if (viewGroup1.getChildAt(i) instanceof TextView) {
                    if (((TextView) viewGroup1.getChildAt(i)).getCurrentTextColor() != -1) {
                        color = ((TextView) viewGroup1.getChildAt(i)).getCurrentTextColor();
                        return color;
                    }
                }

            }

            viewGroups.remove(viewGroup1);
        }
        return color;
    }

    public interface AliasCallBack {
        void onMessage();
    }

    /**
     * Fetches the agent from the context directly rather than using mPushAgent, so it does not
     * depend on createPushAgentInstance having run.
     */
    public static void startUmengPushService(Context ctx) {
        PushAgent.getInstance(ctx).onAppStart();
    }

    /**
     * Returns early when the agent is absent or Util.isNullOrNil rejects token or type. callBack
     * may be null; it runs only when the SDK reports success, and exceptions are only printed.
     */
    public static void addPushAgentAlias(final String token, final String type, final AliasCallBack callBack) {
        if (null == mPushAgent || Util.isNullOrNil(token) || Util.isNullOrNil(type)) {
            return;
        }

        try {
            mPushAgent.addAlias(token, type, new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean result, String errMsg) {
                    if (result && null != callBack)
                        callBack.onMessage();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the last recorded state, so it can lag behind a pending enable or disable request.
     */
    public static boolean judgePushAgentEnable() {
        return (null == mPushAgent) ? false : mIsPushAgentEnabled;
    }

    public static boolean isPushAgentRegistered() {
        return (null == mPushAgent) ? false : mIsPushAgentRegister;
    }

    /**
     * Both requests are asynchronous: mIsPushAgentEnabled changes only in onSuccess, and a failure
     * only logs, leaving the flag as it was.
     */
    public static void enablePushAgent(boolean enable) {
        if (null == mPushAgent)
            return;

        if (enable) {
            mPushAgent.enable(new IUmengCallback() {
                @Override
                public void onSuccess() {
                    mIsPushAgentEnabled = true;
                    Log.v(TAG, "PushAgent enable success");
                }

                @Override
                public void onFailure(String s, String s1) {
                    Log.v(TAG, "PushAgent enable failure");
                }
            });
        } else {
            mPushAgent.disable(new IUmengCallback() {
                @Override
                public void onSuccess() {
                    Log.v(TAG, "PushAgent disable success");
                    mIsPushAgentEnabled = false;
                }

                @Override
                public void onFailure(String s, String s1) {
                    Log.v(TAG, "PushAgent disable failure");
                }
            });
        }
    }

}
