/*
 * Shows one forum list, chosen by a module code, in a ListView, with an empty-state text when
 * there are no rows. onCreate works out whose list it is: the "uid" extra, or else the current
 * account's uid. For this class itself, it also reads the module code, sets the title from titleOf
 * and calls load. load clears the list, issues the MineBusiness request for that module and fills
 * RowAdapter from the reply. Row taps go to onRowClick, which opens a thread or removes a member
 * from the black list and then reloads.
 */
package com.brilemex.child.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.activity.forum.ForumDetailActivity;
import com.brilemex.child.adapter.CommonListAdapter;
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用列表：按 "module_code" 列出会员自己（或 "uid" 的）论坛内容：5 我的相册，18 发表，19 回复，
 * 20 关注，21 粉丝，28 黑名单，45 按 "keyword" 搜帖子，46 按 "keyword" 搜会员，47 点赞，48 收藏。
 * Each reply holds its rows in "list" (the gallery's in "inf", as MineFragment reads it); a thread row opens the thread, a row of the black list takes
 * the member off it.
 */
public class CommonListActivity extends NewBaseActivity {

    private static final String TAG = "childedu.CommonListActivity";

    /** The api code of a member search by keyword. */
    private static final String OP_SEARCH_MEMBER = "00011";
    /** The api code of a thread search by keyword (in subject or message). */
    private static final String OP_SEARCH_THREAD = "00015";

    protected ListView mListView;
    protected TextView mEmptyTv;
    protected RowAdapter mAdapter;
    protected MineBusiness mMineBusiness;
    /**
     * The module last passed to load. Replies for any other module are ignored, and onRowClick
     * reads this field to tell whether it is on the black list.
     */
    protected int mModuleCode;
    /**
     * Whose content is listed. Only the posted, replied, follow and fans requests use it.
     */
    protected String mUid;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_common_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMineBusiness = new MineBusiness(this);
        mUid = getIntent().getStringExtra("uid");
        if (Util.isNullOrNil(mUid)) {
            mUid = Utilities.getStringFromAccountSharedPreferences(this, "preferences_current_uid");
        }
        mListView = (ListView) findViewById(R.id.common_list_lv);
        mEmptyTv = (TextView) findViewById(R.id.common_list_empty_tv);
        mAdapter = new RowAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // optJSONObject gives null for a position outside the array, and onRowClick
                // ignores null.
                onRowClick(mAdapter.jsonArray.optJSONObject(position));
            }
        });
        // Only this exact class reads module_code and loads here. A subclass skips this step, so
        // its title and first load are left to it.
        if (getClass() == CommonListActivity.class) {
            mModuleCode = getIntent().getIntExtra("module_code", 0);
            setHeaderTitle(titleOf(mModuleCode));
            load(mModuleCode);
        }
    }

    /**
     * Maps a module code to its title string resource; an unknown code gets the generic list
     * title.
     */
    protected int titleOf(int moduleCode) {
        switch (moduleCode) {
            case 5:
                return R.string.screens_common_list_gallery;
            case 18:
                return R.string.screens_common_list_posted;
            case 19:
                return R.string.screens_common_list_replied;
            case 20:
                return R.string.screens_common_list_follow;
            case 21:
                return R.string.screens_common_list_fans;
            case 28:
                return R.string.screens_common_list_black_list;
            case 45:
                return R.string.shop_common_list_search_thread;
            case 46:
                return R.string.screens_common_list_search_member;
            case 47:
                return R.string.screens_common_list_praise;
            case 48:
                return R.string.screens_common_list_favorite;
            default:
                return R.string.screens_common_list_title;
        }
    }

    /** Loads the first page of the list of moduleCode. */
    protected void load(final int moduleCode) {
        // Stored before the request goes out, so the callback can tell whether its module is still
        // the current one.
        mModuleCode = moduleCode;
        // The list is emptied and the empty text hidden while the request runs, so rows from an
        // earlier module never show under a new one.
        mAdapter.setJsonArray(new JSONArray());
        mAdapter.notifyDataSetChanged();
        mEmptyTv.setVisibility(View.GONE);
        DataResponseCallBack callBack = new DataResponseCallBack() {

            @Override
            public void onSuccess(JSONObject json) {
                // Drops a stale reply. For example, after load(18) and then load(19), a late reply
                // for 18 finds mModuleCode at 19 and is discarded.
                if (moduleCode != mModuleCode) {
                    return;
                }
                JSONArray list = json.optJSONArray(moduleCode == 5 ? "inf" : "list");
                mAdapter.setJsonArray(list);
                mAdapter.notifyDataSetChanged();
                // The empty text shows when the reply has no array under the key, or the array has
                // no rows.
                mEmptyTv.setVisibility(list == null || list.length() == 0 ? View.VISIBLE : View.GONE);
            }
        };
        Log.i(TAG, "load module %d of %s", moduleCode, mUid);
        switch (moduleCode) {
            case 5:
                mMineBusiness.getMineGallery(true, callBack);
                break;
            case 18:
                mMineBusiness.getMemberPostedList(mUid, "thread", 1, true, callBack);
                break;
            case 19:
                mMineBusiness.getMemberPostedList(mUid, "reply", 1, true, callBack);
                break;
            case 20:
                // Each request here asks for page 1 only.
                mMineBusiness.getFollowList(mUid, "follow", 1, "", callBack);
                break;
            case 21:
                mMineBusiness.getFollowList(mUid, "fans", 1, "", callBack);
                break;
            case 28:
                // An empty uid with the "list" action fetches the black list; onRowClick uses the
                // same call with "del" and a uid to remove one entry.
                mMineBusiness.doBlackList("", "list", callBack);
                break;
            case 45:
                // The two searches pass the "keyword" extra, with the thread or member search
                // code.
                mMineBusiness.getTeacherParentInfo("1", OP_SEARCH_THREAD,
                        getIntent().getStringExtra("keyword"), "", callBack);
                break;
            case 46:
                mMineBusiness.getTeacherParentInfo("1", OP_SEARCH_MEMBER,
                        getIntent().getStringExtra("keyword"), "", callBack);
                break;
            case 47:
                mMineBusiness.getLikeList(1, callBack);
                break;
            case 48:
                mMineBusiness.getFavList(1, callBack);
                break;
            default:
                // An unknown code sends no request and shows the empty text straight away.
                mEmptyTv.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void onRowClick(JSONObject row) {
        if (row == null) {
            return;
        }
        // Any row with a thread id opens that thread whatever the module, so this check comes
        // before the black-list case.
        if (!Util.isNullOrNil(row.optString("tid"))) {
            Intent i = new Intent(mContext, ForumDetailActivity.class);
            i.putExtra("tid", row.optString("tid"));
            i.putExtra("fid", row.optString("fid"));
            i.putExtra("subject", row.optString("subject"));
            startActivity(i);
        } else if (mModuleCode == 28) {
            // On the black list, a row without a thread id is a member. Tapping it removes that
            // uid and, on success, reloads the list.
            mMineBusiness.doBlackList(row.optString("uid"), "del", new DataResponseCallBack() {

                @Override
                public void onSuccess(JSONObject json) {
                    Utilities.showShortToast(mContext, R.string.operation_succeed);
                    load(28);
                }
            });
        }
    }

    /** A row: the picture (an image, or the member's avatar) and the text (subject or name). */
    protected class RowAdapter extends CommonListAdapter {

        /**
         * Starts on an empty array, which load replaces through setJsonArray.
         */
        RowAdapter() {
            super(CommonListActivity.this, new JSONArray());
        }

        @Override
        public int getCount() {
            return jsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            return jsonArray.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_common_list, parent, false);
            }
            JSONObject row = jsonArray.optJSONObject(position);
            // The label falls back from subject to nickname to username, so thread rows show their
            // subject and member rows a name.
            String text = row.optString("subject");
            if (Util.isNullOrNil(text)) {
                text = row.optString("nickname");
            }
            if (Util.isNullOrNil(text)) {
                text = row.optString("username");
            }
            ((TextView) convertView.findViewById(R.id.item_common_list_text_tv)).setText(text);
            // The picture falls back from url to avatar; with neither, the image view is hidden.
            String picture = row.optString("url");
            if (Util.isNullOrNil(picture)) {
                picture = row.optString("avatar");
            }
            ImageView iv = (ImageView) convertView.findViewById(R.id.item_common_list_iv);
            // Visibility is set on every bind because the row view may be recycled from one that
            // had a picture.
            iv.setVisibility(Util.isNullOrNil(picture) ? View.GONE : View.VISIBLE);
            if (!Util.isNullOrNil(picture)) {
                ImageLoader.getInstance().displayImage(picture, iv, Utilities.getOptions());
            }
            return convertView;
        }
    }
}
