/*
 * Lists the classes for one message type; tapping a class opens ChooseClassMemberActivity for that
 * class. getData first tries a cached ResultClass stored under CACHE_KEY plus the message type and
 * calls API.getClassListInfo only when forced or when the cache holds nothing; updateUIByData then
 * fills the adapter. The first load is queued to the main thread with a loading dialog, while
 * pull-down forces a network load without one. When the member screen returns RESULT_OK, this
 * screen finishes as well.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultClass;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotra.kindergarten.adapter.ChooseClassInTeacherOnlineAdapter;

import net.tsz.afinal.http.AjaxParams;

/**
 * 选择班级，再进入该班级的成员选择
 */
public class ChooseClassInTeacherOnlineActivity extends NewBaseActivity {
	private static final String TAG = "childedu.ChooseClassInTeacherOnlineActivity";
	private Context mContext;
	private int mMsgType;
	private PullToRefreshListView mListview;
	private ChooseClassInTeacherOnlineAdapter mAdapter;
	private TextView mTipTv; // 提示
	private static final int REQUEST_CODE_UPLOAD = 555;
	private static final String CACHE_KEY = "cache_key_choose_class_in_teacher_online_";

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_choose_class_in_teacher_online;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		setHeaderTitle("请选择班级");

		getIntentValues();
		initView();
		addListener();
	}

	private void getIntentValues() {
		// msg_type defaults to 18 when absent; it selects both the server list and the cache
		// entry.
		mMsgType = getIntent().getIntExtra("msg_type", 18);
	}

	private void initView() {
		mTipTv = (TextView) findViewById(R.id.choose_class_in_teacher_online_tip_tv);
        mListview = (PullToRefreshListView) findViewById(R.id.choose_class_in_teacher_online_listview);
        mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mAdapter = new ChooseClassInTeacherOnlineAdapter(mContext);
        mListview.setAdapter(mAdapter);
        mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mTipTv.setVisibility(View.GONE);
				getData(true, false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}
		});
        // Queued to the main thread instead of run inline, and it shows the loading dialog.
        MyHandlerThread.postToMainThread(new Runnable() {
			@Override
			public void run() {
				getData(false, true);
			}
		});
	}
	
	private void getData(boolean forceRefresh, final boolean showLoadingDlg) {
		ResultClass cacheData = null;
		// Cache read errors are only printed, so they count as a cache miss.
		try {
			cacheData = (ResultClass) ApplicationHolder.getInstance()
					.getACache().getAsObject(CACHE_KEY + mMsgType);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With msg_type 18 the key is "cache_key_choose_class_in_teacher_online_18"; pull-down
		// passes forceRefresh and skips the cache.
		if (forceRefresh || cacheData == null || cacheData.getData() == null) {		
			API.getClassListInfo(Utilities.getUtypeInSchool(this), mMsgType, new CallBack<ResultClass>() {
				@Override
				public void prepare(String url, AjaxParams params) {
					if (showLoadingDlg) {
						showCancelableLoadingProgress();
					}
				}

				@Override
				public void success(ResultClass t) {
					if (t != null && t.getData() != null) {
						Log.v(TAG, "getClassListInfo success");
						updateUIByData(t);
						// Only a non-empty list is cached; an empty reply removes the entry so the
						// next open asks the server again.
						if(t.getData().size()>0){
							ApplicationHolder.getInstance().getACache().put(CACHE_KEY + mMsgType, t, 900);
						}else{
							ApplicationHolder.getInstance().getACache()
							.remove(CACHE_KEY + mMsgType);
						}
					} else {
						Log.v(TAG, "getClassListInfo success, but data null");
					}
				}

				@Override
				public void failure(int retCode, AppException e) {
					Log.e(TAG, "getClassListInfo failure:" + e.getErrorMessage());
					Utilities.showShortToast(mContext, e.getErrorMessage());
				}

				@Override
				public void end() {
					// Both the dialog and the pull-to-refresh indicator are closed here, which
					// also covers pull-down loads that showed no dialog.
					dismissLoadingProgress();
					mListview.onRefreshComplete();
				}
			});
		} else {
			Log.i(TAG, "getData hit cache");
			updateUIByData(cacheData);
		}
	}

	private void updateUIByData(ResultClass t) {
		// Null data leaves the current list unchanged; the tip appears only for an empty list.
		if (t != null && t.getData() != null) {
			mAdapter.clear();
			if (t.getData().size() == 0) {
				mTipTv.setVisibility(View.VISIBLE);
			} else {
				mTipTv.setVisibility(View.GONE);
			}
			mAdapter.addData(t.getData());
		}
	}

	private void addListener() {
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions from the pull-to-refresh list count its header row, hence the minus
				// one.
				ResultClass.SchoolClass item = mAdapter
						.getDataSource().get(position - 1);

				// A class id of 0 is treated as no class and opens nothing.
				if (item == null || item.getClass_id() == 0) {
					return;
				}

				Intent intent = new Intent(mContext,
						ChooseClassMemberActivity.class);
				intent.putExtra("item", item);
				intent.putExtra("msg_type", mMsgType);
				startActivityForResult(intent, REQUEST_CODE_UPLOAD);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A success from the member screen closes this picker as well, returning the user past
		// both screens.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_UPLOAD) {
			finish();
		}
	}
}
