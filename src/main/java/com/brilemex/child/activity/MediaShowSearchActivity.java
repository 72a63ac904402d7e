/*
 * Search screen for draw books: a button click reads the trimmed keyword, shows a toast when it is
 * empty, and otherwise starts one network request through getData. The request's callback shows a
 * cancelable progress dialog before sending and dismisses it at the end. A result with a non-null
 * list goes to updateUIByData, which replaces the adapter's contents and shows or hides the tip
 * view. Pull-to-refresh is disabled, so the list only changes through searches.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.adapter.DrawBooksAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDrawBooks;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

public class MediaShowSearchActivity extends NewBaseActivity {

	private static final String TAG = "childedu.MediaShowSearchActivity";

	/**
	 * Held as the activity itself so the anonymous click listener and request callback can pass it
	 * to toasts.
	 */
	Context mContext = MediaShowSearchActivity.this;
	
	private DrawBooksAdapter mAdapter;

	private EditText mSearchEdt;
	private Button mSearchBtn;
	private TextView mTipTv;

	private int mIsGetAll = 0; /* 是否获取所有数据 */

	private PullToRefreshListView mListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		init();
	}
	
	private void init() {
		setHeaderTitle("搜索");
		
		mSearchEdt = (EditText) findViewById(R.id.draw_books_story_show_search_et);
		mSearchBtn = (Button) findViewById(R.id.draw_books_story_show_search_btn);
		mTipTv = (TextView) findViewById(R.id.draw_books_story_show_tip_tv);
		
		mListView = (PullToRefreshListView) findViewById(R.id.draw_books_story_show_listview);
		// With the mode disabled, the user cannot pull to reload; only the search button fills the
		// list.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);

		mAdapter = new DrawBooksAdapter(this, true, true,0);
		mListView.setAdapter(mAdapter);
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming makes whitespace-only input count as empty, e.g. "  " becomes "" and
				// shows the toast instead of sending a request.
				String mSearchStr = mSearchEdt.getText().toString().trim();
				
				if (Util.isNullOrNil(mSearchStr)) {
					Utilities.showShortToast(mContext, "请输入关键字！");
				} else {
					// showLoadingDlg is true, so every search shows the cancelable progress dialog
					// in prepare.
					getData(true, true, mSearchStr);
				}
			}
		});
	}
	
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_media_show_search;
	}


	private void getData(boolean forceRefresh, final boolean showLoadingDlg, String mSearchStr) {
		final String mClassTypeId = "0";
		Log.v(TAG, "get data from net");
		// Each search asks for page 1 only, with class type "0" and the keyword as typed.
		API.getDrawBooksListData(Utilities.getUtypeInSchool(this), mClassTypeId, mSearchStr, 1,
				mIsGetAll, new CallBack<ResultDrawBooks>() {

					@Override
					public void prepare(String url, AjaxParams params) {
						if (showLoadingDlg) {
							showCancelableLoadingProgress();
						}
					}

					@Override
					public void success(ResultDrawBooks t) {
						// A null result or null list is only logged; the previous results and tip
						// visibility stay as they were.
						if (null != t && null != t.getData()) {
							Log.i(TAG,
									"getDrawBooksListData success, page=%s",
									t.getPage());
							updateUIByData(t);
						} else {
							Log.v(TAG,
									"getDrawBooksListData success, but data null");
						}
					}

					@Override
					public void failure(int retCode, AppException error) {
						Log.e(TAG, "getDrawBooksListData failure, code = "
								+ error.getCode() + "; errormsg = "
								+ error.getErrorMessage());
						// On failure the server's message is shown and the list keeps its previous
						// results.
						Utilities.showShortToast(mContext,
								error.getErrorMessage());
					}

					@Override
					public void end() {
						// Ends the list's refresh state and closes the dialog opened in prepare.
						mListView.onRefreshComplete();
						dismissLoadingProgress();
					}
				});
	}
	
	
	private void updateUIByData(ResultDrawBooks t){
		if(null != t && null != t.getData()){
			
			// An empty result shows the tip, but the adapter is still cleared below, so old
			// results disappear.
			if (t.getData().size() == 0) {
				/* 显示提示信息 */
                mTipTv.setVisibility(View.VISIBLE);
			} else {
				/* 隐藏提示信息 */
				mTipTv.setVisibility(View.GONE);
			}
			
			// Clearing before adding makes each search replace the previous results instead of
			// appending to them.
			mAdapter.clear();
			mAdapter.addData(t.getData());
		}
	}

}
