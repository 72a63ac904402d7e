/*
 * Shows two swipeable pages under one pair of radio tabs: a course media list and a forum thread
 * list. onCreate links the tabs to the ViewPager and calls initViewPager. initViewPager inflates
 * both pages, starts the first course load through getCourse and the first forum load through
 * changeForumList, then calls addListener for the course list's refresh and click handlers. Course
 * data comes from the in-memory field data1, then the app ACache, then the network. Forum data
 * arrives as JSON through ForumBusiness and is put into the forum adapter by loadForumData or
 * appendForumData. The forum request state (fid, filter, page) lives in shared fields read by the
 * sort tabs, pull-to-refresh and the search and post buttons.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.ParentCenterActivity;
import com.brilemex.child.activity.ShowLockActivity;
import com.brilemex.child.activity.forum.ForumNewPostActivity;
import com.brilemex.child.activity.forum.ForumSearchActivity;
import com.brilemex.child.adapter.SubForumListAdapter;
import com.brilemex.child.adapter2.MyViewPagerAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultSchoolTypeInfoWithMedias;
import com.brilemex.child.entity.ThreadData;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.model.ApiSubForum;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.util.JudgeUtil;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumAndCourseActivity extends NewBaseActivity {
    private final static String TAG = "childedu.ForumAndCourseActivity";
    /**
     * Prefix of the ACache key; the media type id is appended, so each type gets its own cache
     * entry.
     */
    private static final String CACHE_KEY_COURSE = "ForumAndCourseActivity_cache_course";

    /**
     * Media type sent to the course API and appended to CACHE_KEY_COURSE.
     */
    private String mMediaTypeId = "36";
    private MediaInfoListAdapter adapter1;
    /**
     * Last course response kept in memory; getCourse reuses it unless a refresh is forced. It
     * stays null until the first cache hit or network success.
     */
    private ResultSchoolTypeInfoWithMedias data1;

    /**
     * Forum id used for the first request; loadForumData overwrites it with the fid the server
     * returns, and goSearch and goPost pass on whatever value it holds then.
     */
    private String mFid = "194";
    /**
     * Request object built by changeForumList and reused by the pull-up handler. It must exist
     * before the first pull-up, which holds because initViewPager calls changeForumList during
     * setup.
     */
    private ApiSubForum apiSubForum;
    PullToRefreshListView subForumListView;
    private TextView forumSubjectNum, forumReplayNum;
    private ImageView forumUserAvatar, iv_arrow_last_post, iv_arrow_digest,
            iv_arrow_reply;
    private SubForumListAdapter adapter2;
    /**
     * Next page for pull-up loading. It starts at 2 because a full load fetches page 1, is reset
     * to 2 after each full load and grows by one after each successful append, so after a load the
     * pull-ups request pages 2, 3, 4 and so on.
     */
    private int forumPage = 2;
    /**
     * Current forum sort filter; setForumTitle handles the values "lastpost", "reply" and
     * "digest".
     */
    private String forumFilter = "lastpost";

    private PullToRefreshListView listView1;
    private ImageView courseBannerSmallIv;
    private ImageView courseBannerIv;
    private RadioGroup radioGroup;
    private ViewPager viewPager;
    private ForumBusiness forumBusiness;
    private Context mContext;

    // 触发下拉的时间
    private long lastRefreshTime = 0;

    /**
     * Banner mode read from the launching intent in initViewPager; updateCourseHeader shows the
     * large banner when it equals 10 and the small one otherwise.
     */
    private int courseMediaShowType;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_forum_and_course;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderAreaGone();
        mContext = this;
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Tabs drive the pager: the first button selects page 0 (course) and the second selects
        // page 1 (forum). onPageSelected keeps the reverse direction in step.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radiobutton1) {
                    viewPager.setCurrentItem(0);
                } else if (checkedId == R.id.radiobutton2) {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        // The first button is checked after the listener is registered, so the listener runs and
        // the tab state and the requested page both start on the course page.
        RadioButton radio = (RadioButton) radioGroup.getChildAt(0);
        radio.setChecked(true);
        initViewPager();
    }

    private void initViewPager() {
        LayoutInflater inflater = this.getLayoutInflater();
        // The course page reuses the media type layout with its list and two banner images; that
        // layout's forum header is hidden here.
        View courseView = inflater.inflate(R.layout.activity_media_type, null);
        listView1 = (PullToRefreshListView) courseView
                .findViewById(R.id.media_list_lv);
        courseBannerIv = (ImageView) courseView
                .findViewById(R.id.media_banner_iv);
        courseBannerSmallIv = (ImageView) courseView
                .findViewById(R.id.media_banner_small_iv);
        courseView.findViewById(R.id.layout_forum_detail_header).setVisibility(
                View.GONE);

        adapter1 = new MediaInfoListAdapter(this, 2, true);
        adapter1.setmParentTypeId(13);
        listView1.setAdapter(adapter1);

        // Without the extra, the default 10 selects the large banner in updateCourseHeader.
        courseMediaShowType = getIntent().getIntExtra(
                "school_show_type_banner",
                10);
        // data1 is still null at this point, so this call reads the ACache or the network, never
        // the in-memory branch.
        getCourse(false, null);

        // The forum page reuses the sub-forum layout; its title, state row and name are hidden
        // below, and its sort tabs, back, post and search views get click handlers.
        View forumView = inflater.inflate(R.layout.activity_sub_forum, null);

        forumSubjectNum = (TextView) forumView
                .findViewById(R.id.tv_subforum_subject);
        forumReplayNum = (TextView) forumView
                .findViewById(R.id.tv_subforum_reply);
        forumUserAvatar = (ImageView) forumView
                .findViewById(R.id.img_subforum_avatar);
        iv_arrow_last_post = (ImageView) forumView
                .findViewById(R.id.view_last_post_bottom_img);
        iv_arrow_digest = (ImageView) forumView
                .findViewById(R.id.view_digest_bottom_img);
        iv_arrow_reply = (ImageView) forumView
                .findViewById(R.id.view_reply_bottom_img);
        forumView.findViewById(R.id.title).setVisibility(View.GONE);

        forumView.findViewById(R.id.ll_subforum_state).setVisibility(View.GONE);
        forumView.findViewById(R.id.tv_subforum_name).setVisibility(View.GONE);

        // Each of the three sort tabs calls changeForumData with its own filter, and that method
        // reloads only when the filter actually changes.
        forumView.findViewById(R.id.sub_forum_latest_post_ll)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewLastPost(v);
                    }
                });
        forumView.findViewById(R.id.sub_forum_essence_ll).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewDigest(v);
                    }
                });
        forumView.findViewById(R.id.sub_forum_last_reply_ll)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewReply(v);
                    }
                });

        forumView.findViewById(R.id.btn_subforum_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        forumView.findViewById(R.id.sub_forum_post_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goPost(v);
                    }
                });
        forumView.findViewById(R.id.tv_subforum_title).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goSearch(v);
                    }
                });

        // Created before the changeForumList call below, which needs it for the first request.
        forumBusiness = new ForumBusiness(this);
        subForumListView = (PullToRefreshListView) forumView
                .findViewById(R.id.list_subforum);
        adapter2 = new SubForumListAdapter(this);
        subForumListView.setAdapter(adapter2);
        // Mode BOTH turns on pull-down to reload page 1 and pull-up to load the next page.
        subForumListView.setMode(PullToRefreshBase.Mode.BOTH);
        subForumListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 刷新数据
                        long currentRefreshTime = System.currentTimeMillis();
                        Log.e(TAG, "触发下拉，lastRefreshTime："
                                + lastRefreshTime);
                        Log.e(TAG, "触发下拉，currentRefreshTime："
                                + currentRefreshTime);
                        // Pull-downs less than 1500 ms apart are dropped. With a last refresh at
                        // 10,000 ms, a pull at 11,000 ms gives 1,000 and only ends the animation,
                        // while a pull at 12,000 ms gives 2,000 and reloads page 1 from the
                        // network. lastRefreshTime starts at 0, so the first pull always passes.
                        if (currentRefreshTime - lastRefreshTime > 1500L) {
                            lastRefreshTime = currentRefreshTime;
                            Log.e(TAG, "下拉成功，加载");
                            changeForumList(true, 1);
                        } else {
                            Log.e(TAG, "下拉失败，下拉消失");
                            onList2RefreshComplete();
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 加载更多
                        apiSubForum.fid = mFid;
                        // Reuses the request from the last full load, updated with the current
                        // fid, filter and next page number.
                        apiSubForum.filter = forumFilter;
                        apiSubForum.page = forumPage;

                        // Asks for network data. On success the page counter moves on before the
                        // rows are appended; on a network or server error it stays, so the next
                        // pull-up asks for the same page again.
                        forumBusiness.getSubForumData(apiSubForum, true,
                                new DataResponseCallBack() {
                                    @Override
                                    public void onSuccess(JSONObject subForum) {
                                        onList2RefreshComplete();
                                        forumPage++;
                                        appendForumData(subForum);
                                    }

                                    @Override
                                    public void onNetworkError(Context context) {
                                        onList2RefreshComplete();
                                    }

                                    @Override
                                    public void onServerError(Context context,
                                            JSONObject mResult) {
                                        onList2RefreshComplete();
                                    }

                                });
                    }
                });
        // First forum load of page 1, passing false so the network is not forced.
        changeForumList(false, 1);

        // Page order must match the tab order both listeners assume: the course view at index 0
        // and the forum view at index 1.
        List<View> views = new ArrayList<View>();
        views.add(courseView);
        views.add(forumView);
        viewPager.setAdapter(new MyViewPagerAdapter(null, views));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Checks the button whose index equals the selected page and unchecks the rest, so
                // swiping keeps the tabs in step; the tab listener then requests the page that is
                // already shown.
                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    if (position == i) {
                        RadioButton rb = (RadioButton) radioGroup
                                .getChildAt(i);
                        rb.setChecked(true);
                    } else {
                        RadioButton rb = (RadioButton) radioGroup
                                .getChildAt(i);
                        rb.setChecked(false);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // Attaches the course list's handlers; listView1 and adapter1 were created above and must
        // exist by now.
        addListener();

    }

    private void addListener() {
        // Only pull-down does anything on the course list; pull-up is left empty, so the course
        // list has no paging.
        listView1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                refreshView.setRefreshing();
                // Forces the network path; the animation of this view is ended in that request's
                // end() callback.
                getCourse(true, refreshView);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

            }
        });
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The first two rows of the list are not adapter items, so list row 2 maps to
                // adapter index 0 and taps on rows 0 and 1 are ignored.
                position -= 2;
                if (position >= 0) {
                    final ResultSchoolMediaInfo.Data item = (ResultSchoolMediaInfo.Data) adapter1
                            .getItem(position);
                    if (item != null) {
                        // Final copy of the index so the dialog's click listener can use it.
                        final int pos = position;
                        // Locked media for a non-VIP user on a VIP resource opens the lock screen
                        if ((item.isShareLocked() || item.getLocked() == 3)
                                && item.getIs_vip_member() == 0
                                && item.getIs_vip_res() == 1) {
                            // The lock screen receives the whole list and the tapped index, the
                            // same data the player gets.
                            Intent intent = new Intent(mContext,
                                    ShowLockActivity.class);
                            intent.putExtra("is_from_kindergarten",
                                    com.brilemex.child.sdk.Util.isKindergarten(mContext));
                            intent.putExtra("key_is_play_pos",
                                    position);
                            intent.putExtra("key_is_play_new", true);
                            intent.putExtra("item", (ArrayList) adapter1
                                    .getDataSource());
                            intent.putExtra(
                                    "school_links_type_ids",
                                    13);
                            startActivity(intent);
                        } else {
                            // The checks run in order: forbidden time of day, then the daily
                            // play-time limit, then the network type; the first that fails stops
                            // playback.
                            long currentTime = System.currentTimeMillis();
                            boolean isInForbidTime = Utilities
                                    .judgeCurrentTimeIsInForbidTime(mContext,
                                            currentTime);
                            if (isInForbidTime) {
                                // During a forbidden period the user sees a toast and is sent to
                                // the parent center instead of the player.
                                Utilities
                                        .showShortToast(mContext,
                                                "当前时间段禁止播放");
                                Intent intent = new Intent(mContext,
                                        ParentCenterActivity.class);
                                mContext.startActivity(intent);
                            } else {
                                // When the daily viewing time is used up, only a toast is shown
                                // and nothing opens.
                                if (!JudgeUtil
                                        .JudgePlayTimeIsCanPlay(mContext)) {
                                    Utilities
                                            .showShortToast(mContext,
                                                    "每天观看时间已超限");
                                    return;
                                }
                                // Off Wi-Fi the player starts only after the user confirms in a
                                // dialog; on Wi-Fi it starts at once.
                                if (Util.getNetworkType(mContext) != ConnectivityManager.TYPE_WIFI) {
                                    CustomDialog.Builder builder = new CustomDialog.Builder(
                                            mContext);
                                    builder.setMessage("您当前在非WIFI网络，播放音视频消耗手机流量，要继续播放吗？");
                                    builder.setTitle("提示");
                                    builder.setPositiveButton("继续播放",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                    Log.e(TAG, "onClick play");
                                                    // The playlist and start index are stored in
                                                    // MediaApplication before the player starts, and the
                                                    // same index also goes into the intent.
                                                    MediaApplication.getInstance(mContext)
                                                            .setMediaListAndPlayPos(
                                                                    (ArrayList) adapter1.getDataSource(),
                                                                    pos);
                                                    Intent intent = new Intent(
                                                            mContext,
                                                            MediaPlayerActivity.class);
                                                    intent.putExtra(
                                                            "key_is_play_pos",
                                                            pos);
                                                    intent.putExtra(
                                                            "key_is_play_new",
                                                            true);
                                                    intent.putExtra(
                                                            "school_links_type_ids",
                                                            13);
                                                    intent.putExtra(
                                                            "is_from_kindergarten",
                                                            com.brilemex.child.sdk.Util.isKindergarten(mContext));

                                                    startActivity(intent);
                                                }
                                            });
                                    builder.setNegativeButton("取消",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    // Not cancelable, so the dialog closes only through its
                                    // continue or cancel button.
                                    CustomDialog mDialog = builder.create();
                                    mDialog.setCancelable(false);
                                    mDialog.show();
                                } else {
                                    // Same launch as in the dialog's confirm path, without asking
                                    // first.
                                    MediaApplication
                                            .getInstance(mContext)
                                            .setMediaListAndPlayPos(
                                                    (ArrayList) adapter1
                                                            .getDataSource(),
                                                    position);
                                    Intent intent = new Intent(mContext,
                                            MediaPlayerActivity.class);
                                    intent.putExtra(
                                            "key_is_play_pos",
                                            position);
                                    intent.putExtra("key_is_play_new",
                                            true);
                                    intent.putExtra(
                                            "school_links_type_ids",
                                            13);
                                    intent.putExtra(
                                            "is_from_kindergarten",
                                            com.brilemex.child.sdk.Util.isKindergarten(mContext));

                                    startActivity(intent);
                                }
                            }
                        }
                    }

                }
            }
        });

    }

    /**
     * Fills the course list from the first source that has data: the in-memory response, then the
     * ACache entry, then the network. forceRefresh skips both local sources. refreshView is
     * non-null only for a pull-down, and its animation is ended only on the network path.
     */
    private void getCourse(boolean forceRefresh,
            final PullToRefreshBase<ListView> refreshView) {
        if (data1 != null && data1.getData() != null
                && data1.getData().getMedias() != null && !forceRefresh) {
            // Only this branch passes the media show type to the adapter; the cache and network
            // branches leave the adapter's current setting as it is.
            if (data1.getData().getType() != null)
                adapter1.setMediaShowType(data1.getData().getType()
                        .getMedia_show_type());
            updateCourseHeader(data1.getData());
            adapter1.clear();
            adapter1.addData(data1.getData().getMedias());
            adapter1.notifyDataSetChanged();
        } else {
            ResultSchoolTypeInfoWithMedias cacheData = null;
            // A failed cache read is printed and then treated as a miss.
            try {
                cacheData = (ResultSchoolTypeInfoWithMedias) ApplicationHolder
                        .getInstance().getACache()
                        .getAsObject(CACHE_KEY_COURSE + mMediaTypeId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Goes to the network when forced, or when the cached entry is missing or lacks data
            // or media.
            if (forceRefresh || cacheData == null || cacheData.getData() == null
                    || cacheData.getData().getMedias() == null) {
                Log.i(TAG, "getCourse from net");
                API.schoolGetTypeInfoWithMedias(mMediaTypeId, 0,
                        new CallBack<ResultSchoolTypeInfoWithMedias>() {
                            @Override
                            public void prepare(String url, AjaxParams params) {
                            }

                            @Override
                            public void success(
                                    ResultSchoolTypeInfoWithMedias t) {
                                Log.i(TAG,
                                        "getCourse success refreshView=%s",
                                        refreshView != null);
                                // A response without data leaves the list, data1 and the cache
                                // unchanged.
                                if (t != null && t.getData() != null) {
                                    data1 = t;
                                    updateCourseHeader(data1.getData());
                                    adapter1.clear();
                                    adapter1.addData(data1.getData()
                                            .getMedias());
                                    adapter1.notifyDataSetChanged();
                                    // Stored under the same key read above with a save time of 60
                                    // * 15, i.e. 900 seconds, so later calls within that window
                                    // hit the cache.
                                    ApplicationHolder
                                            .getInstance()
                                            .getACache()
                                            .put(
                                                    CACHE_KEY_COURSE
                                                            + mMediaTypeId, t,
                                                    60 * 15);
                                }
                            }

                            @Override
                            public void failure(int retCode, AppException e) {
                                // Failures are only logged, and the list keeps what it already
                                // showed.
                                Log.i(TAG, "getCourse failure %s",
                                        e.getMessage());
                            }

                            @Override
                            public void end() {
                                if (refreshView != null)
                                    refreshView.onRefreshComplete();
                            }
                        });
            } else {
                Log.i(TAG, "getCourse hit cache");
                data1 = cacheData;
                updateCourseHeader(data1.getData());
                adapter1.clear();
                adapter1.addData(data1.getData().getMedias());
                adapter1.notifyDataSetChanged();
            }
        }
    }

    /**
     * 数据是否从网络获取
     * 
     * @param isNetworkFirst
     *            是否从网路获取
     * @param page
     *            获取页码
     */
    private void changeForumList(boolean isNetworkFirst, int page) {
        Log.i(TAG, "switchDataOption %s, %s", isNetworkFirst, page);
        // Builds a new request every time, replacing the one the pull-up handler reuses.
        apiSubForum = new ApiSubForum();
        apiSubForum.fid = mFid;
        apiSubForum.filter = forumFilter;
        apiSubForum.page = page;
        setList2Refreshing();

        forumBusiness.getSubForumData(apiSubForum, isNetworkFirst, new DataResponseCallBack() {

                    @Override
                    public void onSuccess(JSONObject subForum) {
                        // A successful full load clears the old rows and resets the pull-up page
                        // to 2 before loadForumData fills the list. Errors leave the existing rows
                        // in place.
                        onList2RefreshComplete();
                        adapter2.clear();
                        forumPage = 2;
                        loadForumData(subForum, forumFilter);
                    }

                    @Override
                    public void onNetworkError(Context context) {
                        onList2RefreshComplete();
                    }

                    @Override
                    public void onServerError(Context context, JSONObject mResult) {
                        onList2RefreshComplete();
                    }

                });
    }

    /**
     * Reads inf.forum for the fid, the counts and the icon, then inf.threadlist for the rows,
     * which are added to adapter2. A missing key throws JSONException and stops the method there,
     * so later fields and the rows are skipped; the error is only logged.
     */
    public void loadForumData(JSONObject subForum, String filter) {
        // Filter and arrow are updated before parsing, so they change even when the JSON is
        // incomplete.
        forumFilter = filter;
        setForumTitle(filter);
        try {
            JSONObject inf = subForum.getJSONObject("inf");
            JSONObject json = inf.getJSONObject("forum");
            mFid = json.getString("fid");
            int tCount = json.getInt("threads");
            int rCount = json.getInt("posts");
            // Displayed counts are scaled and truncated to int: 10 threads show as 37 and 10 posts
            // as 67.
            forumSubjectNum.setText("" + (int) (tCount * 3.7));
            forumReplayNum.setText("" + (int) (rCount * 6.7));
            String avatarUrl = json.getString("icon");
            Utilities.imageLoader.displayImage(avatarUrl, forumUserAvatar,
                    Utilities.getAvatarOptions(true));
            JSONArray jsonArr = inf.getJSONArray("threadlist");
            if (jsonArr != null) {
                // fastjson maps each thread object to a ThreadData entry.
                List<ThreadData> list = JSON.parseArray(
                        jsonArr.toString(),
                        ThreadData.class);
                if (list != null) {
                    Log.i(TAG, "loadData %s", jsonArr != null);
                    adapter2.addData(list);
                    adapter2.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "ex in loadData, %s", e.getMessage());
            e.printStackTrace();
        }
    }
    
    
    /**
     * 加载更多
     * @param json
     */
    private void appendForumData(JSONObject json) {
        // An empty threadlist means there are no more pages and shows the all-loaded toast.
        // Otherwise the rows are parsed and added after the existing ones. Parse errors are only
        // printed.
        try {
            JSONArray array = json.getJSONObject("inf").getJSONArray(
                    "threadlist");
            int length = array.length();
            if (length == 0) {
                Utilities.showShortToast(this,
                        getString(R.string.all_load_done));
            } else {
                List<ThreadData> datas = JSON.parseArray(
                        array.toString(), ThreadData.class);
                adapter2.addData(datas);
                adapter2.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows only the arrow under the active sort tab; any other filter value leaves all three
     * arrows as they are.
     */
    public void setForumTitle(String filter) {
        if (filter.equals("lastpost")) {
            iv_arrow_last_post.setVisibility(View.VISIBLE);
            iv_arrow_digest.setVisibility(View.INVISIBLE);
            iv_arrow_reply.setVisibility(View.INVISIBLE);
        } else if (filter.equals("reply")) {
            iv_arrow_last_post.setVisibility(View.INVISIBLE);
            iv_arrow_digest.setVisibility(View.INVISIBLE);
            iv_arrow_reply.setVisibility(View.VISIBLE);
        } else if (filter.equals("digest")) {
            iv_arrow_last_post.setVisibility(View.INVISIBLE);
            iv_arrow_digest.setVisibility(View.VISIBLE);
            iv_arrow_reply.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示精华
     * 
     * @param view
     */
    private void viewDigest(View view) {
        changeForumData("digest");
    }

    /**
     * 显示最新发布
     * 
     * @param view
     */
    private void viewLastPost(View view) {
        changeForumData("lastpost");
    }

    /**
     * 查看回复
     * 
     * @param view
     */
    private void viewReply(View view) {
        changeForumData("reply");
    }

    /**
     * 根据条件查找数据
     * */
    private void changeForumData(String filter) {
        // Tapping the tab that is already active does nothing. A new filter is stored first, so
        // the reload and later pull-ups use it, and then page 1 is fetched from the network.
        if (!forumFilter.equals(filter)) {
            forumFilter = filter;
            setList2Refreshing();
            changeForumList(true, 1);
        }
    }

    private void setList2Refreshing() {
        // Refresh state changes are posted to the main thread through MyHandlerThread, so they run
        // there whichever thread calls this.
        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                subForumListView.setRefreshing();
            }
        });
    }

    private void onList2RefreshComplete() {
        // Ends the animation only when the list reports that it is refreshing at the moment of the
        // call.
        if (subForumListView.isRefreshing())
            MyHandlerThread.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    subForumListView.onRefreshComplete();
                }
            });
    }

    private void updateCourseHeader(
            ResultSchoolTypeInfoWithMedias.TypeWithMedias tm) {
        // Shows the type's banner only when the media list exists and the banner URL is non-empty;
        // otherwise both banner views keep their current state.
        if (tm.getMedias() != null
                && !com.brilemex.child.sdk.Util.isNullOrNil(tm.getType()
                        .getBanner_img())) {
            Log.i(TAG, "getTypeInfo Banner_img = %s", tm.getType()
                    .getBanner_img());
            ImageLoader.getInstance().displayImage(
                    tm.getType().getBanner_img(), courseBannerIv,
                    Utilities.getOptions());

            // courseMediaShowType picks the large view (10) or the small one and hides the other.
            if (courseMediaShowType == 10) {
                courseBannerIv.setVisibility(View.VISIBLE);
                courseBannerSmallIv.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(
                        tm.getType().getBanner_img(), courseBannerIv,
                        Utilities.getOptions());
            } else {
                courseBannerIv.setVisibility(View.GONE);
                courseBannerSmallIv.setVisibility(View.VISIBLE);

                ImageLoader.getInstance().displayImage(
                        tm.getType().getBanner_img(),
                        courseBannerSmallIv, Utilities.getOptions());
            }
        }
    }

    /**
     * 搜索帖子
     * 
     * @param view
     */
    private void goSearch(View view) {
        // Search is limited to the current forum id.
        Intent i = new Intent(this, ForumSearchActivity.class);
        i.putExtra("fid", mFid);
        startActivity(i);
    }

    /**
     * 发布
     * 
     * @param view
     */
    private void goPost(View view) {
        // Without login, a registration broadcast is sent and nothing else happens. When logged
        // in, the new-post screen opens with the forum id and this class's tag as the source.
        if (!Utilities.getLoginStatus(this)) {
            sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
            return;
        }
        if (Utilities.getLoginStatus(this)) {
            Intent i = new Intent(this, ForumNewPostActivity.class);
            i.putExtra("fid", mFid);
            i.putExtra("from", TAG);
            startActivity(i);
        } else {
            Utilities
                    .showShortToast(this, getString(R.string.need_login_first));
            ApplicationHolder.getInstance().getIApp()
                    .goToSignActivity(this, new Intent());
        }
    }
}
