/*
 * Abstract host for tabbed screens that keeps a scrolling tab strip, a ViewPager of fragments and
 * a drop-down grid of tab names in step. Subclasses supply the fragments, the tab list, cached
 * data and getTabData. initView queues the first load, and updateViewByTabData wires the strip,
 * grid and pager once a tab list is ready. mLastSelectedValue and mScrollViewShowMaxIndex track
 * the selected tab and the rightmost tab shown without scrolling. Both grid and pager listeners
 * use them to decide how far to scroll the strip. A receiver for the temporary-registration
 * broadcast is registered only between onResume and onPause.
 */
package com.zennotra.kindergarten;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brilemex.child.activity.TabNameGridViewAdapter;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.LinshiRegBroadcastReceiver;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.MyHandlerThread;
import com.zennotra.kindergarten.ui.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 有tab类型的模块
 */
public abstract class BaseTabActivity<T extends BaseFragment, S extends ResultBase> extends FragmentActivity implements View.OnClickListener {
	private static final String TAG = "childedu.BaseTabActivity";
	private ColumHorizontalScrollView mColumnHorizontalScrollView;
	public ImageView mShadeLeftIv;
	public ImageView mShadeRightIv;

	RelativeLayout columnLayout;
	private ScrollTabs mScrollTabs;
	
	private RelativeLayout mSelectAreaRL;
	protected GridView tabGrid;
	protected TabNameGridViewAdapter tabNameAdapter;
	protected List<TabCode> tabCodes;
	private ViewPager mViewPager;

	/**
	 * Stays 0 in this class and is handed to the scroll view's setParam as the screen width.
	 */
	private int mScreenWidth = 0;

	/**
	 * Index of the previously selected tab. Both listeners compare the new index with it to detect
	 * a move left.
	 */
	private int mLastSelectedValue = 0;
	private boolean mIsScrollViewScrolled = false;
	public abstract S getTabDataCache();
	public abstract List<Fragment> getTabFragments();

	public abstract ArrayList<TabCode> getTabList(S result);

	protected Button searchButton;
	protected RelativeLayout bottomLayout;
	protected Button cancelButton;
	Button refreshButton;

	private LoadingDialog mLoadingDlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_colum_horizontal_scroll);

		initView();
	}

	/**
	 * Rightmost tab index assumed visible without scrolling. initView starts it at 3, so tabs 0 to
	 * 3 fit.
	 */
	private int mScrollViewShowMaxIndex;

	private void initView() {
		mIsScrollViewScrolled = false;
		mScrollViewShowMaxIndex = 3;
		mColumnHorizontalScrollView = (ColumHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
		refreshButton = (Button) findViewById(R.id.btn_refresh);
		searchButton = (Button) findViewById(R.id.btn_search);
		bottomLayout = (RelativeLayout) findViewById(R.id.common_tab_bottom_rl);
		cancelButton = (Button) findViewById(R.id.common_tab_bottom_cancel_btn);
		
		// The first load passes false for both flags. The refresh button passes true for both.
		MyHandlerThread.postToMainThread(new Runnable() {
			
			@Override
			public void run() {
				getData(false, false);
			}
		});

		columnLayout = (RelativeLayout) findViewById(R.id.rl_column);

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		// ViewPager raises any limit below 1 to 1, so neighbouring pages are still kept.
		mViewPager.setOffscreenPageLimit(0);
		mShadeLeftIv = (ImageView) findViewById(R.id.shade_left);
		mShadeRightIv = (ImageView) findViewById(R.id.shade_right);
		mScrollTabs = (ScrollTabs) findViewById(R.id.st_tabs);
		mColumnHorizontalScrollView.setParam(this, mScreenWidth, mScrollTabs, mShadeLeftIv, mShadeRightIv, columnLayout);

		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//重置scrollview右移位置
				mIsScrollViewScrolled = false;
				
				// Disabled before reloading so repeated taps cannot start overlapping loads.
				setRefreshEnabled(false);
				
				//重新获取数据
				getData(true, true);
			}
		});

		// Stays disabled until a subclass calls setRefreshEnabled(true), which also dismisses the
		// loading dialog.
		setRefreshEnabled(false);
		
		mSelectAreaRL = (RelativeLayout) findViewById(R.id.select_area_rl);

		tabGrid = (GridView) findViewById(R.id.gridview);
		tabNameAdapter = new TabNameGridViewAdapter(this);
		tabGrid.setAdapter(tabNameAdapter);

		findViewById(R.id.head_title).setOnClickListener(this);
		findViewById(R.id.delete_iv).setOnClickListener(this);
	}
	
	private LinshiRegBroadcastReceiver mLinshiRegBroadcastReceiver;

	@Override
	protected void onResume(){
		super.onResume();

		initLinShiReg();
	}

	@Override
	protected void onPause(){
		super.onPause();

		// A new receiver is made on every resume and unregistered on every pause, so registrations
		// stay paired.
		if(mLinshiRegBroadcastReceiver != null){
			unregisterReceiver(mLinshiRegBroadcastReceiver);
		}
	}

	public void initLinShiReg() {
		mLinshiRegBroadcastReceiver = new LinshiRegBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("show_linshiRegBroadcastReceiver");
		registerReceiver(mLinshiRegBroadcastReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_title) {
			// The title toggles the grid only after tabCodes is set. Only VISIBLE and GONE are
			// toggled, so INVISIBLE is left alone.
			if (tabCodes != null) {
				if (mSelectAreaRL.getVisibility() == View.VISIBLE) {
					mSelectAreaRL.setVisibility(View.GONE);
				} else if (mSelectAreaRL.getVisibility() == View.GONE) {
					mSelectAreaRL.setVisibility(View.VISIBLE);
				}
			}
		} else if (v.getId() == R.id.delete_iv) {
			mSelectAreaRL.setVisibility(View.GONE);
		}

	}

	private void getData(boolean forceRefresh, boolean isRefresh) {
		getTabData(forceRefresh, isRefresh);
	}

	public abstract void  getTabData(boolean forceRefresh, boolean isRefresh);

	protected void resetTabScroll(){
		if(mColumnHorizontalScrollView != null && mScrollTabs != null){
			// Scrolls back by the last selected index times the tab width and moves the cursor to
			// tab 0. With last index 4 and width 100, it scrolls by -400.
			mColumnHorizontalScrollView.scrollRight(-(mLastSelectedValue) * mScrollTabs.getTabWidth());
			mScrollTabs.changeTabCursor(0);
		}
	}

	protected void setRefreshEnabled(boolean enabled){
		if(refreshButton != null){
			if (enabled){
				dismissLoadingDialog();
			}
			
			refreshButton.setEnabled(enabled);
		}
	}

	public void showLoadingDialog(String message, boolean cancelable) {
		// Skipped while finishing, since a dialog cannot be shown for a window that is going away.
		if (!this.isFinishing()) {
			// A call while the dialog is showing updates it instead of showing a new one.
			if (mLoadingDlg != null && mLoadingDlg.isShowing()) {
				mLoadingDlg.setMessage(message);
				mLoadingDlg.setCancelable(cancelable);
			} else {
				mLoadingDlg = new LoadingDialog(BaseTabActivity.this);
				mLoadingDlg.setCanceledOnTouchOutside(false);// 表示不响应外部点击事件
				mLoadingDlg.setMessage(message);
				mLoadingDlg.setCancelable(cancelable);
				mLoadingDlg.setOnCancelListener(null);
				mLoadingDlg.show();
			}
		}
	}

	public void showLoadingDialog(String message) {
		showLoadingDialog(message, true);
	}

	/**
	 * 关闭等待框
	 */
	public void dismissLoadingDialog() {
		if (!this.isFinishing()) {
			if (mLoadingDlg != null && mLoadingDlg.isShowing()) {
				mLoadingDlg.dismiss();
				// Cleared so the next showLoadingDialog builds a new dialog instead of updating a
				// dismissed one.
				mLoadingDlg = null;
			}
		}
	}

	/**
	 * 根据tab数据更新界面
	 */
	public boolean updateViewByTabData(final ArrayList<TabCode> tabList, boolean isRefresh) {
		boolean result = false;

		// A null list leaves the views untouched and returns false.
		if (tabList != null) {
			//设置标题栏
			mScrollTabs.setParams(this, tabList);
			
			//设置标题点击事件
			mScrollTabs.setOnItemClickListener(new ScrollTabs.OnItemClickListener()
			{

				@Override
				public void onItemClick(int position, TabCode tabCode)
				{
					// Changing the item also fires onPageSelected below, which does the strip
					// scrolling.
					mViewPager.setCurrentItem(position, false);
					mScrollTabs.changeTabCursor(position);
					mScrollTabs.setUnreadTipGone(position);
				}
				
			});
			
			//设置下拉列表点击事件
			tabGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(position == 0){
						mIsScrollViewScrolled = false;
					}
					// Picking a tab past the visible edge scrolls by the gap. With the edge at 3,
					// index 6 and width 100, it scrolls 300 and the edge becomes 6.
					if(position > mScrollViewShowMaxIndex && position <= tabList.size() - 1){
						mColumnHorizontalScrollView.scrollRight((position - mScrollViewShowMaxIndex) * mScrollTabs.getTabWidth());
						mIsScrollViewScrolled = true;
						mScrollViewShowMaxIndex = position;
					}
					if (position < mLastSelectedValue){
						// On a move left with a gap of 3 or more, the strip scrolls back gap-2
						// tabs. With the edge at 6, index 1 gives -300 and the edge becomes 3.
						if(mScrollViewShowMaxIndex - position >= 3){
							mColumnHorizontalScrollView.scrollRight(-(mScrollViewShowMaxIndex - position - 5 + 3) * mScrollTabs.getTabWidth());
							mScrollViewShowMaxIndex = position + 5 - 3;
						}
					}
					
					// Updated before the pager switch, because setCurrentItem triggers
					// onPageSelected, which reads this value.
					mLastSelectedValue = position;
					
					//切换fragment
					mViewPager.setCurrentItem(position, false);
					//改变tab位置
					mScrollTabs.changeTabCursor(position);
					
					//将下拉列表隐藏
					mSelectAreaRL.setVisibility(View.GONE);
					
					//将该模块未读清零
					mScrollTabs.setUnreadTipGone(position);

				}
			});

			TabFragmentPagerAdapter adapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
			// getTabFragments should line up with tabList by index, since the strip, grid and
			// pager all share positions.
			adapter.setmFragments(getTabFragments());
			
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int pos) {}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {}

				@Override
				public void onPageSelected(int pos) {
					if(mSelectAreaRL.getVisibility() == View.VISIBLE){
						mSelectAreaRL.setVisibility(View.GONE);
					}
					
					mViewPager.setCurrentItem(pos);
					mScrollTabs.changeTabCursor(pos);
					
					//将该模块未读清零
					mScrollTabs.setUnreadTipGone(pos);

					if(pos == 0){
						mIsScrollViewScrolled = false;
					}
					// Reaching the edge on any tab but the last scrolls one tab right. With the
					// edge at 3, page 3 of 8 moves it to 4.
					if(pos >= mScrollViewShowMaxIndex && pos < tabList.size() - 1){
						mColumnHorizontalScrollView.scrollRight(mScrollTabs.getTabWidth());
						mIsScrollViewScrolled = true;
						mScrollViewShowMaxIndex += 1;
					}
					// Moving left after a scroll, with the edge exactly 3 tabs away, scrolls one
					// tab back.
					if (pos < mLastSelectedValue && mIsScrollViewScrolled){
						if((mScrollViewShowMaxIndex - pos) == 3){
							mColumnHorizontalScrollView.scrollRight(-mScrollTabs.getTabWidth());
							mScrollViewShowMaxIndex -= 1;
						}
					}
					
					mLastSelectedValue = pos;
				}
				
			});
			
			// The listener is attached before the adapter, so selecting page 0 here passes through
			// it.
			mViewPager.setAdapter(adapter);
			mViewPager.setCurrentItem(0);

			// Refreshes the edge shades now that the strip holds the tabs.
			mColumnHorizontalScrollView.shade_ShowOrHide();

			result = true;
		}
		
		return result;
	}

	/**
	 * setmFragments must be called before the pager uses it, as getCount and getItem read the list
	 * directly.
	 */
	public static class TabFragmentPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> mFragments;

		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public List<Fragment> getmFragments() {
			return mFragments;
		}

		public void setmFragments(List<Fragment> mFragments) {
			this.mFragments = mFragments;
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Fragment getItem(int arg0) {
			return mFragments.get(arg0);
		}

	}

	public void goBack(View view) {
		// Finishes regardless of which view was passed.
		this.finish();
	}
}
