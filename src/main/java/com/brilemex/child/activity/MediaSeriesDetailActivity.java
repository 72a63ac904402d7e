/*
 * Shows the detail screen for one media series: a cover, title, lesson count, rating, a buy or
 * renew button, a type badge, and three tabbed fragments for intro, lesson list and comments.
 * Start-up reads the series id from the intent, builds the views and fragments, and posts the
 * first load to the main thread. That load draws the cached copy if there is one, then always asks
 * the network and caches the reply. The data is drawn by updateUIByData, which the two
 * argument-bearing fragments can also trigger through UpdateInfoListener. A purchase-state
 * broadcast forces a reload that skips the cache, and the receiver lives from onCreate to
 * onDestroy.
 */
package com.brilemex.child.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.activity.alert.AlertShareActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDailySync;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultSchoolTypeInfoWithMedias;
import com.brilemex.child.entity.ResultShare;
import com.brilemex.child.fragment.SeriesCommentFragment;
import com.brilemex.child.fragment.SeriesIntroFragment;
import com.brilemex.child.fragment.SeriesListFragment;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.MediaCacheManager;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * Clicks on the tabs, the buy, cover and play views, and the header menu icon all come to the
 * single onClick below, which tells them apart by view id.
 */
public class MediaSeriesDetailActivity extends NewBaseActivity implements
        View.OnClickListener {
    private static final String TAG = "childedu.MediaSeriesDetailActivity";
    /**
     * The cache key is this prefix plus "_" and the series id, so each series has its own entry;
     * for series 42 the key is cache_recommend_vip_detail_42.
     */
    public static final String CACHE_KEY = "cache_recommend_vip_detail";
    // 列表传递值
    private Context mContext;
    /**
     * Set only when the intent has no "series_id" extra, and then used just to read the series id
     * from the list item passed in.
     */
    private ResultSchoolMediaInfo.Data mItem;

    /**
     * Index of the media in the loaded list that supplies the play count and duration and is
     * stored as the button tag; if it is past the end of the list, mMedia stays null and the buy
     * and play clicks do nothing.
     */
    private int mPosition = 0;                     //列表传递
    private int mTypeId;                           //列表传递

    private ImageView mTopIv;
    private TextView mTopTv;
    private TextView mPlayCountTv;
    private TextView mDurationTv;
    private RadioButton mCurriculumAmountRb;     //课程数目
    private RadioButton mCurriculumCommentRb;    //课程评论
    private Button mBuyOrRenewalBtn;
    private TextView mOriginalPriceTv;           //原价
    private TextView mPriceTv;                   //价格
    private TextView mResType;
    // fragment
    private List<Fragment> mFragments = new ArrayList<>();
    private FragmentTransaction mTransaction;
    private FragmentManager mFragmentManager;
    private SeriesIntroFragment mSeriesIntroFragment;     //系列简介
    private SeriesListFragment mSeriesListFragment;       //系列列表
    private SeriesCommentFragment mSeriesCommentFragment; //系列评论
    /**
     * Fragment index now shown: 0 intro, 1 lesson list, 2 comments, matching the order of
     * mFragments.
     */
    private int mCurrentFragmentId = 0;
    private RelativeLayout mRecommenedVipDetailTopRl;
    private ImageView mVipIv;

    /**
     * Series id from the intent; it stays -1 when neither "series_id" nor a usable "item" extra
     * was passed, and -1 then goes into the fragment arguments, the cache key and the request.
     */
    private int seriecId;
    private UpdateInfoListener mUpdateInfListener;
    private ResultDailySync.SyncData.VipInfo mVipInfo;
    /**
     * The last loaded list of medias, cast from the List the response returns.
     */
    private ArrayList<ResultSchoolMediaInfo.Data> mMedias;
    private VipOrMediaStateReceiver mVipOrMediaStateReceiver;
    /**
     * Chosen media from the last load, or null when the list is shorter than mPosition + 1;
     * onClick uses null to ignore purchase clicks until data exists.
     */
    private ResultSchoolMediaInfo.Data mMedia;
    /**
     * Series info from the last load; it stays null until the first successful draw, and the popup
     * menu and doCollect read it.
     */
    private ResultSchoolTypeInfoWithMedias.MediaTypeInfo mMediaInfo;


    // 图片分享使用数据
    private String shareResurceUrl;
    private String shareImageUrl;
    private String shareResurceName;

    private int mResourceType;//设置课程资源类型（VIP资源或者外树或者免费）

    /**
     * Callback handed to the lesson-list and comment fragments so that data they fetch updates
     * this screen's header, button and rating text.
     */
    public interface UpdateInfoListener {
        void updateVipRecommendDetailInfo(ResultSchoolTypeInfoWithMedias resultVipDailtInfo);

        void updateFavorableRate(int rate);
    }

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_recommend_vip_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // Must run before initView, because the fragment arguments and the first getData use
        // seriecId.
        getIntentValues();

        // initView must come before addListener, because the listeners are attached to views found
        // in initView.
        initView();

        addListener();

        // Registered in onCreate and released in onDestroy, so purchase broadcasts are handled for
        // the whole life of the screen, including while it is in the background.
        registerReceiver();
    }

    /**
     * The "series_id" extra wins; only when it is missing is the serialized "item" used, and a
     * null item returns early, leaving position and type id at 0.
     */
    private void getIntentValues() {
        // list传递值
        this.seriecId = getIntent().getIntExtra("series_id", -1);
        if (seriecId == -1) {
            mItem = (ResultSchoolMediaInfo.Data)
                    getIntent().getSerializableExtra("item");
            if (mItem == null) {
                return;
            }
            seriecId = mItem.getSeries_id();
        }

        // Reading "position" after the series id fallback means an item-based launch still picks
        // which media in the list drives the header.
        mPosition = getIntent().getIntExtra("position", 0);
        mTypeId = this.getIntent().getIntExtra("type_id", 0);
        mVipInfo = (ResultDailySync.SyncData.VipInfo) this.getIntent().getSerializableExtra("item_1");
    }

    /**
     * Finds the views, builds the three fragments in one transaction, wires the fragment callback,
     * and posts the first load.
     */
    private void initView() {
        setHeaderTitle("系列详情");

        mTopIv = findViewById(R.id.recommend_vip_detail_top_iv);
        mTopTv = findViewById(R.id.recommend_vip_detail_top_tv);
        mPlayCountTv = findViewById(R.id.recommend_vip_detail_play_count_tv);
        mDurationTv = findViewById(R.id.recommend_vip_detail_duration_tv);
        mOriginalPriceTv = findViewById(R.id.recommend_vip_detail_original_price_tv);
        mPriceTv = findViewById(R.id.recommend_vip_detail_price_tv);//中间价格
        mCurriculumAmountRb = findViewById(R.id.recommend_vip_detail_curriculum_amount_rb);
        mCurriculumCommentRb = findViewById(R.id.recommend_vip_detail_curriculum_comment_rb);
        mBuyOrRenewalBtn = findViewById(R.id.recommend_vip_detail_buy_btn);
        mVipIv = findViewById(R.id.recommend_vip_detail_vip_iv);
        mResType = findViewById(R.id.recommend_res_simbol_tv);

        mRecommenedVipDetailTopRl = findViewById(R.id.recommend_vip_detail_top_rl);

        // Passes this activity as the click listener for the header menu icon, which onClick
        // routes to showPopupWindow.
        setHeaderRightButton(0, R.drawable.btn_menu_popup, this);

        mSeriesIntroFragment = new SeriesIntroFragment();
        mSeriesListFragment = new SeriesListFragment();
        mSeriesCommentFragment = new SeriesCommentFragment();

        // One Bundle is shared by the list and comment fragments, so both get the same series id;
        // the intro fragment gets no arguments and is filled later through setData.
        Bundle mBundle = new Bundle();
        mBundle.putInt("series_id", seriecId);
        mSeriesListFragment.setArguments(mBundle);
        mSeriesCommentFragment.setArguments(mBundle);

        // Replaces the list made at the field's declaration, so showFragment and onClick use these
        // three instances.
        mFragments = new ArrayList<Fragment>();
        mFragments.add(mSeriesIntroFragment);
        mFragments.add(mSeriesListFragment);
        mFragments.add(mSeriesCommentFragment);

        mFragmentManager = getSupportFragmentManager();
        mTransaction = mFragmentManager.beginTransaction();
        // All three fragments go into the same container in one commit; showFragment(0) then hides
        // the list and comments, so only the intro is visible at first.
        mTransaction.add(R.id.recommend_vip_detail_fl, mFragments.get(2));
        mTransaction.add(R.id.recommend_vip_detail_fl, mFragments.get(1));
        mTransaction.add(R.id.recommend_vip_detail_fl, mFragments.get(0));
        mTransaction.commit();
        showFragment(0);

        // Both fragment callbacks end here: a full series result is redrawn by updateUIByData, and
        // a rating alone only changes the comment tab's label, for example 96 becomes "96%好评".
        mUpdateInfListener = new UpdateInfoListener() {
            @Override
            public void updateVipRecommendDetailInfo(ResultSchoolTypeInfoWithMedias resultVipDailtInfo) {
                updateUIByData(resultVipDailtInfo);
            }

            @Override
            public void updateFavorableRate(int rate) {
                mCurriculumCommentRb.setText(rate + "%好评");
            }
        };
        // The intro fragment gets no listener, so only the list and comment fragments can push
        // data back.
        mSeriesListFragment.setmUpdateInfoListener(mUpdateInfListener);
        mSeriesCommentFragment.setmUpdateInfoListener(mUpdateInfListener);

        // Posting puts the first load in the main-thread queue, so it runs after onCreate has
        // finished, including addListener and registerReceiver.
        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                getData(false);
            }
        });
    }

    /**
     * Listens only for the purchase-state action, and the receiver then forces a fresh load.
     */
    private void registerReceiver() {
        mVipOrMediaStateReceiver = new VipOrMediaStateReceiver();
        IntentFilter mIntentFilter = new IntentFilter(
                "childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE");

        this.registerReceiver(mVipOrMediaStateReceiver, mIntentFilter);
    }

    /**
     * Hides every fragment but the chosen one and shows it in a new transaction; an index outside
     * 0 to size − 1 is ignored and leaves mCurrentFragmentId unchanged.
     */
    private void showFragment(int id) {
        if (mFragments == null || id < 0 || id >= mFragments.size()) {
            return;
        }

        mCurrentFragmentId = id;
        // Each switch uses a fresh transaction, because the one in the field was already committed
        // in initView or by an earlier call.
        mTransaction = mFragmentManager.beginTransaction();

        for (int i = 0; i < mFragments.size(); i++) {
            if (i != id) {
                mTransaction.hide(mFragments.get(i));
            }
        }
        mTransaction.show(mFragments.get(id));
        mTransaction.commit();
    }

    /**
     * Loads the series detail: the cache is read first and a hit is drawn at once, then the
     * network request always runs and its reply redraws and replaces the cache entry.
     */
    private void getData(boolean forceRefresh) {
        ResultSchoolTypeInfoWithMedias resultSchoolTypeInfoWithMedias = null;

        // A failed cache read is only printed, and the method carries on as if the cache had
        // missed.
        try {
            resultSchoolTypeInfoWithMedias = (ResultSchoolTypeInfoWithMedias)
                    ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY + "_" + seriecId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A cached copy is drawn at once, but the network request always follows. forceRefresh
        // true skips the cache so that after a purchase the screen never shows the pre-purchase
        // state.
        if (forceRefresh == false && resultSchoolTypeInfoWithMedias != null &&
                resultSchoolTypeInfoWithMedias.getData() != null) {
            Log.v(TAG, "get ResultRecommendVipDetail hit cache");
            updateUIByData(resultSchoolTypeInfoWithMedias);
        }
        // The user type from Utilities and the series id are the only request parameters, so a -1
        // id is sent as is.
        API.getSeriesDetailInfo(Utilities.getUtypeInSchool(mContext),
                seriecId,
                new CallBack<ResultSchoolTypeInfoWithMedias>() {

                    // prepare shows a cancelable progress dialog and end hides it, so the spinner
                    // is tied to the request and not to the cache read.
                    @Override
                    public void prepare(String url, AjaxParams params) {
                        showCancelableLoadingProgress();
                    }

                    @Override
                    public void success(ResultSchoolTypeInfoWithMedias t) {
                        // A reply with no data is only logged: the screen keeps whatever the cache
                        // drew and the cache entry is not replaced.
                        if (t != null && t.getData() != null) {
                            Log.v(TAG, "getSeriesDetailInfo success");

                            // The screen is redrawn before the cache write, and the entry is kept
                            // for 3600 seconds, so a cold start within that time first draws this
                            // copy.
                            updateUIByData(t);

                            // 缓存一小时
                            ApplicationHolder.getInstance().getACache()
                                    .put(CACHE_KEY + "_" + seriecId, t, 3600);
                        } else {
                            Log.v(TAG, "getSeriesDetailInfo success, but data null");
                        }
                    }

                    // On failure only a log line and a toast are shown; any cached drawing stays
                    // on screen.
                    @Override
                    public void failure(int retCode, AppException e) {
                        Log.e(TAG, "getSeriesDetailInfo failure, code = " + e.getCode()
                                + "; errormsg = " + e.getErrorMessage());
                        Utilities.showShortToast(mContext, e.getErrorMessage());
                    }

                    @Override
                    public void end() {
                        dismissLoadingProgress();
                    }
                });
    }

    /**
     * Draws a series result in order: header from the chosen media and series type, then the
     * button and prices, then the type badge. Later steps overwrite earlier ones, so their order
     * decides what the user sees.
     */
    private void updateUIByData(ResultSchoolTypeInfoWithMedias resultVipRecommendDetailList) {
        if (resultVipRecommendDetailList == null || resultVipRecommendDetailList.getData() == null
                || resultVipRecommendDetailList.getData().getMedias() == null) {
            return;
        }

        // Registers this series' cache key with MediaCacheManager each time data is drawn, whether
        // the data came from the cache or the network.
        MediaCacheManager.getInstance().addMediaCache(CACHE_KEY + "_" + seriecId);

        List<ResultSchoolMediaInfo.Data> medias = resultVipRecommendDetailList.getData().getMedias();
        // The cast needs the list inside the result to be an ArrayList at run time.
        mMedias = (ArrayList<ResultSchoolMediaInfo.Data>) medias;
        // Cleared so that a list shorter than mPosition + 1 leaves no media from an earlier load
        // behind.
        mMedia = null;

        // Saved even when no media is chosen, so the popup menu and doCollect work as soon as any
        // data has been drawn.
        mMediaInfo = resultVipRecommendDetailList.getData().getType();

        if (medias != null) {
            // The lesson tab shows the full list size, for example 12 medias gives "共12讲".
            mCurriculumAmountRb.setText("共" + medias.size() + "讲");


            // With mPosition 0 any non-empty list qualifies, while mPosition 5 needs at least 6
            // medias.
            if (medias.size() > mPosition) {

                mMedia = medias.get(mPosition);
                if (mMedia != null) {
                    //课程封面
                    if (!Util.isNullOrNil(resultVipRecommendDetailList.getData().getType().getImg_url())) {
                        ImageLoader.getInstance().displayImage(
                                resultVipRecommendDetailList.getData().getType().getImg_url(),
                                mTopIv, Utilities.getOptions());
                        shareImageUrl = resultVipRecommendDetailList.getData().getType().getImg_url();
                    }
                    //课程名称
                    mTopTv.setText(Util.nullAsNil(resultVipRecommendDetailList.getData().getType().getSeries_name()));
                    shareResurceName = resultVipRecommendDetailList.getData().getType().getSeries_name();
                    if (mMedia.getPlay_count() < 10000) {
                        //课程播放次数
                        mPlayCountTv.setText("1万");
                    } else {
                        //课程播放次数
                        int temp = mMedia.getPlay_count() / 10000;
                        mPlayCountTv.setText((temp + 1) + "万");
                    }
                    // Seconds become h:mm:ss above one hour and mm:ss otherwise; 3725 gives
                    // 1:02:05 and 125 gives 02:05, and 0 or less leaves the text as it was.
                    int second = mMedia.getSeconds();
                    if (second > 0) {
                        //课程时长
                        if (second > (60 * 60)) {
                            int temp = second / (60 * 60);
                            second %= (60 * 60);
                            int mm = second / 60;
                            int ss = second % 60;

                            mDurationTv.setText(temp + ":" +
                                    ((mm < 10) ? "0" + mm : mm) + ":" +
                                    ((ss < 10) ? "0" + ss : ss));
                        } else {
                            int mm = second / 60;
                            int ss = second % 60;

                            mDurationTv.setText(((mm < 10) ? "0" + mm : mm) + ":" +
                                    ((ss < 10) ? "0" + ss : ss));
                        }
                    }
                }
            }
            mDurationTv.setVisibility(View.GONE);
        }
        //系列详情
        ResultSchoolTypeInfoWithMedias.MediaTypeInfo mediaTypeInfo = resultVipRecommendDetailList.getData().getType();
        // Everything from here on needs the series type: rating label, intro fragment data,
        // button, prices and badge.
        if (mediaTypeInfo != null) {
            mCurriculumCommentRb.setText(resultVipRecommendDetailList.getData().getType().getFavorable_rate() + "%好评");
            mSeriesIntroFragment.setData(resultVipRecommendDetailList.getData().getType());
            mResourceType = resultVipRecommendDetailList.getData().getType().getResource_type();
            if (mMedia != null) {
                // The button carries the chosen media as its tag, and the tag is not cleared when
                // no media was chosen.
                mBuyOrRenewalBtn.setTag(mMedia);
            }

            // First pass on membership: a member sees the renew label in green with a "now VIP"
            // line, while a non-member sees the buy label in red, and in that case the price views
            // get text but are hidden.
            if (mediaTypeInfo.getIs_vip_member() == 1) {
                mBuyOrRenewalBtn.setText(R.string.renewal_discount);
                mBuyOrRenewalBtn.setBackgroundResource(R.drawable.shape_round_green_r);
                mPriceTv.setText(R.string.now_vip);
                mPriceTv.setVisibility(View.VISIBLE);
                mPriceTv.setTextSize(14.0f);
                mOriginalPriceTv.setVisibility(View.GONE);
            } else {
                mBuyOrRenewalBtn.setText(R.string.buy_1);
                mBuyOrRenewalBtn.setBackgroundResource(R.drawable.shape_round_red_r);

                // A VIP price of exactly 0.00 counts as having no VIP price, and then only the
                // full series price is put into mPriceTv.
                if (mediaTypeInfo.getVip_series_price() != 0.00) {
                    mPriceTv.setText("VIP优惠价￥" + mediaTypeInfo.getVip_series_price());
                    mPriceTv.setVisibility(View.GONE);
                    mOriginalPriceTv.setText("原价：￥" + mediaTypeInfo.getSeries_price());
                    mOriginalPriceTv.setVisibility(View.GONE);
                } else {
                    mPriceTv.setText("￥" + mediaTypeInfo.getSeries_price());
                    mPriceTv.setVisibility(View.GONE);
                    mOriginalPriceTv.setVisibility(View.GONE);
                }
            }
            // Series that cost extra override the pass above: the button goes back to buy in red
            // and both price lines are shown, for members and non-members alike.
            if (mediaTypeInfo.getIs_need_pay_extra() == 1) {//需要单独付费
                mBuyOrRenewalBtn.setText(R.string.buy_1);
                mBuyOrRenewalBtn.setBackgroundResource(R.drawable.shape_round_red_r);

                if (mediaTypeInfo.getIs_vip_member() == 1) {//VIP用户+单独收费
                    if (mediaTypeInfo.getVip_series_price() != 0.00) {
                        mPriceTv.setText("VIP优惠价￥" + mediaTypeInfo.getVip_series_price());
                        mPriceTv.setVisibility(View.VISIBLE);
                        mOriginalPriceTv.setText("原价：￥" + mediaTypeInfo.getSeries_price());
                        mOriginalPriceTv.setVisibility(View.VISIBLE);
                    } else {
                        mPriceTv.setText("VIP优惠价￥" + mediaTypeInfo.getVip_series_price());
                        mPriceTv.setTextSize(14.0f);
                        mPriceTv.setVisibility(View.VISIBLE);
                        mOriginalPriceTv.setText("原价：￥" + mediaTypeInfo.getSeries_price());
                        mOriginalPriceTv.setVisibility(View.VISIBLE);
                    }
                    // Whether the whole series is paid is read from the first media only, so this
                    // needs a non-empty media list whenever the series costs extra.
                    if (resultVipRecommendDetailList.getData().getMedias().get(0).getIs_already_pay_series() == 1) {   //已购买整个系列
                        mBuyOrRenewalBtn.setText(R.string.already_buy);
                        mBuyOrRenewalBtn.setBackgroundResource(R.drawable.shape_round_green_r);
                        mPriceTv.setVisibility(View.GONE);
                        mOriginalPriceTv.setVisibility(View.GONE);
                    }
                } else {          //普通用户+单独收费
                    mPriceTv.setText("VIP优惠价￥" + mediaTypeInfo.getVip_series_price());
                    mPriceTv.setTextSize(14.0f);
                    mPriceTv.setVisibility(View.VISIBLE);
                    mOriginalPriceTv.setText("原价：￥" + mediaTypeInfo.getSeries_price());
                    mOriginalPriceTv.setVisibility(View.VISIBLE);
                    if (resultVipRecommendDetailList.getData().getMedias().get(0).getIs_already_pay_series() == 1) {   //已购买整个系列
                        mBuyOrRenewalBtn.setText(R.string.already_buy);
                        mBuyOrRenewalBtn.setBackgroundResource(R.drawable.shape_round_green_r);
                        mPriceTv.setVisibility(View.GONE);
                        mOriginalPriceTv.setVisibility(View.GONE);
                    }
                }
            }
            // Final override for a member on a series that is not a VIP resource and costs extra:
            // the loop looks at each media that is already paid for or has a single price of 0.00.
            if (resultVipRecommendDetailList.getData().getType().getIs_vip_member() == 1 &&
                    resultVipRecommendDetailList.getData().getType().getIs_vip_res() != 1) {
                if (resultVipRecommendDetailList.getData().getType().getIs_need_pay_extra() == 1) {
                    //VIP用户，非VIP资源且需单独付费
                    for (int i = 0; i < resultVipRecommendDetailList.getData().getMedias().size(); i++) {
                        if (resultVipRecommendDetailList.getData().getMedias().get(i).getIs_already_pay_single() == 1 ||
                                resultVipRecommendDetailList.getData().getMedias().get(i).getSingle_price() == 0.00) {
                            if (i != (resultVipRecommendDetailList.getData().getMedias().size() - 1)) {
                                break;
                            }
                            mBuyOrRenewalBtn.setText(R.string.already_buy);
                            mBuyOrRenewalBtn.setBackgroundResource(R.drawable.shape_round_green_r);
                            mPriceTv.setVisibility(View.GONE);
                            mOriginalPriceTv.setVisibility(View.GONE);
                        }

                    }

                }
            }
            // The badge is picked by the first matching case: VIP resource, then extra-cost for a
            // member (black text), then extra-cost for a non-member (white text), and it is hidden
            // otherwise.
            if (mediaTypeInfo.getIs_vip_res() == 1) {//VIP资源
                mResType.setText(R.string.vip);
                mResType.setTextColor(Color.WHITE);
                mResType.setBackgroundResource(R.drawable.shape_round_moorange);
                mResType.setVisibility(View.VISIBLE);
            } else if (mediaTypeInfo.getIs_need_pay_extra() == 1 && mediaTypeInfo.getIs_vip_member() == 1) {//外树资源，且VIP用户
                mResType.setText(R.string.single);
                mResType.setTextColor(Color.BLACK);
                mResType.setBackgroundResource(R.drawable.shape_round_moyellow);
                mResType.setVisibility(View.VISIBLE);
            } else if (mediaTypeInfo.getIs_need_pay_extra() == 1 && mediaTypeInfo.getIs_vip_member() != 1) {//外树资源，且普通用户
                mResType.setText(R.string.single);
                mResType.setTextColor(Color.WHITE);
                mResType.setBackgroundResource(R.drawable.shape_round_moorange);
                mResType.setVisibility(View.VISIBLE);
            } else {
                mResType.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The intro tab is looked up here by id, since no field keeps it.
     */
    private void addListener() {
        mBuyOrRenewalBtn.setOnClickListener(this);
        findViewById(R.id.recommend_vip_detail_play_iv).setOnClickListener(this);
        findViewById(R.id.recommend_vip_detail_curriculum_intro_rb).setOnClickListener(this);
        mCurriculumAmountRb.setOnClickListener(this);
        mCurriculumCommentRb.setOnClickListener(this);
        mRecommenedVipDetailTopRl.setOnClickListener(this);
    }

    /**
     * The tab cases switch fragments only when the index changes; the buy, cover and play cases
     * share one purchase path.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.recommend_vip_detail_curriculum_intro_rb) {
            if (mCurrentFragmentId != 0) {
                showFragment(0);
                mCurrentFragmentId = 0;
            }
        } else if (v.getId() == R.id.recommend_vip_detail_curriculum_amount_rb) {
            if (mCurrentFragmentId != 1) {
                showFragment(1);
                mCurrentFragmentId = 1;
            }
        } else if (v.getId() == R.id.recommend_vip_detail_curriculum_comment_rb) {
            if (mCurrentFragmentId != 2) {
                showFragment(2);
                mCurrentFragmentId = 2;
            }
        } else if (v.getId() == R.id.recommend_vip_detail_buy_btn
                || v.getId() == R.id.recommend_vip_detail_top_rl
                || v.getId() == R.id.recommend_vip_detail_play_iv) {
            // Nothing happens until a load has chosen a media, and nothing happens when the button
            // reads "已购买". Only the button's displayed text is compared, so the string resources
            // the button is set from must show exactly these literals.
            if (mMedia != null) {
                // The renew label opens the VIP packages web page; any other label opens
                // AlertButtonActivity with the series info as its "item" extra.
                if (!mBuyOrRenewalBtn.getText().toString().trim().equals("已购买")) {
                    //"续费优惠","单独购买",不包括"已购买"
                    if (mBuyOrRenewalBtn.getText().toString().trim().equals("续费优惠")) {
                        // The page address is the shop prefix from ConstantCode with a fixed path
                        // and query appended.
                        String strUtl = ConstantCode.SHOP_API_PREFIX_WEB
                                + "/mobile/"
                                + "vip.php?act=packages";
                        UIUtil.openWebView(mContext, "", strUtl);
                    } else if (mPriceTv.getVisibility() == View.GONE) {
                        // A hidden price line, a price without an original price, and both lines
                        // shown all start the same AlertButtonActivity, passing module_code 86 and
                        // the series info.
                        Intent intent = new Intent(mContext, AlertButtonActivity.class);
                        intent.putExtra("module_code", 86);
                        intent.putExtra("item", mMediaInfo);
                        startActivity(intent);
                    } else if (mPriceTv.getVisibility() == View.VISIBLE && mOriginalPriceTv.getVisibility() == View.GONE) {
                        Intent intent = new Intent(mContext, AlertButtonActivity.class);
                        intent.putExtra("module_code", 86);
                        intent.putExtra("item", mMediaInfo);
                        startActivity(intent);
                    } else if (mPriceTv.getVisibility() == View.VISIBLE && mOriginalPriceTv.getVisibility() == View.VISIBLE) {
                        Intent intent = new Intent(mContext, AlertButtonActivity.class);
                        intent.putExtra("module_code", 86);
                        intent.putExtra("item", mMediaInfo);
                        startActivity(intent);
                    } else {
                        // Reached only when mPriceTv is neither GONE nor VISIBLE.
                        String strUtl = ConstantCode.SHOP_API_PREFIX_WEB
                                + "/mobile/"
                                + "vip.php?act=packages";
                        UIUtil.openWebView(mContext, "", strUtl);
                    }
                }
            }
        } else if (v.getId() == R.id.header_common_right_iv) {
            showPopupWindow(v);
        }
    }

    /**
     * Builds a new popup each time it is opened, labels the favourite entry from is_favor, and
     * binds the favourite and share actions to the current series.
     */
    private void showPopupWindow(View v) {
        // 数据尚未加载时不显示菜单
        if (mMediaInfo == null) {
            return;
        }
        // 获取自定义布局的视图
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.popup_series_dtl_more,
                null);

        // 创建PopupWindow实例,宽度500,高度自适应
        final PopupWindow moreMenu = new PopupWindow(convertView, 500, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 必须设置background对象才能让moreMenu点击外部返回键生效
        moreMenu.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray)));
        //模式是否是外部的焦点
        moreMenu.setOutsideTouchable(true);

        // The window was created focusable and is outside-touchable, so a tap outside it or the
        // back key closes it.
        moreMenu.setTouchable(true);

        TextView collectBtn = (TextView) convertView.findViewById(R.id.popup_series_dtl_more_collect);
        TextView shareBtn = (TextView) convertView.findViewById(R.id.popup_series_dtl_more_share);

        // Only the values 1 and 0 set a label; any other is_favor value leaves the label from the
        // layout.
        if (mMediaInfo.getIs_favor() == 1) {
            collectBtn.setText("取消收藏");
        } else if (mMediaInfo.getIs_favor() == 0) {
            collectBtn.setText("收藏");
        }

        // The popup closes right away, while the request runs in the background and reports its
        // result with a toast.
        collectBtn.setOnClickListener(new View.OnClickListener() {    //收藏按钮
            @Override
            public void onClick(View v) {
                doCollect();
                moreMenu.dismiss();
            }
        });

        // The share link and the title and image from the last draw are read only when this is
        // clicked; a null title or image is sent as an empty string.
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is a fixed address with this series' id appended.
                shareResurceUrl = "https://media.edu.example/mobile/school.php?m=default&c=extend&a=play&series_id=" + seriecId;

                Intent intent = new Intent(MediaSeriesDetailActivity.this, AlertShareActivity.class);
                intent.putExtra("ShareTitle", Util.nullAsNil(shareResurceName));
                intent.putExtra("ShareUrl", shareResurceUrl);
                intent.putExtra("ShareImg", Util.nullAsNil(shareImageUrl));
                startActivity(intent);
                moreMenu.dismiss();
            }
        });

        // Shown as a drop-down anchored to the header icon that was clicked.
        moreMenu.showAsDropDown(v);
    }

    /**
     * Sends one collection request for this series with data type 6; the same call is made whether
     * adding or removing, and the local favourite flag changes only after success.
     */
    private void doCollect() {
        // Records the operation with the app reporter before the request, so it is counted even
        // when the request fails.
        reportOperate(10010, 5, 0, 0);
        String mediaName = mMediaInfo.getSeries_name();
        int mediaId = mMediaInfo.getSeries_id();
        String imageUrl = mMediaInfo.getImg_url();

        int dataType = 6;
        // The series id goes as a string, along with the series name and cover from the last
        // loaded series info.
        API.handleCollection(Utilities.getUtypeInSchool(this), dataType, 0,
                "" + mediaId, mediaName, 0, imageUrl, "", new CallBack<ResultShare>() {

                    @Override
                    public void prepare(String url, AjaxParams params) {
                    }

                    @Override
                    public void success(ResultShare t) {
                        // Flips the local flag between 0 and 1, so the next popup label and the
                        // toast match the new state; any other value is left alone.
                        if (mMediaInfo.getIs_favor() == 0) {    //收藏
                            mMediaInfo.setIs_favor(1);
                        } else if (mMediaInfo.getIs_favor()== 1) {    //取消收藏
                            mMediaInfo.setIs_favor(0);
                        }
                        if (mMediaInfo.getIs_favor()== 1) {
                            Utilities.showShortToast(mContext, "已收藏");
                        } else {
                            Utilities.showShortToast(mContext, "已取消收藏");
                        }
                        int mediaType = 2;
                        // Asks UIUtil to reload the collection list, so other screens see the
                        // change.
                        UIUtil.judgeAndGetMediaCollectionList(mContext, 1, mediaType, true);
                    }

                    // On failure the flag stays as it was and the server's message is shown.
                    @Override
                    public void failure(int retCode, AppException error) {
                        Log.e(TAG, "handle collection failure; retCode = " + retCode + " "
                                + error.getErrorMessage());
                        Utilities.showShortToast(mContext, error.getErrorMessage());
                    }

                    @Override
                    public void end() {
                    }
                });
    }

    /**
     * operateCode and stayTime go into the report map, and clickCount is passed only to
     * reportToServer; doCollect sends 0 for both counts.
     */
    private void reportOperate(int functionCode, int operateCode, int clickCount, int stayTime) {
        ApplicationHolder.getInstance().getIApp()
                .addOrUpdateToReportMap(functionCode, operateCode, stayTime);
        ApplicationHolder.getInstance().getIApp().reportToServer(clickCount);
    }

    /**
     * Only calls super, so results from the activities this screen starts are not handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that comes before registerReceiver ran in onCreate.
        if (mVipOrMediaStateReceiver != null) {
            this.unregisterReceiver(mVipOrMediaStateReceiver);
        }
        super.onDestroy();
    }

    /**
     * Reacts to the purchase-state broadcast registered in registerReceiver by reloading this
     * series and telling the lesson list a payment has happened.
     */
    private class VipOrMediaStateReceiver extends BroadcastReceiver {//接收课程、系列的购买状态更新广播
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE")) {
                // true skips drawing the cache, and the network reply then replaces the cached
                // entry.
                getData(true);
                // Called after getData starts the request, and it does not wait for the reply.
                mSeriesListFragment.setIsPayAfter(true);
            }
        }
    }
}
