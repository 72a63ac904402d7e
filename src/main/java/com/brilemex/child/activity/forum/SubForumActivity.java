/*
 * Browses one forum board a page at a time. load(page) asks ForumBusiness for the board's threads
 * under the current mFilter, fills the header from inf.forum, and parses inf.threadlist into
 * ThreadData, which either replaces the list (page 1) or is appended to it through
 * SubForumListAdapter. Pull down reloads page 1 and pull up asks for mPage + 1. The three filter
 * tabs switch mFilter, move the marker through showFilter and reload from page 1. mPage changes
 * only after a page has actually arrived, so an empty or failed later page can be asked for again.
 */
package com.brilemex.child.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.adapter.SubForumListAdapter;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.entity.ThreadData;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.ApiSubForum;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * One forum board ("fid"): its name and counts, its threads by the latest posts, the digest or
 * the latest replies, a page at a time (pull down for the first page, up for the next), and a
 * new post on the board.
 */
public class SubForumActivity extends NewBaseActivity {

    private static final String TAG = "childedu.SubForumActivity";

    /**
     * Set to this activity in onCreate; the click listeners and request callbacks use it for
     * toasts and intents.
     */
    private Context mContext;
    /**
     * "" rather than null when the extra is missing, so it can go into requests and extras as is.
     */
    private String mFid;
    /**
     * One of "lastpost", "digest" or "reply"; it is both the request's filter value and the key
     * that showFilter matches on.
     */
    private String mFilter = "lastpost";
    /**
     * Last page shown; the next pull-up asks for mPage + 1.
     */
    private int mPage = 1;
    private ForumBusiness mForumBusiness;
    private SubForumListAdapter mAdapter;
    private PullToRefreshListView mListView;
    private TextView mNameTv;
    private TextView mSubjectNumTv;
    private TextView mReplyNumTv;
    private ImageView mAvatarIv;
    private ImageView mLastPostIv;
    private ImageView mDigestIv;
    private ImageView mReplyIv;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_sub_forum;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The base header is hidden; the layout's own back button, wired below, finishes the
        // activity.
        setHeaderAreaGone();
        mFid = Util.nullAsNil(getIntent().getStringExtra("fid"));

        mNameTv = (TextView) findViewById(R.id.tv_subforum_name);
        mSubjectNumTv = (TextView) findViewById(R.id.tv_subforum_subject);
        mReplyNumTv = (TextView) findViewById(R.id.tv_subforum_reply);
        mAvatarIv = (ImageView) findViewById(R.id.img_subforum_avatar);
        mLastPostIv = (ImageView) findViewById(R.id.view_last_post_bottom_img);
        mDigestIv = (ImageView) findViewById(R.id.view_digest_bottom_img);
        mReplyIv = (ImageView) findViewById(R.id.view_reply_bottom_img);
        findViewById(R.id.btn_subforum_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.sub_forum_latest_post_ll).setOnClickListener(new FilterListener("lastpost"));
        findViewById(R.id.sub_forum_essence_ll).setOnClickListener(new FilterListener("digest"));
        findViewById(R.id.sub_forum_last_reply_ll).setOnClickListener(new FilterListener("reply"));
        findViewById(R.id.sub_forum_post_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login check runs on every tap, so a login made after the screen opened still
                // counts.
                if (!Utilities.getLoginStatus(mContext)) {
                    Utilities.showShortToast(mContext, getString(R.string.need_login_first));
                    return;
                }
                Intent i = new Intent(mContext, ForumNewPostActivity.class);
                i.putExtra("fid", mFid);
                // TAG goes along as "from", which the new-post screen writes to its log.
                i.putExtra("from", TAG);
                startActivity(i);
            }
        });

        mForumBusiness = new ForumBusiness(this);
        mListView = (PullToRefreshListView) findViewById(R.id.list_subforum);
        mAdapter = new SubForumListAdapter(this);
        mListView.setAdapter(mAdapter);
        // BOTH turns on pull-down and pull-up, which map to the two callbacks below.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                load(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                load(mPage + 1);
            }
        });
        showFilter();
        // First load, with the default "lastpost" filter and the marker already shown by
        // showFilter.
        load(1);
    }

    private class FilterListener implements View.OnClickListener {
        private final String mValue;

        FilterListener(String value) {
            mValue = value;
        }

        @Override
        public void onClick(View v) {
            // Tapping the tab that is already active does nothing, so paging is not reset and
            // nothing reloads.
            if (!mFilter.equals(mValue)) {
                // mFilter is set before load(1), because load reads it when it builds the request.
                mFilter = mValue;
                showFilter();
                load(1);
            }
        }
    }

    /**
     * Exactly one marker shows as long as mFilter holds one of the three values.
     */
    private void showFilter() {
        mLastPostIv.setVisibility(mFilter.equals("lastpost") ? View.VISIBLE : View.INVISIBLE);
        mDigestIv.setVisibility(mFilter.equals("digest") ? View.VISIBLE : View.INVISIBLE);
        mReplyIv.setVisibility(mFilter.equals("reply") ? View.VISIBLE : View.INVISIBLE);
    }

    /** the page of the board's threads by the filter; page 1 replaces the list, a later one adds to it */
    private void load(final int page) {
        ApiSubForum board = new ApiSubForum();
        board.fid = mFid;
        board.filter = mFilter;
        board.page = page;
        mForumBusiness.getSubForumData(board, true, new DataResponseCallBack() {

            @Override
            public void onSuccess(JSONObject subForum) {
                // The refresh indicator is stopped first, so it also ends on the early return
                // below.
                mListView.onRefreshComplete();
                JSONObject inf = subForum.optJSONObject("inf");
                JSONObject forum = inf == null ? null : inf.optJSONObject("forum");
                if (forum != null) {
                    mNameTv.setText(forum.optString("name"));
                    mSubjectNumTv.setText(forum.optString("threads"));
                    mReplyNumTv.setText(forum.optString("posts"));
                    Utilities.imageLoader.displayImage(forum.optString("icon"), mAvatarIv, Utilities.getAvatarOptions(true));
                }
                JSONArray threads = inf == null ? null : inf.optJSONArray("threadlist");
                // The org.json array is turned back into text and parsed by fastjson into
                // ThreadData objects; list is null when inf or threadlist is missing.
                List<ThreadData> list = threads == null ? null : JSON.parseArray(threads.toString(), ThreadData.class);
                // An empty later page means the end: a toast shows, and the list and mPage stay as
                // they are. For example, with mPage at 3 a pull-up asks for 4; if page 4 is empty,
                // mPage stays 3 and the next pull asks for 4 again.
                if (page > 1 && (list == null || list.isEmpty())) {
                    Utilities.showShortToast(mContext, getString(R.string.all_load_done));
                    return;
                }
                // The list is cleared only once the first page has arrived, so old rows stay
                // visible during a reload and after a failed one.
                if (page == 1) {
                    mAdapter.clear();
                }
                mPage = page;
                mAdapter.addData(list);
                Log.i(TAG, "forum %s page %d: %d threads", mFid, page, list == null ? 0 : list.size());
            }

            @Override
            public void onNetworkError(Context context) {
                // Both error callbacks only stop the refresh indicator; mPage and the rows stay,
                // so pulling again retries the same page.
                mListView.onRefreshComplete();
            }

            @Override
            public void onServerError(Context context, JSONObject result) {
                mListView.onRefreshComplete();
            }
        });
    }
}
