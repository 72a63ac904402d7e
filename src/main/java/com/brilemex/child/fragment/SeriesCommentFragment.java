/*
 * Shows the comments for one series, paging them in from a per-page cache or from the server. init
 * reads the series id, wires the list and adapter, and posts a first load that may be served from
 * cache. Pull-down, the adapter's update callback and a successful return from the comment-writing
 * screen all reload page 1 from the network. getData picks cache or network, keeps page 1 cached
 * when it has comments, and passes the result to updateUIByData. updateUIByData resets or appends
 * the adapter, tracks whether more pages exist, and pushes the favorable rate to the header text
 * and to an optional host listener.
 */
package com.brilemex.child.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.CurriculumCommentActivity;
import com.brilemex.child.activity.MediaSeriesDetailActivity;
import com.brilemex.child.adapter.CurriculumCommentAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultMediaCommentInATypeId;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

/**
 * 系列课程评论区
 */

public class SeriesCommentFragment extends BaseFragment implements View.OnClickListener{
    private static final String TAG = "childedu.SeriesCommentFragment";

    private TextView mTipTv;
    private TextView mGoodRateTv;
    private PullToRefreshListView mListView;

    private CurriculumCommentAdapter mAdapter;
    /**
     * Stays 0 when the fragment has no arguments; it is used both in the cache keys and in the
     * server request.
     */
    private int mSeriesId;

    /**
     * Advanced only by a response that carries at least one comment, so an empty reply keeps the
     * previous page number.
     */
    private int mCurrentPage = 1;
    /**
     * Set from the response's is_continue flag in updateUIByData.
     */
    private boolean mHasNextPage = true;

    /**
     * Matched in onActivityResult to recognise the return from the comment-writing screen.
     */
    private static final int REQUEST_CODE_COMMENT = 111;

    private MediaSeriesDetailActivity.UpdateInfoListener mUpdateInfoListener;
    public void setmUpdateInfoListener(MediaSeriesDetailActivity.UpdateInfoListener updateListener){
        this.mUpdateInfoListener = updateListener;
    }

    public interface UpdateListener{
        public void onUpdate();
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_curriculum_comment;
    }

    @Override
    public void init() {
        Bundle bundle = getArguments();
        if (bundle!=null){
            // bundle.get returns an Object and the cast unboxes it, so the arguments must hold an
            // Integer under "series_id" whenever they are present.
            mSeriesId = (int)bundle.get("series_id");
        }
        mTipTv = (TextView)rootView.findViewById(R.id.curriculum_comment_tip_tv);
        mGoodRateTv = (TextView)rootView.findViewById(R.id.curriculum_comment_good_rate_tv);
        mListView =
                (PullToRefreshListView)rootView.findViewById(R.id.curriculum_comment_listview);

        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mAdapter =
                new CurriculumCommentAdapter(activity, mSeriesId, "cache_recommend_vip_detail_" + mSeriesId);
        mAdapter.setmUpdateListener(new UpdateListener() {
            @Override
            public void onUpdate() {
                // The adapter's update callback forces a network reload of page 1 with the loading
                // dialog, so the list reflects changes made through the adapter.
                getData(true, true, 1);
            }
        });
        mListView.setAdapter(mAdapter);

        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // The first load may be served from cache and shows the loading dialog only if it
                // goes to the network.
                getData(false, true, 1);
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The empty-list tip is hidden while refreshing; updateUIByData shows it again if
                // page 1 is still empty.
                mTipTv.setVisibility(View.GONE);
                getData(true, false, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        addListener();
    }

    /**
     * forceRefresh skips the cache, showLoadingDlg controls the dialog in prepare, and dataPage is
     * the page to load, starting at 1.
     */
    private void getData(final boolean forceRefresh, final boolean showLoadingDlg,
                         final int dataPage){
        ResultMediaCommentInATypeId cacheInfo = null;
        try{
            // For series 42, page 1 reads the key "cache_recommend_vip_detail_42_1"; any read
            // error leaves cacheInfo null, which sends the load to the network.
            cacheInfo =
                    (ResultMediaCommentInATypeId) ApplicationHolder.getInstance().getACache().getAsObject("cache_recommend_vip_detail_" +
                            mSeriesId + "_" + dataPage);
        } catch (Exception e){
            e.printStackTrace();
        }
        // The network is used when a refresh is forced, nothing is cached, or the cached entry has
        // no data.
        if (forceRefresh || cacheInfo == null || cacheInfo.getData() == null){
            API.getMediaCommentsInASeriesId(Utilities.getUtypeInSchool(activity), mSeriesId, dataPage,
                    new CallBack<ResultMediaCommentInATypeId>() {
                        @Override
                        public void prepare(String url, AjaxParams params) {
                            if (showLoadingDlg){
                                showLoadingDialog("");
                            }
                        }

                        @Override
                        public void success(ResultMediaCommentInATypeId t) {
                            if (t!=null && t.getData()!=null){
                                Log.v(TAG, "getMediaCommentsInAType success");
                                if (t.getData().getComments().size() > 0){
                                    mCurrentPage = t.getPage();
                                }
                                // Only page 1 is cached, with a lifetime of 3600 seconds; later
                                // pages always come from the server.
                                if (dataPage == 1) {
                                    if (t.getData().getComments().size() > 0) {
                                        ApplicationHolder.getInstance().getACache().put("cache_recommend_vip_detail_" + mSeriesId + "_" + dataPage, t, 3600);
                                    }else{
                                        // An empty page 1 drops any older cached copy, so the next
                                        // unforced load asks the server again.
                                        ApplicationHolder.getInstance().getACache().remove("cache_recommend_vip_detail_" + mSeriesId + "_" + dataPage);
                                    }
                                }
                                updateUIByData(t, dataPage);
                            } else{
                                Log.v(TAG, "getMediaCommentsInAType success, but data null");
                            }
                        }

                        @Override
                        public void failure(int retCode, AppException e) {
                            // On failure the list keeps its current rows and only a toast reports
                            // the error.
                            Log.e(TAG, "getMediaCommentsInAType failure, " +
                                    "code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
                            Utilities.showShortToast(activity, e.getErrorMessage());
                        }

                        @Override
                        public void end() {
                            // Runs after success or failure, so the dialog and the pull-down
                            // indicator are always cleared.
                            dismissLoadingDialog();
                            mListView.onRefreshComplete();
                        }
                    });
        } else{
            Log.v(TAG, "get ResultRecommendVipDetail hit cache");
            // A cache hit makes no request, so no dialog is shown and no refresh is completed
            // here.
            updateUIByData(cacheInfo, dataPage);
        }
    }

    private void addListener(){
        rootView.findViewById(R.id.curriculum_comment_input_comment_btn).setOnClickListener(this);
    }

    private void updateUIByData(final ResultMediaCommentInATypeId t, int dataPage){
        if (t!=null && t.getData()!=null && t.getData().getComments()!=null){
            // The data counts as a first page if page 1 was requested or the server reports page
            // 1. In that case the adapter is cleared and mHasNextPage follows is_continue (1 means
            // more). Later pages can only switch it off.
            if (dataPage == 1 || t.getPage() == 1){
                if (t.getData().getComments().size() == 0){
                    mTipTv.setVisibility(View.VISIBLE);
                }else{
                    mTipTv.setVisibility(View.GONE);
                }
                mAdapter.clear();
                if (t.getIs_continue() == 1) //有下一页
                {
                    mHasNextPage = true;
                } else{
                    mHasNextPage = false;
                }
            }else{
                if (t.getIs_continue() == 0){
                    mHasNextPage = false;
                }
            }
            // Because the adapter is cleared for a first page, page 1 replaces the list and later
            // pages append to it.
            mAdapter.addData(t.getData().getComments());
            // A favorable rate of 95 is shown as "95%好评".
            mGoodRateTv.setText(t.getData().getFavorable_rate() + "%好评");

            if (null != mUpdateInfoListener) {
                mUpdateInfoListener.updateFavorableRate(t.getData().getFavorable_rate());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.curriculum_comment_input_comment_btn) {
            Intent intent = new Intent(activity, CurriculumCommentActivity.class);
            intent.putExtra("series_id", mSeriesId);
            startActivityForResult(intent, REQUEST_CODE_COMMENT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, "resultCode = " + resultCode + "; requestCode = " + requestCode);
        // Only an OK result from the comment-writing request forces a network reload of page 1, so
        // a newly posted comment appears.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_COMMENT) {
            getData(true, true, 1);
        }
    }

}
