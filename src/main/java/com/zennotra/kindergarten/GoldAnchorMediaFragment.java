/*
 * Shows one anchor's paged media list and decides what happens when a row is tapped. getData shows
 * a cached first page when allowed, then always requests the page from the server. updateUIByData
 * merges each result into the adapter and sets the paging flag. The pull-to-refresh mode, footer
 * view, mCurrentPage and mHasNextPage are shared by the refresh listener and these two methods.
 * Two broadcast receivers registered in init trigger reloads and must be unregistered in
 * onDestroy. A purchase broadcast followed by onResume reopens the player at the last tapped row.
 */
package com.zennotra.kindergarten;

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
import com.brilemex.child.activity.DailyIntroduceListAdapter;
import com.brilemex.child.activity.ParentCenterActivity;
import com.brilemex.child.activity.ShowLockActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultGoldAnchorPerson;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.MediaCacheManager;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.util.JudgeUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class GoldAnchorMediaFragment extends BaseFragment {
    private static final String TAG = "childedu.GoldAnchorMediaFragment";

    /**
     * Read from the "anchor_id" argument; it stays 0 when no arguments are given, and it is part
     * of every cache key.
     */
    private int mAnchorId;
    private TextView mTipTv;
    private PullToRefreshListView mListView;
    private DailyIntroduceListAdapter mAdapter;
    /**
     * Last page number the server returned with a non-empty list; pull-up requests mCurrentPage +
     * 1, so after page 2 it asks for page 3.
     */
    private int mCurrentPage = 1;
    private boolean mHasNextPage = true;
    private View mBottomV;
    private boolean mIsPullDownRefresh;
    private GoldAnchorInfoActivity.UpdateInfoListener mUpdateInfoListener;
    /**
     * Media id of the first row of the latest page 1, compared on the next pull-down to tell
     * whether anything new arrived.
     */
    private int mLatestMediaId;

    private UnlockBroadcastReceiver mBroadcastReceiver;
    private VipOrMediaStateReceiver mVipOrMediaStateReceiver;
    /**
     * Set by the purchase broadcast and consumed in onResume, so playback resumes only once per
     * purchase update.
     */
    private boolean isPayAfter = false;
    /**
     * Data index of the last playable or paywalled row tapped; -1 means none yet, which blocks
     * afterPayContinuePlay.
     */
    private int mClickPosition = -1;

    private class UnlockBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("childedu.action.ACTION_UNLOCK_MEDIA")) {
                // Forces a reload of page 1 and shows the loading dialog.
                getData(true, true, 1);
            }
        }
    }

    private class VipOrMediaStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE")) {
                // Reloads page 1 without a dialog and marks that onResume should resume playback
                // at mClickPosition.
                getData(true, false, 1);
                isPayAfter = true;
            }
        }
    }

    public void setmUpdateInfoListener(GoldAnchorInfoActivity.UpdateInfoListener updateInfoListener) {
        mUpdateInfoListener = updateInfoListener;
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_gold_anchor_media;
    }

    /**
     * Replaces the list contents from outside. It does nothing until init has created the adapter,
     * or when list is null.
     */
    public void setData(List<ResultSchoolMediaInfo.Data> list){
        if(list != null && mAdapter != null){
            mAdapter.clear();
            mAdapter.addData(list);
            if(list.size() == 0){
                mTipTv.setVisibility(View.VISIBLE);
            }else{
                mTipTv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void init() {
        Bundle args = getArguments();
        if(args != null){
            mAnchorId = args.getInt("anchor_id", 0);
        }

        mTipTv = (TextView) mActivity.findViewById(R.id.gold_anchor_media_tips_tv);
        mListView = (PullToRefreshListView) mActivity.findViewById(R.id.gold_anchor_media_listview);
        // BOTH allows pull-down (reload page 1) and pull-up (next page); the mode switches to
        // PULL_FROM_START once the last page is reached.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        mAdapter = new DailyIntroduceListAdapter(mActivity);
        mAdapter.setmDescVisible(true);
        mListView.setAdapter(mAdapter);

        mTipTv.setText(R.string.no_audio);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // This flag stays set until the next pull-up, so updateUIByData and the "no
                // latest" check treat later page-1 reloads as pull-downs too.
                mIsPullDownRefresh = true;
                mTipTv.setVisibility(View.GONE);
                getData(true, false, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsPullDownRefresh = false;
                // The work runs 50 ms later on the main thread rather than inside the refresh
                // callback.
                MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // When there is no next page, the refresh is ended, a "no more" footer is
                        // added and pull-up is disabled. getData removes that footer and restores
                        // BOTH on the next load.
                        if(!mHasNextPage){
                            mListView.onRefreshComplete();
                            Utilities.showShortToast(mActivity, R.string.class_album_is_last_page);
                            mBottomV = View.inflate(mActivity, R.layout.homepage_data_no_more, null);
                            mListView.getRefreshableView().addFooterView(mBottomV);
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }else{
                            getData(true, false, mCurrentPage + 1);
                        }

                    }
                }, 50);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // List positions are offset by one from adapter indices, so position 3 maps to
                // data index 2; position 0 and out-of-range positions are ignored.
                int realPos = position - 1;
                if(realPos >= 0 && realPos < mAdapter.getDataSource().size()){
                    ResultSchoolMediaInfo.Data item = mAdapter.getDataSource().get(realPos);
                    if(item != null){
                        mClickPosition = realPos;
                        // 0 means playable. 1 leads to the single-purchase tip, and any other
                        // value leads to the VIP tip. Both non-zero cases open the purchase prompt
                        // with the item.
                        int playType = Utilities.judgeMediaCanPlay(item);
                        if(playType != 0){
                            if(playType == 1){
                                Utilities.showShortToast(mActivity, R.string.single_buy_to_watch_tip);
                            }else{
                                Utilities.showShortToast(mActivity, R.string.open_vip_to_watch_tip);
                            }
                            Intent intent = new Intent(mActivity, AlertButtonActivity.class);
                            intent.putExtra("module_code", 85);
                            intent.putExtra("item", item);
                            startActivity(intent);
                        }else{
                            // A share-locked item, or one with locked == 3, goes to the lock
                            // screen when it is a VIP resource and the user is not a VIP member.
                            // The whole list and the tapped index are passed along.
                            if((item.isShareLocked() || item.getLocked() == 3) && item.getIs_vip_member() == 0 && item.getIs_vip_res() == 1){
                                //判断是否需要解锁或锁需要分享才能播放
                                Intent i = new Intent(mActivity, ShowLockActivity.class);
                                i.putExtra("key_is_play_pos", realPos);
                                i.putExtra("key_is_play_new", true);
                                i.putExtra("item", (ArrayList)mAdapter.getDataSource());
                                startActivity(i);
                            }else{
                                long currentTime = System.currentTimeMillis();
                                //判断时段禁止收听
                                if(Utilities.judgeCurrentTimeIsInForbidTime(mActivity, currentTime)){
                                    Utilities.showShortToast(mActivity, "当前时间段禁止播放");
                                    //跳去家长管理
                                    Intent i = new Intent(mActivity, ParentCenterActivity.class);
                                    mActivity.startActivity(i);
                                }else{
                                    //判断收听的总时长是否超过规定值
                                    if(!JudgeUtil.JudgePlayTimeIsCanPlay(mActivity)){
                                        Utilities.showShortToast(mActivity, "每天观看时间已超限");
                                    }else {
                                        // The player is given the whole current list and the start
                                        // index, so it can move on to the following items.
                                        MediaApplication.getInstance(mActivity).setMediaListAndPlayPos((ArrayList)mAdapter.getDataSource(), realPos);
                                        Intent intent = new Intent(mActivity, MediaPlayerActivity.class);
                                        intent.putExtra("key_is_play_pos",realPos);
                                        intent.putExtra("key_is_play_new", true);
                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });


        // Both receivers are registered on the host activity, so each init call must be paired
        // with the unregister in onDestroy.
        mBroadcastReceiver = new UnlockBroadcastReceiver();
        IntentFilter filter = new IntentFilter("childedu.action.ACTION_UNLOCK_MEDIA");
        mActivity.registerReceiver(mBroadcastReceiver, filter);

        mVipOrMediaStateReceiver = new VipOrMediaStateReceiver();
        IntentFilter f = new IntentFilter("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE");
        mActivity.registerReceiver(mVipOrMediaStateReceiver, f);
    }

    /**
     * forceRefresh skips the cached page, showLoadingDlg controls the dialog in prepare, and
     * dataPage is the page requested from the server.
     */
    private void getData(boolean forceRefresh, final boolean showLoadingDlg, final int dataPage) {
        ResultGoldAnchorPerson mData = null;
        try {
            mData = (ResultGoldAnchorPerson)ApplicationHolder.getInstance().getACache().getAsObject("cache_key_gold_anchor_info_" + mAnchorId
                    + "_" + dataPage);
        }catch (Exception e) {
            e.printStackTrace();
        }

        // On a cache hit the cached page is drawn at once, but the network request below still
        // runs and redraws the page when it returns.
        if (!forceRefresh && mData != null && mData.getData() != null && mData.getData().getMedia_list() != null) {
            Log.i(TAG, "getData hit cache");
            updateUIByData(mData, dataPage);
        }

        // This undoes the last-page state set by pull-up, so a reload can page forward again.
        if(mListView.getMode() == PullToRefreshBase.Mode.PULL_FROM_START){
            if(mBottomV != null){
                mListView.getRefreshableView().removeFooterView(mBottomV);
            }
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
        }

        API.getGoldAnchorInfo(mAnchorId, dataPage, new CallBack<ResultGoldAnchorPerson>() {
            @Override
            public void prepare(String url, AjaxParams params) {
                if(showLoadingDlg){
                    showLoadingDialog("");
                }
            }

            @Override
            public void success(ResultGoldAnchorPerson t) {

                // A response without a media list changes nothing; end still dismisses the dialog
                // and stops the refresh indicator.
                if (t == null || t.getData() == null || t.getData().getMedia_list() == null) {
                    Log.v(TAG, "getGoldAnchorMediaList data error");
                    return;
                }
                Log.i(TAG, "getGoldAnchorMediaList success, page=%s, is_continue=%s"
                        , t.getData().getPage(), t.getData().getIs_continue());

                // An empty page leaves mCurrentPage unchanged, so the next pull-up asks for the
                // same page number again.
                if(t.getData().getMedia_list().size() > 0){
                    mCurrentPage = t.getData().getPage();
                }

                updateUIByData(t, dataPage);

                // Only a non-empty page 1 is cached, under the same key that getData reads, with
                // 7200 as the lifetime argument.
                if(t.getData().getMedia_list().size() > 0 && dataPage == 1){
                    Log.i(TAG, "save cache cache_key_gold_anchor_info");
                    ApplicationHolder.getInstance().getACache().put(
                            "cache_key_gold_anchor_info_" + mAnchorId + "_" + dataPage, t, 7200);

                    // On pull-down, an unchanged first media id means nothing new, so the "no
                    // latest" toast is shown.
                    if(mIsPullDownRefresh && (mLatestMediaId == t.getData().getMedia_list().get(0).getMedia_id())){
                        Utilities.showShortToast(mActivity, R.string.no_latest_message);
                    }
                    mLatestMediaId = t.getData().getMedia_list().get(0).getMedia_id();
                }
            }

            @Override
            public void failure(int retCode, AppException e) {
                Log.v(TAG, "getGoldAnchorInfo failure, code = " + e.getCode() + ", errormsg = " + e.getErrorMessage());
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
     * When dataPage or the returned page is 1, the adapter is cleared and replaced, and
     * mHasNextPage is taken from is_continue. A later page is appended, and it can only clear
     * mHasNextPage, when is_continue is 0.
     */
    private void updateUIByData(ResultGoldAnchorPerson t, int dataPage) {
        if (t == null || t.getData() == null || t.getData().getMedia_list() == null) {
            Utilities.showShortToast(mActivity, R.string.no_message);
            return;
        }
        if (dataPage == 1) {
            // Registers the page-1 cache key with MediaCacheManager.
            MediaCacheManager.getInstance().addMediaCache("cache_key_gold_anchor_info_" + mAnchorId + "_" + dataPage);
        }

        if(t.getData().getPage() == 1 || dataPage == 1){
            if(t.getData().getMedia_list().size() == 0){
                mTipTv.setVisibility(View.VISIBLE);
                // An empty first page shows the tip and allows only pull-down.
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }else{
                mTipTv.setVisibility(View.GONE);
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            mAdapter.clear();
            if (t.getData().getIs_continue() == 1) {
                mHasNextPage = true;
            } else {
                mHasNextPage = false;
            }
        }else{
            if (t.getData().getIs_continue() == 0) {
                mHasNextPage = false;
            }
        }

        mAdapter.addData(t.getData().getMedia_list());

        if (mIsPullDownRefresh) {
            // mUpdateInfoListener is called without a null check, so setmUpdateInfoListener must
            // be called before any pull-down refresh.
            mUpdateInfoListener.updateAnchorInfo(t.getData().getAnchor());
        }
    }

    /**
     * 付费后继续播放
     */
    private void afterPayContinuePlay() {
        // Playback resumes only after a purchase broadcast, with a tapped row, outside the
        // forbidden time window and within the daily limit. Otherwise the pending flag is just
        // cleared.
        if (isPayAfter && mClickPosition != -1
                && !Utilities.judgeCurrentTimeIsInForbidTime(mActivity, System.currentTimeMillis())
                && JudgeUtil.JudgePlayTimeIsCanPlay(mActivity)) {
            MediaApplication.getInstance(mActivity).setMediaListAndPlayPos((ArrayList)mAdapter.getDataSource(),
                    mClickPosition);

            Intent intent = new Intent(mActivity, MediaPlayerActivity.class);
            intent.putExtra("key_is_play_pos", mClickPosition);
            intent.putExtra("key_is_play_new", true);
            startActivity(intent);
        }
        isPayAfter = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        afterPayContinuePlay();
    }

    @Override
    public void onDestroy() {
        // Null checks cover a fragment that is destroyed before init registered the receivers.
        if(mBroadcastReceiver != null){
            mActivity.unregisterReceiver(mBroadcastReceiver);
        }

        if(mVipOrMediaStateReceiver != null){
            mActivity.unregisterReceiver(mVipOrMediaStateReceiver);
        }
        super.onDestroy();
    }
}
