/*
 * Shows the threads of one forum board in a list and lets the user open a thread or start a new
 * post. Each onResume calls loadThreads, which asks ForumBusiness for page 1 of the board; the
 * success callback refills mThreads from the parsed threadlist and tells the adapter to redraw.
 * mThreads is the one list shared by the adapter, the row-click handler and both load callbacks,
 * so list positions map straight to it. The empty-state text shows only while that list is empty.
 */
package com.brilemex.child.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.forum.ForumDetailActivity;
import com.brilemex.child.activity.forum.ForumNewPostActivity;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.entity.ThreadData;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.model.ApiSubForum;
import com.brilemex.child.sdk.Log;
import com.zennotra.kindergarten.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 论坛：论坛首页版块（fid 1）的帖子，最新的在前；点帖子看详情，右上角发新帖。
 */
public class ForumActivity extends NewBaseActivity {

    private static final String TAG = "childedu.ForumActivity";

    /** The board of the forum's home page. */
    private static final String FID = "1";

    private ListView mListView;
    private TextView mEmptyTv;
    /**
     * Final, and only cleared and refilled in place, so the adapter and click handler always see
     * the same list object.
     */
    private final List<ThreadData> mThreads = new ArrayList<ThreadData>();

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_forum;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.screens_forum_title);
        setHeaderRightButton(R.string.screens_forum_post, 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, ForumNewPostActivity.class);
                i.putExtra("fid", FID);
                // Passes this screen's TAG as the sender, alongside the board id the new post goes
                // to.
                i.putExtra("from", TAG);
                startActivity(i);
            }
        });
        mListView = (ListView) findViewById(R.id.forum_thread_lv);
        mEmptyTv = (TextView) findViewById(R.id.forum_empty_tv);
        mListView.setAdapter(new ThreadAdapter());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mThreads directly, with no offset, since no header view is
                // added to this list.
                ThreadData thread = mThreads.get(position);
                Intent i = new Intent(mContext, ForumDetailActivity.class);
                i.putExtra("tid", thread.getTid());
                i.putExtra("fid", thread.getFid());
                i.putExtra("subject", thread.getSubject());
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means a thread posted on the new-post screen shows up once the
        // user comes back here.
        loadThreads();
    }

    private void loadThreads() {
        ApiSubForum board = new ApiSubForum();
        board.fid = FID;
        // Only page 1 is ever requested here, so the list holds at most the first page.
        board.page = 1;
        new ForumBusiness(this).getSubForumData(board, true, new DataResponseCallBack() {

            @Override
            public void onSuccess(JSONObject json) {
                // Clearing first stops repeated loads from stacking duplicates. If inf or
                // threadlist is missing, the list ends up empty and the empty text shows.
                mThreads.clear();
                JSONObject inf = json.optJSONObject("inf");
                if (inf != null && inf.optJSONArray("threadlist") != null) {
                    // The org.json array is turned into text because fastjson, which maps each
                    // object to ThreadData by property name, works on its own types.
                    List<ThreadData> list = JSON.parseArray(inf.optJSONArray("threadlist").toString(), ThreadData.class);
                    if (list != null) {
                        mThreads.addAll(list);
                    }
                }
                Log.i(TAG, "threads %d", mThreads.size());
                mEmptyTv.setVisibility(mThreads.isEmpty() ? View.VISIBLE : View.GONE);
                ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void onNetworkError(Context context) {
                super.onNetworkError(context);
                // On a network error, threads from the last good load stay in place, so the empty
                // text shows only when the list is already empty.
                mEmptyTv.setVisibility(mThreads.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    private class ThreadAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mThreads.size();
        }

        @Override
        public Object getItem(int position) {
            return mThreads.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are simply positions; nothing here relies on ids staying stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is offered; a reused row has both texts
            // overwritten below.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_forum_thread, parent, false);
            }
            ThreadData thread = mThreads.get(position);
            ((TextView) convertView.findViewById(R.id.item_forum_thread_subject_tv)).setText(thread.getSubject());
            ((TextView) convertView.findViewById(R.id.item_forum_thread_count_tv)).setText(
                    getString(R.string.screens_forum_thread_count, thread.getViews(), thread.getReplies()));
            return convertView;
        }
    }
}
