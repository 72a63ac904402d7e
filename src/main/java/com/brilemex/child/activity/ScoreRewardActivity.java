/*
 * Shows the shop, score and task reward fragments in one container, switched by three radio
 * buttons. The screen needs the user's credits first. It takes them from the "credits" extra; when
 * that is absent (-1), it fetches the profile through MineBusiness, stores the credits back into
 * the intent and only then builds the fragments. All three fragments are added once and then
 * switched by hiding and showing them, and a failed fetch shows a dialog that offers to retry.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.fragment.MyScoreFragment;
import com.brilemex.child.fragment.ScoreShopFragment;
import com.brilemex.child.fragment.TaskRewardFragment;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreRewardActivity extends NewBaseActivity implements
		View.OnClickListener {

	private final static String TAG = "childedu.ScoreRewardActivity";

	private RadioButton mFirstBtn;
	private RadioButton mSecondBtn;
	private RadioButton mThirdBtn;
	private FragmentTransaction mTransaction;
	private FragmentManager mFragmentManager;
	/**
	 * Index order 0 shop, 1 score, 2 task reward matches the button order and the tags
	 * "score_reward_0" to "score_reward_2".
	 */
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private ScoreShopFragment mScoreShopFragment;
	private MyScoreFragment mMyScoreFragment;
	private TaskRewardFragment mTaskRewardFragment;
	private MineBusiness mineBusiness;
	/**
	 * -1 means the credit count is not known yet.
	 */
	private int mCredits = -1;
	private int mCurrentFragmentId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle("积分和奖励");

		mFirstBtn = (RadioButton) findViewById(R.id.activity_viewpager_fragment_first_btn);
		mSecondBtn = (RadioButton) findViewById(R.id.activity_viewpager_fragment_second_btn);
		mThirdBtn = (RadioButton) findViewById(R.id.activity_viewpager_fragment_third_btn);
		mFirstBtn.setText(R.string.score_shop);
		mSecondBtn.setText(R.string.my_integral);
		mThirdBtn.setText(R.string.task_reward);

		// The tab to open first, default 0; it is applied in updateUI once the fragments exist.
		showIndex = getIntent().getIntExtra("vip_info_show_index", 0);
		mCredits = getIntent().getIntExtra("credits", -1);
		// With credits passed in, the UI is built at once; otherwise building waits for the
		// profile fetch, started with isNetWorkFirst true.
		if (mCredits != -1) {
			updateUI();
		} else if (mCredits == -1) {
			getMineInfo(true);
		}

	}

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_score_reward;
	}

	private int showIndex;

	private void updateUI() {
		// Fragments are created fresh here. Any fragments with the same tags still in the
		// FragmentManager, such as ones restored after the activity is recreated, are removed in
		// the same transaction so the container does not hold duplicates.
		mScoreShopFragment = new ScoreShopFragment();
		mMyScoreFragment = new MyScoreFragment();
		mTaskRewardFragment = new TaskRewardFragment();
		mFragmentList.add(mScoreShopFragment);
		mFragmentList.add(mMyScoreFragment);
		mFragmentList.add(mTaskRewardFragment);
		mFragmentManager = getSupportFragmentManager();
		mTransaction = mFragmentManager.beginTransaction();
		for (int i = 0; i < 3; i++) {
			Fragment restored = mFragmentManager.findFragmentByTag("score_reward_" + i);
			if (restored != null) {
				mTransaction.remove(restored);
			}
		}
		// Added in the order 2, 1, 0, so the first tab is added last; showFragment then hides all
		// but the chosen one.
		mTransaction.add(R.id.activity_viewpager_fragment_framelayout,
				mFragmentList.get(2), "score_reward_2");
		mTransaction.add(R.id.activity_viewpager_fragment_framelayout,
				mFragmentList.get(1), "score_reward_1");
		mTransaction.add(R.id.activity_viewpager_fragment_framelayout,
				mFragmentList.get(0), "score_reward_0");
		// commitAllowingStateLoss does not throw when state has already been saved, which matters
		// because this also runs from the asynchronous profile callback.
		mTransaction.commitAllowingStateLoss();
		showFragment(showIndex);
		// Listeners are attached only here, so before the fragments exist a tap never reaches
		// showFragment, whose transaction needs mFragmentManager.
		mFirstBtn.setOnClickListener(this);
		mSecondBtn.setOnClickListener(this);
		mThirdBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.activity_viewpager_fragment_first_btn) {
			showFragment(0);

		} else if (view.getId() == R.id.activity_viewpager_fragment_second_btn) {
			showFragment(1);
		} else if (view.getId() == R.id.activity_viewpager_fragment_third_btn) {
			showFragment(2);
		}

	}

	/**
	 * Marks the button first. Then, for an index inside the list, it hides every other fragment
	 * and shows the chosen one in a new transaction; for example, 1 hides 0 and 2 and shows 1. An
	 * out-of-range index, such as 5 from the intent, changes neither buttons nor fragments.
	 */
	private void showFragment(int index) {
		setTabTextColor(index);
		if (mFragmentList != null && index >= 0
				&& index < mFragmentList.size()) {
			mCurrentFragmentId = index;
			mTransaction = mFragmentManager.beginTransaction();
			for (int i = 0; i < mFragmentList.size(); i++) {
				if (i != index) {
					mTransaction.hide(mFragmentList.get(i));
				}
			}
			mTransaction.show(mFragmentList.get(index));
			mTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * 改变被选中按钮文字颜色
	 */
	private void setTabTextColor(int showIndex) {
		// Checks only the button for index 0, 1 or 2 and unchecks the other two; other values, or
		// buttons not yet found, change nothing.
		if (mFirstBtn == null || mSecondBtn == null || mThirdBtn == null) {
			return;
		}
		switch (showIndex) {
		case 0:
			mFirstBtn.setChecked(true);
			mSecondBtn.setChecked(false);
			mThirdBtn.setChecked(false);
			break;
		case 1:
			mFirstBtn.setChecked(false);
			mSecondBtn.setChecked(true);
			mThirdBtn.setChecked(false);
			break;
		case 2:
			mFirstBtn.setChecked(false);
			mSecondBtn.setChecked(false);
			mThirdBtn.setChecked(true);
			break;
		}
	}
	/**
	 * Returns -1 until credits come from the intent or the profile response.
	 */
	public int getmCredits() {
		return mCredits;
	}
	private void getMineInfo(final boolean isNetWorkFirst) { // 获取个人中心信息
		// The business object is created once and reused on retries.
		if (mineBusiness == null) {
			mineBusiness = new MineBusiness(ScoreRewardActivity.this);
		}
		String msg = getResources().getString(R.string.loading);

		// Cancelling the loading dialog only closes it; nothing here stops the request, whose
		// callback still runs.
		showLoadingDialog(msg, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		mineBusiness.getMineProfile(isNetWorkFirst, new DataResponseCallBack() {

			@Override
			public void onSuccess(JSONObject json) {
				dismissLoadingProgress();
				try {
					// Account info is saved before credits are read, so it is kept even if
					// "credits" is missing. A missing "inf" or "credits" is only printed, and
					// neither updateUI nor the retry dialog follows.
					JSONObject inf = json.getJSONObject("inf");
					Utilities.saveAccountInfo(ScoreRewardActivity.this,
							json);
					mCredits = inf.getInt("credits");
					// the goods screens that the fragments open read the credits from these extras
					getIntent().putExtra("credits", mCredits);
					updateUI();
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}

			@Override
			public void onNetworkError(Context ctx) {

				// Each failure path closes the loading dialog and offers a retry; only the network
				// error also shows a toast.
				dismissLoadingProgress();
				showFailureDialog(isNetWorkFirst);
				Utilities.showShortToast(ScoreRewardActivity.this, "网络异常");
			}

			@Override
			public void onServerError(Context ctx, JSONObject json) {
				dismissLoadingProgress();
				showFailureDialog(isNetWorkFirst);
			}

			@Override
			public void onApiFailure(Context ctx) {
				dismissLoadingProgress();
				showFailureDialog(isNetWorkFirst);
			}

			@Override
			public void onApiFailure(Context ctx, String msg) {
				dismissLoadingProgress();
				showFailureDialog(isNetWorkFirst);
			}
		});
	}

	private void showFailureDialog(final boolean isNetWorkFirst) {
		// Skipped when the activity is finishing, since the callback can arrive after the user has
		// left.
		if (!isFinishing()) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage(getString(R.string.get_msg_error));
			builder.setTitle("");
			builder.setPositiveButton("重新获取数据",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Retries always fetch with true, whatever value this dialog was
							// created with.
							getMineInfo(true);
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			CustomDialog dialog = builder.create();
			// Not cancelable, so the user must pick retry or cancel; cancel only closes the dialog
			// and leaves the tabs unbuilt.
			dialog.setCancelable(false);
			dialog.show();
		}
	}
}
