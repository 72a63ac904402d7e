/*
 * Shows a two-column, pull-to-refresh grid of class albums, loaded page by page from the server
 * and cached by album type and page. onCreate wires the views and reads the title, the
 * self-publish flag and the album type from the intent. After a short delay it loads page 1 and
 * the user's role. Pulling down reloads page 1 from the network, and pulling up asks for the next
 * page while mHasNextPage holds. getData either serves a cached page or calls API.getAlbum, and
 * both paths end in updateUIByData, which replaces the adapter content for page 1 and appends for
 * later pages. A popup on the header button opens album creation or puts the adapter into delete
 * mode, which the back key and the cancel button leave again.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultAlbumSingle.Album;
import com.brilemex.child.entity.ResultAlbums;
import com.brilemex.child.entity.ResultPermissionInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.HeaderGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshHeaderGridView;

import java.io.Serializable;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

public class ClassAlbumListActivity extends NewBaseActivity implements View.OnClickListener {
    private static final String TAG = "childedu.ClassAlbumListActivity";
    private Context mContext;
    private PullToRefreshHeaderGridView mGridView;
    /**
     * Inflated from empty_view and added once as the grid's header view, so it sits above the
     * album cells.
     */
    private View mEmptyView;  //为瀑布流添加一个头布局
    private ClassAlbumListAdapter mPostListAdapter;
    private TextView mNoAlbumTipsTv;
    private Button mPublishBtn;
    private RelativeLayout mBottomRL; //删除相册时，底部菜单栏
    private Button mCancelBtn;
    /**
     * True while the adapter shows delete controls and the bottom bar is visible; back() checks it
     * to leave delete mode instead of finishing.
     */
    private boolean mIsShowDelteRL;
    /**
     * Set by a pull-down and cleared after the next non-empty page-1 success, so the "no latest"
     * toast only follows a user's pull and not a programmatic reload.
     */
    private boolean mIsPullDownRefresh;
    /**
     * Album id of the first item in the last non-empty page 1 fetched from the network, or -1
     * before any. A fresh page 1 that starts with the same id means nothing new arrived.
     */
    private int mLatestAlbumId;

    /**
     * Defaults to 1 and is replaced in onCreate by the key_album_type extra. It is part of every
     * cache key and every album request.
     */
    private int mAlbumType = 1;// 相册类型
    /**
     * Taken from the server's page number on non-empty responses only, so an empty result does not
     * move it. Pull-up asks for mCurrentPage + 1.
     */
    private int mCurrentPage = 1; //当前页
    /**
     * Starts true so the first pull-up fetches; updateUIByData sets it from the response's
     * is_continue flag.
     */
    private boolean mHasNextPage = true;

    /**
     * Collects every album passed to the adapter. It is replaced by a new list before the initial
     * load and before each pull-down, and grows otherwise.
     */
    private ArrayList<Album> mAlbums;

    /**
     * Album cache keys are prefix + album type + "_" + page. For example, a self-published list of
     * type 1, page 2 uses cache_key_class_album_list_self_1_2.
     */
    private static final String CACHE_KEY_SELF = "cache_key_class_album_list_self_";//自己相册
    private static final String CACHE_KEY_NORMAL = "cache_key_class_album_list_normal_";//老师为班级发布的相册
    /**
     * Per instance, so each screen keeps its own prefix. onCreate sets it from the intent.
     */
    private String CACHE_KEY = CACHE_KEY_NORMAL;

    /**
     * onActivityResult reads these two codes: an upload result triggers a delayed reload of page
     * 1, and an add-album result triggers a reload only when it carries an album.
     */
    public static final int REQUEST_CODE_UPLOAD_IMAGE = 10;
    public static final int REQUEST_CODE_ADD_ALBUM = 11;
    private boolean mIsSelfPublish;//是否是老师自己的相册

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_class_album_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        // 初始化
        mIsPullDownRefresh = false;
        mIsShowDelteRL = false;
        mLatestAlbumId = -1;
        String headTitle = getIntent().getStringExtra("title");
        setHeaderTitle(Util.nullAsNil(headTitle));
        mAlbums = new ArrayList<Album>();

        mNoAlbumTipsTv = (TextView) findViewById(R.id.no_data_tips_tv);
        mPublishBtn = (Button) findViewById(R.id.header_common_right_btn);
        mBottomRL = (RelativeLayout) findViewById(R.id.class_album_list_bottom_layout);
        mCancelBtn = (Button) findViewById(R.id.class_album_list_cancel_button);
        mCancelBtn.setOnClickListener(this);

        // The prefix depends on this flag, so self-published lists and class lists never read each
        // other's cache entries.
        mIsSelfPublish = getIntent().getBooleanExtra("is_self_publish", false);
        if (mIsSelfPublish) {
            CACHE_KEY = CACHE_KEY_SELF;
        } else {
            CACHE_KEY = CACHE_KEY_NORMAL;
        }
        mAlbumType = getIntent().getIntExtra("key_album_type", 1);

        mGridView = (PullToRefreshHeaderGridView) findViewById(R.id.class_album_gridview);
        mEmptyView = LayoutInflater.from(mContext).inflate(R.layout.empty_view, null);
        mGridView.getRefreshableView().addHeaderView(mEmptyView); //将布局添加到mGridView中
        // Mode.BOTH turns on both gestures, which map to onPullDownToRefresh and onPullUpToRefresh
        // below.
        mGridView.getRefreshableView().setNumColumns(2);
        mGridView.setMode(PullToRefreshBase.Mode.BOTH);
        // The adapter gets the page-1 cache key for the current prefix and type, the same key that
        // getData writes after a non-empty page-1 response.
        mPostListAdapter = new ClassAlbumListAdapter(this, mAlbumType, CACHE_KEY + mAlbumType + "_1");
        // Only user type 2 gets the header button made visible and wired to onClick, which opens
        // the add/delete popup.
        if (Utilities.getUtypeInSchool(this) == 2) {
            mPublishBtn.setVisibility(View.VISIBLE);
            mPublishBtn.setBackgroundResource(R.drawable.more_sangedian_xx);
            mPublishBtn.setOnClickListener(this);
        }

        // The first load runs 100 ms later on the main thread with forceRefresh false. It uses a
        // cached page 1 if there is one, and shows the loading dialog only if it goes to the
        // network.
        MyHandlerThread.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                mAlbums = new ArrayList<Album>();
                getData(false, 1, false, true);
                getPermissionInfo(false);
            }
        }, 100);
        mGridView.setAdapter(mPostListAdapter);
        mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderGridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                mIsPullDownRefresh = true;
                mNoAlbumTipsTv.setVisibility(View.GONE);
                // A pull-down starts a new mirror list; the adapter itself is cleared later by
                // updateUIByData once page 1 arrives.
                mAlbums = new ArrayList<Album>();
                // forceRefresh true skips the cache and isSetRefreshig keeps the pull indicator
                // shown. The role is refetched as well.
                getData(true, 1, true, false);
                getPermissionInfo(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                Log.i(TAG, "onPullUpToRefresh");
                mIsPullDownRefresh = false;
                MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // With no next page, onRefreshComplete must still be called, or the
                        // pull-up indicator stays on screen.
                        if (!mHasNextPage) {
                            mGridView.onRefreshComplete();
                            Utilities.showShortToast(ClassAlbumListActivity.this, R.string.class_album_is_last_page);
                        } else {
                            // For example, after page 2 has loaded, mCurrentPage is 2 and this
                            // requests page 3.
                            getData(true, mCurrentPage + 1, true, false);
                        }
                    }
                }, 50);
            }
        });
        setHeaderLeftButton(0, R.drawable.ic_array_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    /**
     * 获取权限信息
     *
     * @param isRefresh 是否直接发起网络请求
     */
    private void getPermissionInfo(boolean isRefresh) {
        // Users of type 1 return here, so the adapter never gets a role id for them.
        if (mContext == null || mPostListAdapter == null || Utilities.getUtypeInSchool(mContext) == 1) {
            return;
        }

        ResultPermissionInfo permissonInfo = null;
        try {
            // A read error is only printed and counts as a cache miss, so the request goes to the
            // network.
            permissonInfo = (ResultPermissionInfo) ApplicationHolder.getInstance().getACache().getAsObject("cache_key_permissions_info");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The cached role is used unless isRefresh is set, so a pull-down always asks the server
        // again.
        if (!isRefresh && permissonInfo != null && permissonInfo.getData() != null) {
            Log.i(TAG, "getPermissionInfo hit cache");
            int role_id = permissonInfo.getData().getRole_id();
            mPostListAdapter.setRole_id(role_id);
        } else {
            Log.i(TAG, "getPermissionInfo from net");
            API.getPermissionInfo(Utilities.getUtypeInSchool(mContext), new CallBack<ResultPermissionInfo>() {

                @Override
                public void prepare(String url, AjaxParams params) {

                }

                @Override
                public void success(ResultPermissionInfo t) {
                    if (t != null && t.getData() != null) {
                        int role_id = t.getData().getRole_id();
                        mPostListAdapter.setRole_id(role_id);
                        // The whole result is stored under one shared key with a cache time of
                        // 900, against 180 for album pages.
                        ApplicationHolder.getInstance().getACache().put("cache_key_permissions_info", t, 900);
                    } else {
                        Log.v(TAG, "get permissionInfo success, but data null");
                    }
                }

                @Override
                public void failure(int retCode, AppException e) {
                    Log.v(TAG, "get permissionInfo failure, errorCode = " + e.getCode() + "; errorMsg = " + e.getErrorMessage());
                }

                @Override
                public void end() {

                }

            });
        }
    }


    /**
     * Turns the header button off during an album request and back on in the request's end
     * callback, so the popup cannot open mid-load.
     */
    private void setRightBtn(boolean enable) {
        mPublishBtn.setEnabled(enable);
    }

    /**
     * 获取相册列表
     *
     * @param forceRefresh   是否直接发起网络请求
     * @param dataPage       数据的页码
     * @param isSetRefreshig 是否设置下来刷新
     * @param showLoadingDlg 是否显示等待对话框
     */
    private void getData(boolean forceRefresh, final int dataPage, final boolean isSetRefreshig, final boolean showLoadingDlg) {
        ResultAlbums albums = null;
        try {
            // The cache is read even when forceRefresh is true; the result is then ignored by the
            // check below.
            albums = (ResultAlbums) ApplicationHolder.getInstance().getACache()
                    .getAsObject(CACHE_KEY + mAlbumType + "_" + dataPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!forceRefresh && albums != null && albums.getData() != null) {
            Log.i(TAG, "getData hit cache, albumType = %s", mAlbumType);
            updateUIByData(albums, dataPage);
        } else {
            Log.i(TAG, "getData from net, albumType = %s ", mAlbumType);
            if (isSetRefreshig) {
                // Shows the pull indicator from code, so the user sees the reload even when it did
                // not start with a gesture.
                mGridView.setRefreshing();
            }
            setRightBtn(false);
            API.getAlbum(1, Utilities.getUtypeInSchool(this), mIsSelfPublish, mAlbumType, 0, dataPage,
                    new CallBack<ResultAlbums>() {
                        @Override
                        public void prepare(String url, AjaxParams params) {
                            // Only the first load and the reloads from onActivityResult pass true
                            // here; pull gestures rely on the grid's own indicator.
                            if (showLoadingDlg) {
                                showCancelableLoadingProgress();
                            }
                        }

                        @Override
                        public void end() {
                            dismissLoadingProgress();
                            mGridView.onRefreshComplete();
                            setRightBtn(true);
                        }

                        @Override
                        public void success(ResultAlbums t) {
                            if (t != null && t.getData() != null) {
                                Log.i(TAG, "getAlbum success, page=%s, is_continue=%s", t.getPage(), t.getIs_continue());
                                if (t.getData().size() > 0) {
                                    // The page comes from the server's reply, not from dataPage,
                                    // so the next pull-up follows what the server says it
                                    // returned.
                                    mCurrentPage = t.getPage();
                                }
                                updateUIByData(t, dataPage);

                                // Only a non-empty page 1 is cached, so later pages always miss
                                // the cache and come from the network.
                                if (t.getData().size() > 0 && dataPage == 1) {
                                    Log.i(TAG, "save cache " + CACHE_KEY + mAlbumType);
                                    ApplicationHolder.getInstance().getACache()
                                            .put(CACHE_KEY + mAlbumType + "_" + dataPage, t, 180);
                                    // For example, if the last page 1 began with album 57 and a
                                    // pull-down returns 57 first again, the user is told there is
                                    // nothing newer.
                                    if (mIsPullDownRefresh && mLatestAlbumId == t.getData().get(0).getAlbum_id()) {
                                        Utilities.showShortToast(mContext, R.string.no_latest_message);
                                    }
                                    mIsPullDownRefresh = false;
                                    mLatestAlbumId = t.getData().get(0).getAlbum_id();
                                }
                            } else {
                                Log.i(TAG, "getAlbum success, but data null");
                                // A null result or null data list leaves the grid and mHasNextPage
                                // as they were.
                                Utilities.showLongToast(mContext, R.string.no_album_info);
                            }
                        }

                        @Override
                        public void failure(int retCode, AppException e) {
                            Log.e(TAG, "getAlbum failure");
                            // The failure shows the server's error message appended to a fixed
                            // prefix.
                            Utilities.showShortToast(mContext, "获取相册列表失败：" + e.getErrorMessage());
                        }
                    });
        }
    }

    /**
     * 根据返回内容更新UI
     *
     * @param t
     * @param targetPage 获取到的指定页
     */
    private void updateUIByData(ResultAlbums t, int targetPage) {
        if (t != null && t.getData() != null) {
            // Page-1 mode applies when either the server's page or the requested page is 1. It
            // clears the adapter and sets mHasNextPage straight from is_continue, where 1 means
            // more pages.
            if (t.getPage() == 1 || targetPage == 1) {
                // An empty page 1 shows the "no albums" tip; a non-empty one hides it.
                if (t.getData().size() <= 0) {
                    mNoAlbumTipsTv.setVisibility(View.VISIBLE);
                } else {
                    mNoAlbumTipsTv.setVisibility(View.GONE);
                }
                mPostListAdapter.clear();
                if (t.getIs_continue() == 1) {
                    mHasNextPage = true;
                } else {
                    mHasNextPage = false;
                }
            } else {
                // Later pages can only turn paging off. For example, page 3 with is_continue 0
                // sets false, and only a new page 1 can set it true again.
                if (t.getIs_continue() == 0) {
                    mHasNextPage = false;
                }
            }
            // New albums are appended to both the adapter and the mirror list, so on page 1 the
            // adapter holds exactly this page after the clear above.
            mPostListAdapter.addData(t.getData());
            mAlbums.addAll(t.getData());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult " + requestCode + "," + resultCode + "," + data);
        // Cancelled results are ignored, so no reload happens.
        if (RESULT_OK == resultCode) {
            if (requestCode == REQUEST_CODE_UPLOAD_IMAGE) {
                // After an upload, the grid scrolls to the top and page 1 is reloaded from the
                // network 100 ms later with the loading dialog.
                MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mGridView.getRefreshableView().setSelection(0);
                        getData(true, 1, true, true);
                    }
                }, 100);
            }
            if (requestCode == REQUEST_CODE_ADD_ALBUM) {
                // The created album is read from the returned intent; without the key_album extra
                // the list is left as it is.
                Serializable album = data.getSerializableExtra("key_album");
                if (album != null) {
                    getData(true, 1, true, true);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_common_right_btn:
                showPopupWindow(v);
                break;
            case R.id.class_album_list_cancel_button:
                mIsShowDelteRL = false;
                resetSomeUI();
                break;
            default:
                break;
        }
    }

    /**
     * 显示添加相册与删除相册的小窗口
     *
     * @param view
     */
    private void showPopupWindow(View view) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_add_delete_album, null);
        TextView addAlbumTv = (TextView) contentView.findViewById(R.id.add_album_tv);
        TextView deleteAlbumTv = (TextView) contentView.findViewById(R.id.delete_album_tv);
        // The popup is focusable and sized to its content; setting a background drawable lets a
        // tap outside close it.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Anchored just below the header button that opened it.
        popupWindow.showAsDropDown(view);

        deleteAlbumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Delete mode is not entered when the adapter has no albums, so the bottom bar
                // never shows over an empty grid.
                if (mPostListAdapter == null || mPostListAdapter.getDataSource().size() == 0) {
                    return;
                }
                mPostListAdapter.setShowDelteRL(true);
                mBottomRL.setVisibility(View.VISIBLE);
                mIsShowDelteRL = true;
            }
        });

        // 添加相册
        addAlbumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (mPostListAdapter == null) {
                    return;
                }
                // The new album screen receives the current album type, and its result comes back
                // under REQUEST_CODE_ADD_ALBUM.
                Intent intent = new Intent(mContext, ClassAlbumAddActivity.class);
                intent.putExtra("key_album_type", mAlbumType);
                startActivityForResult(intent, REQUEST_CODE_ADD_ALBUM);
            }
        });
    }

    /*
     * 重写物理返回键推出界面的操作
     */
    @Override
    public void onBackPressed() {
        // The hardware back key takes the same path as the header back button, so it first leaves
        // delete mode.
        back();
    }

    /**
     * The first back press in delete mode only restores the normal grid; a second press finishes
     * the activity.
     */
    private void back() {
        if (mIsShowDelteRL) {
            mIsShowDelteRL = false;
            resetSomeUI();
        } else {
            finish();
        }
    }

    /**
     * Hides the bottom bar and turns off the adapter's delete mode; callers clear mIsShowDelteRL
     * themselves before calling it.
     */
    private void resetSomeUI() {
        mBottomRL.setVisibility(View.GONE);
        mPostListAdapter.setShowDelteRL(false);
    }
}
