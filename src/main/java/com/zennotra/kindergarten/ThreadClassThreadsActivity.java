/*
 * Shows the paged thread list for one forum fid and thread type, both read from the intent, in a
 * pull-to-refresh list backed by ThreadClassThreadListAdapter. onCreate loads page 1, pull-down
 * reloads page 1 and pull-up requests the page after currentPage, each through getThreads.
 * getThreads serves the first page from ACache on a normal load and otherwise calls the API, then
 * either replaces or extends the adapter's data. Only page 1 responses are cached, with a lifetime
 * of 86400 (60*60*24), and a successful load of a later page removes that entry.
 */
package com.zennotra.kindergarten;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.activity.forum.ForumSearchActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultThreadClassThreads;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

/**
 * 某个一级主题分类下的发帖列表
 *
 */
public class ThreadClassThreadsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Key prefix; fid and typeId are appended with an underscore between them, so fid "12" and
	 * type "3" give "ThreadClassThreadsActivity_cache12_3".
	 */
	private static final String CACHE_KEY = "ThreadClassThreadsActivity_cache";
	public final static String TAG = "childedu.ThreadClassThreadsActivity";
	
	private PullToRefreshListView listView;
	private ThreadClassThreadListAdapter listAdapter;
	private TextView titleTv;
	/**
	 * Page of the last successful response; it changes only in the success callback, so a failed
	 * pull-up retries the same next page.
	 */
	private int currentPage = 1;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_threadclass_threads);
        
        titleTv = (TextView) findViewById(R.id.head_title);
        // The title comes from the "key_name" extra.
        titleTv.setText(getIntent().getStringExtra("key_name"));
        
        listView = (PullToRefreshListView) findViewById(R.id.threadclass_threads_lv);
        listAdapter = new ThreadClassThreadListAdapter(this);
        listView.setAdapter(listAdapter);
		
		final String typeId = getIntent().getStringExtra("key_typeid");
		final String fid = getIntent().getStringExtra("key_fid");
		// The first load uses the cache when a usable entry exists.
		getThreads(fid, typeId, currentPage, false);
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
    		@Override
    		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    			// Pull-down always goes to the network for page 1, whose result replaces the list.
    			getThreads(fid, typeId, 1, true);
    		}

    		@Override
    		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    			// With currentPage at 2, a pull-up asks for page 3, and on success its rows are
    			// appended.
    			getThreads(fid, typeId, currentPage + 1, true);
    		}
    	});
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onClick(View v) {

    }
    
    public void goSearch(View view) {
    	Intent i = new Intent(this, ForumSearchActivity.class);
    	startActivity(i);
    }
    
    /**
     * isPullRefresh=true means a pull refresh: the cache is skipped and no progress dialog is
     * shown.
     */
    private void getThreads(final String fid, final String typeId, final int page, boolean isPullRefresh) {
    	Log.i(TAG, "getThreads %s, %s", fid, typeId);
    	
    	ResultThreadClassThreads resultData = null;
    	// A read error, or an object of another type, leaves resultData null and forces a request.
    	try {
			resultData = (ResultThreadClassThreads)
					ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY + fid + "_" + typeId);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	// Non-refresh calls come only from onCreate with page 1, so a cache hit here always stands
    	// in for the first page.
    	if (isPullRefresh || resultData == null || resultData.getInf() == null) {
    		
    		if (!isPullRefresh) {
    			showCancelableLoadingProgress();
    		}
    		API.getForumThreadClassThreads(fid, typeId, page, new CallBack<ResultThreadClassThreads>() {
    			@Override
    			public void success(ResultThreadClassThreads t) {
    				Log.i(TAG, "getForumThreadClassThreads success");
    				dismissLoadingProgress();
    				// Ends the pull animation whether the call came from a pull or from onCreate.
    				listView.onRefreshComplete();
    				// currentPage is updated before the null check, so an empty response still
    				// moves it forward.
    				currentPage = page;
    				if (t == null || t.getInf() == null) {
    					return;
    				}
    				
    				// Page 1 replaces the adapter's data; a later page is appended to the rows shown.
    				if (page > 1 && listAdapter.getData() != null) {
    					// Appends to the list inside the adapter's current data, so the rows
    					// already shown stay and the new ones follow them.
    					listAdapter.getData().getInf().addAll(t.getInf());
    				} else {
    					listAdapter.setData(t);
    				}
    				listAdapter.notifyDataSetChanged();
    				
    				if (currentPage == 1) {
    					// 仅缓存第一页
    					ApplicationHolder.getInstance().getACache()
        				 	.put(CACHE_KEY + fid + "_" + typeId, t, 60 * 60 * 24);
    				} else {
    					// A later page removes the cached first page, so the next onCreate load
    					// for this fid and type goes to the network.
    					ApplicationHolder.getInstance().getACache()
        				 	.remove(CACHE_KEY + fid + "_" + typeId);
    					Log.i(TAG, "remove cache " + CACHE_KEY + fid + "_" + typeId);
    				}
    			}

    			@Override
    			public void prepare(String url, AjaxParams params) {

    			}

    			@Override
    			public void failure(int retCode, AppException e) {
    				// Failure leaves currentPage and the list as they were.
    				dismissLoadingProgress();
    				listView.onRefreshComplete();
    			}

    			@Override
    			public void end() {

    			}
    		});
    	} else {
    		Log.i(TAG, "getThreads hit cache");
    		listView.onRefreshComplete();
    		// Cached data replaces whatever the adapter held.
    		listAdapter.setData(resultData);
			listAdapter.notifyDataSetChanged();
    	}
	}
    
}
