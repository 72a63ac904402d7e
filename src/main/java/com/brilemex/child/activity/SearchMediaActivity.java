/*
 * Shows a paged, pull-to-refresh list of audio and video results for the keyword from the
 * launching intent, and sends a tapped item to the share-unlock screen, a purchase prompt or the
 * player. getData requests one page and updateUIByData adds it to both mMediaList and the adapter,
 * so click positions index mMediaList directly. Two receivers, registered in initView and
 * unregistered in onDestroy, reload page 1 after an unlock or a purchase-state change. A purchase
 * change also sets isPayAfter, so onResume resumes playback of the last clicked item.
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
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDailyIntroduce;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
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
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 搜索音频和视频的页面
 */
public class SearchMediaActivity extends NewBaseActivity {
    private static final String TAG = "childedu.SearchMediaActivity";
    private Context mContext;
    private String mKeyword;
    /**
     * Last page that came back with items; pull-up requests mCurrentPage + 1, and an empty page
     * leaves this value unchanged.
     */
    private int mCurrentPage = 1;
    private PullToRefreshListView mListView;
    private DailyIntroduceListAdapter mAdapter;
    /**
     * Cleared when a page returns no items; pull-up then only shows the last-page toast instead of
     * sending a request.
     */
    private boolean mHasNextPage = true;
    private TextView mTipTv;

    private UnlockBroadcastReceiver mBroadcastReceiver;
    private VipOrMediaStateReceiver mVipOrMediaStateReceiver;

    //已购买，返回后继续播放
    private boolean isPayAfter = false;

    //当前点击项
    private int mClickPosition = -1;

    /**
     * Holds the same items in the same order as the adapter rows; page-1 loads replace it and
     * later pages append. The ArrayList casts elsewhere hold because every assignment here creates
     * an ArrayList.
     */
    private List<ResultSchoolMediaInfo.Data> mMediaList = new ArrayList<ResultSchoolMediaInfo.Data>();

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_search_media;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        setHeaderTitle("搜索音视频");
        initView();
        addListener();
    }

    private void addListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //减去头部
                int positionNew = position - 1;

                //记录点击
                mClickPosition = positionNew;

                if (mMediaList == null || mMediaList.size() == 0)
                    return;

                ResultSchoolMediaInfo.Data item = mMediaList.get(positionNew);
                if (item == null)
                    return;

                // Share-lock case: the item is share-locked (isShareLocked or locked code 3), the
                // user is not a VIP member and the resource is VIP-only. The whole list goes along
                // so ShowLockActivity can start the player at this position after unlocking.
                if ((item.isShareLocked() || item.getLocked() == 3) //分享解锁
                        && item.getIs_vip_member() == 0
                        && item.getIs_vip_res() == 1)//vip限制收费
                {
                    //vip限制
                    Intent intent = new Intent(mContext,
                            ShowLockActivity.class);
                    intent.putExtra("is_from_kindergarten", Util.isKindergarten(mContext));
                    intent.putExtra("key_is_play_pos", positionNew);
                    intent.putExtra("key_is_play_new", true);
                    intent.putExtra("item",(ArrayList<ResultSchoolMediaInfo.Data>)mMediaList);
                    startActivity(intent);
                } else {
                    //其他类型限制
                    int flag = Utilities.judgeMediaCanPlay(item);
                    if (flag != 0) {
                        if (flag == 1) {
                            Utilities.showShortToast(mContext, R.string.single_buy_to_watch_tip);
                        } else {
                            Utilities.showShortToast(mContext, R.string.open_vip_to_watch_tip);
                        }

                        Intent intent = new Intent(mContext, AlertButtonActivity.class);
                        intent.putExtra("module_code", 85);
                        intent.putExtra("item", item);
                        startActivity(intent);
                    } else {
                        //播放限制
                        long currentTime = System.currentTimeMillis();
                        if (Utilities.judgeCurrentTimeIsInForbidTime(mContext, currentTime)) {
                            Utilities.showShortToast(mContext, "当前时间段禁止播放");
                            Intent intent = new Intent(mContext,
                                    ParentCenterActivity.class);
                            mContext.startActivity(intent);
                        } else if (!JudgeUtil.JudgePlayTimeIsCanPlay(mContext)) {
                            Utilities.showShortToast(mContext, "每天观看时间已超限");
                        } else {
                            // The list and start index go into MediaApplication before the player
                            // starts; the extras carry the same index.
                            MediaApplication.getInstance(mContext).setMediaListAndPlayPos((ArrayList<ResultSchoolMediaInfo.Data>)mMediaList, positionNew);

                            Intent intent = new Intent(mContext,
                                    MediaPlayerActivity.class);
                            intent.putExtra("key_is_play_pos", positionNew);
                            intent.putExtra("key_is_play_new", true);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

    }

    private void initView() {
        mKeyword = getIntent().getStringExtra("keyword");
        mListView = (PullToRefreshListView) findViewById(R.id.search_media_listview);
        mTipTv = (TextView) findViewById(R.id.search_media_tips_tv);


        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mAdapter = new DailyIntroduceListAdapter(mContext);
        mListView.setAdapter(mAdapter);

        // The first load is posted rather than run inline, so it runs after onCreate returns;
        // unlike pull-to-refresh loads it shows the loading dialog.
        MyHandlerThread.postToMainThread(new Runnable() {

            @Override
            public void run() {
                getData(true, 1);
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Hides the empty-result tip while reloading; updateUIByData shows it again if
                // page 1 is still empty.
                mTipTv.setVisibility(View.GONE);
                getData(false, 1);
            }

            @Override
            public void onPullUpToRefresh(
                    final PullToRefreshBase<ListView> refreshView) {
                MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mHasNextPage) {
                            // No request is made on this path, so the end callback that normally
                            // completes the refresh indicator never runs; it must be completed
                            // here.
                            mListView.onRefreshComplete();
                            Utilities
                                    .showShortToast(mContext, R.string.class_album_is_last_page);
                        } else {
                            getData(false, mCurrentPage + 1);
                        }
                    }
                }, 50);
            }
        });

        // Both actions cause a page-1 reload so lock and purchase states on the rows are current.
        mBroadcastReceiver = new UnlockBroadcastReceiver();
        IntentFilter filter = new IntentFilter("childedu.action.ACTION_UNLOCK_MEDIA");
        this.registerReceiver(mBroadcastReceiver, filter);

        mVipOrMediaStateReceiver = new VipOrMediaStateReceiver();
        IntentFilter filter1 = new IntentFilter("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE");
        this.registerReceiver(mVipOrMediaStateReceiver, filter1);
    }

    /**
     * Runs on every resume, but afterPayContinuePlay only acts when a purchase-state broadcast
     * arrived while this screen was away.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //购买结束后继续播放
        afterPayContinuePlay();
    }

    /**
     * Page 1 replaces the list and other pages append. showLoadingDlg only affects prepare; end
     * dismisses the dialog and completes the refresh indicator after both success and failure.
     */
    private void getData(final boolean showLoadingDlg, final int page) {
        API.searchMediaInfo(page, mKeyword, new CallBack<ResultDailyIntroduce>() {
            @Override
            public void prepare(String url, AjaxParams params) {
                if (showLoadingDlg)
                    showCancelableLoadingProgress();
            }

            @Override
            public void success(ResultDailyIntroduce t) {

                // A response without data or medias is only logged, leaving the list and paging
                // state unchanged.
                if (t != null && t.getData() != null && t.getData().getMedias() != null) {

                    updateUIByData(t, page);
                } else {
                    Log.v(TAG, "searchMediaInfo success, but data null");
                }
            }

            @Override
            public void failure(int retCode, AppException e) {
                Log.e(TAG, "searchMediaInfo failure, code = "
                        + e.getCode() + "; errormsg = "
                        + e.getErrorMessage());
                Utilities.showShortToast(mContext, e.getErrorMessage());
            }

            @Override
            public void end() {
                dismissLoadingProgress();
                mListView.onRefreshComplete();
            }
        });
    }

    /**
     * A non-empty page becomes mCurrentPage and keeps mHasNextPage true; an empty page clears
     * mHasNextPage. Example: pages 1 and 2 full, page 3 empty leaves mCurrentPage at 2 and blocks
     * pull-up until a pull-down reload.
     */
    private void updateUIByData(ResultDailyIntroduce t, int dataPage) {
        if (t == null || t.getData() == null || t.getData().getMedias() == null) {
            Utilities.showShortToast(mContext, R.string.no_message);
            return;
        }

        if (t.getData().getMedias().size() != 0) {
            mHasNextPage = true;
            mCurrentPage = dataPage;
        } else {
            mHasNextPage = false;
        }

        // Starting page 1 with a new list and a cleared adapter drops rows with stale lock states
        // after unlock or purchase reloads; the tip shows only when page 1 is empty.
        if (dataPage == 1) {
            mMediaList = new ArrayList<ResultSchoolMediaInfo.Data>();
            if (t.getData().getMedias().size() == 0) {
                mTipTv.setVisibility(View.VISIBLE);
            } else {
                mTipTv.setVisibility(View.GONE);
            }
            mAdapter.clear();
        }

        // Appending to both in the same order keeps adapter positions and mMediaList indexes
        // aligned.
        mMediaList.addAll(t.getData().getMedias());

        mAdapter.addData(t.getData().getMedias());
    }

    private class UnlockBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("childedu.action.ACTION_UNLOCK_MEDIA")) {
                //刷新数据，以便刷新状态即可
                getData(true, 1);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Both receivers were registered in initView and must be unregistered before the activity
        // goes away.
        if (mBroadcastReceiver != null)
            unregisterReceiver(mBroadcastReceiver);

        if (mVipOrMediaStateReceiver != null)
            unregisterReceiver(mVipOrMediaStateReceiver);
        super.onDestroy();
    }

    private class VipOrMediaStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE")) {
                // Reloads silently and marks the purchase, so the next onResume restarts the
                // clicked item.
                getData(false, 1);

                isPayAfter = true;
            }
        }
    }

    /**
     * Plays mClickPosition only if an item was tapped and both the forbidden-time and daily-quota
     * checks pass now. The flag is cleared in every case, so one purchase broadcast leads to at
     * most one playback attempt.
     */
    private void afterPayContinuePlay() {
        if (isPayAfter) {
            if (mClickPosition != -1
                    && !Utilities.judgeCurrentTimeIsInForbidTime(mContext, System.currentTimeMillis())
                    && JudgeUtil.JudgePlayTimeIsCanPlay(mContext)) {
                MediaApplication.getInstance(mContext).setMediaListAndPlayPos((ArrayList<ResultSchoolMediaInfo.Data>)mMediaList, mClickPosition);

                Intent intent = new Intent(mContext, MediaPlayerActivity.class);
                intent.putExtra("key_is_play_pos", mClickPosition);
                intent.putExtra("key_is_play_new", true);
                startActivity(intent);
            }
        }

        isPayAfter = false;
    }

}
