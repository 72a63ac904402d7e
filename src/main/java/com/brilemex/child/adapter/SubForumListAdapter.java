/*
 * Binds each ThreadData to an item_forum_thread row showing its subject and a views/replies line
 * built from a string resource. Each bind also sets a click listener on the whole row. The
 * listener opens ForumDetailActivity for that thread, passing its tid, fid and subject as extras.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilemex.child.activity.forum.ForumDetailActivity;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ThreadData;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

/**
 * The threads of a forum board: each row shows the subject with its views and replies, and opens
 * the thread's page when tapped.
 */
public class SubForumListAdapter extends OneDataSourceAdapter<ThreadData> {

    private static final String TAG = "childedu.SubForumListAdapter";

    private Context mContext;

    public SubForumListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return getDataSource().size();
    }

    @Override
    public Object getItem(int position) {
        return getDataSource().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are looked up by id on each bind; only a missing row is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_forum_thread, parent, false);
        }
        // screens_forum_thread_count is formatted with views first and replies second, so its
        // placeholders must follow that order.
        final ThreadData thread = getDataSource().get(position);
        ((TextView) convertView.findViewById(R.id.item_forum_thread_subject_tv)).setText(Util.nullAsNil(thread.getSubject()));
        ((TextView) convertView.findViewById(R.id.item_forum_thread_count_tv)).setText(mContext.getString(
                R.string.screens_forum_thread_count, Util.nullAsNil(thread.getViews()), Util.nullAsNil(thread.getReplies())));
        // Replaced on every bind, so a recycled row opens the thread it now shows rather than the
        // one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, ForumDetailActivity.class);
                i.putExtra("tid", thread.getTid());
                i.putExtra("fid", thread.getFid());
                i.putExtra("subject", thread.getSubject());
                // Android lets a non-Activity context start an activity only with
                // FLAG_ACTIVITY_NEW_TASK, which this intent does not set, so mContext needs to be
                // an Activity.
                mContext.startActivity(i);
            }
        });
        return convertView;
    }
}
