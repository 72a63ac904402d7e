/*
 * Shows the paged media list of the album passed in the "item" extra and routes taps to purchase
 * prompts, a lock screen or the player. getData reads an optional cached page, then always
 * requests that page from the API, and updateUIByData either replaces the list (page 1) or appends
 * to it. Pull-down reloads page 1, and pull-up loads the next page or, when none is left, adds a
 * footer and disables pull-up. Two broadcast receivers reload page 1 on unlock or purchase
 * updates. A purchase update also sets isPayAfter, so the next onResume plays the last tapped
 * item.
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
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.ShowLockActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultGoldAnchorPerson.GoldAnchorPerson.CollectionInfo;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultSchoolMediaInfo.Data;
import com.brilemex.child.helper.MediaCacheManager;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

public class GoldAnchorAlbumInfoActivity extends NewBaseActivity {
    private static final String TAG = "childedu.GoldAnchorAlbumInfoActivity";
    /**
     * Prefix of the per-page cache key; the collection id and page are appended, so collection 7
     * page 1 gives "cache_key_gold_anchor_album_info_7_1".
     */
    private final static String CACHE_KEY = "cache_key_gold_anchor_album_info";

    private UnlockBroadcastReceiver mBroadcastReceiver;
    private VipOrMediaStateReceiver mVipOrMediaStateReceiver;

    private Context mContext;
    private CollectionInfo info;
    private TextView mTipTv;
    private PullToRefreshListView mListView;
    private DailyIntroduceListAdapter mAdapter;
    private View mBottomV;

    /**
     * Last page the server returned with at least one item; pull-up asks for mCurrentPage + 1.
     */
    private int mCurrentPage = 1;
    private int mLatestMediaId; //最新一条媒体的id
    /**
     * Taken from is_continue; when false, pull-up shows the "no more" footer instead of
     * requesting.
     */
    private boolean mHasNextPage = true;
    private boolean mIsPullDownRefresh;
    /**
     * Set by the purchase receiver and cleared on every call to afterPayContinuePlay.
     */
    private boolean isPayAfter = false;
    /**
     * Adapter index of the last tapped item; -1 means nothing tapped yet.
     */
    private int mClickPosition = -1;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_gold_anchor_album_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Without this extra no views, listeners or receivers are set up, which is why onDestroy
        // checks the receivers for null.
        info = (CollectionInfo) getIntent().getSerializableExtra("item");
        if (info != null) {
            setHeaderTitle(Util.nullAsNil(info.getCollection_name()));

            initView();
            addListener();
        }
    }

    private void initView() {
        mTipTv = (TextView) findViewById(R.id.gold_anchor_album_info_tip_tv);
        mListView = (PullToRefreshListView) findViewById(R.id.gold_anchor_album_info_listview);
        // BOTH enables pull-down and pull-up; the code switches to PULL_FROM_START to turn pull-up
        // off when there is nothing more to load.
        mListView.setMode(Mode.BOTH);
        mAdapter = new DailyIntroduceListAdapter(mContext);
        mAdapter.setmDescVisible(true);
        mListView.setAdapter(mAdapter);
        mTipTv.setText(R.string.no_audio);

        mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsPullDownRefresh = true;
                mTipTv.setVisibility(View.GONE);
                // forceRefresh skips showing the cached page, and no loading dialog is shown
                // because the pull indicator is already visible.
                getData(true, false, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsPullDownRefresh = false;
                // The page check runs on the main thread 50 ms later; in the no-more branch it
                // must call onRefreshComplete itself because no request will reach end().
                MyHandlerThread.postToMainThreadDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!mHasNextPage) {
                            mListView.onRefreshComplete();
                            Utilities.showShortToast(mContext, R.string.class_album_is_last_page);

                            mBottomV = View.inflate(mContext, R.layout.homepage_data_no_more, null);
                            mListView.getRefreshableView().addFooterView(mBottomV);
                            // getData undoes this by removing the footer and restoring BOTH before
                            // its next request.
                            mListView.setMode(Mode.PULL_FROM_START);
                        } else {
                            getData(true, false, mCurrentPage + 1);
                        }

                    }
                }, 50);


            }
        });
        // The first load may show cached data and does show the cancelable loading dialog.
        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                getData(false, true, 1);
            }
        });

        // Both receivers stay registered until onDestroy.
        mBroadcastReceiver = new UnlockBroadcastReceiver();
        IntentFilter unlockFilter = new IntentFilter("childedu.action.ACTION_UNLOCK_MEDIA");
        registerReceiver(mBroadcastReceiver, unlockFilter);

        mVipOrMediaStateReceiver = new VipOrMediaStateReceiver();
        IntentFilter vipOrMediaFilter = new IntentFilter("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE");
        registerReceiver(mVipOrMediaStateReceiver, vipOrMediaFilter);
    }

    /**
     * Cached data, when used, is shown at once and then replaced or extended by the network
     * result. Only page 1 is ever written to the cache, so later pages normally miss it.
     */
    private void getData(boolean forceRefresh, final boolean showLoadingDlg, final int dataPage) {

        ResultSchoolMediaInfo cacheData = null;
        try {
            cacheData = (ResultSchoolMediaInfo) ApplicationHolder.getInstance().
                    getACache().
                    getAsObject(CACHE_KEY + "_" + info.getCollection_id() + "_" + dataPage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!forceRefresh && cacheData != null && cacheData.getData() != null) {
            Log.i(TAG, "getData hit cache");
            updateUIByData(cacheData, dataPage);
        }

        // Re-enables pull-up before each request; updateUIByData sets PULL_FROM_START again if
        // page 1 comes back empty.
        if (mListView.getMode() == Mode.PULL_FROM_START) {
            if (mBottomV != null) {
                mListView.getRefreshableView().removeFooterView(mBottomV);
            }
            mListView.setMode(Mode.BOTH);
        }

        API.getGoldAnchorAlbumInfo(info.getCollection_id(), dataPage, new CallBack<ResultSchoolMediaInfo>() {

            @Override
            public void prepare(String url, AjaxParams params) {
                if (showLoadingDlg)
                    showCancelableLoadingProgress();
            }

            @Override
            public void success(ResultSchoolMediaInfo result) {
                if (result != null && result.getData() != null) {
                    Log.i(TAG, "getGoldAnchorAlbumInfo success, page=%s, is_continue=%s",
                            result.getPage(), result.getIs_continue());

                    // An empty page leaves mCurrentPage unchanged, so the next pull-up asks for
                    // the same page again.
                    if (result.getData().size() > 0)  mCurrentPage = result.getPage();
                    updateUIByData(result, dataPage);
                    // Only a non-empty first page is cached, with a save time of 86400.
                    if (result.getData().size() > 0 && dataPage == 1) {
                        Log.i(TAG, "save cache cache_key_gold_anchor_info");
                        ApplicationHolder.getInstance().getACache().
                                put(CACHE_KEY + "_" + info.getCollection_id() + "_" + dataPage, result, 86400);

                        // On pull-down, an unchanged first media id means nothing new arrived;
                        // mLatestMediaId starts at 0, so the first load never triggers this toast.
                        if (mIsPullDownRefresh &&
                                mLatestMediaId == result.getData().get(0).getMedia_id()) {

                            Utilities.showShortToast(mContext, R.string.no_latest_message);
                        }
                        mLatestMediaId = result.getData().get(0).getMedia_id();
                    }
                }else {
                    Log.v(TAG,"getGoldAnchorAlbumInfo data error");
                }
            }

            @Override
            public void failure(int retCode, AppException e) {
                Log.v(TAG,"getGoldAnchorAlbumInfo failure, code = " + e.getCode()
                        + ", errormsg = " + e.getErrorMessage());
                Utilities.showShortToast(mContext, e.getErrorMessage());
            }

            @Override
            public void end() {
                // Closes the dialog and the pull indicator after the request finishes.
                dismissLoadingProgress();
                mListView.onRefreshComplete();
            }
        });
    }

    /**
     * A response is treated as a first page when either the requested or the returned page is 1:
     * the adapter is cleared and mHasNextPage is set from is_continue. Otherwise the items are
     * appended and the flag can only turn false. Example: a pull-up for page 3 that returns
     * is_continue 0 appends its items and ends paging. A null result or null data only shows a
     * toast.
     */
    private void updateUIByData(ResultSchoolMediaInfo result, int dataPage) {

        if (result != null && result.getData() != null) {
            if (dataPage == 1) {
                // Only the page-1 key is registered with MediaCacheManager, matching the only page
                // that gets cached.
                MediaCacheManager.getInstance().addMediaCache(CACHE_KEY + "_" + info.getCollection_id() + "_" + dataPage);
            }

            if (result.getPage() ==  1 || dataPage == 1) {
                // An empty first page shows the "no audio" tip and leaves only pull-down to retry.
                if (result.getData().size() == 0) {
                    mTipTv.setVisibility(View.VISIBLE);
                    mListView.setMode(Mode.PULL_FROM_START);
                } else {
                    mTipTv.setVisibility(View.GONE);
                    mListView.setMode(Mode.BOTH);
                }

                mAdapter.clear();
                if (result.getIs_continue() == 1) {
                    mHasNextPage = true;
                } else {
                    mHasNextPage = false;
                }
            } else {
                if (result.getIs_continue() == 0) {
                    mHasNextPage = false;
                }
            }
            mAdapter.addData(result.getData());
        }else {
            Utilities.showShortToast(mContext, R.string.no_message);
        }
    }

    private void addListener(){
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of adapter data. Taps outside the data range, such
                // as on a footer, are ignored.
                int dataPosition = position - 1;
                if (dataPosition < 0 || dataPosition >= mAdapter.getDataSource().size())
                    return;
                Data item = mAdapter.getDataSource().get(dataPosition);

                if (item != null) {
                    mClickPosition = dataPosition;
                    // 0 means playable. 1 prompts a single purchase and any other nonzero value
                    // prompts VIP; both open the alert screen with module code 85.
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
                    } else if ((item.isShareLocked() || item.getLocked() == 3)
                            && item.getIs_vip_member() == 0 && item.getIs_vip_res() == 1) {
                        Intent intent = new Intent(mContext, ShowLockActivity.class);
                        intent.putExtra("key_is_play_pos", (int) dataPosition);
                        intent.putExtra("key_is_play_new", true);
                        intent.putExtra("item", (ArrayList<Data>) mAdapter.getDataSource());
                        startActivity(intent);
                    } else {
                        // The player gets the full list and position before the activity starts,
                        // so it can move between items.
                        MediaApplication.getInstance(mContext).setMediaListAndPlayPos((ArrayList<Data>)mAdapter.getDataSource(), (int)dataPosition);
                        Intent intent = new Intent(mContext, MediaPlayerActivity.class);
                        intent.putExtra("key_is_play_pos", (int) dataPosition);
                        intent.putExtra("key_is_play_new", true);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume but acts only after a purchase broadcast.
        afterPayContinuePlay();

    }

    @Override
    public void onDestroy() {
        if (mBroadcastReceiver != null)
            unregisterReceiver(mBroadcastReceiver);

        if (mVipOrMediaStateReceiver != null)
            unregisterReceiver(mVipOrMediaStateReceiver);

        super.onDestroy();
    }

    private void afterPayContinuePlay() {
        // Replays the item at mClickPosition in the current adapter list, which the purchase
        // receiver has just started reloading.
        if (isPayAfter && mClickPosition != -1) {
            MediaApplication.getInstance(mContext).setMediaListAndPlayPos((ArrayList<Data>) mAdapter.getDataSource(),mClickPosition);
            Intent intent = new Intent(mContext, MediaPlayerActivity.class);
            intent.putExtra("key_is_play_pos", mClickPosition);
            intent.putExtra("key_is_play_new", true);
            startActivity(intent);
        }
        isPayAfter = false;
    }

    private class UnlockBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Forced page-1 reload with the loading dialog, so the list reflects what was
            // unlocked.
            if (intent.getAction().equals("childedu.action.ACTION_UNLOCK_MEDIA")) {
                getData(true, true, 1);
            }
        }
    }

    /**
     * 会员或商品 购买 广播接收者
     */
    private class VipOrMediaStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE")) {
                // Reloads page 1 and arms isPayAfter so the following onResume plays the tapped
                // item.
                getData(true, false, 1);
                isPayAfter = true;
            }
        }
    }
}
