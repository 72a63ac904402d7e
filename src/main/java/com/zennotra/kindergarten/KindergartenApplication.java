/*
 * Application object that wires the app into the shared code. onCreate registers it with
 * ApplicationHolder, starts the worker thread, configures ImageLoader and creates the Umeng push
 * agent. The IApplication methods give the shared code this app's sign-in and home screens, its
 * push switch, WeChat registration and usage statistics. Usage events are counted per function and
 * operate pair in a map guarded by its own lock, and reportToServer sends them in one batch.
 */
package com.zennotra.kindergarten;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.IApplication;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.helper.UmengPushUtil;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zennotra.kindergarten.wxapi.Constants;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's Application: hands itself to ApplicationHolder as the IApplication of the shared code,
 * starts the shared worker thread, sets up the image loader and the Umeng push agent, and collects the usage reports.
 */
public class KindergartenApplication extends Application implements IApplication {

    private static final String TAG = "childedu.KindergartenApplication";

    /**
     * function:operate -> the report of that operation, in the order of first use.
     */
    private final Map<String, long[]> mReportMap = new LinkedHashMap<String, long[]>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first so the shared code can reach this IApplication for the rest of onCreate.
        ApplicationHolder.getInstance().init(this, this);
        // the worker thread that MyHandlerThread.postToWorker runs on
        new MyHandlerThread();

        // Images load below normal priority, newest request first, with one cached size per image
        // in memory and MD5 file names on disk.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);

        UmengPushUtil.createPushAgentInstance(this);
        Log.i(TAG, "onCreate, package %s", getPackageName());
    }

    @Override
    public Application getApplication() {
        return this;
    }

    @Override
    public String getAppPackageName() {
        return getPackageName();
    }

    /**
     * The same operation again counts once more and keeps its latest extra value.
     */
    @Override
    public void addOrUpdateToReportMap(long function, long operate, long extend) {
        // addOrUpdateToReportMap and reportToServer both lock the map, so adding and building a
        // batch do not interleave across threads.
        synchronized (mReportMap) {
            // E.g. function 3 and operate 12 give "3:12". The first call stores {3, 12, extend,
            // 1}, and a second one sets the new extend and makes the count 2.
            String key = function + ":" + operate;
            long[] report = mReportMap.get(key);
            if (report == null) {
                mReportMap.put(key, new long[]{function, operate, extend, 1});
            } else {
                report[2] = extend;
                report[3]++;
            }
        }
    }

    /**
     * Sends the collected operations with the value given and empties the map.
     */
    @Override
    public void reportToServer(long value) {
        JSONArray data = new JSONArray();
        synchronized (mReportMap) {
            // An empty map sends no request.
            if (mReportMap.isEmpty()) {
                return;
            }
            try {
                for (long[] report : mReportMap.values()) {
                    JSONObject item = new JSONObject();
                    item.put("function", report[0]);
                    item.put("operate", report[1]);
                    item.put("extend", report[2]);
                    item.put("count", report[3]);
                    // Every item carries the same value passed to this call.
                    item.put("value", value);
                    data.put(item);
                }
            } catch (JSONException e) {
                // On a JSON error the method returns before clear, so every entry stays for a
                // later call.
                Log.e(TAG, "reportToServer %s", e.getMessage());
                return;
            }
            // The map is emptied before the request goes out, and the request runs outside the
            // lock, so new reports gather for the next batch.
            mReportMap.clear();
        }
        API.reportStatisticsData(data.toString(), new CallBack<ResultBase>() {

            @Override
            public void prepare(String url, AjaxParams params) {
            }

            @Override
            public void success(ResultBase t) {
                Log.i(TAG, "reportToServer success");
            }

            @Override
            public void failure(int errorNo, AppException e) {
                Log.w(TAG, "reportToServer failure %s", errorNo);
            }

            @Override
            public void end() {
            }
        });
    }

    /**
     * The sign-in screen of this app is LoginRegActivity; the intent's extras go with it.
     */
    @Override
    public void goToSignActivity(Context context, Intent intent) {
        // A given intent keeps its extras and only gets its target class changed; a null one is
        // replaced by a new empty intent.
        Intent i = intent != null ? intent : new Intent();
        i.setClass(context, LoginRegActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    @Override
    public void goToHomepage(Context context) {
        Intent i = new Intent(context, KindergartenHomepageActivity.class);
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    @Override
    public void enablePushAgent(boolean enable) {
        UmengPushUtil.enablePushAgent(enable);
    }

    @Override
    public void registerWXApp() {
        // Registers the app id with the WeChat SDK so later WeChat calls can use it.
        IWXAPI api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);
        api.registerApp(Constants.APP_ID);
    }
}
