/*
 * Shows a pull-to-refresh list of daily reading items, loaded page by page from API.getDailyMsg
 * and opened as web pages when tapped. getData either serves a cached page or requests it, and
 * both paths end in updateUIByData, which rebuilds the adapter on page 1 and appends history items
 * on later pages. currentPage and hasNextPage carry the paging state between pull-up requests.
 * dailyContentMsg is the same object handed to the adapter for placing its section headers, so the
 * two must be updated together.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDailyMsg;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 每日阅读
 * 
 */
public class DailyReadActivity extends NewBaseActivity {

    private static final String TAG = "childedu.DailyReadActivity";

	private static final String CACHE_KEY = "daily_read_cache";

	/**
	 * Lifetime passed with each cache put: 24*3600 = 86400, one day if the cache counts seconds.
	 */
	private static final int CACHE_EXPIRER = 24*3600;
	private PullToRefreshListView listView;
    private DailyReadAdapter	  adapter;
    private Context            		 mContext;
    
    private ResultDailyMsg.DailyContentMsg dailyContentMsg;
    private List<ResultDailyMsg.DailyContentMsg.ClassContentMsg> list;
    /**
     * Content type sent with every daily-message request; initView sets it to 6.
     */
    private int a_type ;
    /**
     * Last page known to hold data; a pull-up asks for currentPage + 1.
     */
    private int currentPage =1;
    private boolean hasNextPage = true;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_daily_story;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String title = getIntent().getStringExtra("title");
		setHeaderTitle(title);
		initView();
	}
	
	/**
     * 初始化view
     */
    private void initView() {
        mContext = this;
        a_type = 6;
        
        listView = (PullToRefreshListView)findViewById(R.id.daily_story_listview);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        
        list = new ArrayList<ResultDailyMsg.DailyContentMsg.ClassContentMsg>();
        adapter = new DailyReadAdapter(mContext);
        listView.setAdapter(adapter);
       
        // The first load runs 100 ms later on the main thread, shows the loading dialog and does
        // not force a refresh, so a cached first page can be shown without a request.
        MyHandlerThread.postToMainThreadDelayed(new Runnable() {
			@Override
			public void run() {
				getData(false,1,true);
			}
        }, 100);
        
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down always bypasses the cache and asks for page 1, which resets the whole
				// list in updateUIByData.
				getData(true,1,false);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!hasNextPage){
					Utilities.showShortToast(mContext, R.string.class_album_is_last_page);
					// Completing the refresh is posted rather than called inline so it runs after
					// this callback returns; no request is made here, so nothing else would stop
					// the pull-up spinner.
					MyHandlerThread.postToMainThread(new Runnable() {
						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					});
				}else{
					getData(true, currentPage+1, false);
				}
			}
		});
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	// 点击后打开对应网页（列表有头部，位置减一）
            	ResultDailyMsg.DailyContentMsg.ClassContentMsg msg = adapter.getDataSource().get(position -1);
            	String url = msg.getJump_url();
            	Utilities.openWebView(mContext, "", url);
            }

		});
    }
    
    /**
     * Cached pages are stored under CACHE_KEY plus the page number, e.g. daily_read_cache_1. A
     * cached entry is used only when not forced and when its last or history list is non-empty;
     * otherwise the network is asked.
     */
    private void getData( final boolean forceRefresh, final int dataPage,final boolean isShowLoadingDlg ){
    	Object result = ApplicationHolder.getInstance().getACache()
        		.getAsObject(CACHE_KEY+"_"+dataPage);
        
        if (!forceRefresh && result != null && ((ResultDailyMsg)result).getData()!=null 
        		&& (((ResultDailyMsg)result).getData().getHistory_msg_list()!=null
        		&& ((ResultDailyMsg)result).getData().getHistory_msg_list().size()!=0
        		|| (((ResultDailyMsg)result).getData().getLast_msg_list()!=null
                		&&((ResultDailyMsg)result).getData().getLast_msg_list().size()!=0))) {
			updateUIByData((ResultDailyMsg)result, dataPage);
        } else {
        	if (isShowLoadingDlg){
        		showCancelableLoadingProgress();
        	}
        	
        	API.getDailyMsg(a_type, Utilities.getUtypeInSchool(mContext), dataPage, new CallBack<ResultDailyMsg>() {
                @Override
                public void prepare(String url, AjaxParams params) {
                }

                @Override
                public void success(ResultDailyMsg t) {
                    if (t != null && t.getData()!=null) {
                    	if ((t.getData().getLast_msg_list()!=null && t.getData().getLast_msg_list().size() >0)
                    			|| (t.getData().getHistory_msg_list()!=null && t.getData().getHistory_msg_list().size()>0)
                    			) {
    						// currentPage moves only on a non-empty response, so after an empty
    						// page 3 the next pull-up asks for page 3 again.
    						currentPage = t.getPage();
    					}
                    	
                    	updateUIByData(t, dataPage);
                    	
                    	if (((t.getData().getLast_msg_list()!=null && t.getData().getLast_msg_list().size() >0)
                    			|| (t.getData().getHistory_msg_list()!=null && t.getData().getHistory_msg_list().size()>0)
                    			)&& dataPage == 1) {
							// Only a non-empty first page is stored, so within this class the
							// cache lookup can only succeed for page 1.
							ApplicationHolder.getInstance().getACache().put(CACHE_KEY+"_"+dataPage, t, CACHE_EXPIRER);
						}
                    }else{
                    	Log.i(TAG, "getDailyReadMsg success, but data null");
                    }
                }

                @Override
                public void failure(final int retCode, final AppException e) {
                	Log.e(TAG, "getDailyReadMsg failure; retCode = " + retCode +" " +e.getErrorMessage());
                	Utilities.showShortToast(mContext, e.getErrorMessage());
                }

                @Override
                public void end() {
                	// Runs after a request to stop the pull animation and hide the dialog; the
                	// cache path never reaches this.
                	listView.onRefreshComplete();
                	dismissLoadingProgress();
                }
            });
        }
        
    }
    
    /**
     * 根据数据显示界面
     */
    private void updateUIByData(ResultDailyMsg t, int dataPage) {
    	if (t!=null && t.getData()!=null) {
    		if ((t.getData().getHistory_msg_list() != null || t.getData().getLast_msg_list() != null)) {
    			// A first page answered for a page-1 request replaces everything: adapter and list
    			// are cleared, hasNextPage is set from is_continue (1 means more, any other value
    			// means none), and the response becomes the adapter's header source.
    			if (t.getPage() == 1 && dataPage == 1) {
    				adapter.clear();
					list.clear();
					
					if (t.getIs_continue() == 1) {
    					hasNextPage = true;
    				}else{
    					hasNextPage = false;
    				}
					
					dailyContentMsg = t.getData();
					adapter.setDailyContentMsg(dailyContentMsg);
					if(t.getData().getLast_msg_list()!=null){
						list.addAll(Utilities.formatMediaInfoData(t.getData().getLast_msg_list()));
					}
					
					if (t.getData().getHistory_msg_list()!=null) {
						list.addAll(Utilities.formatMediaInfoData(t.getData().getHistory_msg_list()));
					}
					 
					adapter.addData(list);
				}else{
					// Later pages can only clear hasNextPage, never set it back; only a fresh page
					// 1 does that.
					if(t.getIs_continue() == 0){
						hasNextPage = false;
					}
					
					// From later pages only history items are appended; a later page's last list
					// is not shown.
					if (t.getPage() != 1 && dataPage != 1 && dailyContentMsg != null
							&& t.getData().getHistory_msg_list() != null) {
						// The history list in dailyContentMsg, when present, is extended too, so the adapter's
						// header positions stay correct. The last list keeps its size, so the
						// "past" header does not move.
						if (dailyContentMsg.getHistory_msg_list() != null) {
							dailyContentMsg.getHistory_msg_list().addAll(Utilities.formatMediaInfoData(t.getData().getHistory_msg_list()));
						}
						adapter.setDailyContentMsg(dailyContentMsg);
						adapter.addData(Utilities.formatMediaInfoData(t.getData().getHistory_msg_list()));
					}
				}
			} else {
				// Data whose two lists are both null is treated like no data and only reported
				// with a toast.
				Utilities.showShortToast(mContext, R.string.no_message);
			}
		} else {
			Utilities.showShortToast(mContext, R.string.no_message);
		}
    }

}
