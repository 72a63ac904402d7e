/*
 * Shows the members of one graduated class in a pull-to-refresh list. The class comes from the
 * launching intent, and its id keys a per-class cache entry. The first load is posted to the main
 * thread and reads the cache if it can, showing a loading dialog on a network fetch. A pull-down
 * skips the cache and fetches quietly. Network and cache results both pass through updateUIByData,
 * which refills the adapter and toggles the empty-class tip.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultClass;
import com.brilemex.child.entity.ResultClassMember;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

public class GraduateStudentActivity extends NewBaseActivity {

	private static final String TAG = "childedu.GraduateStudentActivity";
	private static final String CACHE_KEY = "cache_key_graduate_student_";

	private Context mContext;

	private PullToRefreshListView mListView;
	private GraduateStudentAdapter mAdapter;

	private ResultClass.SchoolClass mItem;

	private TextView mTipTv;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_graduate_class_student;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		getIntentValues();
		// mItem is dereferenced here without a check, so the launching intent must carry a
		// SchoolClass under the "item" extra.
		setHeaderTitle(Util.nullAsNil(mItem.getClass_name()));
		initView();
	}

	private void getIntentValues() {
		mItem = (ResultClass.SchoolClass) getIntent().getSerializableExtra("item");
	}

	private void initView() {
		mTipTv = (TextView) findViewById(R.id.graduate_class_student_tip_tv);
		mListView = (PullToRefreshListView) findViewById(R.id.graduate_class_student_listview);
		// Only pull-down is enabled, so onPullUpToRefresh below is never triggered and is left
		// empty.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mAdapter = new GraduateStudentAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mTipTv.setVisibility(View.GONE);
				// isRefresh true skips the cache, and showLoadingDlg false relies on the
				// pull-to-refresh header as the only progress indicator.
				getData(true, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
		
		MyHandlerThread.postToMainThread(new Runnable() {
			
			@Override
			public void run() {
				// The first load may use cached data and shows a cancelable dialog if it has to
				// hit the network.
				getData(false, true);
			}
		});
	}

	/**
	 * Either serves the cached member list for this class or requests it again, and stores a fresh
	 * non-empty result back under the same key.
	 */
	private void getData(boolean isRefresh, final boolean showLoadingDlg) {
		ResultClassMember cacheData = null;
		try {
			// The key is CACHE_KEY plus the class id, so class id 12 reads
			// "cache_key_graduate_student_12"; any exception while reading or casting is swallowed
			// and leaves cacheData null, which falls through to a network fetch.
			cacheData = (ResultClassMember) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY + mItem.getClass_id());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isRefresh || null == cacheData || cacheData.getData() == null) {
			Log.i(TAG, "getData from net");
			// Network-fetched parents' lists reach the UI only through success; on failure only a
			// toast is shown and the current list stays.
			API.getClassMembers(Utilities.getUtypeInSchool(this), mItem.getClass_id(), 1,
					new CallBack<ResultClassMember>() {

						@Override
						public void prepare(String url, AjaxParams params) {
							if (showLoadingDlg) {
								showCancelableLoadingProgress();
							}
						}

						@Override
						public void success(ResultClassMember t) {
							if (t == null || t.getData() == null || t.getData().getParents_list() == null) {
								Log.i(TAG, "getClassMemberMsg success, but data null");
							} else {
								Log.i(TAG, "getClassMemberMsg success");
								updateUIByData(t);
								// Only a positive parent count is cached, so an empty class is
								// requested again on the next open instead of being served from
								// cache.
								if (t.getData().getParentMemberSum() > 0) {
									Log.i(TAG, "save cache " + CACHE_KEY + mItem.getClass_id());
									ApplicationHolder.getInstance().getACache()
											.put(CACHE_KEY + mItem.getClass_id(), t, 900);
								}
							}
						}

						@Override
						public void failure(int retCode, AppException e) {
							Log.e(TAG, "getClassMemberMsg failure; code = " + retCode + "; errormsg = "
									+ e.getErrorMessage());
							Utilities.showShortToast(mContext, e.getErrorMessage());
						}

						@Override
						public void end() {
							// Both calls run whether the load came from a pull or the initial
							// dialog, so each in-flight indicator is cleared.
							mListView.onRefreshComplete();
							dismissLoadingProgress();
						}
					});
		} else {
			Log.i(TAG, "getData hit cache " + CACHE_KEY + mItem.getClass_id());
			updateUIByData(cacheData);
		}
	}

	private void updateUIByData(ResultClassMember data) {
		if (data != null && data.getData() != null && data.getData().getParents_list() != null) {
			
			mAdapter.clear();
			mAdapter.addData(data.getData().getParents_list());
			// The tip follows getParentMemberSum, not the size of the list handed to the adapter.
			if(data.getData().getParentMemberSum()>0){
				mTipTv.setVisibility(View.GONE);
			}else{
				mTipTv.setVisibility(View.VISIBLE);
			}
		}
	}
}
