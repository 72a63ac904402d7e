/*
 * Splash screen that decides where to send the user, and when, from three inputs: the login state,
 * a one-time push flag and a cached first-screen ad. onCreate binds the views and starts a
 * countdown label, then initController picks a path. A logged-in user either has the push flag
 * consumed, or sees a randomly chosen cached ad and gets a delayed jump to the main page through
 * jumpToMainPage. A logged-out user is routed to the main page if an account name is stored,
 * otherwise to login/registration. mIsStayInLauncher is shared by the ad click handler,
 * jumpToMainPage and onResume, so opening the ad's web page suppresses the pending jump. The pager
 * and the login/register buttons call splashEnter and splashEnter_reg, which repeat the same
 * routing on user action.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.entity.ResultFirstScreenAd;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.util.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LauncherActivity extends NewBaseActivity {

    private static final String TAG = "childedu.LauncherActivity";

    private ViewPager mViewPager;
    private LinearLayout mDotGroupLL;
    private ImageView mEnterIv;
    /**
     * Index of the currently highlighted dot; it starts at 0 to match initDot, which draws the
     * first dot as selected.
     */
    private int mImageNum = 0;
    private ImageView mSplashIv;
    private TextView mSkipAdTv;
    private LinearLayout mLineSplashBottomLL;
    private TextView mRegTv;
    private TextView mLoginTv;

    /**
     * Set when the ad's web page is opened and cleared by the skip button and by onResume;
     * jumpToMainPage reads it when its runnable fires, not when it is scheduled.
     */
    private boolean mIsStayInLauncher = false;

    private boolean mAutoJumpIntoSign = true;
    /**
     * Delay in ms before the automatic jump. It is assigned only on the logged-in, non-push path,
     * so elsewhere it stays at its default of 0.
     */
    private int mDelay;

    private Class mMainClass = KindergartenHomepageActivity.class;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderAreaGone();
        MyHandlerThread.postToMainThread(new Runnable() {

            @Override
            public void run() {
                Utilities.saveBooleanToAccountSharedPreferences(
                        LauncherActivity.this,
                        "preferences_home_is_normal_oncreate", true);
            }
        });
        // Views must be bound before initController, which uses mSkipAdTv and mSplashIv on the ad
        // path.
        findViewById();
        initController();
    }

    private void initController() {
        boolean loginStatus = Utilities.getLoginStatus(this);
        Log.i(TAG, "initController, loginStatus = %s", loginStatus);
        if (loginStatus) {
            // The registration event is reported once per account: the stored flag is checked, and
            // after the event is sent it is set so later launches skip it.
            boolean isRegistLogin = Utilities
                    .getBooleanFromAccountSharedPreferences(this,
                            "preferences_is_umeng_reg");
            if (!isRegistLogin) {
                PluginUtil.mobclickAgentEvent(this, "click_reg_user");
                Utilities.saveBooleanToAccountSharedPreferences(
                        LauncherActivity.this, "preferences_is_umeng_reg", true);
            }

            SharedPreferences setSharedPreferences = getSharedPreferences(
                    "推送", Context.MODE_PRIVATE);
            boolean isPush = setSharedPreferences.getBoolean("推送是否", false);
            // The push flag is cleared so it affects only this launch. This branch schedules no
            // jump of its own.
            if (isPush) {
                Log.i(TAG, "initController, push");
                SharedPreferences.Editor edit = setSharedPreferences.edit();
                edit.putBoolean("推送是否", false);
                edit.commit();
            } else {
                // Default on-screen time of 5000 ms, used when there is no cached ad or the ad's
                // show_time is out of range.
                mDelay = 5000;
                ResultFirstScreenAd cacheData = null;
                try {
                    cacheData = (ResultFirstScreenAd) ApplicationHolder
                            .getInstance().getACache()
                            .getAsObject("cache_key_first_screen_ad");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The ad path needs a cached object with a non-empty list; a cache read that
                // throws leaves cacheData null and falls to the warning branch.
                if (cacheData != null && cacheData.getData() != null
                        && cacheData.getData().size() > 0) {
                    int showTime;
                    mDelay = 5000;

                    //as an example, max size is 5,
                    //random integer between 0 and 4.99,
                    //maybe 5, should be convert to 4.
                    int randomPos = (int) (Math.random() * cacheData.getData().size());
                    if (randomPos >= cacheData.getData().size()) {
                        randomPos = cacheData.getData().size() - 1;
                    }

                    showTime = cacheData.getData().get(randomPos)
                            .getShow_time();
                    // Only 1 to 10 seconds is accepted. A show_time of 3 gives a 3000 ms delay,
                    // while 0 or 15 keeps 5000 ms.
                    if (showTime >= 1 && showTime <= 10) {
                        mDelay = showTime * 1000;
                    }

                    // The skip control becomes visible only when an ad is shown.
                    mSkipAdTv.setVisibility(View.VISIBLE);

                    mSkipAdTv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The timed jump scheduled below still fires later, but it finds the
                            // activity finishing and does nothing, so navigation happens once.
                            mIsStayInLauncher = false;
                            jumpToMainPage(0);
                        }
                    });
                    Log.i(TAG, "first screen ad %s",
                            cacheData.getData().get(randomPos).getImg());
                    // R.drawable.splash, set in findViewById, stays visible until the ad image
                    // loads, and is passed as the loader's placeholder option.
                    ImageLoader.getInstance().displayImage(
                            cacheData.getData().get(randomPos).getImg(),
                            mSplashIv, Utilities.getOptions(R.drawable.splash));
                    final String link = cacheData.getData().get(randomPos)
                            .getLink();
                    // A null or blank link leaves the image without a click handler.
                    if (Util.isNullOrNil(link) || link.trim().length() == 0) {

                    } else {
                        mSplashIv.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The flag makes the pending jump skip navigation while the web
                                // page is in front. onResume clears it, so the jump proceeds if
                                // the user returns before the delay expires.
                                mIsStayInLauncher = true;
                                UIUtil.openWebView(LauncherActivity.this, "",
                                        link.trim());
                            }
                        });
                    }
                } else {
                    Log.w(TAG, "first screen ad null");

                }
                // The jump is scheduled whether or not an ad was found, using the 5000 ms default
                // in the no-ad case.
                jumpToMainPage(mDelay);
            }

        } else {
            // mDelay was never assigned on this path, so the routing runnable below is posted with
            // a delay of 0.
            Log.i(TAG, "initController, not login");
            // 跳转到登陆
            MyHandlerThread.postToMainThreadDelayed(new Runnable() {

                @Override
                public void run() {
                    String acc = Utilities
                            .getAccountFromSharedPreferences(LauncherActivity.this);
                    // Even with a false login status, a stored non-empty account name sends the
                    // user straight to the main page instead of login.
                    if (acc != null && acc.length() > 0) // 判断用户登录 直接进主界面
                    {
                        // 跳转
                        Intent i = new Intent(LauncherActivity.this, mMainClass);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.putExtra("module_code", 39);
                        startActivity(i);
                        finish();
                    } else {
                        // 跳转
                        startActivity(new Intent(LauncherActivity.this,
                                LoginRegActivity.class));
                        finish();
                    }
                }
            }, mDelay);
        }
    }

    /**
     * Posts navigation to the main page after delay ms. The flag and finishing state are checked
     * when the runnable runs, so a skip click followed by the timer still opens the main page only
     * once.
     */
    private void jumpToMainPage(int delay) {
        MyHandlerThread.postToMainThreadDelayed(new Runnable() {

            @Override
            public void run() {
                if (mIsStayInLauncher) {// 从启动页查看详情返回后不跳转
                } else {

                    // isFinishing is true once an earlier jump or a splashEnter call has already
                    // finished this activity, which prevents a second main page from starting.
                    if (!isFinishing()) {
                        // 跳转
                        Intent i = new Intent(LauncherActivity.this, mMainClass);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.putExtra("module_code", 39);
                        startActivity(i);
                        finish();
                    } else {

                    }
                }
            }
        }, delay);
    }

    /**
     * Shows the image pager with one dot per page. Selecting a page moves the highlight from the
     * previous dot to the new one, and reaching the last page starts a 3-second automatic entry.
     */
    private void launImage() {
        mViewPager = (ViewPager) findViewById(R.id.vp_splash);
        mViewPager.setAdapter(new ImagePagerAdapter(this));
        mDotGroupLL = (LinearLayout) findViewById(R.id.vp_splash_with_dot_group);
        mEnterIv = (ImageView) findViewById(R.id.vp_splash_btn_enter);
        initDot(mViewPager.getAdapter().getCount(), mDotGroupLL);// 加载图片点
        mViewPager.setVisibility(View.VISIBLE);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ImageView imgPreDot = (ImageView) mDotGroupLL
                        .getChildAt(mImageNum);
                ImageView imgNextDot = (ImageView) mDotGroupLL
                        .getChildAt(position);
                // getChildAt returns null for an index with no dot, in which case the highlight
                // and mImageNum stay unchanged.
                if (imgNextDot != null && imgPreDot != null) {
                    imgPreDot
                            .setImageResource(R.drawable.splash_navigation_dot_p);
                    imgNextDot
                            .setImageResource(R.drawable.splash_navigation_dot_n);
                    mImageNum = position;
                }

                // On the last page the dots are hidden and splashEnter(null) runs after 3000 ms;
                // splashEnter never uses its view argument.
                if (position == mViewPager.getAdapter().getCount() - 1) {
                    mDotGroupLL.setVisibility(View.GONE);
                    MyHandlerThread.postToMainThreadDelayed(new Runnable() {

                        @Override
                        public void run() {
                            splashEnter(null);
                        }
                    }, 3000L);
                } else {
                    mEnterIv.setVisibility(View.GONE);
                    mDotGroupLL.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    private void findViewById() {
        mSplashIv = (ImageView) findViewById(R.id.splash_iv);
        // Puts the default splash image in place first, so the no-ad path still shows it.
        mSplashIv.setImageResource(R.drawable.splash);
        mSkipAdTv = (TextView) findViewById(R.id.skip_ad_tv);
        mLineSplashBottomLL = (LinearLayout) findViewById(R.id.line_splash_bottom_btn);
        mRegTv = (TextView) findViewById(R.id.tv_reg);

        mLoginTv = (TextView) findViewById(R.id.tv_login);
        mLoginTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAutoJumpIntoSign = false;
                splashEnter(v);
            }
        });

        mRegTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAutoJumpIntoSign = false;
                splashEnter_reg(v);
            }
        });

        // Fixed 5000 ms countdown with 1000 ms ticks, independent of mDelay, so the label counts
        // down from 5 even when show_time sets a different delay.
        CountDownTimer timer = new CountDownTimer(5000L, 1000L) {
            @Override
            public void onFinish() {
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates the remaining time, so for example 3999 ms is shown
                // as 3.
                mSkipAdTv.setText("跳过" + millisUntilFinished
                        / 1000L + "秒");
            }
        };

        timer.start();

    }

    @Override
    public int getContainerLayout() {
        return R.layout.activity_splash;
    }

    /**
     * Repeats initController's routing immediately, with no ad or delay. A logged-in user either
     * consumes the push flag or opens the main page, and this activity finishes in every branch.
     */
    public void splashEnter(View v) {
        boolean loginStatus = Utilities.getLoginStatus(this);
        Log.i(TAG, "splashEnter, loginStatus = %s", loginStatus);
        if (loginStatus) {
            // 判断用户登录 直接进主界面
            SharedPreferences setSharedPreferences = getSharedPreferences(
                    "推送", Context.MODE_PRIVATE);
            boolean isPush = setSharedPreferences.getBoolean("推送是否", false);
            if (isPush) {
                SharedPreferences.Editor edit = setSharedPreferences.edit();
                edit.putBoolean("推送是否", false);
                edit.commit();
            } else {
                // 跳转
                Intent i = new Intent(LauncherActivity.this, mMainClass);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("module_code", 39);
                startActivity(i);
            }
            finish();
        } else {
            startActivity(new Intent(LauncherActivity.this,
                    LoginRegActivity.class));
            finish();
        }
    }

    /**
     * Same routing as splashEnter, except that a logged-out user reaches LoginRegActivity with the
     * extra login_reg set to "reg".
     */
    public void splashEnter_reg(View v) {
        boolean loginStatus = Utilities.getLoginStatus(this);
        Log.i(TAG, "splashEnter_reg, loginStatus = %s", loginStatus);
        if (loginStatus) {
            // 判断用户登录 直接进主界面
            SharedPreferences setSharedPreferences = getSharedPreferences(
                    "推送", Context.MODE_PRIVATE);
            boolean isPush = setSharedPreferences.getBoolean("推送是否", false);
            if (isPush) {
                SharedPreferences.Editor edit = setSharedPreferences.edit();
                edit.putBoolean("推送是否", false);
                edit.commit();
            } else {
                // 跳转
                Intent i = new Intent(LauncherActivity.this, mMainClass);
                i.putExtra("module_code", 39);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
            finish();
        } else {
            // 跳转注册
            Intent i = new Intent(LauncherActivity.this, LoginRegActivity.class);
            i.putExtra("login_reg", "reg");
            startActivity(i);
            finish();
        }
    }

    /**
     * 初始化圆点
     *
     */
    private void initDot(int length, LinearLayout layoutDotGroup) {
        // Each dot is 25×25 with a 15 left margin. Only the first gets the _n drawable, which
        // onPageSelected also uses for the selected dot.
        for (int i = 0; i < length; i++) {
            ImageView imgDot = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(25, 25);
            lp.setMargins(15, 0, 0, 0);
            imgDot.setLayoutParams(lp);
            if (i == 0) {
                imgDot.setImageResource(R.drawable.splash_navigation_dot_n);
            } else {
                imgDot.setImageResource(R.drawable.splash_navigation_dot_p);
            }
            layoutDotGroup.addView(imgDot);
        }
    }

    /**
     * One page per entry in SPLASH_IMAGES, which holds a single drawable, so getCount returns 1.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private Context mContext;

        private final int[] SPLASH_IMAGES = new int[] { R.drawable.iv_splash_login_reg_bg };

        ImagePagerAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view.equals(object);
        }

        @Override
        public int getCount() {
            return SPLASH_IMAGES.length;
        }

        @Override
        public float getPageWidth(int position) {
            return 1f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RelativeLayout rl = new RelativeLayout(mContext);
            RelativeLayout.LayoutParams lprl = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            rl.setLayoutParams(lprl);

            ImageView ivSplash = new ImageView(mContext);
            RelativeLayout.LayoutParams lpiv = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            ivSplash.setLayoutParams(lpiv);
            ivSplash.setBackgroundResource(SPLASH_IMAGES[position]);
            rl.addView(ivSplash);
            container.addView(rl);
            // Creating any page also reveals the bottom login/register bar.
            mLineSplashBottomLL.setVisibility(View.VISIBLE);
            return rl;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    // 获取商城服务器IP
    private void getShopIp() {
        // Resolves the shop host name on a worker thread, substitutes a fixed fallback when the
        // lookup returns empty, and stores the result in shared preferences.
        MyHandlerThread.postToWorker(new Runnable() {

            @Override
            public void run() {
                String ip = com.brilemex.child.sdk.Util.getIP("shop.example");
                if (TextUtils.isEmpty(ip)) {
                    ip = "203.0.113.112";
                    Log.i(TAG, "put default ip[%s]", ip);
                } else {
                    Log.i(TAG, "get ip[%s]", ip);
                }
                SharedPreferencesUtil.putString(LauncherActivity.this,
                        "shop.61learn.com", ip);
            }
        });
    }

    @Override
    protected void onDestroy() {
        mAutoJumpIntoSign = false;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets a later jump proceed after returning from the ad page. If the scheduled jump
        // already ran while the page was open, it skipped navigation and is not rescheduled, so
        // leaving then needs the skip control.
        mIsStayInLauncher = false;
    }

}
