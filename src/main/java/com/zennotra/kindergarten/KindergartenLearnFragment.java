/*
 * Communication tab: a list of class messages loaded by API.getClassMsg and shown through
 * IndexFragment.showClassMsg, whose unread count goes to red dot tab 2. Permission requests from
 * the list go to KindergartenHomepageActivity.loadPermissionInfo and do nothing under any other
 * activity. The list is loaded in init and again at each later resume.
 */
package com.zennotra.kindergarten;

import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultClassMsg;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.RedDotListener;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.api.callback.ICallBack;

import net.tsz.afinal.http.AjaxParams;

/**
 * 家园沟通: the class messages (notices, homework, mailbox...) of the school as rows; a row opens
 * its screen through IndexFragmentAdapter.
 */
public class KindergartenLearnFragment extends BaseFragment {

	private static final String TAG = "childedu.KindergartenLearnFragment";

	private TextView mTitleTv;
	private ListView mClassMsgLv;
	private IndexFragmentAdapter mAdapter;
	private RedDotListener mRedDotListener;

	private IndexFragment.IGetPermission mGetPermission = new IndexFragment.IGetPermission() {
		@Override
		public void getPermissionInfo(boolean needUpdate, boolean showLoadingDlg, ICallBack callback) {
			if (mActivity instanceof KindergartenHomepageActivity) {
				((KindergartenHomepageActivity) mActivity).loadPermissionInfo(needUpdate, showLoadingDlg, callback);
			}
		}
	};

	public void setmRedDotListener(RedDotListener mRedDotListener) {
		this.mRedDotListener = mRedDotListener;
	}

	@Override
	public int getLayoutID() {
		return R.layout.fragment_kindergarten_learn;
	}

	@Override
	public void init() {
		mTitleTv = (TextView) mRootView.findViewById(R.id.learn_fragment_title_tv);
		mTitleTv.setText(R.string.kindergarten_communication);
		mClassMsgLv = (ListView) mRootView.findViewById(R.id.learn_fragment_class_msg_lv);
		mAdapter = new IndexFragmentAdapter(mActivity, mGetPermission, false);
		// The adapter gets the listener value current at this point, so setmRedDotListener has to
		// run before init.
		mAdapter.setmRedDotListener(mRedDotListener);
		mClassMsgLv.setAdapter(mAdapter);
		loadClassMsg();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skips resumes before init has created the adapter. After that every resume reloads, so
		// counts changed on another screen show on return.
		if (mAdapter != null) {
			loadClassMsg();
		}
	}

	private void loadClassMsg() {
		API.getClassMsg(new CallBack<ResultClassMsg>() {

			@Override
			public void prepare(String url, AjaxParams ajaxParams) {
			}

			@Override
			public void success(ResultClassMsg t) {
				// Answers without data, or arriving after the fragment is no longer added, are
				// dropped.
				if (t == null || t.getData() == null || !isAdded()) {
					return;
				}
				// 2 is this tab's red dot; IndexFragment uses 0.
				IndexFragment.showClassMsg(TAG, t, mAdapter, mRedDotListener, 2);
			}

			@Override
			public void failure(int errorNo, AppException e) {
				Log.e(TAG, "loadClassMsg failure %s", e.getErrorMessage());
			}

			@Override
			public void end() {
			}
		});
	}
}
