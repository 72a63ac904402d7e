/*
 * Shows songs and stories as two pull-to-refresh lists in a two-page ViewPager, with a radio group
 * kept in step with the current page. Each list uses the same three-level lookup: data already
 * held in the activity, then the application-wide ACache under a per-type key, and finally the
 * links sub-type API. The API is called with type 1 for songs and 7 for stories. A pull-down
 * refresh skips the first two levels. A successful response with data is kept in memory, shown and
 * written back to the cache.
 */
package com.zennotra.kindergarten;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.adapter2.MyViewPagerAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.sdk.Log;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class SongAndStoryActivity extends NewBaseActivity{
	private static final String TAG = "childedu.SongAndStoryActivity";
	/**
	 * Suffixed with the API sub-type, 1 or 7, so songs and stories are cached under separate keys.
	 */
	private static final String CACHE_KEY = "SongAndStoryActivity_cache";
	private RadioGroup mRadioGroup;
	private ViewPager mViewPager;
	private LinksListAdapter mAdapter1;
	private LinksListAdapter mAdapter2;
	/**
	 * Last loaded songs and stories. When set, a non-refresh load shows them without reading the
	 * cache or the network.
	 */
	private ResultSchoolLinksType mData1;
	private ResultSchoolLinksType mData2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRadioGroup = (RadioGroup)findViewById(R.id.radiogroup);
		mViewPager = (ViewPager)findViewById(R.id.viewpager);
		setHeaderTitle(R.string.kindergarten_song_and_story);
		// Tapping a radio button selects the page at the matching index. The first button is
		// checked right after this, before the pager has its adapter.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.radiobutton1){
					mViewPager.setCurrentItem(0);
				}else if(checkedId == R.id.radiobutton2){
					mViewPager.setCurrentItem(1);
				}
			}});
		((RadioButton)mRadioGroup.getChildAt(0)).setChecked(true);
		initViewPager();
	}
	
	private void initViewPager() {
		getIntent().getIntExtra("school_links_banner_size",0);
        // Each page is a fresh inflation of the same layout, and only its list view is kept. The
        // first load starts as soon as the list's adapter is set.
        PullToRefreshListView vScrollView1 = (PullToRefreshListView)getLayoutInflater().inflate(R.layout.pull_to_refresh_list, null).findViewById(R.id.pull_to_refresh_list_lv);
        mAdapter1 = new LinksListAdapter(SongAndStoryActivity.this);
        vScrollView1.setAdapter(mAdapter1);
		getSongs(false, null);
		vScrollView1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		    	// A pull-down always goes to the network. The refresh indicator is cleared in both
		    	// the success and the failure callbacks.
		    	refreshView.setRefreshing();
				getSongs(true, refreshView);
			}

			// Pulling up does nothing; the lists are not paged.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
        	
        });
        
        PullToRefreshListView vScrollView2 = (PullToRefreshListView)getLayoutInflater().inflate(R.layout.pull_to_refresh_list, null).findViewById(R.id.pull_to_refresh_list_lv);
		mAdapter2 = new LinksListAdapter(SongAndStoryActivity.this);
        vScrollView2.setAdapter(mAdapter2);
		getStories(false, null);
		vScrollView2.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		    	refreshView.setRefreshing();
				getStories(true, refreshView);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
        	
        });
        
        
        
        // List order sets the page index: songs at 0 and stories at 1. This matches the radio
        // button order used by both listeners.
        List<View> pageList = new ArrayList<View>();
        pageList.add(vScrollView1);
        pageList.add(vScrollView2);

        MyViewPagerAdapter pagerAdapter = new MyViewPagerAdapter(null, pageList);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
                // Checks only the radio button whose index equals the selected page and unchecks
                // the rest.
                for(int i = 0; i < mRadioGroup.getChildCount(); i++){
                    if(arg0 == i){
                        ((RadioButton)mRadioGroup.getChildAt(i)).setChecked(true);
                    } else {
                        ((RadioButton)mRadioGroup.getChildAt(i)).setChecked(false);
                    } 
                }
			}
        });

	}
	
	private void getSongs(final boolean refresh, final PullToRefreshBase<ListView> refreshView){
		// Without a refresh, data already in memory is reused.
		if(mData1 != null && !refresh){
			mAdapter1.setData(mData1);
			mAdapter1.notifyDataSetChanged();
		}else{
			// 先检查缓存中是否存在
			ResultSchoolLinksType data = null;
			// A failed cache read is only printed and leaves data null, which falls through to the
			// network.
			try{
				data = (ResultSchoolLinksType)ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY+"1");
			}catch(Exception e){
				e.printStackTrace();
			}
			// A cached entry is used only when both it and its data are non-null. Anything else,
			// or a refresh, requests sub-type 1.
			if(refresh || data == null || data.getData() == null){
				Log.i(TAG, "getSongs from net");
				API.schoolGetLinksSubTypes(1, new CallBack<ResultSchoolLinksType>(){

					@Override
					public void prepare(String url, AjaxParams params) {
						
					}

					@Override
					public void success(final ResultSchoolLinksType t) {
						Log.i(TAG, "getSongs success refreshView=%s", refreshView != null);
						if(refreshView!=null){
							refreshView.onRefreshComplete();
						}
						// Only a response with data replaces the list and is cached, with 900 as
						// its save time. An empty or failed response keeps the current list.
						if(t!=null&&t.getData()!=null){
							mData1 = t;
							mAdapter1.setData(mData1);
							mAdapter1.notifyDataSetChanged();
							ApplicationHolder.getInstance().getACache().put(CACHE_KEY+"1", t, 900);
						}
						
					}

					@Override
					public void failure(int retCode, AppException e) {
						Log.i(TAG, "getSongs failure %s", e.getMessage());
						if(refreshView!=null){
							refreshView.onRefreshComplete();
						}
					}

					@Override
					public void end() {
					}});
			}else{
				Log.i(TAG, "getSongs hit cache");
				mData1 = data;
				mAdapter1.setData(mData1);
				mAdapter1.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Same flow as getSongs, using sub-type 7 and the key suffix 7.
	 */
	private void getStories(final boolean refresh, final PullToRefreshBase<ListView> refreshView){
		if(mData2 != null && !refresh){
			mAdapter2.setData(mData2);
			mAdapter2.notifyDataSetChanged();
		}else{
			// 先检查缓存中是否存在
			ResultSchoolLinksType data = null;
			try{
				data = (ResultSchoolLinksType)ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY+"7");
			}catch(Exception e){
				e.printStackTrace();
			}
			if(refresh || data == null || data.getData() == null){
				Log.i(TAG, "getStories from net");
				
				API.schoolGetLinksSubTypes(7, new CallBack<ResultSchoolLinksType>(){

					@Override
					public void prepare(String url, AjaxParams params) {
						
					}

					@Override
					public void success(final ResultSchoolLinksType t) {
						Log.i(TAG, "getStories successm refreshView=%s", refreshView != null);
						if(refreshView!=null){
							refreshView.onRefreshComplete();
						}
						if(t != null && t.getData() != null){
							mData2 = t;
							mAdapter2.setData(mData2);
							mAdapter2.notifyDataSetChanged();
							ApplicationHolder.getInstance().getACache().put(CACHE_KEY+"7", t, 900);
						}
						
						
					}

					@Override
					public void failure(int retCode, AppException e) {
						Log.i(TAG, "getStories failure %s", e.getMessage());
						if(refreshView!=null){
							refreshView.onRefreshComplete();
						}
					}

					@Override
					public void end() {
						
					}});
			}else{
				Log.i(TAG, "getStories hit cache");
				mData2 = data;
				mAdapter2.setData(mData2);
				mAdapter2.notifyDataSetChanged();
			}
		}
	}
	


	@Override
	public int getContainerLayout() {
		return R.layout.activity_song_and_story;
	}
}
