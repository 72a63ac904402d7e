/*
 * Shows the sub-links of one school-links type in a pull-to-refresh list, taking the type id,
 * header title and show-title flag from intent extras. getTypeInfo first reads an ACache entry
 * keyed per type id. If that entry holds no data, it calls API.schoolGetLinksSubTypes. A pull-down
 * always skips the cache and fetches again. updateViewByData either opens a lone link at once and
 * closes the activity, or packs the links into rows for the shared AppDataAdapter. A server
 * response is cached only when updateViewByData accepts it.
 */
package com.zennotra.kindergarten;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class LinksDataActivity extends com.brilemex.child.activity.BaseActivity{
	/**
	 * Prefix only; the type id is appended so each type keeps its own cache entry.
	 */
	private static final String LINKS_CACHE_KEY = "LinksDataActivity_cache";
	
	private static final String TAG = "childedu.LinksDataActivity";
	
	private int mTypeId;
	private boolean mIsShowTitle;
	
	private TextView headerTitleTv;
	private com.brilemex.child.activity.HomepageNewFragment.AppDataAdapter listAdapter;
	private com.handmark.pulltorefresh.library.PullToRefreshListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_links);
		
		headerTitleTv = (TextView)findViewById(R.id.header_title);
		headerTitleTv.setText(Util.nullAsNil(getIntent().getStringExtra("school_links_title")));
		
		// Falls back to type 1 when the extra is absent.
		mTypeId = getIntent().getIntExtra("school_links_type_ids", 1);
		mIsShowTitle = getIntent().getBooleanExtra("school_links_is_show_title", false);
		
		listView = (com.handmark.pulltorefresh.library.PullToRefreshListView)findViewById(R.id.links_list_lv);
		listAdapter = new com.brilemex.child.activity.HomepageNewFragment.AppDataAdapter(this, mIsShowTitle);
		listView.setAdapter(listAdapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {}
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Passing true skips the cache and the progress dialog.
				getTypeInfo(mTypeId, true);
			}
		});
		
		
		// Posting defers the first load until the current main-thread message, which includes
		// onCreate, has finished.
		MyHandlerThread.postToMainThread(new Runnable() {
			@Override
			public void run() {
				getTypeInfo(mTypeId, false);
			}
		});
	}
	
	private void getTypeInfo(final int typeId, boolean bRefresh) {
		ResultSchoolLinksType localRespData = null;
		// A failed cache read is printed and then treated like a miss.
		try {
			localRespData = (ResultSchoolLinksType)ApplicationHolder.getInstance().getACache()
					.getAsObject(LINKS_CACHE_KEY + typeId);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// The cache serves only the initial load, and only when it holds a non-null link list.
		if(!bRefresh && localRespData != null && localRespData.getData() != null) {
			Log.i(TAG, "getTypeInfo hit cache");
			// 处理点击事件
			updateViewByData(localRespData);
			return;
		}
		
		if (!bRefresh) {
			showCancelableLoadingProgress();
		}
		
		
		API.schoolGetLinksSubTypes(typeId, new CallBack<ResultSchoolLinksType>() {
			
			@Override
			public void success(ResultSchoolLinksType resp) {
				if (resp != null && resp.getData() != null) {
					Log.i(TAG, "getTypeInfo success");
					dismissLoadingProgress();
					
					// Stored for 86400 seconds (one day), under the same key that getTypeInfo
					// reads.
					if(updateViewByData(resp)) {
						ApplicationHolder.getInstance().getACache()
								.put(LINKS_CACHE_KEY + mTypeId, resp, 86400);
					}
				} else {
					// A null response or null list closes the progress and the pull header and
					// leaves the current rows as they are.
					Log.e(TAG, "getTypeInfo resp error");
					dismissLoadingProgress();
					listView.onRefreshComplete();
				}
			}
			
			@Override
			public void prepare(String url, AjaxParams params) {}
			
			@Override
			public void failure(int errorNo, AppException e) {
				Log.e(TAG, "getTypeInfo failure");
				dismissLoadingProgress();
				listView.onRefreshComplete();
			}
			
			@Override
			public void end() {}
		});
	}
	
	/**
	 * Returns true when the links were shown or one link was opened, and false for null input or a
	 * null list. An empty list takes the loop path, clears the adapter and returns true.
	 */
	private boolean updateViewByData(final ResultSchoolLinksType resultData) {
		if(resultData == null || resultData.getData() == null) {
			return false;
		}
		
		List<com.brilemex.child.activity.HomepageNewFragment.AppDataAdapterData> haDataList
				= new LinkedList<com.brilemex.child.activity.HomepageNewFragment.AppDataAdapterData>();
		List<ResultSchoolLinksType.Data> links = resultData.getData();
		if (links != null) {
			// With exactly one link the list is skipped: the link opens directly and the activity
			// finishes after 50 ms.
			if (links.size() == 1) {
				// 直接处理点击事件
				LinksListAdapter.handleLinkClick(links.get(0), LinksDataActivity.this);
				
				MyHandlerThread.postToMainThreadDelayed(new Runnable() {
					
					@Override
					public void run() {
						finish();
					}
				}, 50);
				
				return true;
			} else {
				// Two adjacent show-type-30 links share one row, and i++ skips the partner. For
				// example, types [30,30,30,10] give three rows: (0,1), (2) alone because the next
				// link is type 10, and (3).
				for (int i = 0; i < links.size(); i++) {

					com.brilemex.child.activity.HomepageNewFragment.AppDataAdapterData haData =
							new com.brilemex.child.activity.HomepageNewFragment.AppDataAdapterData();
					//合并两个30显示的
					if (links.get(i).getShow_type() == 30
							&& (i+1 < links.size() && links.get(i+1).getShow_type() == 30)) {
						
						haData.setData(links.get(i), links.get(i+1), null);
						i++;
					}else {
						haData.setData(links.get(i), null, null);
					}
					
					haDataList.add(haData);
				}
				
				// Closes the pull header, whether this came from a pull-down or not.
				listView.onRefreshComplete();
				listAdapter.setData(haDataList);
				listAdapter.notifyDataSetChanged();
				return true;
			}

		} else {
			return false;
		}
	}
	
}
