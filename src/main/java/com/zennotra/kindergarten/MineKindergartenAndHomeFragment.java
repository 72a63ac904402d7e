package com.zennotra.kindergarten;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brilemex.child.ConstantInfo;
import com.brilemex.child.activity.mine.MessageActivity;
import com.brilemex.child.entity.ResultDailySync;
import com.brilemex.child.helper.RedDotListener;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.view.MineFragment;

/**
 * 我的 of the kindergarten home page: the mine tab (MineFragment: profile, counts, VIP, my info,
 * forum, collections, downloads, settings, the header picker) with what this home page hands it,
 * the messages row, and for teachers and heads school management and my publish.
 */
public class MineKindergartenAndHomeFragment extends MineFragment {

	private static final String TAG = "childedu.MineKindergartenAndHomeFragment";

	private RedDotListener mRedDotListener;
	private KindergartenHomepageActivity.MsgTransInterface mMsgTransInterface;

	public void setmRedDotListener(RedDotListener mRedDotListener) {
		this.mRedDotListener = mRedDotListener;
	}

	public void setmMsgTransInterface(KindergartenHomepageActivity.MsgTransInterface mMsgTransInterface) {
		this.mMsgTransInterface = mMsgTransInterface;
	}

	/** the VIP state that the home page learnt; the tab's VIP row opens VipMemberActivity with it */
	public void setmVipInfo(ResultDailySync.SyncData.VipInfo vipInfo) {
		ConstantInfo.getInstance().setmVipInfo(vipInfo);
	}

	@Override
	public int getLayoutID() {
		return R.layout.fragment_mine_kindergarten_and_home;
	}

	@Override
	public void init() {
		super.init();
		tv_nofit = (TextView) mRootView.findViewById(R.id.mine_kindergarten_msg_count_tv);
		mRootView.findViewById(R.id.mine_kindergarten_msg_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, MessageActivity.class));
			}
		});
		int uType = Utilities.getUtypeInSchool(mActivity);
		if (uType == 2 || uType == 3) {
			showRow(R.id.mine_kindergarten_school_mgr_tv, KindergartenMgrActivity.class);
			showRow(R.id.mine_kindergarten_publish_tv, PublishActivity.class);
		}
	}

	private void showRow(int id, final Class<?> screen) {
		View row = mRootView.findViewById(id);
		row.setVisibility(View.VISIBLE);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, screen));
			}
		});
	}
}
