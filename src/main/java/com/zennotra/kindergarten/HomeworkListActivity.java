/*
 * Lists the homework for a message, taken from a local ACache entry when one is usable and
 * otherwise from API.queryHomeworkList, and shows it newest first in HomeworkListAdapter. Parents
 * see their own list; teachers see one message's list plus a header button that opens
 * HomeworkCorrectActivity in correct-all mode. Pulling down forces a network reload. A RESULT_OK
 * from the correction screen either reloads everything or patches one row in both the adapter and
 * mCacheData, which share the same sorted order. The volume keys are mapped to the music stream.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultHomeworkInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.MyHandlerThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotra.kindergarten.adapter.HomeworkListAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class HomeworkListActivity extends NewBaseActivity implements
		View.OnClickListener {
	private static final String TAG = "childedu.HomeworkListActivity";
	private static final String CACHE_KEY = "cache_homework_list";
	/**
	 * onActivityResult only handles the correction screen's result under this request code.
	 */
	public static final int REQUEST_CODE_CORRECT_HOMEWORK = 567;
	private Context mContext;
	private PullToRefreshListView mListView;
	private boolean mIsParent;
	private int mMsgId;
	private HomeworkListAdapter mAdapter;
	private TextView mTipTv;
	private Button mRightBtn;
	/**
	 * Teachers get one cache entry per message id, while parents share a single entry.
	 */
	private String mCacheKey;
	/**
	 * Holds the list currently shown, so one corrected row can be written back to the cache
	 * without fetching again.
	 */
	private ResultHomeworkInfo mCacheData;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_homework_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setHeaderRightButton(R.string.all_correct, 0, this);
		mIsParent = getIntent().getBooleanExtra("is_parent", false);// 取得传递消息
		mMsgId = getIntent().getIntExtra("msg_id", 0);
		if (mIsParent) {
			mCacheKey = CACHE_KEY;
			setHeaderTitle(R.string.my_homework);// 标题栏显示我的作业
			setHeaderRightButtonVisibility(View.GONE);// 教师点评按钮消失
		} else {
			// For example, msg_id 42 gives the key cache_homework_list_42. The parent key above
			// does not include msg_id.
			mCacheKey = CACHE_KEY + "_" + mMsgId;
			setHeaderTitle(R.string.query_homework);// 标题栏显示查看作业
			setHeaderRightButtonVisibility(View.VISIBLE);// 教师点评全部按钮显示
		}
		mRightBtn = (Button) findViewById(R.id.header_common_right_btn);
		mListView = (PullToRefreshListView) findViewById(R.id.homework_list_listview);
		mTipTv = (TextView) findViewById(R.id.homework_list_tip_tv);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 下拉刷新
		mAdapter = new HomeworkListAdapter(mContext, mIsParent, mCacheKey);
		mListView.setAdapter(mAdapter);
		// The first load is posted to the main thread rather than run inline. It reads the cache
		// first and shows the loading dialog only if it falls back to the network.
		MyHandlerThread.postToMainThread(new Runnable() {
			/**
			 * 第一次进入，优先从本地缓存中取数据
			 */
			@Override
			public void run() {
				getData(false, true);
			}
		});
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {// 下拉刷新，从网络获取数据
						// Pulling down hides the empty tip and forces a network fetch without the
						// dialog. The refresh indicator is completed in the callback's end().
						mTipTv.setVisibility(View.GONE);
						getData(true, false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}
				});
	}

	/**
	 * 获取作业的信息（本地缓存/网络）
	 * 
	 * @param forceRefresh
	 *            是否强制从网络刷新数据
	 * @param showLoadingDlg
	 *            是否显示加载进度条
	 */
	private void getData(boolean forceRefresh, final boolean showLoadingDlg) {
		// Any error while reading the cache is printed and treated as a cache miss.
		ResultHomeworkInfo cacheData = null;
		try {
			cacheData = (ResultHomeworkInfo) ApplicationHolder.getInstance()
					.getACache().getAsObject(mCacheKey);// 从本地缓存读取
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty cached list also counts as a miss, so the network is asked again rather than an
		// empty state being shown from the cache.
		if (!forceRefresh && cacheData != null && cacheData.getData() != null
				&& cacheData.getData().size() != 0) {
			Log.v(TAG, "getData hit cache");
			updateUIByData(cacheData);// 缓存有且不为空，显示
			mCacheData = cacheData;
		} else {
			Log.v(TAG, "getData from net");
			API.queryHomeworkList(Utilities.getUtypeInSchool(mContext), mMsgId,
					new CallBack<ResultHomeworkInfo>() {
						/**
						 * 从网络获取
						 */
						@Override
						public void prepare(String url, AjaxParams params) {
							if (showLoadingDlg) {
								showCancelableLoadingProgress();
							}
						}

						@Override
						public void success(ResultHomeworkInfo t) {
							if (t != null && t.getData() != null) {
								Log.i(TAG, "queryHomeworkList success");
								// Only non-empty results are cached, which matches the miss rule
								// above. An empty result still reaches updateUIByData, which shows
								// the tip.
								if (t.getData().size() != 0) {
									ApplicationHolder.getInstance().getACache()
											.put(mCacheKey, t, 180);// 存入本地缓存
									mCacheData = t;
								}
								updateUIByData(t);// 并显示
							} else {
								Log.i(TAG,
										"queryHomeworkList success, but data null");
							}
						}

						@Override
						public void failure(int retCode, AppException e) {
							Log.e(TAG,
									"queryHomeworkList fail, code ="
											+ e.getCode() + ", errorMsg = "
											+ e.getErrorMessage());
							Utilities.showShortToast(mContext,
									e.getErrorMessage());
						}

						@Override
						public void end() {
							// end() dismisses the dialog and also completes the pull-to-refresh
							// indicator.
							dismissLoadingProgress();
							mListView.onRefreshComplete();
						}
					});
		}
	}

	/**
	 * 根据数据更新UI
	 */
	private void updateUIByData(ResultHomeworkInfo t) {
		// An empty list shows the tip and, for teachers, hides the correct-all button because
		// there is nothing to correct. A null result only shows a toast and leaves the list as it
		// was.
		if (t != null && t.getData() != null) {
			if (t.getData().size() == 0) {
				mTipTv.setVisibility(View.VISIBLE);
				if (!mIsParent) {
					mRightBtn.setVisibility(View.GONE);
				}
			} else {
				mTipTv.setVisibility(View.GONE);
				if (!mIsParent) {
					mRightBtn.setVisibility(View.VISIBLE);
				}
			}
			mAdapter.clear();
			List<ResultHomeworkInfo.HomeworkInfo> list = t.getData();
			// Collections.sort reorders the result's own list in place. The same object is stored
			// in mCacheData, so the cache and the adapter share this order and one row position
			// indexes both.
			Collections.sort(list, new MyComparator());// 作业按发布时间从新到旧排序
			mAdapter.addData(list);
		} else {
			Utilities.showShortToast(mContext, R.string.no_message);
		}
	}

	@Override
	protected void onDestroy() {
		// The adapter releases its player and timer before the activity is destroyed.
		mAdapter.releasePlayerAndTimer();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_common_right_btn:// 点击教师点评
			Intent intent = new Intent(mContext, HomeworkCorrectActivity.class);// 传递
			intent.putExtra("is_correct_all", true);
			intent.putExtra("msg_id", mMsgId);
			startActivityForResult(intent, REQUEST_CODE_CORRECT_HOMEWORK);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CORRECT_HOMEWORK:
				boolean isCollectAll = data.getBooleanExtra("is_correct_all",
						false);
				// A correct-all changed every item, so the whole list is fetched again with force.
				// A single correction instead swaps the returned item in at its position.
				if (isCollectAll) {
					getData(true, true);// 教师点评“全部”，从网络获取数据
				} else {
					int position = data.getIntExtra("position", -1);// 获取作业位置
					ResultHomeworkInfo.HomeworkInfo info = (ResultHomeworkInfo.HomeworkInfo) data
							.getSerializableExtra("item");// 获取点评的作业的信息
					// A position of -1 or a missing item means there is nothing to patch. The
					// cache is rewritten only when mCacheData is loaded and its list is long
					// enough to hold that position.
					if (position != -1 && info != null) {
						mAdapter.getDataSource().set(position, info);// 更新列表中点评的作业的信息
						updateSingleItemInListview(position);// 单个item更新
						if (mCacheData != null && mCacheData.getData() != null
								&& mCacheData.getData().size() > position) {
							mCacheData.getData().set(position, info);
							ApplicationHolder
									.getInstance()
									.getACache()
									.put(mCacheKey, mCacheData, 180);// 存入本地缓存
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * 单个item更新
	 */
	private void updateSingleItemInListview(int position) {
		// Only a row that is currently laid out is rebound in place by calling getView on its
		// existing child, which avoids refreshing the whole list. Rows off screen pick up the new
		// item the next time they are bound.
		int visibleFirstPosi = mListView.getRefreshableView()
				.getFirstVisiblePosition();
		int visibleLastPosi = mListView.getRefreshableView()
				.getLastVisiblePosition();
		if (position >= visibleFirstPosi - 1 && position < visibleLastPosi) {
			View view = mListView.getRefreshableView()
					.getChildAt(position - visibleFirstPosi + 1);
			mAdapter.getView(position, view,
					(ViewGroup) mListView.getRefreshableView());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 物理键声音控制
		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		// Volume keys change the music stream, show the system volume UI and are consumed. All
		// other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {// 音量减小
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_SHOW_UI);
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {// 音量增加
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_SHOW_UI);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private class MyComparator implements
			Comparator<ResultHomeworkInfo.HomeworkInfo> {
		/**
		 * 作业按发布时间(publish_time)从新到旧排序
		 */
		@Override
		public int compare(ResultHomeworkInfo.HomeworkInfo lhs, ResultHomeworkInfo.HomeworkInfo rhs) {
			// Comparing rhs to lhs gives descending order, so publish times 100 and 200 sort as
			// 200, 100. Long.compareTo avoids narrowing a long difference to an int.
			return Long.valueOf(rhs.getPublish_time()).compareTo(
					Long.valueOf(lhs.getPublish_time()));
		}
	}
}
