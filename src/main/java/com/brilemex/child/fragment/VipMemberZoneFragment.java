/*
 * Lists the VIP zone's media from a ResultVipMemberIntro reply, under a banner picture. setBanner
 * and updateUIByData can arrive before init; each then keeps its value in a pending field, and
 * init replays it once the views and the adapter exist. Pulling down asks the hosting
 * VipMemberActivity to reload. Tapping a row hands a copy of the whole list and the tapped index
 * to the media player, then opens the player's screen.
 */
package com.brilemex.child.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brilemex.child.activity.VipMemberActivity;
import com.brilemex.child.adapter.CurriculumListAdapter;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultVipMemberIntro;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 会员专区: the media kept for VIP members under the zone's banner; a row plays the list from it.
 */
public class VipMemberZoneFragment extends BaseFragment {

    private static final String TAG = "childedu.VipMemberZoneFragment";

    private PullToRefreshListView mListView;
    private ImageView mBannerIv;
    private CurriculumListAdapter mAdapter;
    private ResultVipMemberIntro mPending;
    private String mPendingBanner;

    @Override
    public int getLayoutID() {
        return R.layout.fragment_vip_member_zone;
    }

    @Override
    public void init() {
        mBannerIv = (ImageView) mRootView.findViewById(R.id.vip_member_zone_banner_iv);
        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.vip_member_zone_listview);
        // Only pull-down is enabled, which is why onPullUpToRefresh below is empty.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mAdapter = new CurriculumListAdapter(mActivity);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull refreshes only when the host is VipMemberActivity; under any other
                // activity it does nothing.
                if (mActivity instanceof VipMemberActivity) {
                    ((VipMemberActivity) mActivity).forceRefreshData();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list has a header row at 0.
                int pos = position - 1;
                // A copy of the adapter's rows, so a later clear of the adapter does not change
                // the list the player was given.
                ArrayList<ResultSchoolMediaInfo.Data> medias = new ArrayList<ResultSchoolMediaInfo.Data>(mAdapter.getDataSource());
                // Tapping position 3 gives pos 2, the third media; the header at position 0 gives
                // -1 and is ignored here.
                if (pos < 0 || pos >= medias.size()) {
                    return;
                }
                Log.i(TAG, "play %s", medias.get(pos).getMedia_id());
                // The player gets the list and the index before its screen starts; the extras
                // carry the same index and key_is_play_new set to true.
                MediaApplication.getInstance(mActivity).setMediaListAndPlayPos(medias, pos);
                Intent intent = new Intent(mActivity, MediaPlayerActivity.class);
                intent.putExtra("key_is_play_pos", pos);
                intent.putExtra("key_is_play_new", true);
                startActivity(intent);
            }
        });
        // Replays values that were set before the views existed: the banner first, then the list.
        if (mPendingBanner != null) {
            setBanner(mPendingBanner);
        }
        if (mPending != null) {
            updateUIByData(mPending);
        }
    }

    public PullToRefreshListView getListView() {
        return mListView;
    }

    public void setBanner(String url) {
        if (mBannerIv == null) {
            mPendingBanner = url;
            return;
        }
        mPendingBanner = null;
        if (!Util.isNullOrNil(url)) {
            ImageLoader.getInstance().displayImage(url, mBannerIv, Utilities.getOptions());
        }
    }

    public void updateUIByData(ResultVipMemberIntro result) {
        // Before init there is no adapter, so the reply is held; a later call replaces it, and
        // only the newest reply is drawn.
        if (mAdapter == null) {
            mPending = result;
            return;
        }
        mPending = null;
        // A null reply, or one without data, leaves the current rows; the pending reply is cleared
        // all the same.
        if (result == null || result.getData() == null) {
            return;
        }
        // The rows are replaced, not appended, so a pull-down refresh does not show the media
        // twice.
        mAdapter.clear();
        mAdapter.addData(result.getData().getMedias());
    }
}
