/*
 * Shows a paged, pull-to-refresh list of hot articles, taken from the latest-message list of
 * API.getDailyMsg responses. Page 1 is read from the app cache when it holds items, otherwise
 * fetched; a non-empty page 1 response is cached for a day. Pull-down asks for the page after
 * currentPage while hasNextPage allows it, and pull-up reloads page 1. updateUIByData clears the
 * adapter on page 1, inserts the new items at the front and, on page 1, scrolls to the end.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 幼教 - 热点文章模块
 */
public class HotArticleActivity extends NewBaseActivity {
    private static final String TAG = "childedu.HotArticleActivity";
    private Context mContext;

    private TextView tipTv; // 提示TV
    private PullToRefreshListView listView; // 资源列表分页显示
    private HotArticleAdapter adapter; // 资源列表适配器
    /**
     * Sent with every request; initView sets it to 4.
     */
    private int type; // 消息类型

    /**
     * Advanced only by a response whose latest list is non-empty.
     */
    private int currentPage = 1; // 当前翻页Page
    /**
     * Turned off when is_continue is not 1 on a page-1 result, or is 0 on a later page; after
     * that, pull-down only shows a toast.
     */
    private boolean hasNextPage = true; // 是否还有下一页
    /**
     * Stored as hot_article_cache_ plus the page number; only page 1 is written.
     */
    private static final String CACHE_KEY = "hot_article_cache"; // 缓存中的key
    /**
     * 86400, one day in seconds, the cache lifetime.
     */
    private static final int CACHE_EXPIRER = 1 * 24 * 60 * 60; // 缓存过期时间

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_hot_article;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(getIntent().getStringExtra("title"));
        initView();
    }

    /**
     * 初始化界面元素
     */
    private void initView() {
        mContext = this;
        type = 4; // 设置消息类型

        tipTv = (TextView) findViewById(R.id.hot_article_tips);
        listView = (PullToRefreshListView) findViewById(R.id.hot_article_listview);
        // Here pull-down loads the next page and pull-up reloads page 1, the reverse of the
        // daily-story screen.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        adapter = new HotArticleAdapter(mContext);
        listView.setAdapter(adapter);

        // The first load runs after 100 ms on the main thread, may use the cache, and shows the
        // loading dialog.
        MyHandlerThread.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                getData(false, 1, true);
            }
        }, 100);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!hasNextPage) {
                    Utilities.showShortToast(mContext, R.string.class_album_is_last_page);
                    // Posted to the main thread so the pull indicator is reset after this callback
                    // returns.
                    MyHandlerThread.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    });
                } else {
                    // Asks for the page after the last one that returned items.
                    getData(true, currentPage + 1, false);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Skips the cache and reloads page 1, which clears the adapter.
                getData(true, 1, false);
            }
        });
    }

    /**
     * 拉取数据方法，其中首先判断是否应该从缓存拿数据
     * 如果是，则从缓存中拿而不经过网络拉取
     *
     * @param needToRefresh  是否需要通过网络拉取新数据
     * @param dataPage       请求拉取数据的网络页数
     * @param isToShowDialog 是否弹出进度对话框
     */
    private void getData(boolean needToRefresh, final int dataPage, boolean isToShowDialog) {
        // 先从缓存中获取有效数据
        ResultDailyMsg result = (ResultDailyMsg) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY + "_" + String.valueOf(dataPage));

        // Only the latest list counts here: a cached entry whose latest list is null or empty
        // forces a request.
        if (needToRefresh || result == null || result.getData() == null ||
                result.getData().getLast_msg_list() == null || result.getData().getLast_msg_list().size() == 0) {
            // 如果需要拉取新的数据或者缓存中的数据为空，则拉取新数据
            if (isToShowDialog) {
                showCancelableLoadingProgress();
            }

            API.getDailyMsg(type, Utilities.getUtypeInSchool(mContext), dataPage, new CallBack<ResultDailyMsg>() {
                @Override
                public void prepare(String url, AjaxParams params) {
                }

                @Override
                public void success(ResultDailyMsg result) {
                    // A response without a latest list is only logged, so the UI and hasNextPage
                    // stay as they were.
                    if (result == null || result.getData() == null ||
                            result.getData().getLast_msg_list() == null) {
                        Log.i(TAG, "getHotArticleMsg success, but data null");
                    } else {
                        // An empty latest list still updates the UI and can end paging, but it
                        // neither moves currentPage nor is cached.
                        if (result.getData().getLast_msg_list().size() > 0) {
                            currentPage = result.getPage();
                        }

                        updateUIByData(result, dataPage);

                        // 将数据保存到Cache
                        if (result.getData().getLast_msg_list().size() > 0 && dataPage == 1) {
                            ApplicationHolder.getInstance().getACache().put(CACHE_KEY + "_" + String.valueOf(dataPage),
                                    result, CACHE_EXPIRER);
                        }
                    }
                }

                @Override
                public void failure(int retCode, AppException error) {
                    Log.e(TAG, "getHotActicleMsg failure; retCode = " + retCode + " " + error.getErrorMessage());
                    Utilities.showShortToast(mContext, error.getErrorMessage());
                }

                @Override
                public void end() {
                    // Resets the pull indicator and the dialog for this request.
                    listView.onRefreshComplete();
                    dismissLoadingProgress();
                }
            });
        } else {
            // Draws the cached page directly, without a request.
            updateUIByData(result, dataPage);
        }
    }

    /**
     * 根据获得的result和dataPage来更新界面
     *
     * @param result        请求获得的结果
     * @param dataPage      查询的页数
     */
    private void updateUIByData (ResultDailyMsg result, int dataPage) {
        if (result != null && result.getData() != null && result.getData().getLast_msg_list() != null) {
            // 如果是重新刷新，需要先把现在存的清除掉
            if (result.getPage() == 1 || dataPage == 1) {
                adapter.clear();

                // 能够显示的下一页
                if (result.getIs_continue() == 1) {
                    hasNextPage = true;
                } else {
                    hasNextPage = false;
                }
            } else {
                if (result.getIs_continue() == 0) {
                    hasNextPage = false;
                }
            }

            // Items are formatted and then each is added at index 0 in turn, so a page holding A,
            // B, C ends up as C, B, A above any earlier rows.
            List<ResultDailyMsg.DailyContentMsg.ClassContentMsg> childList =
                    Utilities.formatMediaInfoData(result.getData().getLast_msg_list()); // 子类
            for (int i = 0; i < childList.size(); i++) {
                adapter.addData(0, childList.get(i)); // 插在最前面
            }

            // 第一页时滚动到列表末尾
            if (dataPage == 1) {
                // On page 1 the selection is put past the last item (count plus one), so the list
                // opens at its end.
                listView.getRefreshableView().setSelection(adapter.getCount() + 1);
            }
        } else {
            // Shown when the result, its data or its latest list is null.
            Utilities.showShortToast(mContext, R.string.no_message);
        }
    }
}
