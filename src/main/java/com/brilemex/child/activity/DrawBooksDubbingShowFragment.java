/*
 * Shows one tab's picture-book items in a paged pull-to-refresh list, with an optional header that
 * holds a banner, a search box and a dubbing entry row. The tab comes from the constructor or from
 * the arguments bundle. initView builds the views, wires refresh and praise callbacks, schedules
 * the first load and registers a broadcast receiver. getData may render a cached page, then always
 * requests the page from one of two API calls. updateUIByData applies each result to the adapter
 * and to the shared paging fields mCurrentPage and mHasNextPage.
 */
package com.brilemex.child.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.ConstantInfo;
import com.brilemex.child.adapter.DrawBooksAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.AdvBean;
import com.brilemex.child.entity.ResultAD;
import com.brilemex.child.entity.ResultDailySync;
import com.brilemex.child.entity.ResultDrawBooksIndex;
import com.brilemex.child.entity.ResultShowTab;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.PraiseHandler;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

/**
 * Acts as its own click listener for the header dubbing row, the search button and the banner
 * image, dispatching on view id in onClick.
 */
public class DrawBooksDubbingShowFragment extends BaseFragment implements View.OnClickListener{

    private final static String TAG = "childedu.DrawBooksDubbingShowFragment";
    /**
     * Cache keys are this prefix plus the tab code, "_" and the page number. For example, tab code
     * "7" and page 1 give "cache_key_draw_books_story_show_7_1".
     */
    private final static String CACHE_KEY = "cache_key_draw_books_story_show_";
    /**
     * Selected in initView when the header is hidden, so that variant's cached pages never mix
     * with the header variant's.
     */
    private final static String CACHE_KEY_BY_TIME = "cache_key_draw_books_story_show_by_time";
    private String mCacheKey = CACHE_KEY;

    private TextView mTipTv;
    private PullToRefreshListView mListView;
    private DrawBooksAdapter mAdapter;
    private EditText mSearchEt;

    private ImageView mBannerIv;

    /**
     * Last page number that returned at least one item; a pull-up requests this value plus one.
     */
    private int mCurrentPage = 1;
    /**
     * Set from the server's is_continue flag; pull-up only fetches when it is true.
     */
    private boolean mHasNextPage = true;
    /**
     * True only during a pull-down reload, so the "no latest message" toast never shows for the
     * initial load or for pull-up.
     */
    private boolean mIsPullDownRefresh;
    /**
     * msg_id of the first item on the last non-empty page 1; starts at 0.
     */
    private int mLatestId;
    
    private ResultShowTab.TabMediaShow mTabMediaShow;
    private ArrayList<ResultShowTab.TabMediaShow> mLists;
    private int mIndexPosition;
    private boolean mIsHideHeader;

    private DubbingBroadcastReceiver mReceiver;

    /**
     * The system uses this constructor when it re-creates the fragment, so every field must then
     * come from the arguments bundle read in initView.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public DrawBooksDubbingShowFragment() {}

    /**
     * Values set here are replaced in initView whenever an arguments bundle is present.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public DrawBooksDubbingShowFragment(ResultShowTab.TabMediaShow tabShow, ArrayList<ResultShowTab.TabMediaShow> lists, int position, boolean isHideHeader) {
        mTabMediaShow = tabShow;
        mLists = lists;
        mIndexPosition = position;
        mIsHideHeader = isHideHeader;
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_draw_books_story_show;
    }

    /**
     * initView must run first, because addListener uses mBannerIv and the header views that
     * initView finds.
     */
    @Override
    public void init() {
        initView();
        addListener();
    }
    private void initView() {
        // Reads keys "item", "item_list", "position" and "is_hide_header_part". mTabMediaShow must
        // be non-null after this, since later code calls getCode on it.
        Bundle bundle = getArguments();
        if(null != bundle){
            mTabMediaShow = (ResultShowTab.TabMediaShow)bundle.getSerializable("item");
            mLists = (ArrayList<ResultShowTab.TabMediaShow>)bundle.getSerializable("item_list");
            mIndexPosition = bundle.getInt("position", 0);
            mIsHideHeader = bundle.getBoolean("is_hide_header_part", false);
        }

        mTipTv = (TextView)mRootView.findViewById(R.id.draw_books_story_show_tip_tv);
        mListView = (PullToRefreshListView)mRootView.findViewById(R.id.draw_books_story_show_listview);
        // BOTH lets pull-down reload page 1 and pull-up load the next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        View headerView = LayoutInflater.from(mActivity).inflate(R.layout.activity_draw_books_story_show_headerview, null);

        mBannerIv = (ImageView)headerView.findViewById(R.id.draw_books_story_show_banner_iv);
        mSearchEt = (EditText)headerView.findViewById(R.id.draw_books_story_show_search_et);

        // With the header hidden, the tip text is pushed down by 30 dp, rounded to pixels. For
        // example, density 2.0 gives 60.5, truncated to 60.
        if (mIsHideHeader) {
        	 mCacheKey = CACHE_KEY_BY_TIME;
        	 RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mTipTv.getLayoutParams();
             layoutParams.topMargin = (int)(30 * Util.getDensity(mActivity) + 0.5);
             mTipTv.setLayoutParams(layoutParams);
		}else {
			  // The header is added only in this branch, so getHeaderViewsCount, used in
			  // updateSingleItemInListview, is 1 here and 0 when it is hidden. Before API 19,
			  // ListView needs header views added before setAdapter, which is why this runs first.
			  mListView.getRefreshableView().addHeaderView(headerView);
		}

         mAdapter = new DrawBooksAdapter(mActivity, true, true, mTabMediaShow.getCode());
         mListView.setAdapter(mAdapter);
         mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsPullDownRefresh = true;
                mTipTv.setVisibility(View.GONE);
                // Forces a network reload of page 1 without a loading dialog; updateUIByData
                // clears the adapter when that page arrives.
                getData(true, false, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsPullDownRefresh = false;

                // The page check runs on the main thread after 50 ms. With no next page, it only
                // ends the refresh animation and shows a last-page toast.
                MyHandlerThread.postToMainThreadDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!mHasNextPage) {
                            mListView.onRefreshComplete();
                            Utilities.showShortToast(mActivity, R.string.class_album_is_last_page);
                        } else {
                            getData(true, false, mCurrentPage + 1);
                        }
                    }
                }, 50);
            }
        });

         // A praise change redraws just the affected row instead of notifying the whole adapter.
         mAdapter.setmPraiseListener(new PraiseHandler() {
            @Override
            public void onPraiseListener(String type, int msgid, int dataposition, boolean like) {
                updateSingleItemInListview(dataposition);
            }
        });
         // The first load is posted so it runs after init returns. It allows a cache hit and shows
         // the loading dialog.
         MyHandlerThread.postToMainThread(new Runnable() {

            @Override
            public void run() {
                getData(false, true, 1);
            }
        });
         // Registered on the hosting activity; onDestroy unregisters it.
         mReceiver = new DubbingBroadcastReceiver();
         IntentFilter filter = new IntentFilter(DubbingBroadcastReceiver.ACTION_DUBBING_UPDATE);
         mActivity.registerReceiver(mReceiver, filter);
    }

    /**
     * isForce skips showing cached data, isShowLoadingDlg controls the dialog in prepare, and
     * pageNum picks the page. A valid cached page is rendered first when not forced, and the
     * network request still follows, so the list can be drawn twice: cached, then fresh.
     */
    private void getData(boolean isForce, final boolean isShowLoadingDlg, final int pageNum) {
        ResultDrawBooksIndex result = null;
        try{
            // Any exception from the cache read leaves result null, which falls through to the
            // network request.
            result = (ResultDrawBooksIndex)ApplicationHolder.getInstance().getACache().getAsObject(mCacheKey+mTabMediaShow.getCode() + "_" + pageNum);
        }catch(Exception e){
            e.printStackTrace();
        }
        if(null != result && null!=result.getData() 
                && null!=result.getData().getPicbook_info()
                && null != result.getData().getList()
                &&!isForce){
            updateUIByData(result, pageNum);
            Log.v(TAG, "get data hit cache");
        }
        Log.v(TAG, "get data from net");
        // is_video_dubbing == 1 selects the video resource call, passing the kindergarten flag.
        // Any other value selects the picture-book call, passing the user type. The two success
        // handlers match except that the video one hides avatars.
        if (mTabMediaShow.getIs_video_dubbing() == 1) {
            API.getDrawVideoResourceListInfo(com.brilemex.child.sdk.Util.isKindergarten(mActivity), mTabMediaShow.getCode(), pageNum, mIsHideHeader, new CallBack<ResultDrawBooksIndex>() {

                @Override
                public void prepare(String url, AjaxParams params) {
                    if (isShowLoadingDlg) {
                        showLoadingDialog("");
                    }
                }

                @Override
                public void success(ResultDrawBooksIndex result) {
                    if (null != result && null != result.getData()
                            && null != result.getData().getPicbook_info()
                            && null != result.getData().getList()) {
                        Log.i(TAG, "getDrawBooksIndexData success, page=%s, is_continue=%s",
                                result.getPage(), result.getIs_continue());

                        // An empty page leaves mCurrentPage unchanged. For example, with
                        // mCurrentPage 3, an empty page 4 keeps it at 3, so the next pull-up asks
                        // for page 4 again.
                        if (result.getData().getList().size() > 0) {
                            mCurrentPage = result.getPage();
                        }
		    			// Applies only to the video branch; it runs before updateUIByData adds the
		    			// rows, so new rows bind without avatars.
		    			if (mAdapter != null) {
		    				mAdapter.setHideAvatar(true);
		    			}
                        updateUIByData(result, pageNum);
                        // Only page 1 is cached, with a lifetime value of 7200; later pages always
                        // come from the network or are skipped.
                        if (pageNum == 1) {
                            if(result.getData().getList().size() > 0){
                                ApplicationHolder.getInstance().getACache().put(mCacheKey+mTabMediaShow.getCode()  + "_" + pageNum, result, 7200);
                                // On pull-down, an unchanged first msg_id means nothing new
                                // arrived, so the toast is shown. The id is then stored for the
                                // next comparison.
                                if(mIsPullDownRefresh && mLatestId == result.getData().getList().get(0).getMsg_id()){
                                    Utilities.showShortToast(mActivity, R.string.no_latest_message);
                                }
                                mLatestId = result.getData().getList().get(0).getMsg_id();
                            }else{
                                // An empty page 1 removes its cache entry so a later cache hit
                                // cannot show items that are no longer listed.
                                ApplicationHolder.getInstance().getACache().remove(mCacheKey+mTabMediaShow.getCode()  + "_" + pageNum);
                            }
                        }
                    } else {
                        // A response missing data, picbook_info or list leaves the list and paging
                        // state untouched.
                        Log.v(TAG, "getDrawBooksIndexData success, but data null");
                    }
                }

                @Override
                public void failure(int retCode, AppException exception) {
                    Log.e(TAG, "getDrawBooksIndexData failure, code = " + exception.getCode() + "; errormsg = " + exception.getErrorMessage());
                    // Shows the error message from the exception as a toast.
                    Utilities.showShortToast(mActivity, exception.getErrorMessage());
                }

                @Override
                public void end() {
                    // Closes any loading dialog and stops the pull-to-refresh animation started by
                    // either gesture.
                    dismissLoadingDialog();
                    mListView.onRefreshComplete();
                }
            });
        } else {
            // Picture-book branch; same success, failure and end handling as above except for the
            // avatar setting.
            API.getDrawBooksIndexData(Utilities.getUtypeInSchool(mActivity), mTabMediaShow.getCode(), pageNum, mIsHideHeader, new CallBack<ResultDrawBooksIndex>() {

                @Override
                public void prepare(String url, AjaxParams params) {
                    if (isShowLoadingDlg) {
                        showLoadingDialog("");
                    }
                }

                @Override
                public void success(ResultDrawBooksIndex result) {
                    if (null != result && null != result.getData()
                            && null != result.getData().getPicbook_info()
                            && null != result.getData().getList()) {
                        Log.i(TAG, "getDrawBooksIndexData success, page=%s, is_continue=%s",
                                result.getPage(), result.getIs_continue());

                        if (result.getData().getList().size() > 0) {
                            mCurrentPage = result.getPage();
                        }

                        updateUIByData(result, pageNum);
                        if (pageNum == 1) {
                            if(result.getData().getList().size() > 0){
                                ApplicationHolder.getInstance().getACache().put(mCacheKey+mTabMediaShow.getCode()  + "_" + pageNum, result, 7200);
                                if(mIsPullDownRefresh && mLatestId == result.getData().getList().get(0).getMsg_id()){
                                    Utilities.showShortToast(mActivity, R.string.no_latest_message);
                                }
                                mLatestId = result.getData().getList().get(0).getMsg_id();
                            }else{
                                ApplicationHolder.getInstance().getACache().remove(mCacheKey+mTabMediaShow.getCode()  + "_" + pageNum);
                            }
                        }
                    } else {
                        Log.v(TAG, "getDrawBooksIndexData success, but data null");
                    }
                }

                @Override
                public void failure(int retCode, AppException exception) {
                    Log.e(TAG, "getDrawBooksIndexData failure, code = " + exception.getCode() + "; errormsg = " + exception.getErrorMessage());
                    Utilities.showShortToast(mActivity, exception.getErrorMessage());
                }

                @Override
                public void end() {
                    dismissLoadingDialog();
                    mListView.onRefreshComplete();
                }
            });
        }
    }

    private void getAdvData() {
        ResultDailySync.SyncData.VipInfo vipInfo = ConstantInfo.getInstance().getmVipInfo();

        ArrayList<AdvBean> beanList = new ArrayList<AdvBean>();

        AdvBean bean37 = new AdvBean("image", "37", 1);
        beanList.add(bean37);

        String data = Util.getAdvRequestData(beanList);

        API.getAD(vipInfo.getIs_vip() + "", "-1", mTabMediaShow.getName(), data, new CallBack<ResultAD>() {

            @Override
            public void success(ResultAD data) {
                if (!com.brilemex.child.sdk.Util.isNullOrNil(data.getData().get(0).getResult().get(0).getSource())) {
                    ImageLoader.getInstance().displayImage(data.getData().get(0).getResult().get(0).getSource(), mBannerIv, Utilities.getOptions());
                    if (!com.brilemex.child.sdk.Util.isNullOrNil(data.getData().get(0).getResult().get(0).getLink())) {
                        mBannerIv.setTag(data.getData().get(0).getResult().get(0).getLink());
                    }
                }
            }

            @Override
            public void prepare(String url, AjaxParams params) {
            }

            @Override
            public void failure(int retCode, AppException exception) {
                com.brilemex.child.sdk.Log.e(TAG, retCode + "");
            }

            @Override
            public void end() {
            }
        });
    }

    /**
     * Also used for cached results. Banner image and link come from picbook_info. When the server
     * page or requested page is 1, the adapter is cleared and mHasNextPage follows is_continue. On
     * later pages, is_continue 0 turns paging off, and is_continue 1 leaves it as it was. For
     * example, page 3 with is_continue 0 appends its items and stops further pull-ups.
     */
    private void updateUIByData(ResultDrawBooksIndex result, int pageNum) {
        if(null != result && null != result.getData() 
                && null!=result.getData().getPicbook_info() 
                && null != result.getData().getList()){
            ResultDrawBooksIndex.DrawBooksData.Type tab = result.getData().getPicbook_info();
            
            if (!com.brilemex.child.sdk.Util.isNullOrNil(tab.getBanner_img())) {
                ImageLoader.getInstance().displayImage(tab.getBanner_img(), mBannerIv, Utilities.getOptions());
                if (!com.brilemex.child.sdk.Util.isNullOrNil(tab.getBanner_link())) {
                    // The link is kept as the banner's tag and opened by onClick. If the new
                    // banner has no link, the previous tag stays.
                    mBannerIv.setTag(tab.getBanner_link());
                }
            }
            // Either condition counts as a first page, so a forced page-1 reload replaces the list
            // rather than appending to it.
            if(result.getPage() == 1 || pageNum == 1){
                if(result.getData().getList().size() == 0){
                    // The tip text is shown only when a first page comes back empty.
                    mTipTv.setVisibility(View.VISIBLE);
                }else{
                    mTipTv.setVisibility(View.GONE);
                }
                mAdapter.clear();
                if(1 == result.getIs_continue()){
                    mHasNextPage = true;
                }else{
                    mHasNextPage = false;
                }
            }else if(result.getIs_continue() == 0){
                mHasNextPage = false;
            }
            mAdapter.addData(result.getData().getList());
        }
    }

    /**
     * Header row and search button get listeners only when the header is shown. The banner
     * listener is always set, though the banner is not on screen when the header is hidden.
     */
    private void addListener() {
        if (!mIsHideHeader) {
        	mRootView.findViewById(R.id.draw_books_story_show_headerview_dub_ll).setOnClickListener(this);
            mRootView.findViewById(R.id.draw_books_story_show_search_btn).setOnClickListener(this);
		}
        mBannerIv.setOnClickListener(this);
    }

    /**
     * mCacheKey is only switched in initView, so before init this uses the default prefix even for
     * a hidden-header tab.
     */
    public void clearCache() {
        // This removes only the page 1 entry stored under this tab's cache prefix and code.
        if (CACHE_KEY != null) {
            ApplicationHolder.getInstance().getACache().remove(mCacheKey + mTabMediaShow.getCode()  + "_" + 1);
        }
    }
    
    /**
     * Does nothing until initView has created the list; otherwise forces a page-1 reload with the
     * loading dialog.
     */
    public void refreshData() {
        if (mListView != null) {
            getData(true, true, 1);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The dubbing row opens the list activity with get_all set to 1 and no search text.
        if (viewId == R.id.draw_books_story_show_headerview_dub_ll) {
            Intent i_looking_more = new Intent(mActivity, DrawBooksListActivity.class);
            i_looking_more.putExtra("get_personal", "flag_search");
            i_looking_more.putExtra("get_all", 1);
            startActivity(i_looking_more);
        } else if (viewId == R.id.draw_books_story_show_search_btn) {
            // Blank or whitespace-only input shows a toast prompt and starts no activity;
            // otherwise the trimmed text is passed as "item".
            if (com.brilemex.child.sdk.Util.isNullOrNil(mSearchEt.getText().toString().trim())) {
                Utilities.showShortToast(mActivity, "请输入搜索内容");
            } else {
                Intent i_search = new Intent(mActivity, DrawBooksListActivity.class);
                i_search.putExtra("get_personal", "flag_search");
                i_search.putExtra("item", mSearchEt.getText().toString().trim());
                startActivity(i_search);
            }
        } else if (viewId == R.id.draw_books_story_show_banner_iv) {
            // The tag is the link stored by updateUIByData; with no tag the click does nothing.
            if (view.getTag() != null) {
                String link = (String)view.getTag();
                UIUtil.openWebView(mActivity, "", link);
            }
        }
    }
    

    @Override
    public void onDestroy() {
        if (mReceiver != null) {
            // Unregisters the receiver registered on the same activity in initView.
            mActivity.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    //更新指定播放位置的信息
    private void updateSingleItemInListview(int dataposition) {
        int visiblemaxposi = mListView.getRefreshableView().getFirstVisiblePosition(); 
        int visibleminposi = mListView.getRefreshableView().getLastVisiblePosition();
        // Rows are redrawn only when dataposition lies from first minus the header count up to,
        // but not including, last. The child index adds the header count. For example, with two
        // headers, first = 5 and dataposition = 4, the child index is 1.
        int headerCount = mListView.getRefreshableView().getHeaderViewsCount();
        if(dataposition >= (visiblemaxposi - headerCount) && dataposition < visibleminposi){
            int childindex = dataposition  - visiblemaxposi + headerCount;
            View view = mListView.getRefreshableView().getChildAt(childindex);
            // Passing the on-screen child as convertView makes the adapter rebind that row in
            // place.
            mAdapter.getView(dataposition, view, (ViewGroup)mListView.getRefreshableView());
        }
    }

    /**
     * Receives dubbing update broadcasts and passes the updated message id to the adapter.
     */
    private class DubbingBroadcastReceiver extends BroadcastReceiver {
        /**
         * Broadcasts with this action carry an int "msg_id" extra, read with default 0.
         */
        static final String ACTION_DUBBING_UPDATE = "childedu.action.ACTION_DUBBING_UPDATE";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_DUBBING_UPDATE)) {
                int msgid = intent.getIntExtra("msg_id", 0);
                // Only records the id on the adapter; no row is redrawn here.
                mAdapter.setmUpdateMsgId(msgid);
            }
        }
    }

}
