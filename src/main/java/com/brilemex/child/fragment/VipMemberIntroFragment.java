/*
 * Fills the VIP intro page. updateUIByData draws the first banner image and hands the privilege
 * list to PrivilegeAdapter, while updateVipStatus writes the member's VIP state from ConstantInfo
 * into a text line. A reply can arrive before init has found the views, so updateUIByData parks it
 * in mPending and init replays it. Pulling down asks a VipMemberActivity host to fetch again, and
 * new data appears only through updateUIByData.
 */
package com.brilemex.child.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.ConstantInfo;
import com.brilemex.child.activity.VipMemberActivity;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultDailySync;
import com.brilemex.child.entity.ResultVipMemberIntro;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 会员介绍: the first banner, the member's VIP state and what VIP members get; pulling down loads
 * it again.
 */
public class VipMemberIntroFragment extends BaseFragment {

    private static final String TAG = "childedu.VipMemberIntroFragment";

    private PullToRefreshListView mListView;
    private ImageView mBannerIv;
    private TextView mStatusTv;
    private PrivilegeAdapter mAdapter;
    /**
     * Holds a reply that came before init; it is cleared once applied.
     */
    private ResultVipMemberIntro mPending;

    @Override
    public int getLayoutID() {
        return R.layout.fragment_vip_member_intro;
    }

    @Override
    public void init() {
        mBannerIv = (ImageView) mRootView.findViewById(R.id.vip_member_intro_banner_iv);
        mStatusTv = (TextView) mRootView.findViewById(R.id.vip_member_intro_status_tv);
        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.vip_member_intro_listview);
        // Start-only mode allows just the pull-down gesture, which is why onPullUpToRefresh is
        // left empty.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mAdapter = new PrivilegeAdapter(mActivity);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only a VipMemberActivity host can reload; under any other host the pull triggers
                // nothing here.
                if (mActivity instanceof VipMemberActivity) {
                    ((VipMemberActivity) mActivity).forceRefreshData();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        // The status goes first because it needs no reply. The parked reply, if any, is then drawn
        // with the adapter that now exists.
        updateVipStatus();
        if (mPending != null) {
            updateUIByData(mPending);
        }
    }

    /**
     * Gives the host direct access to the pull list.
     */
    public PullToRefreshListView getListView() {
        return mListView;
    }

    public void updateUIByData(ResultVipMemberIntro result) {
        // mAdapter is set in init, so its absence means the views are not ready. The reply is
        // kept, replacing any earlier parked one.
        if (mAdapter == null) {
            mPending = result;
            return;
        }
        mPending = null;
        // A null reply or null data leaves the banner and list as they were.
        if (result == null || result.getData() == null) {
            return;
        }
        ResultVipMemberIntro.Data data = result.getData();
        // Only the first banner is used, and only when its image string is not empty; otherwise
        // the old banner image stays.
        if (data.getBanner() != null && data.getBanner().size() > 0
                && !Util.isNullOrNil(data.getBanner().get(0).getImg_url())) {
            ImageLoader.getInstance().displayImage(data.getBanner().get(0).getImg_url(), mBannerIv, Utilities.getOptions());
        }
        // Clearing before adding stops repeated refreshes from stacking privileges.
        mAdapter.clear();
        mAdapter.addData(data.getPrivilege());
    }

    /**
     * Shows the VIP state that the last daily sync gave.
     */
    public void updateVipStatus() {
        // When called before init there is no view yet, so it returns; init calls it again later.
        if (mStatusTv == null) {
            return;
        }
        ResultDailySync.SyncData.VipInfo vipInfo = ConstantInfo.getInstance().getmVipInfo();
        // A missing VipInfo counts as not VIP, and the end time is formatted to the day.
        if (vipInfo != null && vipInfo.isVip()) {
            mStatusTv.setText("您已开通VIP，到期：" + Utilities.formatTimeStampUtilDay(vipInfo.getVip_end_time()));
        } else {
            mStatusTv.setText("您还不是VIP");
        }
    }

    private static class PrivilegeAdapter extends OneDataSourceAdapter<ResultVipMemberIntro.Data.Privilege> {

        /**
         * Used only to inflate rows.
         */
        private final Context mContext;

        PrivilegeAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return getDataSource().size();
        }

        @Override
        public Object getItem(int position) {
            return getDataSource().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_vip_member_privilege, parent, false);
            }
            ResultVipMemberIntro.Data.Privilege item = getDataSource().get(position);
            ImageView iconIv = (ImageView) convertView.findViewById(R.id.vip_privilege_item_icon_iv);
            ((TextView) convertView.findViewById(R.id.vip_privilege_item_title_tv)).setText(Util.nullAsNil(item.getTitle()));
            ((TextView) convertView.findViewById(R.id.vip_privilege_item_desc_tv)).setText(Util.nullAsNil(item.getDesc()));
            // A reused row with no picture must drop its old icon. Cancelling the pending load
            // stops a late image from landing on it, and clearing the drawable removes the one
            // already shown.
            if (!Util.isNullOrNil(item.getImg_url())) {
                ImageLoader.getInstance().displayImage(item.getImg_url(), iconIv, Utilities.getOptions());
            } else {
                ImageLoader.getInstance().cancelDisplayTask(iconIv);
                iconIv.setImageDrawable(null);
            }
            return convertView;
        }
    }
}
