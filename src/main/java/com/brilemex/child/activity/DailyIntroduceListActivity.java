/*
 * Shows a pull-to-refresh list of recommended media and decides, when an item is tapped, whether
 * it may play. initView sets up the list, posts the first load and registers two broadcast
 * receivers. getData passes cached and network results to updateUIByData, which fills the adapter
 * and keeps the same items in mMediaList for playback. A tap stores mClickPosition and opens a
 * lock screen, a purchase prompt, the settings screen or the player. After a purchase broadcast
 * sets isPayAfter, the next onResume opens the player at the stored position; onDestroy
 * unregisters both receivers.
 */
package com.brilemex.child.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDailyIntroduce;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.helper.MediaCacheManager;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.util.JudgeUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

public class DailyIntroduceListActivity extends NewBaseActivity {
    private static final String TAG = "childedu.DailyIntroduceListActivity";
    /**
     * Used both as the object-cache key and as the name registered with MediaCacheManager when the
     * list is shown.
     */
    private static final String CACHE_KEY = "cache_key_daily_introduce_list";
    private TextView mTipTv;
    private PullToRefreshListView mListView;
    private Context mContext;
    private DailyIntroduceListAdapter mAdapter;
    /**
     * Same items given to the adapter, so index i here matches list row i once the header offset
     * is removed; stays null until a load with medias arrives.
     */
    private ArrayList<ResultSchoolMediaInfo.Data> mMediaList;
    private UnlockBroadcastReceiver mBroadcastReceiver;
    private VipOrMediaStateReceiver mVipOrMediaStateReceiver;
    /**
     * Set by the purchase broadcast and cleared on every onResume, so one broadcast causes at most
     * one automatic replay.
     */
    private boolean isPayAfter = false;
    /**
     * -1 means no row has been tapped yet; otherwise it keeps the last tapped index, even when
     * that tap was refused.
     */
    private int mClickPosition = -1;
    @Override
    protected int getContainerLayout() {
        return R.layout.activity_daily_introduce_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setHeaderTitle(R.string.daily_introduce);
        initView();
        addListener();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on the first resume after onCreate, where isPayAfter is still false and the
        // call only clears the flag.
        afterPayContinuePlay();
    }
    private void initView(){
        mTipTv = (TextView) findViewById(R.id.daily_introduce_list_tip_tv);
        mListView = (PullToRefreshListView) findViewById(R.id.daily_introduce_list_listview);
        // Only pull-down is enabled, which is why onPullUpToRefresh below is empty.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mAdapter = new DailyIntroduceListAdapter(mContext);
        mAdapter.setmDescVisible(false);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull skips showing cached data and opens no dialog; the pull indicator is
                // closed again in end().
                getData(true,false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        // First load may show cached data and opens the cancelable loading dialog.
        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                getData(false,true);
            }
        });
        // Both receivers live until onDestroy; each refetches the list when its action arrives.
        mBroadcastReceiver = new UnlockBroadcastReceiver();
        IntentFilter filter = new IntentFilter("childedu.action.ACTION_UNLOCK_MEDIA");
        registerReceiver(mBroadcastReceiver, filter);
        mVipOrMediaStateReceiver = new VipOrMediaStateReceiver();
        IntentFilter filter1 = new IntentFilter("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE");
        registerReceiver(mVipOrMediaStateReceiver, filter1);
    }

    /**
     * With forceRefresh false, a usable cache entry is drawn at once, yet the request below is
     * still sent and its result redraws the list. For example, reopening within an hour shows the
     * cached items, then the fresh ones.
     */
    private void getData(boolean forceRefresh, final boolean showLoadingDlg){
        ResultDailyIntroduce dailyIntroduceListData = null;
        try{
            // Any error while reading or casting the cache entry is printed and handled as a cache
            // miss.
            dailyIntroduceListData = (ResultDailyIntroduce) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(!forceRefresh && dailyIntroduceListData != null && dailyIntroduceListData.getData() != null) {
            Log.i(TAG, "dailyIntroduceListData hit cache");
            updateUIByData(dailyIntroduceListData);
        }
        Log.i(TAG,"dailyIntroduceListData from net");
        API.getDailyIntroduceData("get_recommend_media",0,new CallBack<ResultDailyIntroduce>() {
            @Override
            public void prepare(String url, AjaxParams params) {
                if(showLoadingDlg)
                    showCancelableLoadingProgress();
            }

            @Override
            public void success(ResultDailyIntroduce t) {
                // Only a response with medias is cached and shown; an empty one leaves both the
                // list and the cache as they were.
                if(t != null && t.getData() != null && t.getData().getMedias() != null){
                    Log.v(TAG,"getDailyIntroduceListData success");
                    // cached for one hour
                    ApplicationHolder.getInstance().getACache().put(CACHE_KEY,t, 3600);
                    updateUIByData(t);
                }else{
                    Log.v(TAG,"getDailyIntroduceListData error");

                }
            }

            @Override
            public void failure(int retCode, AppException e) {
                Log.v(TAG,"getDailyIntroduceListData failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
                // The server's error message is shown to the user as a short toast.
                Utilities.showShortToast(mContext,e.getErrorMessage());
            }

            @Override
            public void end() {
                // Closes both the dialog and the pull indicator, whichever of them this request
                // opened.
                dismissLoadingProgress();
                mListView.onRefreshComplete();
            }
        });
    }

    /**
     * clear() before addData() replaces the rows rather than appending, so the cached draw
     * followed by the network draw does not duplicate items.
     */
    private void updateUIByData(ResultDailyIntroduce result){
        if(result != null && result.getData() != null && result.getData().getMedias() != null){
            MediaCacheManager.getInstance().addMediaCache(CACHE_KEY);
            mAdapter.clear();
            mAdapter.addData(result.getData().getMedias());
            generateMediaList((ArrayList<ResultSchoolMediaInfo.Data>) result.getData().getMedias());
        }
    }

    private void addListener(){
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // the list has a pull-to-refresh header at position 0
                int position = pos - 1;
                // Stored before the checks below, so a later purchase can resume at this row even
                // though this tap was refused.
                mClickPosition = position;
                if (mMediaList == null || mMediaList.size() == 0) {
                    return;
                }
                ResultSchoolMediaInfo.Data item = mMediaList.get(position);
                if (item == null) {
                    return;
                }
                // Opens the lock screen when the item is share-locked or has lock state 3, the
                // user has no VIP membership and the item is a VIP resource; the whole list and
                // the position go along.
                if ((item.isShareLocked() || item.getLocked() == 3) && item.getIs_vip_member() == 0 && item.getIs_vip_res() == 1) {
                    Intent intent = new Intent(mContext, ShowLockActivity.class);
                    intent.putExtra("is_from_kindergarten", Util.isKindergarten(mContext));
                    intent.putExtra("key_is_play_pos", position);
                    intent.putExtra("key_is_play_new", true);
                    intent.putExtra("item", mMediaList);
                    startActivity(intent);
                    return;
                }
                // 0 lets the item play; 1 gets the single-purchase tip; any other code gets the
                // open-VIP tip. Both nonzero cases then open the purchase prompt for module 85.
                int code = Utilities.judgeMediaCanPlay(item);
                if (code != 0){
                    if (code == 1){
                        Utilities.showShortToast(mContext, R.string.single_buy_to_watch_tip);
                    }else{
                        Utilities.showShortToast(mContext, R.string.open_vip_to_watch_tip);
                    }
                    Intent intent = new Intent(mContext,AlertButtonActivity.class);
                    intent.putExtra("module_code",85);
                    intent.putExtra("item",item);
                    startActivity(intent);
                    return;
                }
                long currentTime = System.currentTimeMillis();
                // Playback is blocked during the forbidden time window, and the user is taken to
                // ParentCenterActivity.
                if (Utilities.judgeCurrentTimeIsInForbidTime(mContext, currentTime)) {
                    Utilities.showShortToast(mContext, "当前时间段禁止播放");
                    Intent intent = new Intent(mContext, ParentCenterActivity.class);//设置
                    mContext.startActivity(intent);
                    return;
                }
                // Refuses playback once the daily viewing limit is reached.
                if (!JudgeUtil.JudgePlayTimeIsCanPlay(mContext)) {
                    Utilities.showShortToast(mContext,  "每天观看时间已超限");
                    return;
                }
                // The list and position are handed to MediaApplication, and the same position also
                // goes in the intent extras.
                MediaApplication.getInstance(mContext).setMediaListAndPlayPos(mMediaList,position);
                Intent intent = new Intent(mContext, MediaPlayerActivity.class);
                intent.putExtra("is_from_kindergarten", Util.isKindergarten(mContext));
                intent.putExtra("key_is_play_pos",position);
                intent.putExtra("key_is_play_new", true);
                startActivity(intent);
            }
        });
    }

    /**
     * A null list leaves the previous mMediaList in place.
     */
    private void generateMediaList(ArrayList<ResultSchoolMediaInfo.Data> list){
        if(list != null){
            mMediaList= list;
        }

    }

    private void afterPayContinuePlay() {
        // Replays only when all four hold: a purchase broadcast came in, a row was tapped before,
        // the time window allows playback and daily viewing time remains.
        if (isPayAfter && mClickPosition != -1
                && !Utilities.judgeCurrentTimeIsInForbidTime(mContext, System.currentTimeMillis())
                && JudgeUtil.JudgePlayTimeIsCanPlay(mContext)) {
            MediaApplication.getInstance(mContext).setMediaListAndPlayPos(mMediaList,mClickPosition);
            Intent intent = new Intent(mContext, MediaPlayerActivity.class);
            intent.putExtra("key_is_play_pos", mClickPosition);
            intent.putExtra("key_is_play_new", true);
            startActivity(intent);
        }
        // Cleared whether or not playback started.
        isPayAfter = false;
    }

    /**
     * Refetches the list without a dialog and arms isPayAfter, so playback resumes on the next
     * onResume.
     */
    private class VipOrMediaStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE")) {
                getData(true,false);
                isPayAfter = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        // The null checks cover an onDestroy that runs before initView has registered the
        // receivers.
        if(mBroadcastReceiver != null)
            unregisterReceiver(mBroadcastReceiver);
        if(mVipOrMediaStateReceiver != null)
            unregisterReceiver(mVipOrMediaStateReceiver);
        super.onDestroy();
    }
    /**
     * Refetches the list from the network with the loading dialog when an unlock broadcast
     * arrives, skipping the cached draw.
     */
    private class UnlockBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("childedu.action.ACTION_UNLOCK_MEDIA")){
                getData(true,true);
            }
        }
    }
}
