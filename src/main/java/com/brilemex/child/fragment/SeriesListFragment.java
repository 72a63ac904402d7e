/*
 * Lists the media of one series and starts playback only after checks for locks, purchases,
 * forbidden hours and daily viewing time. init reads the ids, sets up the pull-down list and posts
 * a first load. getData paints the cached series detail at once when allowed, then always requests
 * fresh detail. On success it repaints, caches the result for 3600 seconds and forwards it to the
 * host's listener. A tap opens the lock screen, the purchase alert, the parent center, a toast or
 * the player. The tapped position and list are kept so that onResume can start playback after the
 * host calls setIsPayAfter(true) to mark a finished payment.
 */
package com.brilemex.child.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.MediaSeriesDetailActivity;
import com.brilemex.child.activity.ParentCenterActivity;
import com.brilemex.child.activity.ShowLockActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.adapter.CurriculumListAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultSchoolTypeInfoWithMedias;
import com.brilemex.child.fragment.base.BaseFragment;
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
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 系列课程列表
 */

public class SeriesListFragment extends BaseFragment {
    private static final String TAG = "childedu.SeriesListFragment";

    private TextView mTipTv;
    private int mTypeId;
    private int mSeriesId;
    private PullToRefreshListView mListView;

    private CurriculumListAdapter mAdapter;

    private MediaSeriesDetailActivity.UpdateInfoListener mUpdateInfoListener;
    public void setmUpdateInfoListener(MediaSeriesDetailActivity.UpdateInfoListener updateListener){
        this.mUpdateInfoListener = updateListener;
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_curriculum_list;
    }

    @Override
    public void init() {
        Bundle bundle = getArguments();
        if (bundle!=null){
            mTypeId = bundle.getInt("type_id", 0);
            // bundle.get returns an Object and the cast unboxes it, so the arguments must hold an
            // Integer under "series_id"; mTypeId instead falls back to 0.
            mSeriesId = (int)bundle.get("series_id");
        }
        mTipTv = (TextView)rootView.findViewById(R.id.curriculum_list_tip_tv);
        mListView =
                (PullToRefreshListView)rootView.findViewById(R.id.curriculum_list_listview);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mAdapter = new CurriculumListAdapter(activity);
        mListView.setAdapter(mAdapter);

        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // The first load shows cached media at once when they exist, and still fetches
                // from the network with the loading dialog.
                getData(false, true);
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down skips painting from cache and shows no dialog; the indicator is
                // cleared in the request's end callback.
                getData(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        addListener();
    }

    /**
     * Set by the host and consumed in afterPayContinuePlay, which clears it on every resume.
     */
    private boolean isPayAfter = false;
    /**
     * -1 means no item has been tapped yet, which blocks playback after payment.
     */
    private int mClickPosition = -1;
    public void setIsPayAfter(boolean isPay) {
        isPayAfter = isPay;
    }

    public boolean getIsPayAfter(){
        return isPayAfter;
    }

    private void addListener(){
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, a tap on the first media row arrives as position 1 and becomes
                // index 0 into the data source.
                position = position - 1;    //下拉加载的ListView有一个周期为0的headView
                // The cast requires the adapter's data source to be an ArrayList, which is also
                // what the intents and MediaApplication receive.
                ArrayList<ResultSchoolMediaInfo.Data> mMedias = (ArrayList<ResultSchoolMediaInfo.Data>)mAdapter.getDataSource();
                if (null != mMedias && mMedias.size() != 0) {

                    // Position and list are saved before any check, so a later resume after
                    // payment can replay the same item.
                    mClickPosition = position;
                    mediaList = mMedias;
                    ResultSchoolMediaInfo.Data item = mMedias.get(position);
                    if (item != null) {
                        // 有等级限制的视频
                        if ((item.isShareLocked() || item.getLocked() ==  3)
                                && item.getIs_vip_member() == 0
                                && item.getIs_vip_res() == 1) {
                            // 转到显示锁界面
                            Intent intent2 = new Intent(activity, ShowLockActivity.class);
                            // The lock screen gets the same position, new-play flag, list and
                            // resource type that the player would get.
                            intent2.putExtra("is_from_kindergarten", Util.isKindergarten(activity));
                            intent2.putExtra("key_is_play_pos", position);
                            intent2.putExtra("key_is_play_new", true);
                            intent2.putExtra("item", mMedias);
                            intent2.putExtra("school_links_type_ids", item.getResource_type());
                            activity.startActivity(intent2);

                        } else {

                            //有购买限制的视频
                            int code = Utilities.judgeMediaCanPlay(item);
                            // 0 means the item may be played. 1 shows the single-purchase toast
                            // and any other nonzero code shows the VIP toast, and both then open
                            // the alert screen with module code 85 and the item.
                            if (code != 0) {
                                //VIP弹窗
                                if (code == 1) {
                                    Utilities.showShortToast(activity, R.string.single_buy_to_watch_tip);
                                } else {
                                    Utilities.showShortToast(activity, R.string.open_vip_to_watch_tip);
                                }
                                Intent intent = new Intent(activity, AlertButtonActivity.class);
                                intent.putExtra("module_code", 85);
                                intent.putExtra("item", item);
                                startActivity(intent);
                            } else {

                                // The current time is taken once for the forbidden-period check.
                                // Inside that period the user is sent to the parent center instead
                                // of the player.
                                long currentTime = System.currentTimeMillis();
                                //判断禁播时间段
                                if (Utilities.judgeCurrentTimeIsInForbidTime(activity, currentTime)) {
                                    Utilities.showShortToast(activity, "当前时间段禁止播放");
                                    Intent intent = new Intent(activity, ParentCenterActivity.class);
                                    activity.startActivity(intent);
                                } else {

                                    //判断播放时间
                                    if (!JudgeUtil.JudgePlayTimeIsCanPlay(activity)) {
                                        // 弹提示
                                        Utilities.showShortToast(activity, "每天观看时间已超限");
                                    } else {
                                            // The list and position are stored in MediaApplication
                                            // before the player starts, and the intent repeats the
                                            // position and resource type.
                                            MediaApplication.getInstance(activity).setMediaListAndPlayPos(mMedias, position);
                                            Intent intent = new Intent(activity, MediaPlayerActivity.class);
                                            intent.putExtra("key_is_play_pos", position);
                                            intent.putExtra("key_is_play_new", true);
                                            intent.putExtra("school_links_type_ids", item.getResource_type());
                                            activity.startActivity(intent);
                                    }
                                }
                            }
                        }
                    }
                }else{
                    // Shown when the adapter holds no media, for example before the first load has
                    // filled it.
                    Utilities.showShortToast(activity, "亲，不好意思，视频列表为空");
                }
            }
        });
    }

    /**
     * Unlike the comment fragment, the cache here only gives an immediate paint: the server
     * request is always sent, even after a cache hit.
     */
    private void getData(final boolean forceRefresh, final boolean showLoadingDlg) {
        ResultSchoolTypeInfoWithMedias cacheInfo = null;
        try {
            // The key has no page suffix; for series 42 it is "cache_recommend_vip_detail_42", the
            // same string the comment fragment passes to its adapter.
            cacheInfo = (ResultSchoolTypeInfoWithMedias)
                    ApplicationHolder.getInstance().getACache().getAsObject(
                            "cache_recommend_vip_detail_" + mSeriesId
                    );
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A non-forced load paints the cached detail first, then the response repaints it when it
        // arrives.
        if (!forceRefresh && cacheInfo != null && cacheInfo.getData() != null) {
            Log.v(TAG, "get ResultRecommendVipDetail hit cache");
            updateUIByData(cacheInfo);
        }

        API.getSeriesDetailInfo(
                Utilities.getUtypeInSchool(activity),
                mSeriesId,
                new CallBack<ResultSchoolTypeInfoWithMedias>() {
                    @Override
                    public void prepare(String url, AjaxParams params) {
                        if (showLoadingDlg) {
                            showLoadingDialog("");
                        }
                    }

                    @Override
                    public void success(ResultSchoolTypeInfoWithMedias t) {
                        if (t != null && t.getData() != null) {
                            Log.v(TAG, "getRecommendVipDetailInfo success");
                            // Repaint, then cache, then notify the host, so the host receives the
                            // same object that was just stored.
                            updateUIByData(t);
                            ApplicationHolder.getInstance().getACache().put(
                                    "cache_recommend_vip_detail_" + mSeriesId,
                                    t,
                                    3600
                            );
                            if (mUpdateInfoListener != null){
                                mUpdateInfoListener.updateVipRecommendDetailInfo(t);
                            }
                        } else {
                            Log.v(TAG, "getRecommendVipDetailInfo success, but data null");
                        }
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        // On failure the list keeps what the cache painted, if anything, and a
                        // toast shows the error.
                        Log.e(TAG, "getRecommendVipDetailInfo failure, " +
                                "code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
                        Utilities.showShortToast(activity, e.getErrorMessage());
                    }

                    @Override
                    public void end() {
                        // Runs after success or failure, clearing the dialog and the pull-down
                        // indicator.
                        dismissLoadingDialog();
                        mListView.onRefreshComplete();
                    }
                });



    }

    private void updateUIByData(ResultSchoolTypeInfoWithMedias t) {
        if (t != null && t.getData() != null && t.getData().getMedias() != null) {
            // The series cache key is registered with MediaCacheManager on every paint, whether
            // the data came from cache or the server.
            MediaCacheManager.getInstance().addMediaCache(
                    "cache_recommend_vip_detail_" + mSeriesId);

            // Each paint replaces the whole list, because the series detail arrives as one
            // response with no paging.
            mAdapter.clear();
            mAdapter.addData(t.getData().getMedias());
            if (t.getData().getMedias().size() == 0)
            {
                mTipTv.setVisibility(View.VISIBLE);
            }else
            {
                mTipTv.setVisibility((View.GONE));
            }
        }
    }
    /**
     * Set to the adapter's list on each tap and read by afterPayContinuePlay.
     */
    List<ResultSchoolMediaInfo.Data> mediaList;
    @Override
    public void onResume() {
        super.onResume();
        // Every resume checks whether a payment just finished so playback can continue.
        afterPayContinuePlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 支付完成后播放
     */
    private void afterPayContinuePlay(){
        // Playback after payment needs the pay flag, a tapped position, a time outside the
        // forbidden period and remaining daily viewing time; the item's lock and purchase checks
        // are not repeated. The flag is cleared afterwards in every case, so one payment triggers
        // at most one automatic start.
        if (isPayAfter && mClickPosition != -1
                && !Utilities.judgeCurrentTimeIsInForbidTime(activity, System.currentTimeMillis())
                && JudgeUtil.JudgePlayTimeIsCanPlay(activity))
        {
            MediaApplication.getInstance(activity).setMediaListAndPlayPos((ArrayList<ResultSchoolMediaInfo.Data>)mediaList, mClickPosition);
            Intent intent = new Intent(activity, MediaPlayerActivity.class);
            intent.putExtra("key_is_play_pos", mClickPosition);
            intent.putExtra("key_is_play_new", true);
            startActivity(intent);
        }
        // 设置成非支付后打开状态
        isPayAfter = false;
    }
}
