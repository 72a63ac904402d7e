package com.zennotra.kindergarten;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.ConstantInfo;
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.entity.ResultDailySync;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.RedDotListener;
import com.brilemex.child.helper.UserInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的: the profile of the signed-in member (name, avatar, class), the VIP state that the home page
 * hands on, and sign-out.
 */
public class MineKindergartenAndHomeFragment extends BaseFragment
		implements KindergartenHomepageActivity.MineFragmentCallBack {

	private static final String TAG = "childedu.MineKindergartenAndHomeFragment";

	private LinearLayout mHeaderLL;
	private ImageView mAvatarIv;
	private TextView mNameTv;
	private TextView mClassTv;
	private TextView mVipTv;
	private Button mExitBtn;

	private MineBusiness mMineBusiness;
	private RedDotListener mRedDotListener;
	private KindergartenHomepageActivity.MsgTransInterface mMsgTransInterface;
	private ResultDailySync.SyncData.VipInfo mVipInfo;

	public void setmRedDotListener(RedDotListener mRedDotListener) {
		this.mRedDotListener = mRedDotListener;
	}

	public void setmMsgTransInterface(KindergartenHomepageActivity.MsgTransInterface mMsgTransInterface) {
		this.mMsgTransInterface = mMsgTransInterface;
	}

	public void setmVipInfo(ResultDailySync.SyncData.VipInfo vipInfo) {
		mVipInfo = vipInfo;
		if (mVipTv != null) {
			showVipInfo();
		}
	}

	@Override
	public int getLayoutID() {
		return R.layout.fragment_mine_kindergarten_and_home;
	}

	@Override
	public void init() {
		mHeaderLL = (LinearLayout) c.findViewById(R.id.mine_kindergarten_header_ll);
		mAvatarIv = (ImageView) c.findViewById(R.id.mine_kindergarten_avatar_iv);
		mNameTv = (TextView) c.findViewById(R.id.mine_kindergarten_name_tv);
		mClassTv = (TextView) c.findViewById(R.id.mine_kindergarten_class_tv);
		mVipTv = (TextView) c.findViewById(R.id.mine_kindergarten_vip_tv);
		mExitBtn = (Button) c.findViewById(R.id.mine_kindergarten_exit_btn);
		mExitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (b instanceof KindergartenHomepageActivity) {
					((KindergartenHomepageActivity) b).exit();
				}
			}
		});

		if (mVipInfo == null && getArguments() != null) {
			mVipInfo = (ResultDailySync.SyncData.VipInfo) getArguments().getSerializable("item");
		}
		if (mVipInfo == null) {
			mVipInfo = ConstantInfo.getInstance().getmVipInfo();
		}
		showVipInfo();
		loadProfile(true);
	}

	private void showVipInfo() {
		if (mVipInfo != null && mVipInfo.isVip()) {
			mVipTv.setText("VIP到期：" + Utilities.formatTimeStampUtilDay(mVipInfo.getVip_end_time()));
		} else {
			mVipTv.setText("您还不是VIP");
		}
	}

	public void setHeaderBg(Bitmap bm) {
		if (mHeaderLL != null && bm != null) {
			mHeaderLL.setBackgroundDrawable(new BitmapDrawable(getResources(), bm));
		}
	}

	/**
	 * Shows the account that is stored now, e.g. after a switch of account.
	 */
	@Override
	public void changeAccountByCache() {
		loadProfile(false);
	}

	private void loadProfile(boolean isNetWorkFirst) {
		if (mMineBusiness == null) {
			mMineBusiness = new MineBusiness(b);
		}
		mMineBusiness.getMineProfile(isNetWorkFirst, new DataResponseCallBack() {
			@Override
			public void onSuccess(JSONObject json) {
				if (!isAdded()) {
					return;
				}
				try {
					JSONObject inf = json.getJSONObject("inf");
					UserInfo userInfo = new UserInfo(inf);
					mNameTv.setText(Util.isNullOrNil(userInfo.NickName) ? userInfo.Usernmae : userInfo.NickName);
					String className = Util.nullAsNil(userInfo.getTeacherClass());
					if (userInfo.getChildCount() > 0) {
						className = Util.nullAsNil(userInfo.getChild(0).optString("classname"));
					}
					mClassTv.setText(className);
					String avatar = inf.optString("avatar");
					if (!Util.isNullOrNil(avatar)) {
						ImageLoader.getInstance().displayImage(avatar, mAvatarIv, Utilities.getOptions());
					}
				} catch (JSONException e) {
					Log.e(TAG, "profile without inf: %s", e.getMessage());
				}
			}

			@Override
			public void onNetworkError(Context context) {
				Log.e(TAG, "loadProfile network error");
			}
		});
	}
}
