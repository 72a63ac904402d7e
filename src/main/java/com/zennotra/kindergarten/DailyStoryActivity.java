/*
 * Shows a paged, pull-to-refresh list of daily stories and passes a tapped item to the media
 * player. Page 1 is read first from the app cache, under a key built from CACHE_KEY and the page
 * number. A pull, or a cache with no items, sends a request through API.getDailyMsg instead. Each
 * result goes to updateUIByData, which resets or extends the shared list, the adapter's content
 * and the play list together, so a list row matches an entry in mediaList. currentPage and
 * hasNextPage are updated from each response and decide whether a pull-up asks for another page.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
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
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 幼教 - 每日故事模块
 */
public class DailyStoryActivity extends NewBaseActivity {
    private static final String TAG = "childedu.DailyStoryActivity";
    private Context mContext;

    private PullToRefreshListView listView; // 每日故事分页显示
    private DailyStoryAdapter adapter; // 每日故事适配器
    /**
     * Flattened items in display order, latest messages first and history after; on page 1
     * generateMediaList builds mediaList from it.
     */
    private List<ResultDailyMsg.DailyContentMsg.ClassContentMsg> list; // 保存拉取的消息列表
    /**
     * Page-1 content is kept here so later pages can append to its history list before it is
     * passed back to the adapter.
     */
    private ResultDailyMsg.DailyContentMsg dailyContentMsg; // INFO：消息列表
    /**
     * Play list handed to MediaApplication on a tap; entry i matches list row i once page 1 is
     * built.
     */
    private ArrayList<ResultSchoolMediaInfo.Data> mediaList; // 播放列表
    private int type; // 消息类型

    /**
     * Changed only by a response that carried at least one item, so an empty page does not advance
     * it.
     */
    private int currentPage = 1; // 当前翻页Page
    /**
     * Set from is_continue: any value other than 1 on page 1, or 0 on a later page, turns it off,
     * and then pull-up shows a last-page toast instead of sending a request.
     */
    private boolean hasNextPage = true; // 是否还有下一页
    /**
     * Entries are stored as this key plus "_" and the page number, e.g. daily_story_cache_1; only
     * page 1 is ever written.
     */
    private static final String CACHE_KEY = "daily_story_cache"; // 缓存中的key
    /**
     * 86400, one day in seconds, passed as the cache lifetime.
     */
    private static final int CACHE_EXPIRER = 1 * 24 * 60 * 60; // 缓存过期时间

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_daily_story;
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
        // Sent as the message type with every request in getData.
        type = 2; // 设置消息类型

        listView = (PullToRefreshListView) findViewById(R.id.daily_story_listview);
        // BOTH turns on pull-down, which reloads page 1, and pull-up, which loads the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        adapter = new DailyStoryAdapter(mContext);
        listView.setAdapter(adapter);

        // Created here, before the delayed first load below fills it.
        list = new ArrayList<ResultDailyMsg.DailyContentMsg.ClassContentMsg>();

        // The first load runs 100 ms later on the main thread. It may use the cache (needToRefresh
        // false) and shows the loading dialog.
        MyHandlerThread.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                getData(false, 1, true);
            }
        }, 100);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always skips the cache and reloads page 1, which resets list, adapter
                // and mediaList.
                getData(true, 1, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!hasNextPage) {
                    Utilities.showShortToast(mContext, R.string.class_album_is_last_page);
                    // Posted to the main thread so the pull indicator is reset after this callback
                    // has returned.
                    MyHandlerThread.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    });
                } else {
                    // Asks for the page after the last one that returned items; such pages are
                    // never cached.
                    getData(true, currentPage + 1, false);
                }
            }
        });

        // 每日故事项点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The list's header takes position 0, so tapping row 1 plays mediaList entry 0.
                int index = position - 1; // 减掉head产生的偏移

                // INFO：跳转到播放器进行播放
                MediaApplication.getInstance(mContext).setMediaListAndPlayPos(mediaList, index);
                Intent mIntent = new Intent(mContext, MediaPlayerActivity.class);
                // The same index is passed to the player both through MediaApplication and as an
                // Intent extra.
                mIntent.putExtra("key_is_play_pos", index);
                mIntent.putExtra("key_is_play_new", true);
                mContext.startActivity(mIntent);
            }
        });
    }

    /**
     * 通过获得的数据生成列表
     *
     * @param isNew                 是否是新的List
     * @param classContentMsgList   传过来的列表
     */
    private void generateMediaList(boolean isNew,
                                   List<ResultDailyMsg.DailyContentMsg.ClassContentMsg> classContentMsgList) {
        // With isNew a fresh play list is made; otherwise items are appended, so mediaList must
        // already exist from an earlier page-1 call.
        if (isNew) {
            mediaList = new ArrayList<ResultSchoolMediaInfo.Data>();
        }

        // Each message becomes one media entry in the same order, which keeps list rows and play
        // entries aligned; null strings become empty through nullAsNil, while is_favorite is
        // copied as it is.
        for (int i = 0; i < classContentMsgList.size(); i++) {
            ResultSchoolMediaInfo.Data data = new ResultSchoolMediaInfo.Data();

            data.setIs_favorite(classContentMsgList.get(i).getIs_favorite());
            data.setMedia_id(Util.nullAsNil(classContentMsgList.get(i).getStory_id()));
            data.setName(Util.nullAsNil(classContentMsgList.get(i).getTitle()));
            data.setShort_desc(Util.nullAsNil(classContentMsgList.get(i).getContent()));
            data.setIs_audio(Util.nullAsNil(classContentMsgList.get(i).getIs_audio()));
            data.setThumb_img(Util.nullAsNil(classContentMsgList.get(i).getImage_url()));

            mediaList.add(data);
        }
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

        // The network is used when a refresh is asked for, when nothing is cached for this page,
        // or when both cached lists are null or empty; && binds tighter than ||, so the last two
        // tests form one case. Example: opening with a cached page 1 that holds 3 latest items
        // skips the request and draws from the cache.
        if (needToRefresh || result == null || result.getData() == null ||
                (result.getData().getHistory_msg_list() == null || result.getData().getHistory_msg_list().size() == 0) &&
                        (result.getData().getLast_msg_list() == null || result.getData().getLast_msg_list().size() == 0)) {
            // 如果需要拉取新的数据或者缓存中的数据为空，则拉取新数据
            if (isToShowDialog) {
                showCancelableLoadingProgress();
            }

            // The user type from getUtypeInSchool and the page number are sent along with the
            // type; the reply arrives in the callback below.
            API.getDailyMsg(type, Utilities.getUtypeInSchool(mContext), dataPage, new CallBack<ResultDailyMsg>() {
                @Override
                public void prepare(String url, AjaxParams params) {
                }

                @Override
                public void success(ResultDailyMsg result) {
                    // The response is only logged when both lists are null; if just one list is
                    // null, processing goes on.
                    if (result == null || result.getData() == null ||
                            (result.getData().getLast_msg_list() == null && result.getData().getHistory_msg_list() == null)) {
                        Log.i(TAG, "getDailyStoryMsg success, but data null");
                    } else {
                        // 任一列表可能为空
                        boolean hasData = (result.getData().getLast_msg_list() != null && result.getData().getLast_msg_list().size() > 0)
                                || (result.getData().getHistory_msg_list() != null && result.getData().getHistory_msg_list().size() > 0);
                        // The server's page number is kept only when at least one list has items.
                        if (hasData) {
                            currentPage = result.getPage();
                        }

                        // The UI is updated even for an empty page, so that is_continue can still
                        // turn hasNextPage off.
                        updateUIByData(result, dataPage);

                        // 将数据保存到Cache
                        if (hasData && dataPage == 1) {
                            // Only a non-empty page 1 is cached, so a later first load within a
                            // day can skip the network.
                            ApplicationHolder.getInstance().getACache().put(CACHE_KEY + "_" + String.valueOf(dataPage),
                                    result, CACHE_EXPIRER);
                        }
                    }
                }

                @Override
                public void failure(int retCode, AppException error) {
                    Log.e(TAG, "getDailyStoryMsg failure; retCode = " + retCode + " " + error.getErrorMessage());
                    Utilities.showShortToast(mContext, error.getErrorMessage());
                }

                @Override
                public void end() {
                    // Clears the pull indicator and the loading dialog that this request may have
                    // started.
                    listView.onRefreshComplete();
                    dismissLoadingProgress();
                }
            });
        } else {
            // Cached data is drawn directly, with no dialog and no request.
            updateUIByData(result, dataPage);
        }
    }

    /**
     * 根据获得的result来更新界面
     *
     * @param result        请求获得的结果
     * @param dataPage      查询的页数
     */
    private void updateUIByData(ResultDailyMsg result, int dataPage) {
        if (result != null && result.getData() != null) {
            // The list is reset only when both the server page and the requested page are 1. If
            // they disagree, the append branch below does nothing either, because it needs both to
            // differ from 1.
            if (result.getPage() == 1 && dataPage == 1) {
                adapter.clear();
                list.clear();

                // 能够显示的下一页
                if (result.getIs_continue() == 1) {
                    hasNextPage = true;
                } else {
                    hasNextPage = false;
                }

                dailyContentMsg = result.getData();
                adapter.setDailyContentMsg(dailyContentMsg); // 更新DailyContentMsg
                // Latest items go first and history after, so the adapter's first
                // last_msg_list.size() rows are the latest ones and the rest are history.
                if (result.getData().getLast_msg_list() != null) {
                    list.addAll(Utilities.formatMediaInfoData(result.getData().getLast_msg_list()));
                }
                if (result.getData().getHistory_msg_list() != null) {
                    list.addAll(Utilities.formatMediaInfoData(result.getData().getHistory_msg_list()));
                }

                // The play list is rebuilt from the same list, keeping row i and mediaList entry i
                // in step.
                generateMediaList(true, list);
                adapter.addData(list);
            } else {
                if (result.getIs_continue() == 0) {
                    hasNextPage = false;
                }

                // Later pages add only their history items. These go into dailyContentMsg's
                // history, so the adapter's section labels see the whole history, and also into
                // list, the adapter and mediaList.
                if (result.getPage() != 1 && dataPage != 1 && dailyContentMsg != null
                        && result.getData().getHistory_msg_list() != null) {
                    if (dailyContentMsg.getHistory_msg_list() != null) {
                        dailyContentMsg.getHistory_msg_list().addAll(Utilities.formatMediaInfoData(result.getData().getHistory_msg_list()));
                    }

                    adapter.setDailyContentMsg(dailyContentMsg); // 更新DailyContentMsg
                    list.addAll(result.getData().getHistory_msg_list());
                    adapter.addData(Utilities.formatMediaInfoData(result.getData().getHistory_msg_list()));

                    generateMediaList(false, Utilities.formatMediaInfoData(result.getData().getHistory_msg_list()));
                }
            }
        } else {
            // Shown when the result or its data is null.
            Utilities.showShortToast(mContext, R.string.no_message);
        }
    }
}
