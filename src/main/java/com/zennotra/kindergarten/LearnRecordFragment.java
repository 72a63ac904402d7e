/*
 * Shows a child's learning record: a list header with minutes played per category and a strip of
 * up to three daily recommended media, above a pull-to-refresh list. initView builds the header,
 * registers two broadcast receivers and, after a short delay, loads the recommendations.
 * getDailyIntroduceData draws any cached copy first, then always asks the network, caching and
 * redrawing on success. onResume re-reads per-category play time from the local database and may
 * resume playback after a purchase. Taps on a recommendation pass lock, time-window and
 * daily-limit checks before the shared player list is set and the player opens; the other taps
 * open settings or record screens.
 */
package com.zennotra.kindergarten;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.DailyIntroduceListActivity;
import com.brilemex.child.activity.HomepageNewFragment;
import com.brilemex.child.activity.LearnRecordActivity;
import com.brilemex.child.activity.ParentCenterActivity;
import com.brilemex.child.activity.ShowLockActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.activity.setting.EyeProtectModeSettingActivity;
import com.brilemex.child.activity.setting.SleepModeSettingActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.dao.DBConstants;
import com.brilemex.child.dao.MyDatabaseDao;
import com.brilemex.child.entity.ResultDailyIntroduce;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.MediaCacheManager;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayRecordByTypeIdActivity;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.util.JudgeUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class LearnRecordFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "childedu.LearnRecordFragment";
    private static final String CACHE_KEY_DAILY_INTRODUCE_DATA = "cache_key_daily_introduce_data";
    /**
     * Created in initView and attached to the pull-to-refresh list; the header view added to the
     * list's inner ListView carries all the content this fragment fills in.
     */
    private HomepageNewFragment.AppDataAdapter mAdapter = null;
    private PullToRefreshListView mListView;
    private View mHeadererView;

    private RelativeLayout mDailyIntroduceTitleRL;
    private ImageView mDailyIntroduceTitleIv;
    private TextView mDailyIntroduceTitleTv;
    private LinearLayout mDailyIntroduceLL;
    private LinearLayout mDailyIntroduce1LL;
    private LinearLayout mDailyIntroduce2LL;
    private LinearLayout mDailyIntroduce3LL;
    private ImageView mDailyIntroduce1Iv;
    private ImageView mDailyIntroduce2Iv;
    private ImageView mDailyIntroduce3Iv;
    private TextView mDailyIntroduce1Tv;
    private TextView mDailyIntroduce2Tv;
    private TextView mDailyIntroduce3Tv;
    private ImageView mLock1Iv;
    private ImageView mLock2Iv;
    private ImageView mLock3Iv;
    private ImageView mVip1Iv;
    private ImageView mVip2Iv;
    private ImageView mVip3Iv;

    private TextView mSongTipTv;
    private TextView mAnimationTipTv;
    private TextView mStoryTipTv;
    private TextView mCourseTipTv;
    private TextView mLearnRecordTipTv;

    /**
     * Whole minutes per category, filled by getTimeData and shown by updateUIByTimeData. They are
     * also passed as the "time" extra when a category row is tapped.
     */
    private int mSongTime = 0;
    private int mAnimationTime = 0;
    private int mStoryTime = 0;
    private int mCourseTime = 0;
    /**
     * Sum over only the four categories above. getTimeData resets it to 0 whenever the query
     * returns rows.
     */
    private int mTotalPlayTime = 0;

    //解锁广播
    private UnlockBroadcastReceiver mBroadcastReceiver;
    //会员或单价结果广播
    private VipOrMediaStateReceiver mVipOrMediaStateReceiver;

    /**
     * The media list from the most recently drawn recommendation result. Slot tags 0 to 2 index
     * into it, so it must line up with what the three slots show.
     */
    private ArrayList<ResultSchoolMediaInfo.Data> mMediaList;

    /**
     * Set to true only by VipOrMediaStateReceiver and cleared on every onResume by
     * afterPayContinuePlay.
     */
    private boolean IS_PAY_AFTER = false;
    /**
     * Position of the last tapped recommendation slot; -1 means none has been tapped since the
     * fragment was created.
     */
    private int mClickPosition = -1;

    @Override
    public int getLayoutID() {
        return R.layout.fragment_learn_record;
    }

    @Override
    public void init() {
        // initView must run first because addListener looks up rows inside mHeadererView, which
        // initView inflates.
        initView();
        addListener();
    }

    private void initView() {
        mListView = (PullToRefreshListView) mActivity.findViewById(R.id.learn_record_listview);
        // Only pull-down is enabled, so the pull-up callback below is left empty.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mAdapter = new HomepageNewFragment.AppDataAdapter(mActivity,true,false);
        mListView.setAdapter(mAdapter);

        // Inflated with no parent and then attached as a list header. Every later findViewById for
        // header content goes through this view, not through the activity.
        mHeadererView = View.inflate(mActivity, R.layout.fragment_learn_record_headerview, null);
        mSongTipTv = (TextView)mHeadererView.findViewById(R.id.learn_record_grinding_ear_time_tv);
        mAnimationTipTv = (TextView)mHeadererView.findViewById(R.id.learn_record_watch_moive_time_tv);
        mStoryTipTv = (TextView)mHeadererView.findViewById(R.id.learn_record_listen_story_time_tv);
        mCourseTipTv = (TextView)mHeadererView.findViewById(R.id.learn_record_learn_course_time_tv);
        mLearnRecordTipTv = (TextView)mHeadererView.findViewById(R.id.learn_record_time_tv);
        ListView listView = mListView.getRefreshableView();
        listView.addHeaderView(mHeadererView);

        //每日推荐
        mDailyIntroduceTitleRL = (RelativeLayout)mHeadererView.findViewById(R.id.learn_record_daily_introduce_title_rl);
        mDailyIntroduceTitleIv = (ImageView)mHeadererView.findViewById(R.id.learn_record_daily_introduce_title_iv);
        mDailyIntroduceTitleTv = (TextView)mHeadererView.findViewById(R.id.learn_record_daily_introduce_title_tv);

        mDailyIntroduceLL = (LinearLayout)mHeadererView.findViewById(R.id.daily_introduce_11);
        mDailyIntroduce1LL = (LinearLayout)mHeadererView.findViewById(R.id.daily_introduce_part_1_ll);
        mDailyIntroduce1Iv = (ImageView)mHeadererView.findViewById(R.id.daily_introduce_part_1_iv);
        mDailyIntroduce1Tv = (TextView)mHeadererView.findViewById(R.id.daily_introduce_part_1_tv);

        mDailyIntroduce2LL = (LinearLayout)mHeadererView.findViewById(R.id.daily_introduce_part_2_ll);
        mDailyIntroduce2Iv = (ImageView)mHeadererView.findViewById(R.id.daily_introduce_part_2_iv);
        mDailyIntroduce2Tv = (TextView)mHeadererView.findViewById(R.id.daily_introduce_part_2_tv);

        mDailyIntroduce3LL = (LinearLayout)mHeadererView.findViewById(R.id.daily_introduce_part_3_ll);
        mDailyIntroduce3Iv = (ImageView)mHeadererView.findViewById(R.id.daily_introduce_part_3_iv);
        mDailyIntroduce3Tv = (TextView)mHeadererView.findViewById(R.id.daily_introduce_part_3_tv);

        mLock1Iv = (ImageView)mHeadererView.findViewById(R.id.daily_introduce_part_1_lock_iv);
        mLock2Iv = (ImageView)mHeadererView.findViewById(R.id.daily_introduce_part_2_lock_iv);
        mLock3Iv = (ImageView)mHeadererView.findViewById(R.id.daily_introduce_part_3_lock_iv);

        mVip1Iv = (ImageView)mHeadererView.findViewById(R.id.daily_introduce_part_1_vip_iv);
        mVip2Iv = (ImageView)mHeadererView.findViewById(R.id.daily_introduce_part_2_vip_iv);
        mVip3Iv = (ImageView)mHeadererView.findViewById(R.id.daily_introduce_part_3_vip_iv);

        //添加刷新事件
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A manual pull forces a reload without the loading dialog. The request's end
                // callback then calls onRefreshComplete to stop the pull spinner.
                getDailyIntroduceData(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        //请求每日推荐数据，以便加载缓存
        MyHandlerThread.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                getDailyIntroduceData(false, true);
            }
        }, 50);

        //初始化解锁广播
        mBroadcastReceiver = new UnlockBroadcastReceiver();
        IntentFilter mFilter = new IntentFilter("childedu.action.ACTION_UNLOCK_MEDIA");
        // Both receivers are registered on the host activity and stay active until onDestroy
        // unregisters them.
        mActivity.registerReceiver(mBroadcastReceiver,mFilter);

        //单买或会员购买成功后更新首页请求广播
        mVipOrMediaStateReceiver = new VipOrMediaStateReceiver();
        IntentFilter mFilter2 = new IntentFilter("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE");
        mActivity.registerReceiver(mVipOrMediaStateReceiver, mFilter2);
    }

    //请求每日推荐数据
    private void getDailyIntroduceData(final boolean force, final boolean showLoadingDlg) {
        // A failed cache read is only logged, and cacheData stays null, so the method falls
        // through to the network request.
        ResultDailyIntroduce cacheData = null;
        try {
            cacheData = (ResultDailyIntroduce)ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY_DAILY_INTRODUCE_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without force, a cached result is drawn right away. The network request below still runs
        // in every case, so a cache hit is drawn twice: once now and again when fresh data
        // succeeds.
        if (!force && cacheData != null && cacheData.getData().getMedias() != null) {
            Log.i(TAG, "getDailyIntroduceData hit cache");
            updateUIByDailyIntroduceData(cacheData);
        }

        Log.i(TAG, "getDailyIntroduceData from net");
        // The "get_recommend_media" action and the argument 1 are passed through to the API
        // unchanged.
        API.getDailyIntroduceData("get_recommend_media", 1, new CallBack<ResultDailyIntroduce>() {
            @Override
            public void prepare(String url, AjaxParams params) {
                // Only the delayed first load and the unlock broadcast ask for the dialog.
                // Pull-to-refresh and purchase updates reload silently.
                if (showLoadingDlg) {
                    showLoadingDialog("");
                }
            }

            @Override
            public void success(ResultDailyIntroduce result) {
                // Only a result with a data block and a media list is cached and drawn. Anything
                // else is logged and leaves the current UI as it is.
                if (result != null && result.getData() != null && result.getData().getMedias() != null) {
                    Log.v(TAG, "getDailyIntroduceData success");
                    // Stores the fresh result under the same key read above, with 3600 as the
                    // lifetime argument, so the next non-forced load can draw it before the
                    // network answers.
                    ApplicationHolder.getInstance().getACache().put(CACHE_KEY_DAILY_INTRODUCE_DATA, result, 3600);
                    updateUIByDailyIntroduceData(result);
                } else {
                    Log.v(TAG, "getDailyIntroduceData error");
                }
            }

            @Override
            public void failure(int retCode, AppException e) {
                // Logs the code and message from the exception and shows that message to the user
                // as a short toast.
                Log.v(TAG, "getDailyIntroduceData failure, code = "+e.getCode()
                        +"; errormsg = "+e.getErrorMessage());
                Utilities.showShortToast(mActivity, e.getErrorMessage());
            }

            @Override
            public void end() {
                // Dismisses the dialog whether or not it was shown, and finishes the
                // pull-to-refresh spinner that onPullDownToRefresh may have started.
                dismissLoadingDialog();
                mListView.onRefreshComplete();
            }
        });
    }

    /**
     * A null list leaves the previous mMediaList in place, so taps keep working on the earlier
     * data.
     */
    private void generateMediaList(ArrayList<ResultSchoolMediaInfo.Data> list) {
        if (list != null) {
            mMediaList = list;
        }
    }

    /**
     * Returns early, leaving the header as it was, if the data block, its type or its media list
     * is null. An empty media list hides the title and the strip.
     */
    private void updateUIByDailyIntroduceData(ResultDailyIntroduce result) {
        if (result == null || result.getData() == null
                || result.getData().getType() == null
                || result.getData().getMedias() == null) {
            return;
        }
        //添加到缓存map
        MediaCacheManager.getInstance().addMediaCache(CACHE_KEY_DAILY_INTRODUCE_DATA);

        ResultDailyIntroduce.DailyIntroduce.DailyIntroduceType type = result.getData().getType();

        if (!Util.isNullOrNil(type.getIcon_img())) {
            ImageLoader.getInstance().displayImage(type.getIcon_img(),
                    mDailyIntroduceTitleIv,
                    Utilities.getOptions());
        }
        mDailyIntroduceTitleTv.setText(Util.nullAsNil(type.getType_name()));
        // The title row gets its click handler only here, so before any data is drawn it does
        // nothing when tapped.
        mDailyIntroduceTitleRL.setOnClickListener(this);

        List<ResultSchoolMediaInfo.Data> dailyIntroduceList = result.getData().getMedias();
        if (dailyIntroduceList.size() > 0) {
            // The cast requires getMedias to return an ArrayList. Any other List type would throw
            // ClassCastException here.
            generateMediaList((ArrayList<ResultSchoolMediaInfo.Data>)dailyIntroduceList);
            mDailyIntroduceTitleRL.setVisibility(View.VISIBLE);
            mDailyIntroduceLL.setVisibility(View.VISIBLE);

            // All three slots are reset to INVISIBLE first, so their layout space is kept. Only
            // slots that have a non-null item are shown again. For example, a list of two items
            // shows slots 1 and 2 and leaves slot 3 blank; items after the third are never shown.
            mDailyIntroduce1LL.setVisibility(View.INVISIBLE);
            mDailyIntroduce2LL.setVisibility(View.INVISIBLE);
            mDailyIntroduce3LL.setVisibility(View.INVISIBLE);
            ResultSchoolMediaInfo.Data tempData;
            if (dailyIntroduceList.size() >= 1) {
                tempData = dailyIntroduceList.get(0);
                if (tempData != null) {
                    mDailyIntroduce1LL.setVisibility(View.VISIBLE);
                    mDailyIntroduce1Tv.setText(Util.nullAsNil(tempData.getName()));
                    if (!Util.isNullOrNil(tempData.getThumb_img())) {
                        ImageLoader.getInstance().displayImage(tempData.getThumb_img(),
                                mDailyIntroduce1Iv,
                                Utilities.getOptions());
                    }

                    //do lock
                    if (tempData.isShareLocked() || tempData.isPayLocked()) {
                        mLock1Iv.setVisibility(View.VISIBLE);
                    } else {
                        mLock1Iv.setVisibility(View.GONE);
                    }

                    // The stored position 0 is read back in onClick to pick the matching entry
                    // from mMediaList.
                    mDailyIntroduce1LL.setTag(R.id.tag_position, 0);
                    mDailyIntroduce1LL.setOnClickListener(this);

                    // Single purchase is checked before VIP, so an item flagged for both shows
                    // only the single-buy badge.
                    if (tempData.getIs_need_pay_extra() == 1) {
                        mVip1Iv.setVisibility(View.VISIBLE);
                        mVip1Iv.setImageResource(R.drawable.ic_single_buy);
                    } else if (tempData.getIs_vip_res() == 1){
                        mVip1Iv.setVisibility(View.VISIBLE);
                        mVip1Iv.setImageResource(R.drawable.ic_vip_symbol_1);
                    } else {
                        mVip1Iv.setVisibility(View.GONE);
                    }
                }
            }
            // Same steps as slot 1, for the second item with tag position 1.
            if (dailyIntroduceList.size() >= 2) {
                tempData = dailyIntroduceList.get(1);
                if (tempData != null) {
                    mDailyIntroduce2LL.setVisibility(View.VISIBLE);
                    mDailyIntroduce2Tv.setText(Util.nullAsNil(tempData.getName()));
                    if (!Util.isNullOrNil(tempData.getThumb_img())) {
                        ImageLoader.getInstance().displayImage(tempData.getThumb_img(),
                                mDailyIntroduce2Iv,
                                Utilities.getOptions());
                    }

                    //do lock
                    if (tempData.isShareLocked() || tempData.isPayLocked()) {
                        mLock2Iv.setVisibility(View.VISIBLE);
                    } else {
                        mLock2Iv.setVisibility(View.GONE);
                    }

                    mDailyIntroduce2LL.setTag(R.id.tag_position, 1);
                    mDailyIntroduce2LL.setOnClickListener(this);

                    if (tempData.getIs_need_pay_extra() == 1) {
                        mVip2Iv.setVisibility(View.VISIBLE);
                        mVip2Iv.setImageResource(R.drawable.ic_single_buy);
                    } else if (tempData.getIs_vip_res() == 1){
                        mVip2Iv.setVisibility(View.VISIBLE);
                        mVip2Iv.setImageResource(R.drawable.ic_vip_symbol_1);
                    } else {
                        mVip2Iv.setVisibility(View.GONE);
                    }
                }
            }
            // Same steps as slot 1, for the third item with tag position 2.
            if (dailyIntroduceList.size() >= 3) {
                tempData = dailyIntroduceList.get(2);
                if (tempData != null) {
                    mDailyIntroduce3LL.setVisibility(View.VISIBLE);
                    mDailyIntroduce3Tv.setText(Util.nullAsNil(tempData.getName()));
                    if (!Util.isNullOrNil(tempData.getThumb_img())) {
                        ImageLoader.getInstance().displayImage(tempData.getThumb_img(),
                                mDailyIntroduce3Iv,
                                Utilities.getOptions());
                    }

                    //do lock
                    if (tempData.isShareLocked() || tempData.isPayLocked()) {
                        mLock3Iv.setVisibility(View.VISIBLE);
                    } else {
                        mLock3Iv.setVisibility(View.GONE);
                    }

                    mDailyIntroduce3LL.setTag(R.id.tag_position, 2);
                    mDailyIntroduce3LL.setOnClickListener(this);

                    if (tempData.getIs_need_pay_extra() == 1) {
                        mVip3Iv.setVisibility(View.VISIBLE);
                        mVip3Iv.setImageResource(R.drawable.ic_single_buy);
                    } else if (tempData.getIs_vip_res() == 1){
                        mVip3Iv.setVisibility(View.VISIBLE);
                        mVip3Iv.setImageResource(R.drawable.ic_vip_symbol_1);
                    } else {
                        mVip3Iv.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            mDailyIntroduceTitleRL.setVisibility(View.GONE);
            mDailyIntroduceLL.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResume() {
        // Times are read again on every resume, so minutes played in a player screen show up as
        // soon as the user returns.
        super.onResume();
        getTimeData();
        afterPayContinuePlay();
    }

    /**
     * Each value is shown followed by the Chinese word for minutes.
     */
    private void updateUIByTimeData() {
        mSongTipTv.setText(mSongTime+"分钟");
        mAnimationTipTv.setText(mAnimationTime+"分钟");
        mStoryTipTv.setText(mStoryTime+"分钟");
        mCourseTipTv.setText(mCourseTime+"分钟");
        mLearnRecordTipTv.setText(mTotalPlayTime+"分钟");
    }

    /**
     * Sums play_time from the learn_record table in the per-user database, grouped by
     * parent_type_id. Each returned row is [type id, sum].
     */
    private void getTimeData() {
        MyDatabaseDao dao = new MyDatabaseDao(mActivity);
        String table = "learn_record";
        String[] queryCols = { "parent_type_id", "sum(play_time)" };
        String groupBy = "parent_type_id";

        List<List<Object>> ret = dao.queryRecords(DBConstants.DB_USER_SEPERATE, table, queryCols,
                null, null, groupBy, null, null);

        if (ret != null && ret.size() != 0) {
            List<Object> inline;
            mTotalPlayTime = 0;

            for (int i = 0; i < ret.size(); ++i) {
                inline = ret.get(i);
                if (inline != null) {
                    // The summed value is divided by 60 and rounded up, and a zero result is
                    // raised to 1. For example, 125 becomes ceil(2.08) = 3, 60 becomes 1, and 0
                    // becomes 1.
                    int count = (int)Math.ceil(Double.parseDouble(Util.nullAsNil(inline.get(1)))/60);
                    if(count == 0){
                        count = 1;
                    }
                    // Type ids 1, 19, 7 and 13 map to song, animation, story and course; these are
                    // the same ids onClick sends as school_links_type_ids. Rows with any other id
                    // are skipped and do not count toward the total.
                    if(Integer.parseInt(Util.nullAsNil(inline.get(0))) == 1){
                        mSongTime = count;
                        mTotalPlayTime += mSongTime;
                    }else if(Integer.parseInt(Util.nullAsNil(inline.get(0))) == 19){
                        mAnimationTime = count;
                        mTotalPlayTime += mAnimationTime;
                    }else if(Integer.parseInt(Util.nullAsNil(inline.get(0))) == 7){
                        mStoryTime = count;
                        mTotalPlayTime += mStoryTime;
                    }else if(Integer.parseInt(Util.nullAsNil(inline.get(0))) == 13){
                        mCourseTime = count;
                        mTotalPlayTime += mCourseTime;
                    }
                }
            }
        }
        // Runs even when the query returns nothing, in which case the previous values are shown
        // again.
        updateUIByTimeData();
    }

    private void addListener() {
        // Hooks up the seven fixed header rows. The recommendation slots and title get their
        // handlers later, in updateUIByDailyIntroduceData, once data exists.
        mHeadererView.findViewById(R.id.learn_record_grinding_ear_ll).setOnClickListener(this);
        mHeadererView.findViewById(R.id.learn_record_watch_moive_ll).setOnClickListener(this);
        mHeadererView.findViewById(R.id.learn_record_listen_story_ll).setOnClickListener(this);
        mHeadererView.findViewById(R.id.learn_record_learn_course_rl).setOnClickListener(this);
        mHeadererView.findViewById(R.id.learn_record_eye_protect_mode_ll).setOnClickListener(this);
        mHeadererView.findViewById(R.id.learn_record_sleep_mode_ll).setOnClickListener(this);
        mHeadererView.findViewById(R.id.learn_record_clock_ll).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        if(v.getId() == R.id.learn_record_eye_protect_mode_ll){
            // Each branch first reports a fixed pair of codes through reportOperate, then opens
            // its screen.
            reportOperate(10004,14,0,0);
            //护眼模式
            intent = new Intent(mActivity, EyeProtectModeSettingActivity.class);
            mActivity.startActivity(intent);
        }else if(v.getId() == R.id.learn_record_sleep_mode_ll){
            reportOperate(10004,15,0,0);
            //哄睡模式
            intent = new Intent(mActivity, SleepModeSettingActivity.class);
            mActivity.startActivity(intent);
        }else if(v.getId() == R.id.learn_record_watch_moive_ll){
            reportOperate(10004,10,0,0);
            //动画
            intent = new Intent(mActivity, MediaPlayRecordByTypeIdActivity.class);
            intent.putExtra("school_links_type_ids",19);
            intent.putExtra("title",mActivity.getString(R.string.kindergarten_video_show));
            intent.putExtra("time",mAnimationTime);
            mActivity.startActivity(intent);
        }else if(v.getId() == R.id.learn_record_listen_story_ll){
            reportOperate(10004,11,0,0);
            //故事
            intent = new Intent(mActivity, MediaPlayRecordByTypeIdActivity.class);
            intent.putExtra("school_links_type_ids",7);
            intent.putExtra("title",mActivity.getString(R.string.kindergarten_story));
            intent.putExtra("time",mStoryTime);
            mActivity.startActivity(intent);
        }else if(v.getId() == R.id.learn_record_learn_course_rl){
            reportOperate(10004,12,0,0);
            //小课堂
            intent = new Intent(mActivity, MediaPlayRecordByTypeIdActivity.class);
            intent.putExtra("school_links_type_ids",13);
            intent.putExtra("title",mActivity.getString(R.string.kindergarten_course));
            intent.putExtra("time",mCourseTime);
            mActivity.startActivity(intent);
        }else if(v.getId() == R.id.learn_record_grinding_ear_ll){
            reportOperate(10004,9,0,0);
            //儿歌
            intent = new Intent(mActivity, MediaPlayRecordByTypeIdActivity.class);
            intent.putExtra("school_links_type_ids",1);
            intent.putExtra("title",mActivity.getString(R.string.grinding_ear));
            intent.putExtra("time",mSongTime);
            mActivity.startActivity(intent);
        }else if(v. getId() == R.id.learn_record_clock_ll){
            reportOperate(10004,13,0,0);
            //打卡时间
            intent = new Intent(mActivity, LearnRecordActivity.class);
            mActivity.startActivity(intent);
        }else if (v.getId() == R.id.daily_introduce_part_1_ll
                || v.getId() == R.id.daily_introduce_part_2_ll
                || v.getId() == R.id.daily_introduce_part_3_ll) {
            reportOperate(10004,7,0,0);
            // The tag set when the slot was drawn gives the index. It is stored before any check,
            // so a purchase started from a tap that was refused can still resume that slot later
            // in afterPayContinuePlay.
            int position = (Integer)v.getTag(R.id.tag_position);
            mClickPosition = position;
            if (mMediaList == null || mMediaList.size() == 0) {
                return ;
            }

            ResultSchoolMediaInfo.Data tempData = mMediaList.get(position);

            if (tempData == null) {
                return ;
            }

            // judgeMediaCanPlay decides the branch: -1 does nothing, 0 goes on to the playback
            // checks, 1 asks for a single purchase, and any other value asks for VIP. Both
            // purchase branches open the same alert screen with module code 85 and the tapped
            // item.
            int ret = Utilities.judgeMediaCanPlay(tempData);
            if(ret == -1){
                return;
            }else if(ret == 0){
                // The checks run in a fixed order: share lock first (which opens the lock screen
                // with the whole list), then the forbidden time window (toast, then the parent
                // center), then the daily viewing limit (toast only).
                if (tempData.isShareLocked()) {
                    intent = new Intent(mActivity, ShowLockActivity.class);
                    intent.putExtra("key_is_play_pos", position);
                    intent.putExtra("key_is_play_new", true);
                    intent.putExtra("item", mMediaList);
                    mActivity.startActivity(intent);
                    return;
                }

                if (Utilities.judgeCurrentTimeIsInForbidTime(mActivity,
                        System.currentTimeMillis())) {
                    Utilities.showShortToast(mActivity,"当前时间段禁止播放");
                    intent = new Intent(mActivity, ParentCenterActivity.class);
                    mActivity.startActivity(intent);
                    return;
                }

                if (!JudgeUtil.JudgePlayTimeIsCanPlay(mActivity)) {
                    Utilities.showShortToast(mActivity,"每天观看时间已超限");
                    return;
                }

                // The player's shared list and position are set before the player screen starts,
                // and the same position is also sent as an extra.
                MediaApplication.getInstance(mActivity).setMediaListAndPlayPos(mMediaList, position);

                intent = new Intent(mActivity, MediaPlayerActivity.class);
                intent.putExtra("key_is_play_pos", position);
                intent.putExtra("key_is_play_new", true);
                mActivity.startActivity(intent);
            }else if(ret == 1){
                Utilities.showShortToast(mActivity,R.string.single_buy_to_watch_tip);
                intent = new Intent(mActivity, AlertButtonActivity.class);
                intent.putExtra("module_code", 85);
                intent.putExtra("item", tempData);
                startActivity(intent);
            }else{
                Utilities.showShortToast(mActivity,R.string.open_vip_to_watch_tip);
                intent = new Intent(mActivity, AlertButtonActivity.class);
                intent.putExtra("module_code", 85);
                intent.putExtra("item", tempData);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.learn_record_daily_introduce_title_rl) {
            reportOperate(10004,8,0,0);
            intent = new Intent(mActivity, DailyIntroduceListActivity.class);
            mActivity.startActivity(intent);
        }
    }

    /**
     * operate_module goes to the report map and operate_duration goes to reportToServer. Every
     * call in this fragment passes 0 for both.
     */
    private void reportOperate(int type,int operate_type,int operate_duration,int operate_module){
        ApplicationHolder.getInstance().getIApp().addOrUpdateToReportMap(type,operate_type,operate_module);
        ApplicationHolder.getInstance().getIApp().reportToServer(operate_duration);
    }

    private void afterPayContinuePlay() {
        // IS_PAY_AFTER is set only by the purchase broadcast. mClickPosition is the last daily
        // slot tapped, so the first resume after a purchase reopens that slot in the player, as a
        // tap does outside the forbidden time window and the daily limit.
        if (IS_PAY_AFTER && mClickPosition != -1
                && !Utilities.judgeCurrentTimeIsInForbidTime(mActivity, System.currentTimeMillis())
                && JudgeUtil.JudgePlayTimeIsCanPlay(mActivity)) {
            MediaApplication.getInstance(mActivity).setMediaListAndPlayPos(mMediaList, mClickPosition);
            Intent intent = new Intent(mActivity, MediaPlayerActivity.class);
            intent.putExtra("key_is_play_pos", mClickPosition);
            intent.putExtra("key_is_play_new", true);
            startActivity(intent);
        }
        // Cleared even when the checks above refuse playback, so a purchase gets only one attempt
        // at resuming and later resumes do nothing.
        IS_PAY_AFTER = false;
    }

    @Override
    public void onDestroy() {
        // The null checks cover the case where initView never ran and the receivers were never
        // registered. Both are unregistered before super.onDestroy.
        if (mBroadcastReceiver != null) {
            mActivity.unregisterReceiver(mBroadcastReceiver);
        }
        if (mVipOrMediaStateReceiver != null) {
            mActivity.unregisterReceiver(mVipOrMediaStateReceiver);
        }
        super.onDestroy();
    }

    /**
     * On a purchase update it reloads the recommendations silently so lock and badge states
     * refresh, and it arms IS_PAY_AFTER. If this arrives before the fragment resumes, the next
     * onResume reopens the last tapped slot.
     */
    private class VipOrMediaStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE")) {
                getDailyIntroduceData(true, false);
                IS_PAY_AFTER = true;
            }
        }
    }

    /**
     * After an unlock it forces a reload with the loading dialog, so the lock icons in the
     * recommendation strip are redrawn from fresh data.
     */
    private class UnlockBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("childedu.action.ACTION_UNLOCK_MEDIA")) {
                getDailyIntroduceData(true, true);
            }
        }
    }
}
