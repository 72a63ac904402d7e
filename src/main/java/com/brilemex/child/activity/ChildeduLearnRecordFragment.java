/*
 * Shows the child's learning record: a header with minutes played per category, summed from the
 * local learn_record table, plus a strip of up to three recommended media fetched from the server.
 * init builds the list and header, schedules the first recommendation load and registers two
 * broadcast receivers that force reloads; onDestroy unregisters them. getDailyIntroduceData draws
 * from the app cache, then always asks the network, caches success and hands it to
 * updateUIByDailyIntroduceData. That method fills the three slots and stores the medias in
 * mMediaList, which onClick indexes by each slot's tag. onResume recomputes the minutes and may
 * restart playback at the last tapped slot.
 */
package com.brilemex.child.activity;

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
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.activity.setting.EyeProtectModeSettingActivity;
import com.brilemex.child.activity.setting.SleepModeSettingActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.dao.DBConstants;
import com.brilemex.child.dao.MyDatabaseDao;
import com.brilemex.child.entity.ResultDailyIntroduce;
import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.MediaCacheManager;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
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

/**
 * Function: 学习记录<br>
 */
public class ChildeduLearnRecordFragment extends BaseFragment implements View.OnClickListener{
    private static final String TAG = "childedu.ChildeduLearnRecordFragment";
    /**
     * Key under which the last usable recommendation response is stored in the app cache; the same
     * key is registered with MediaCacheManager whenever that data is drawn.
     */
    private static final String CACHE_KEY_DAILY_INTRODUCE_DATA = "cache_key_childedu_daily_introduce_data";
    private PullToRefreshListView mListView;
    private View mHeadererView; 
    private TextView mSongTipTv;
    private TextView mAnimationTipTv;
    private TextView mStoryTipTv;
    private TextView mCourseTipTv;
    private TextView mLearnRecordTipTv;
    private HomepageNewFragment.AppDataAdapter mAdapter;
    /**
     * Per-category minute counts set by getTimeData from rows whose parent_type_id is 1, 19, 7 or
     * 13; onClick passes them on as the "time" extra.
     */
    private int mSongTime = 0;
    private int mAnimationTime = 0;
    private int mStoryTime = 0;
    private int mCourseTime = 0;
    /**
     * Sum of the category minutes counted in the latest getTimeData pass; rows with other type ids
     * add nothing.
     */
    private int mTotalPlayTime = 0;//总共的播放时间
    
    private RelativeLayout mDailyIntroduceTitleRL;
    private ImageView mDailyIntroduceTitleIv;
    private TextView mDailyIntroduceTitleTv;
    private LinearLayout mDailyIntroduceLL;
    private LinearLayout mDailyIntroduce1LL;
    private ImageView mDailyIntroduce1Iv;
    private TextView mDailyIntroduce1Tv;
    private LinearLayout mDailyIntroduce2LL;
    private ImageView mDailyIntroduce2Iv;
    private TextView mDailyIntroduce2Tv;
    private LinearLayout mDailyIntroduce3LL;
    private ImageView mDailyIntroduce3Iv;
    private TextView mDailyIntroduce3Tv;
    //锁定标识
    private ImageView mLock1Iv, mLock2Iv, mLock3Iv;
    //vip会员标识
    private ImageView mVip1Iv, mVip2Iv, mVip3Iv;
    
    /**
     * Medias currently shown in the recommendation strip. Slot tags 0 to 2 index into this list,
     * and the whole list is handed to the player or the unlock screen.
     */
    private ArrayList<ResultSchoolMediaInfo.Data> mMediaList;
    
    private UnlockBroadcastReceiver mBroadcastReceiver;
    private VipOrMediaStateReceiver mVipOrMediaStateReceiver;
    /**
     * Together with mClickPosition, gates afterPayContinuePlay; it is set back to false on every
     * resume.
     */
    private boolean isPayAfter = false;
    /**
     * Index of the last tapped recommendation slot, or -1 before any tap.
     */
    private int mClickPosition = -1;
    
    @Override
    public int getLayoutID() {
        return R.layout.fragment_childedu_learn_record;
    }

    @Override
    public void init() {
        // initView must run first because addListener looks up rows inside the header view that
        // initView inflates.
        initView();
        addListener();
    }
    
    private void initView(){
        mListView = (PullToRefreshListView) mActivity.findViewById(R.id.childedu_learn_record_listview);
        // Only pull-down refresh is enabled; the pull-up callback below is left empty.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        
        mAdapter = new HomepageNewFragment.AppDataAdapter(mActivity, true, false);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull forces a network reload without the loading dialog; the list's own
                // refresh indicator is the feedback, stopped in the callback's end().
                getDailyIntroduceData(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        
        // The header is inflated without a parent and added as a list header so the record summary
        // and recommendation strip scroll with the list.
        mHeadererView = View.inflate(mActivity, R.layout.fragment_childedu_learn_record_headerview, null);
        mSongTipTv = (TextView) mHeadererView.findViewById(R.id.learn_record_grinding_ear_time_tv);
        mAnimationTipTv = (TextView) mHeadererView.findViewById(R.id.learn_record_watch_moive_time_tv);
        mStoryTipTv = (TextView) mHeadererView.findViewById(R.id.learn_record_listen_story_time_tv);
        mCourseTipTv = (TextView) mHeadererView.findViewById(R.id.learn_record_learn_course_time_tv);
        mLearnRecordTipTv = (TextView) mHeadererView.findViewById(R.id.learn_record_time_tv);
        mListView.getRefreshableView().addHeaderView(mHeadererView);
        
        mDailyIntroduceTitleRL = (RelativeLayout) mHeadererView.findViewById(R.id.childedu_learn_record_daily_introduce_title_rl);
        mDailyIntroduceTitleIv = (ImageView) mHeadererView.findViewById(R.id.childedu_learn_record_daily_introduce_title_iv);
        mDailyIntroduceTitleTv = (TextView) mHeadererView.findViewById(R.id.childedu_learn_record_daily_introduce_title_tv);
        mDailyIntroduceLL = (LinearLayout) mHeadererView.findViewById(R.id.childedu_daily_introduce_11);
        mDailyIntroduce1LL = (LinearLayout) mHeadererView.findViewById(R.id.childedu_daily_introduce_part_1_ll);
        mDailyIntroduce1Iv = (ImageView) mHeadererView.findViewById(R.id.childedu_daily_introduce_part_1_iv);
        mDailyIntroduce1Tv = (TextView) mHeadererView.findViewById(R.id.childedu_daily_introduce_part_1_tv);
        mDailyIntroduce2LL = (LinearLayout) mHeadererView.findViewById(R.id.childedu_daily_introduce_part_2_ll);
        mDailyIntroduce2Iv = (ImageView) mHeadererView.findViewById(R.id.childedu_daily_introduce_part_2_iv);
        mDailyIntroduce2Tv = (TextView) mHeadererView.findViewById(R.id.childedu_daily_introduce_part_2_tv);
        mDailyIntroduce3LL = (LinearLayout) mHeadererView.findViewById(R.id.childedu_daily_introduce_part_3_ll);
        mDailyIntroduce3Iv = (ImageView) mHeadererView.findViewById(R.id.childedu_daily_introduce_part_3_iv);
        mDailyIntroduce3Tv = (TextView) mHeadererView.findViewById(R.id.childedu_daily_introduce_part_3_tv);
        
        mLock1Iv = (ImageView) mHeadererView.findViewById(R.id.childedu_daily_introduce_part_1_lock_iv);
        mLock2Iv = (ImageView) mHeadererView.findViewById(R.id.childedu_daily_introduce_part_2_lock_iv);
        mLock3Iv = (ImageView) mHeadererView.findViewById(R.id.childedu_daily_introduce_part_3_lock_iv);
        mVip1Iv = (ImageView) mHeadererView.findViewById(R.id.childedu_daily_introduce_part_1_vip_iv);
        mVip2Iv = (ImageView) mHeadererView.findViewById(R.id.childedu_daily_introduce_part_2_vip_iv);
        mVip3Iv = (ImageView) mHeadererView.findViewById(R.id.childedu_daily_introduce_part_3_vip_iv);
        
        // First load runs 50 ms later on the main thread, not forced, so a cached response is
        // drawn at once while the network request shows the loading dialog.
        MyHandlerThread.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                getDailyIntroduceData(false, true);
            }
        }, 50);
              
        //接收解锁广播
        mBroadcastReceiver = new UnlockBroadcastReceiver();
        IntentFilter filter = new IntentFilter("childedu.action.ACTION_UNLOCK_MEDIA");
        // Registered against the host activity; the receiver stays live until onDestroy
        // unregisters it.
        mActivity.registerReceiver(mBroadcastReceiver, filter);
        
        //接收会员或者媒体状态广播
        mVipOrMediaStateReceiver = new VipOrMediaStateReceiver();
        IntentFilter filter1 = new IntentFilter("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE");
        mActivity.registerReceiver(mVipOrMediaStateReceiver, filter1);
    }
    
    /**
     * An unlock broadcast forces a reload with the loading dialog so lock icons reflect the new
     * state.
     */
    private class UnlockBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("childedu.action.ACTION_UNLOCK_MEDIA")) {
                getDailyIntroduceData(true, true);
            }
        }
    }
    
    /**
     * A VIP or purchase-state broadcast forces a quiet reload, refreshing the lock and badge
     * icons.
     */
    private class VipOrMediaStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE")) {
                getDailyIntroduceData(true, false);
            }
        }
    }

    /**
     * isForceRefresh only decides whether a cached copy is drawn first; the network request is
     * sent in every case. showLoadingDlg only decides whether prepare shows the dialog. Example:
     * the initial call (false, true) with a cached response draws it, then requests with the
     * dialog and redraws on success.
     */
    private void getDailyIntroduceData(boolean isForceRefresh, final boolean showLoadingDlg) {
        ResultDailyIntroduce homepageDailyIntroduceData = null;
        // Any exception while reading the cache is printed and treated as no cached data.
        try {
            homepageDailyIntroduceData = (ResultDailyIntroduce) ApplicationHolder.getInstance().getACache()
                    .getAsObject(CACHE_KEY_DAILY_INTRODUCE_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cached copy is used only when the caller does not force a refresh and it holds a
        // media list.
        if (!isForceRefresh && homepageDailyIntroduceData != null) {
            if (homepageDailyIntroduceData.getData().getMedias() != null) {
                Log.i(TAG, "getDailyIntroduceData hit cache");
                updateUIByDailyIntroduceData(homepageDailyIntroduceData);
            }
        }
        // Reached whether or not the cache hit, so a cached draw is only a quick first paint that
        // a successful response replaces.
        Log.i(TAG, "getDailyIntroduceData from net");
        API.getDailyIntroduceData("get_recommend_media", 1, new CallBack<ResultDailyIntroduce>(){

            @Override
            public void prepare(String url, AjaxParams params) {
                if (showLoadingDlg) {
                    showLoadingDialog("");
                }
            }
            
            @Override
            public void success(ResultDailyIntroduce t) {
                // A response without data or medias is ignored: the cache and the current UI stay
                // as they were.
                if (t == null || t.getData() == null || t.getData().getMedias() == null) {
                    Log.v(TAG, "getDailyIntroduceData error");
                    return;
                }
                Log.v(TAG, "getDailyIntroduceData success");
                // Only complete responses are cached, with lifetime argument 3600, so later
                // non-forced loads can draw from them.
                ApplicationHolder.getInstance().getACache().
                    put(CACHE_KEY_DAILY_INTRODUCE_DATA, t, 3600);
                updateUIByDailyIntroduceData(t);
            }
            
            @Override
            public void failure(int retCode, AppException e) {
                Log.v(TAG, "getDailyIntroduceData failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
                // The server's error message is shown to the user as a toast.
                Utilities.showShortToast(mActivity, e.getErrorMessage());
            }
            
            @Override
            public void end() {
                dismissLoadingDialog();
                mListView.onRefreshComplete();
            }
        });
    }
    
    /**
     * Needs both the type and the media list; otherwise nothing changes. It registers the cache
     * key, sets the title icon and text, then fills up to three slots from the first three medias.
     */
    private void updateUIByDailyIntroduceData(ResultDailyIntroduce t) {
        if (t == null || t.getData() == null || t.getData().getType() == null || t.getData().getMedias() == null) {
            return;
        }
        MediaCacheManager.getInstance().addMediaCache(CACHE_KEY_DAILY_INTRODUCE_DATA);
        ResultDailyIntroduce.DailyIntroduce.DailyIntroduceType dailyIntroduceType = t.getData().getType();
        if (!Util.isNullOrNil(dailyIntroduceType.getIcon_img())) {
            ImageLoader.getInstance().displayImage(dailyIntroduceType.getIcon_img(), mDailyIntroduceTitleIv, Utilities.getOptions());
        }
        mDailyIntroduceTitleTv.setText(Util.nullAsNil(dailyIntroduceType.getType_name()));
        // A tap on the title row opens DailyIntroduceListActivity through onClick.
        mDailyIntroduceTitleRL.setOnClickListener(this);
        
        List<ResultSchoolMediaInfo.Data> list = t.getData().getMedias();
        // An empty media list hides both the title row and the strip.
        if (list.size() > 0) {
        	// The list becomes mMediaList, so the slot tags set below index into the same items
        	// onClick reads.
        	generateMediaList((ArrayList<ResultSchoolMediaInfo.Data>) list);
            mDailyIntroduceTitleRL.setVisibility(View.VISIBLE);
            mDailyIntroduceLL.setVisibility(View.VISIBLE);
            // All slots are reset to INVISIBLE, which keeps their space, before each is shown from
            // its item. Example: two medias leave slot 3 invisible but still taking its width; a
            // null item leaves its slot hidden.
            mDailyIntroduce1LL.setVisibility(View.INVISIBLE);
            mDailyIntroduce2LL.setVisibility(View.INVISIBLE);
            mDailyIntroduce3LL.setVisibility(View.INVISIBLE);
            
            if (list.size() >= 1) {
                ResultSchoolMediaInfo.Data data_11 = list.get(0);
                if (data_11 != null) {
                    mDailyIntroduce1LL.setVisibility(View.VISIBLE);
                    mDailyIntroduce1Tv.setText(Util.nullAsNil(data_11.getName()));
                    if (!Util.isNullOrNil(data_11.getThumb_img())) {
                        ImageLoader.getInstance().displayImage(data_11.getThumb_img(), mDailyIntroduce1Iv, Utilities.getOptions());
                    }
                    // This tag is the index onClick uses to find the tapped item in mMediaList.
                    mDailyIntroduce1LL.setTag(R.id.tag_position, 0);
                    mDailyIntroduce1LL.setOnClickListener(this);
                    
                    // The lock icon shows when the item is share-locked or pay-locked.
                    if (data_11.isShareLocked() || data_11.isPayLocked()) {
                        mLock1Iv.setVisibility(View.VISIBLE);
                    } else {
                        mLock1Iv.setVisibility(View.GONE);
                    }                    
                    // The single-purchase badge takes precedence over the VIP badge: an item with
                    // both flags set to 1 shows ic_single_buy.
                    if (data_11.getIs_need_pay_extra() == 1) {
                        mVip1Iv.setVisibility(View.VISIBLE);
                        mVip1Iv.setImageResource(R.drawable.ic_single_buy);
                    } else if (data_11.getIs_vip_res() == 1) {
                        mVip1Iv.setVisibility(View.VISIBLE);
                        mVip1Iv.setImageResource(R.drawable.ic_vip_symbol_1);
                    } else {
                        mVip1Iv.setVisibility(View.GONE);
                    }     
                }
            }
            // Second slot: same steps as the first, tagged with index 1.
            if (list.size() >= 2) {
                ResultSchoolMediaInfo.Data data_12 = list.get(1);
                if (data_12 != null) {
                    mDailyIntroduce2LL.setVisibility(View.VISIBLE);
                    mDailyIntroduce2Tv.setText(Util.nullAsNil(data_12.getName()));
                    if (!Util.isNullOrNil(data_12.getThumb_img())) {
                        ImageLoader.getInstance().displayImage(data_12.getThumb_img(), mDailyIntroduce2Iv, Utilities.getOptions());
                    }
                    mDailyIntroduce2LL.setTag(R.id.tag_position, 1);
                    mDailyIntroduce2LL.setOnClickListener(this);
                    
                    if (data_12.isShareLocked() || data_12.isPayLocked()) {
                        mLock2Iv.setVisibility(View.VISIBLE);
                    } else {
                        mLock2Iv.setVisibility(View.GONE);
                    }                    
                    if (data_12.getIs_need_pay_extra() == 1) {
                        mVip2Iv.setVisibility(View.VISIBLE);
                        mVip2Iv.setImageResource(R.drawable.ic_single_buy);
                    } else if (data_12.getIs_vip_res() == 1) {
                        mVip2Iv.setVisibility(View.VISIBLE);
                        mVip2Iv.setImageResource(R.drawable.ic_vip_symbol_1);
                    } else {
                        mVip2Iv.setVisibility(View.GONE);
                    }  
                }
            }
            // Third slot: same steps, tagged with index 2.
            if (list.size() >= 3) {
                ResultSchoolMediaInfo.Data data_13 = list.get(2);
                if (data_13 != null) {
                    mDailyIntroduce3LL.setVisibility(View.VISIBLE);
                    mDailyIntroduce3Tv.setText(Util.nullAsNil(data_13.getName()));
                    if (!Util.isNullOrNil(data_13.getThumb_img())) {
                        ImageLoader.getInstance().displayImage(data_13.getThumb_img(), mDailyIntroduce3Iv, Utilities.getOptions());
                    }
                    mDailyIntroduce3LL.setTag(R.id.tag_position, 2);
                    mDailyIntroduce3LL.setOnClickListener(this);
                    if (data_13.isShareLocked() || data_13.isPayLocked()) {
                        mLock3Iv.setVisibility(View.VISIBLE);
                    } else {
                        mLock3Iv.setVisibility(View.GONE);
                    }                    
                    if (data_13.getIs_need_pay_extra() == 1) {
                        mVip3Iv.setVisibility(View.VISIBLE);
                        mVip3Iv.setImageResource(R.drawable.ic_single_buy);
                    } else if (data_13.getIs_vip_res() == 1) {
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
    
    /**
     * Groups consecutive links into adapter rows by show_type: three 50s in a row share one row,
     * two 30s share one row, anything else gets its own. Example: types [50,50,50,30,30,10] give
     * rows (0,1,2), (3,4), (5). Types [50,50,30] give three single rows, since neither group is
     * complete. Returns null when t or its data is null.
     */
    public List<HomepageNewFragment.AppDataAdapterData> getAppDataAdapterDataList(ResultSchoolLinksType t) {
        List<HomepageNewFragment.AppDataAdapterData> list = null;
        if (t != null && t.getData() != null) {
            List<ResultSchoolLinksType.Data> datalist = t.getData();
            list = new ArrayList<HomepageNewFragment.AppDataAdapterData>();
            for (int i = 0; i < t.getData().size(); i++) {
                HomepageNewFragment.AppDataAdapterData hadata = new HomepageNewFragment.AppDataAdapterData();
                if (datalist.get(i).getShow_type() == 50 && i + 1 < datalist.size() && datalist.get(i+1).getShow_type() == 50
                         && i + 2 < datalist.size() && datalist.get(i+2).getShow_type() == 50) {
                    hadata.setData(datalist.get(i), datalist.get(i+1), datalist.get(i+2));
                    // Skips the grouped items; the loop's own increment then moves past the group.
                    i += 2;
                } else if (datalist.get(i).getShow_type() == 30 && i + 1 < datalist.size() && datalist.get(i+1).getShow_type() == 30) {
                    hadata.setData(datalist.get(i), datalist.get(i+1), null);
                    i++;
                } else {
                    hadata.setData(datalist.get(i), null, null);
                }
                list.add(hadata);
            }
        }
        return list;
    }
    
	@Override
	public void onResume() {
		super.onResume();
		// Minutes are recomputed on every resume, so plays made on other screens show up when the
		// user returns.
		getTimeData();
        afterPayContinuePlay();
	}
	
	private void updateUIByTimeData() {
        // All values are whole minutes with the 分钟 unit appended.
        mSongTipTv.setText(mSongTime + "分钟");
        mAnimationTipTv.setText(mAnimationTime + "分钟");
        mStoryTipTv.setText(mStoryTime + "分钟");
        mCourseTipTv.setText(mCourseTime + "分钟");
        mLearnRecordTipTv.setText(mTotalPlayTime + "分钟");
	}
	
	/**
	 * 从学习记录表中查询相关数据
	 * 不足一分钟也算一分钟
	 */
	private void getTimeData() {
		// Sums play_time per parent_type_id in the user database; each returned row is [type id,
		// sum].
		MyDatabaseDao dao=new MyDatabaseDao(mActivity);
		String tableName = "learn_record";
		String[] columns={"parent_type_id","sum(play_time)"};
		String groupBy="parent_type_id";
		List<List<Object>> list = dao.queryRecords(DBConstants.DB_USER_SEPERATE, tableName, columns, null, null, groupBy,null,null);
		if(list != null && list.size() != 0) {
			// Only the total is reset here, and only when rows came back.
			mTotalPlayTime = 0;
			for(int i=0;i<list.size();i++){
				List<Object> ls=list.get(i);
				if(ls!=null){
				    // The sum is divided by 60 and rounded up. Example: 59 gives 1, 120 gives 2,
				    // 121 gives 3; a sum of 0 becomes 1 on the next line, so any category that has
				    // a row shows at least one minute.
				    int play_time = (int) Math.ceil(Double.parseDouble(Util.nullAsNil(ls.get(1)))/60);
				    play_time = play_time == 0 ? 1 : play_time;
					// Type ids 1, 19, 7 and 13 are the same ids onClick sends as
					// school_links_type_ids for the matching record screens.
					if(Integer.parseInt(Util.nullAsNil(ls.get(0)))==1){
						mSongTime=play_time;
						mTotalPlayTime += mSongTime;
					}else if(Integer.parseInt(Util.nullAsNil(ls.get(0)))==19){
						mAnimationTime=play_time;
						mTotalPlayTime += mAnimationTime;
					}else if(Integer.parseInt(Util.nullAsNil(ls.get(0)))==7){
						mStoryTime=play_time;
						mTotalPlayTime += mStoryTime;
					}else if(Integer.parseInt(Util.nullAsNil(ls.get(0)))==13){
						mCourseTime=play_time;
						mTotalPlayTime += mCourseTime;
					}
				}
			}
		}
		// Runs even when the query returns nothing, so the labels then show the previous values,
		// initially 0.
		updateUIByTimeData();
	}
	
	private void addListener() {
		// Every header row routes to this fragment's onClick.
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
		if(v.getId()==R.id.learn_record_eye_protect_mode_ll){
		    // Each header branch first reports the operation with its own parameter code, then
		    // opens the screen.
		    reportOperate(10004, 14, 0, 0);
			Intent i = new Intent(mActivity, EyeProtectModeSettingActivity.class);
		    mActivity.startActivity(i);
		}else if(v.getId()==R.id.learn_record_sleep_mode_ll){
		    reportOperate(10004, 15, 0, 0);
			Intent i = new Intent(mActivity, SleepModeSettingActivity.class);
		    mActivity.startActivity(i);
		}else if(v.getId()==R.id.learn_record_watch_moive_ll){
            reportOperate(10004, 10, 0, 0);
			Intent i = new Intent(mActivity, MediaPlayRecordByTypeIdActivity.class);
			// The record list is filtered by the same type id that getTimeData uses for this
			// category, and the minutes already computed are passed along.
			i.putExtra("school_links_type_ids", 19);
			i.putExtra("title", mActivity.getString(R.string.kindergarten_video_show));
			i.putExtra("time", mAnimationTime);
		    mActivity.startActivity(i);
		}else if(v.getId()==R.id.learn_record_listen_story_ll){
            reportOperate(10004, 11, 0, 0);
			Intent i = new Intent(mActivity, MediaPlayRecordByTypeIdActivity.class);
			i.putExtra("school_links_type_ids", 7);
			i.putExtra("title", mActivity.getString(R.string.kindergarten_story));
			i.putExtra("time", mStoryTime);
		    mActivity.startActivity(i);
		}else if(v.getId()==R.id.learn_record_learn_course_rl){
		    reportOperate(10004, 12, 0, 0);
			Intent i = new Intent(mActivity, MediaPlayRecordByTypeIdActivity.class);
			i.putExtra("school_links_type_ids", 13);
			i.putExtra("title", mActivity.getString(R.string.kindergarten_course));
			i.putExtra("time", mCourseTime);
		    mActivity.startActivity(i);
		}else if(v.getId()==R.id.learn_record_grinding_ear_ll){
            reportOperate(10004, 9, 0, 0);
			Intent i = new Intent(mActivity, MediaPlayRecordByTypeIdActivity.class);
			i.putExtra("school_links_type_ids", 1);
			i.putExtra("title", mActivity.getString(R.string.grinding_ear));
			i.putExtra("time", mSongTime);
		    mActivity.startActivity(i);
		}else if(v.getId()==R.id.learn_record_clock_ll){
		    reportOperate(10004, 13, 0, 0);
		    Intent i = new Intent(mActivity, LearnRecordActivity.class);
		    mActivity.startActivity(i);
		} else if (v.getId() == R.id.childedu_daily_introduce_part_1_ll 
				|| v.getId() == R.id.childedu_daily_introduce_part_2_ll 
				|| v.getId() == R.id.childedu_daily_introduce_part_3_ll) {
		    reportOperate(10004, 7, 0, 0);
		    // The tag set in updateUIByDailyIntroduceData is the index into mMediaList; it is
		    // stored so afterPayContinuePlay can resume at this item.
		    int position = (Integer) v.getTag(R.id.tag_position);
		    mClickPosition = position;
			if (mMediaList == null || mMediaList.size() == 0) {
				return;
			}
			ResultSchoolMediaInfo.Data item = mMediaList.get(position);
			if (item == null) {
			    return;
			}
			
			//非vip用户点击已锁定的vip资源，进入解锁页
			if ((item.isShareLocked() || item.getLocked() == 3)
			        && item.getIs_vip_member() == 0 && item.getIs_vip_res() == 1) {
			    Intent i = new Intent(mActivity, ShowLockActivity.class);
			    i.putExtra("key_is_play_pos", position);
			    i.putExtra("key_is_play_new", true);
			    i.putExtra("item", mMediaList);
			    mActivity.startActivity(i);
			    return;
			}
			
			// judgeMediaCanPlay returns 0 when playable. State 1 shows the single-purchase tip and
			// any other non-zero state the VIP tip; both open AlertButtonActivity with module code
			// 85 and the item.
			int state = Utilities.judgeMediaCanPlay(item);
            if (state != 0) {
                if (state == 1) {
                    Utilities.showShortToast(mActivity, R.string.single_buy_to_watch_tip);
                } else {
                    Utilities.showShortToast(mActivity, R.string.open_vip_to_watch_tip);
                }
                Intent i = new Intent(mActivity, AlertButtonActivity.class);
                i.putExtra("module_code", 85);
                i.putExtra("item", item);
                startActivity(i);
            } else {
			    // Parental limits are checked in order: a forbidden time window sends the user to
			    // ParentCenterActivity, then an exhausted daily quota only shows a toast.
			    long currentTime = System.currentTimeMillis();
	            if (Utilities.judgeCurrentTimeIsInForbidTime(mActivity, currentTime)) {
	                Utilities.showShortToast(mActivity, "当前时间段禁止播放");
	                Intent i = new Intent(mActivity, ParentCenterActivity.class);
	                mActivity.startActivity(i);
	            } else if (!JudgeUtil.JudgePlayTimeIsCanPlay(mActivity)) {
			        Utilities.showShortToast(mActivity, "每天观看时间已超限");
			    } else {
			        // The player takes its list and position from MediaApplication, so they are
			        // set before MediaPlayerActivity starts.
			        MediaApplication.getInstance(mActivity).setMediaListAndPlayPos(mMediaList, position);
	                Intent i = new Intent(mActivity, MediaPlayerActivity.class);
	                i.putExtra("key_is_play_pos", position);
	                i.putExtra("key_is_play_new", true);
	                mActivity.startActivity(i);
			    }
			}
		} else if (v.getId() == R.id.childedu_learn_record_daily_introduce_title_rl) {
		    reportOperate(10004, 8, 0, 0);
	        Intent i = new Intent(mActivity, DailyIntroduceListActivity.class);
	        mActivity.startActivity(i);
		}
	}
    
	/**
     * desc: 设置播放列表   <br>
     */
    private void generateMediaList(ArrayList<ResultSchoolMediaInfo.Data>data){
        if (data != null) {
            mMediaList = data;
        }
    }
    
    @Override
    public void onDestroy() {
        // Both receivers registered in initView are removed before the superclass teardown; the
        // null checks cover the case where init never ran.
        if (mBroadcastReceiver != null) {
            mActivity.unregisterReceiver(mBroadcastReceiver);
        }
        if (mVipOrMediaStateReceiver != null) {
            mActivity.unregisterReceiver(mVipOrMediaStateReceiver);
        }
        super.onDestroy();
    }
    
    /**
     * When isPayAfter is set and a slot was tapped, playback restarts at that slot using the
     * current mMediaList. The flag is cleared on every call, so it fires at most once per setting.
     */
    private void afterPayContinuePlay() {
        if (isPayAfter && mClickPosition != -1) {
            MediaApplication.getInstance(mActivity).setMediaListAndPlayPos(mMediaList, mClickPosition);
            Intent i = new Intent(mActivity, MediaPlayerActivity.class);
            i.putExtra("key_is_play_pos", mClickPosition);
            i.putExtra("key_is_play_new", true);
            startActivity(i);
        }
        isPayAfter = false;
    }
   
    /**
     * Adds the operation to the report map with its type, parameter code and time type, then sends
     * with timeCost, which only reportToServer receives.
     */
    private void reportOperate(int functionType, int functionParameterType, int timeCost, int timeType) {
        ApplicationHolder.getInstance().getIApp().addOrUpdateToReportMap(functionType, functionParameterType, timeType);
        ApplicationHolder.getInstance().getIApp().reportToServer(timeCost);
    }
}
