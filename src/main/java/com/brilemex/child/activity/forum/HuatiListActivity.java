/*
 * Collects topic tags for a picker. onCreate asks ForumBusiness for page 1 of a board's threads
 * ordered by "lastpost". updateUIByJson then pulls the leading tag out of each thread subject into
 * mHuatis, which backs a simple ArrayAdapter list. Tapping a row returns that tag and finishes.
 * mTipTv appears when the request fails or when no tag is found.
 */
package com.brilemex.child.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.model.ApiSubForum;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.zennotra.kindergarten.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 话题列表：一个版块（extra "fid"，默认宝宝秀的 226）最新帖子的话题，即帖子标题开头的
 * "#话题#"。选中一个话题后，以 "subject"（"#话题#"）为结果返回。
 */
public class HuatiListActivity extends NewBaseActivity {

    private static final String TAG = "childedu.HuatiListActivity";
    /** a topic at the start of a subject, as the post list marks it */
    private static final Pattern HUATI = Pattern.compile("^[#＃][^#＃]{1,12}[#＃]");

    /**
     * Tip shown in place of the list when loading fails or yields no topics.
     */
    private TextView mTipTv;
    private ArrayAdapter<String> mAdapter;
    /**
     * The adapter reads this list directly, so each change must be followed by
     * notifyDataSetChanged; row positions are its indices, which onItemClick relies on.
     */
    private final List<String> mHuatis = new ArrayList<String>();

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_huati_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.classes_huati_title);
        mTipTv = (TextView) findViewById(R.id.huati_list_tip_tv);
        ListView listView = (ListView) findViewById(R.id.huati_list_lv);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mHuatis);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // position indexes mHuatis directly, which holds because the adapter was built on
                // this same list.
                data.putExtra("subject", mHuatis.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        String fid = getIntent().getStringExtra("fid");
        if (Util.isNullOrNil(fid)) {
            fid = "226";
        }
        // The cancelable progress is dismissed in both onSuccess and onAllError.
        showCancelableLoadingProgress();
        ApiSubForum board = new ApiSubForum();
        board.fid = fid;
        // Only the first page, ordered by latest post, is read, so topics come only from those
        // threads.
        board.filter = "lastpost";
        board.page = 1;
        new ForumBusiness(this).getSubForumData(board, true, new DataResponseCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                dismissLoadingProgress();
                updateUIByJson(json);
            }

            @Override
            public void onAllError(Context context) {
                dismissLoadingProgress();
                mTipTv.setVisibility(View.VISIBLE);
            }
        });
    }

    private void updateUIByJson(JSONObject json) {
        // Cleared first so that a repeated response does not add its tags a second time.
        mHuatis.clear();
        JSONObject inf = json.optJSONObject("inf");
        // A missing "inf" or "threadlist" leaves the list empty and the tip visible.
        JSONArray threads = inf == null ? null : inf.optJSONArray("threadlist");
        for (int i = 0; threads != null && i < threads.length(); i++) {
            JSONObject thread = threads.optJSONObject(i);
            // HUATI needs an ASCII or full-width '#' at the very start, then 1 to 12 characters
            // with no '#' of either kind, then a closing '#'. For example, "#春游#去公园" yields
            // "#春游#", while "去#春游#" yields nothing. A null thread entry is matched as "".
            Matcher m = HUATI.matcher(thread == null ? "" : thread.optString("subject"));
            // The contains check keeps only the first appearance of each tag, in thread order.
            if (m.find() && !mHuatis.contains(m.group())) {
                mHuatis.add(m.group());
            }
        }
        Log.i(TAG, "%s topics", mHuatis.size());
        mAdapter.notifyDataSetChanged();
        mTipTv.setVisibility(mHuatis.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
