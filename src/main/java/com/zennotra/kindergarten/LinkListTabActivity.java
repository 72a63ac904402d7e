/*
 * Shows one link type's sub-types as tabs. On create it fetches the sub-types from the API, and
 * each successful result builds one LinksTabFragment per sub-type and wires them to a ViewPager, a
 * horizontal tab strip and a grid picker of tab names. The pager, strip and grid stay in step
 * through shared fields: mLastSelectedValue is the current tab and mScrollViewShowMaxIndex is the
 * highest tab index treated as visible, and both are reset after each load. setRefreshEnabled
 * switches the refresh button and the loading dialog together, and the request's end callback
 * re-enables them. Two broadcast receivers are registered in initView and unregistered in
 * onDestroy; each one makes every fragment clear its cache and reload.
 */
package com.zennotra.kindergarten;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.TabNameGridViewAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class LinkListTabActivity extends NewBaseActivity implements View.OnClickListener {
	private static final String TAG = "childedu.LinkListTabActivity";
	private static final String LINKS_CACHE_KEY = "LinksDataActivity_cache";
	RelativeLayout columnLayout;
	private ScrollTabs mScrollTabs;
	private ViewPager mViewPager;
	private RelativeLayout mSelectAreaRL;
	private TabNameGridViewAdapter mTabNameGridViewAdapter;
	private GridView mGridView;
	private Context mContext;
	private VipOrMediaStateReceiver mVipOrMediaStateReceiver;
	private UnlockBroadcastReceiver mBroadcastReceiver;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private int mScreenWidth = 0;
	/**
	 * Index of the currently selected tab. The grid and pager handlers compare it with the new
	 * position to tell whether the user moved left.
	 */
	private int mLastSelectedValue = 0;
	/**
	 * Highest tab index treated as visible in the strip. It starts at 3, so tabs 0 to 3 count as
	 * on screen before any scrolling.
	 */
	private int mScrollViewShowMaxIndex;
	/**
	 * Set once the strip has been scrolled right. The pager handler only scrolls back left while
	 * this is true.
	 */
	private boolean mIsScrollViewScrolled = false;
    private int mTypeId;
    /**
     * Tab index the caller asked to open after loading, or -1 for none. goATab resets it to -1
     * after use, so it is applied once.
     */
    private int needToGoPos;
    private boolean mIsFromKindergarten;
    private List<TabCode> mLists;
    Button refreshBtn;
    public ImageView mShadeLeftIv;
    public ImageView mShadeRightIv;
    private ColumHorizontalScrollView mColumnHorizontalScrollView;

    @Override
    protected int getContainerLayout() {
        return R.layout.view_colum_horizontal_scroll;
    }

    /**
     * Disabling shows a cancelable loading dialog, and cancelling that dialog cancels the pending
     * requests. Enabling dismisses the dialog. Both steps are skipped if no refresh button was
     * found.
     */
    protected void setRefreshEnabled(boolean enabled) {
        if (refreshBtn != null) {
            if (enabled) {
                dismissLoadingProgress();
            } else {
                showLoadingDialog(getResources().getString(R.string.get_list_data_loading), true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        cancelRequests();
                    }
                });
            }
            refreshBtn.setEnabled(enabled);
        }
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setHeaderAreaGone();
        initView();
	}

    private void initView() {
        mContext = this;
        this.mIsScrollViewScrolled = false;
        this.mScrollViewShowMaxIndex = 3;
        mColumnHorizontalScrollView = (ColumHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
        refreshBtn = (Button)findViewById(R.id.btn_refresh);
        String title = getIntent().getStringExtra("title");
        this.mIsFromKindergarten = getIntent().getBooleanExtra("is_from_kindergarten", false);
        mSelectAreaRL = (RelativeLayout) findViewById(R.id.select_area_rl);
        mGridView = (GridView) findViewById(R.id.gridview);
        mTabNameGridViewAdapter = new TabNameGridViewAdapter(mContext);
        mGridView.setAdapter(mTabNameGridViewAdapter);
        ((TextView) findViewById(R.id.head_title)).setText(Util.nullAsNil(title));
        findViewById(R.id.delete_iv).setOnClickListener(this);

        // -1 means no tab is preselected. The link type id defaults to 1 when the intent has none.
        this.needToGoPos = getIntent().getIntExtra("school_sub_links_type_pos", -1);
        mTypeId = getIntent().getIntExtra("school_links_type_ids", 1);
        // Posting defers the request until after initView returns, so the pager, tab strip and
        // scroll view bound below are set before any result is handled.
        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                getLinksSubTypes(false);
            }
        });

        columnLayout = (RelativeLayout) findViewById(R.id.rl_column);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // ViewPager raises limits below 1 to 1, so the neighbouring page on each side is still
        // kept.
        mViewPager.setOffscreenPageLimit(0);
        mShadeLeftIv = (ImageView) findViewById(R.id.shade_left);
        mShadeRightIv = (ImageView) findViewById(R.id.shade_right);
        mScrollTabs = (ScrollTabs) findViewById(R.id.st_tabs);

        mColumnHorizontalScrollView.setParam(this, mScreenWidth, mScrollTabs, mShadeLeftIv, mShadeRightIv, columnLayout);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRefreshEnabled(false);
                getLinksSubTypes(true);
            }
        });
        // Refresh stays disabled, with the loading dialog shown, until the first request ends.
        this.setRefreshEnabled(false);
        findViewById(R.id.head_title).setOnClickListener(this);
        // Both receivers hold references to the activity's fragment list, so they must be
        // unregistered in onDestroy.
        mBroadcastReceiver = new UnlockBroadcastReceiver();
        IntentFilter filter = new IntentFilter("childedu.action.ACTION_UNLOCK_MEDIA");
        this.registerReceiver(mBroadcastReceiver, filter);
        this.mVipOrMediaStateReceiver = new VipOrMediaStateReceiver();
        IntentFilter filter1 = new IntentFilter("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE");
        registerReceiver(mVipOrMediaStateReceiver, filter1);
    }

    /**
     * Requests the sub-types of mTypeId. When the payload has a list, it rebuilds the tabs, caches
     * the result for 86400 seconds (one day) under a key ending in the type id, and rewinds the
     * strip to tab 0. end re-enables the refresh button and dismisses the dialog.
     */
    private void getLinksSubTypes(final boolean isForceRefresh) {
        API.schoolGetLinksSubTypes(mTypeId, new CallBack<ResultSchoolLinksType>() {
            @Override
            public void prepare(String url, AjaxParams params) {
            }

            @Override
            public void success(ResultSchoolLinksType resptPackage) {
                if (resptPackage != null && resptPackage.getData() != null) {
                    Log.i(TAG, "getLinksSubTypes success");
                    if (updateViewByData(resptPackage)) {
                        ApplicationHolder.getInstance().getACache().put(LINKS_CACHE_KEY + mTypeId, resptPackage, 86400);
                        // Scrolls left by the selected index times the tab width, moving the strip
                        // back toward tab 0. For example, with tab 5 selected and 100-pixel tabs
                        // it scrolls by -500. The fields below then return to their initial
                        // values.
                        mColumnHorizontalScrollView.scrollRight(mLastSelectedValue * -mScrollTabs.getTabWidth());
                        mScrollTabs.changeTabCursor(0);
                        mLastSelectedValue = 0;
                        mScrollViewShowMaxIndex = 3;
                        mIsScrollViewScrolled = false;
                    }
                } else {
                    Log.e(TAG, "getLinksSubTypes resp error");
                }
            }

            @Override
            public void failure(int errorNo, AppException e) {
                Log.e(TAG, "getLinksSubTypes failure, %s", e.getMessage());
                Utilities.showShortToast(mContext, e.getErrorMessage());
            }

            @Override
            public void end() {
                setRefreshEnabled(true);
            }
        });
    }

    /**
     * Returns true whenever the payload has a data list, even an empty one, after rebuilding every
     * fragment and listener. Returns false for a null payload or a null list.
     */
    private boolean updateViewByData(ResultSchoolLinksType resptPackage) {
        boolean ret = false;
        if (resptPackage == null || resptPackage.getData() == null) {
            return false;
        }
        List<ResultSchoolLinksType.Data> list = resptPackage.getData();
        if (list != null) {
            // The pager is detached and the old fragments are removed before the new adapter is
            // set. Otherwise FragmentPagerAdapter would find fragments already tagged for the same
            // positions and reuse them instead of calling getItem.
            if (mFragments != null && !mFragments.isEmpty()) {
                mViewPager.setAdapter(null);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                for (Fragment old : mFragments) {
                    ft.remove(old);
                }
                ft.commitAllowingStateLoss();
                // Executing at once makes the removals finish before the new fragments are created
                // and attached below.
                getSupportFragmentManager().executePendingTransactions();
            }
            mLists = new ArrayList<TabCode>();
            mFragments = new ArrayList<Fragment>();
            for (int i = 0; i < list.size(); ++i) {
                ResultSchoolLinksType.Data data = list.get(i);
                TabCode _tabCode = new TabCode(data.getType_id(), data.getType_name());
                mLists.add(_tabCode);
                LinksTabFragment fragment = new LinksTabFragment();
                Bundle bundle = new Bundle();
                // A sub-type with no media types falls back to media type "1".
                if (Util.isNullOrNil(data.getMedia_types())) {
                    bundle.putString("media_type", "1");
                } else {
                    bundle.putString("media_type", data.getMedia_types());
                }
                bundle.putString("type_name", data.getType_name());
                bundle.putInt("school_links_type_ids", mTypeId);
                bundle.putInt("key_typeid", data.getType_id());
                fragment.setArguments(bundle);
                mFragments.add(fragment);
            }
            mTabNameGridViewAdapter.addData(mLists);
            mScrollTabs.setParams(this, mLists);
            mScrollTabs.setOnItemClickListener(new ScrollTabs.OnItemClickListener() {
                @Override
                public void onItemClick(int position, TabCode tabTemp) {
                    mViewPager.setCurrentItem(position);
                    mScrollTabs.changeTabCursor(position);
                    mLastSelectedValue = position;
                }
            });
            // Picking from the grid can jump to any tab, so the strip is shifted by several tab
            // widths at once. Example with 10 tabs and a visible max of 3: picking 6 scrolls right
            // by 3 tab widths and sets the max to 6. Picking the last tab clears the scrolled
            // flag.
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        mIsScrollViewScrolled = false;
                    }
                    if (position > mScrollViewShowMaxIndex && position <= mLists.size() - 1) {
                        mColumnHorizontalScrollView
                                .scrollRight((position - mScrollViewShowMaxIndex) * mScrollTabs.getTabWidth());
                        mIsScrollViewScrolled = true;
                        mScrollViewShowMaxIndex = position;
                        if (position == mLists.size() - 1) {
                            mIsScrollViewScrolled = false;
                        }
                    }
                    // Moving left to 3 or more below the visible max scrolls back so the tab sits
                    // second from the left edge. With a max of 6, picking 2 scrolls by -(6 - 2 - 4
                    // + 2) = -2 tab widths and sets the max to 4.
                    if (position < mLastSelectedValue) {
                        if ((mScrollViewShowMaxIndex) - position >= 3) {
                            // position - mScrollViewShowMaxIndex + 4 -> 补齐 scrollView 遮挡部分
                            mColumnHorizontalScrollView.scrollRight(-(mScrollViewShowMaxIndex - position - 4 + 2)
                                    * mScrollTabs.getTabWidth());
                            mScrollViewShowMaxIndex = position + 4 - 2;
                        }
                    }
                    // Grid picks update the pager and strip themselves and hide the picker once a
                    // tab is chosen.
                    mLastSelectedValue = position;
                    mViewPager.setCurrentItem(position);
                    mScrollTabs.changeTabCursor(position);
                    mSelectAreaRL.setVisibility(View.GONE);
                }
            });
            LinkListViewPagerAdapter adapter = new LinkListViewPagerAdapter(getSupportFragmentManager());
            adapter.setmFragments(mFragments);
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int index) {

                }

                @Override
                public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int index) {
                    mViewPager.setCurrentItem(index);
                    if (mScrollTabs != null) {
                        mScrollTabs.changeTabCursor(index);
                    }
                    if (index == 0) {
                        mIsScrollViewScrolled = false;
                    }
                    // Reaching or passing the visible max, except on the last tab, scrolls right
                    // by one tab width and raises the max by one. Example: selecting 3 while the
                    // max is 3 scrolls one tab and sets the max to 4.
                    if (index >= mScrollViewShowMaxIndex && index < mLists.size() - 1) {
                        mColumnHorizontalScrollView.scrollRight(mScrollTabs.getTabWidth());
                        mIsScrollViewScrolled = true;
                        mScrollViewShowMaxIndex++;
                    }
                    // Moving left to a tab exactly 3 below the max, after a rightward scroll,
                    // scrolls back one tab width and lowers the max by one. Example: with a max of
                    // 5, swiping from 3 to 2 scrolls left and sets the max to 4.
                    if (index < mLastSelectedValue
                            && mIsScrollViewScrolled
                            && ((mScrollViewShowMaxIndex) - index) == 3) {
                        mColumnHorizontalScrollView.scrollRight(-mScrollTabs.getTabWidth());
                        mScrollViewShowMaxIndex--;
                    }
                    mLastSelectedValue = index;
                }
            });
            mViewPager.setAdapter(adapter);
            mViewPager.setCurrentItem(0);
            mColumnHorizontalScrollView.shade_ShowOrHide();
            // A requested tab is opened after a 1000 ms delay, and only when it falls within the
            // new fragment count.
            if (this.needToGoPos != -1 && this.mFragments != null && this.needToGoPos < this.mFragments.size()) {
                MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goATab();
                    }
                }, 1000);
            }
            ret = true;
        }

        return ret;
    }


    /**
     * Pager adapter that serves pages straight from a list the caller supplies. setmFragments must
     * be called before the pager asks for getCount or getItem, because both read that list.
     */
    public static class LinkListViewPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> mFragments;

		public List<Fragment> getmFragments() {
			return mFragments;
		}

		public void setmFragments(List<Fragment> mFragments) {
			this.mFragments = mFragments;
		}

		public LinkListViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}


		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Fragment getItem(int index) {
			return mFragments.get(index);
		}
	}

    /**
     * Scrolls the strip right by one tab fewer than the target, so the tab before it stays in
     * view. It also sets the visible max to the target plus 2, kept between 3 and the last index.
     * Example with 10 tabs and a target of 5: it scrolls 4 tab widths, sets the max to 7 and sets
     * the scrolled flag.
     */
    private void goATab() {
        this.mColumnHorizontalScrollView.scrollRight((this.needToGoPos - 1) * this.mScrollTabs.getTabWidth());
        this.mScrollViewShowMaxIndex = Math.max(3, Math.min(mLists.size() - 1, this.needToGoPos + 2));
        this.mIsScrollViewScrolled = this.needToGoPos > 1;
        this.mLastSelectedValue = this.needToGoPos;
        mViewPager.setCurrentItem(this.needToGoPos);
        this.mScrollTabs.changeTabCursor(this.needToGoPos);
        this.needToGoPos = -1;
    }

    @Override
    public void goBack(View v) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		// The title toggles the grid picker only after tabs have loaded. The delete icon always
		// hides the picker.
		if (v.getId() == R.id.head_title) {
			if (mLists != null) {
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

	@Override
	public void onDestroy() {
		// Both receivers were registered in initView and are unregistered before super.onDestroy.
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		if (mVipOrMediaStateReceiver != null) {
			unregisterReceiver(mVipOrMediaStateReceiver);
		}
		super.onDestroy();
	}

	/**
	 * On a media unlock broadcast, casts every page to LinksTabFragment and has each one drop its
	 * cache and reload.
	 */
	private class UnlockBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("childedu.action.ACTION_UNLOCK_MEDIA")) {
				if (mFragments != null) {
					for (int idx = 0; idx < mFragments.size(); idx++) {
						LinksTabFragment xx = (LinksTabFragment) mFragments.get(idx);
						if (xx != null) {
							xx.clearCache();
							xx.refreshData();
						}
					}
				}
			}
		}
	}

	/**
	 * Does the same cache clear and reload for every page when a VIP or media purchase state
	 * update is broadcast.
	 */
	private class VipOrMediaStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE")) {
				if (mFragments != null) {
					for (int idx = 0; idx < mFragments.size(); idx++) {
						LinksTabFragment xx = (LinksTabFragment) mFragments.get(idx);
						if (xx != null) {
							xx.clearCache();
							xx.refreshData();
						}
					}
				}
			}
		}
	}
}
