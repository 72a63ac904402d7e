/*
 * Screen where the user types a keyword and searches one of four categories, chosen by four tab
 * labels, with a grid of suggested keywords below the input. On create it wires the header search
 * button and the tab click handlers, then asks ForumBusiness for the keyword groups. The
 * response's "inf" array holds one keyword array per tab; it is kept in mJsonArray and the group
 * for the tab selected when it arrives is shown. Each tab click restyles the four labels, rebuilds
 * the grid adapter from its group and sets searchType. goSearch reads searchType to choose which
 * activity to start, passing the trimmed input as the "keyword" extra, and tapping a suggestion
 * copies its text into the input.
 */
package com.brilemex.child.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.brilemex.child.activity.CommonListActivity;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.SearchGoodsActivity;
import com.brilemex.child.activity.SearchMediaActivity;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumSearchActivity extends NewBaseActivity {
    private static final String TAG = "childedu.ForumSearchActivity";
    private Context mContext;
    private ForumBusiness forumBusiness;
    private TextView mMediaTv;
    private TextView mGoodsTv;
    private TextView tvPost;
    private TextView tvMember;
    private EditText etInput;
    private LinearLayout layoutLoading;
    private GridView gvKeyWord;
    /**
     * Outer array from the response's "inf" key; element i is the keyword array for group i (0
     * media, 1 goods, 2 post, 3 member). It stays null until the request succeeds, so tab clicks
     * before then show an empty grid.
     */
    private JSONArray mJsonArray;
    /**
     * Adapter for the keyword grid; it is replaced, not updated, on every tab click and when the
     * keywords arrive.
     */
    private MySimpleAdapter mySimpleAdapter;
    /**
     * Category that goSearch acts on: 0 post, 1 member, 2 media, 3 goods. The initializer value is
     * replaced with 2 in onCreate before any handler can run.
     */
    private int searchType = 0;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_forum_search;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.search);
        // The header button runs the same search path as any other trigger; goSearch ignores the
        // View it is given.
        setHeaderRightButton(R.string.search, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               goSearch(v);
            }
        });
        // The activity itself serves as the context for the business object, toasts and intents.
        this.mContext = ForumSearchActivity.this;
        this.forumBusiness = new ForumBusiness(mContext);
        mMediaTv = (TextView) findViewById(R.id.search_media_tv);
        mGoodsTv = (TextView) findViewById(R.id.search_goods_tv);
        tvPost = (TextView) findViewById(R.id.tv_search_post);
        tvMember = (TextView) findViewById(R.id.tv_search_member);
        etInput = (EditText) findViewById(R.id.et_search_input);
        layoutLoading = (LinearLayout) findViewById(R.id.layout_loading_progress_bar);
        gvKeyWord = (GridView) findViewById(R.id.gv_forum_search);
        // Starts on the media category before any tab is clicked; initKeyWordView reads this value
        // when the response arrives to pick the group to show.
        searchType = 2;
        // With this extra set, the tab row and content area are hidden, so no tab can be clicked,
        // searchType remains 2 and every search opens SearchMediaActivity.
        if(getIntent().getBooleanExtra("is_search_medaia",false)){
            findViewById(R.id.forum_search_top_ll).setVisibility(View.GONE);
            findViewById(R.id.content).setVisibility(View.GONE);
            setHeaderTitle("搜索音视频");
        }
        // Each of the four tab handlers follows the same steps: highlight its own label with white
        // text on black_gray, load its keyword group into a new adapter, reset the other three
        // labels to black_gray on white, and set searchType. The media tab shows group 0 and sets
        // type 2.
        mMediaTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMediaTv.setTextColor(ForumSearchActivity.this.getResources().getColor(R.color.white));
                mMediaTv.setBackgroundColor(ForumSearchActivity.this.getResources().getColor(R.color.black_gray));
                if (mySimpleAdapter != null) {
                    mySimpleAdapter = null;
                }
                mySimpleAdapter = new MySimpleAdapter(
                        ForumSearchActivity.this,
                        getKeyWord(mJsonArray,0), R.layout.view_gridview,
                        new String[]{"ItemText"},
                        new int[]{R.id.ItemText});
                gvKeyWord.setAdapter(mySimpleAdapter);

                mGoodsTv.setTextColor(ForumSearchActivity.this.getResources().getColor(R.color.black_gray));
                mGoodsTv.setBackgroundColor(ForumSearchActivity.this.getResources().getColor(R.color.white));

                tvPost.setTextColor(ForumSearchActivity.this.getResources().getColor(R.color.black_gray));
                tvPost.setBackgroundColor(ForumSearchActivity.this.getResources().getColor(R.color.white));

                tvMember.setTextColor(ForumSearchActivity.this.getResources().getColor(R.color.black_gray));
                tvMember.setBackgroundColor(ForumSearchActivity.this.getResources().getColor(R.color.white));

                searchType = 2;
            }
        });

        // Goods tab: keyword group 1, searchType 3.
        mGoodsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mGoodsTv.setTextColor(ForumSearchActivity.this.getResources().getColor(R.color.white));
                mGoodsTv.setBackgroundColor(ForumSearchActivity.this.getResources().getColor(R.color.black_gray));
                if (mySimpleAdapter != null) {
                    mySimpleAdapter = null;
                }
                mySimpleAdapter = new MySimpleAdapter(
                        ForumSearchActivity.this,
                        getKeyWord(mJsonArray,1), R.layout.view_gridview,
                        new String[]{"ItemText"},
                        new int[]{R.id.ItemText});
                gvKeyWord.setAdapter(mySimpleAdapter);

                mMediaTv.setTextColor(ForumSearchActivity.this.getResources().getColor(R.color.black_gray));
                mMediaTv.setBackgroundColor(ForumSearchActivity.this.getResources().getColor(R.color.white));

                tvPost.setTextColor(ForumSearchActivity.this.getResources().getColor(R.color.black_gray));
                tvPost.setBackgroundColor(ForumSearchActivity.this.getResources().getColor(R.color.white));

                tvMember.setTextColor(ForumSearchActivity.this.getResources().getColor(R.color.black_gray));
                tvMember.setBackgroundColor(ForumSearchActivity.this.getResources().getColor(R.color.white));

                searchType = 3;
            }
        });

        // Post tab: keyword group 2, searchType 0.
        tvPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvPost.setTextColor(ForumSearchActivity.this.getResources().getColor(R.color.white));
                tvPost.setBackgroundColor(ForumSearchActivity.this.getResources().getColor(R.color.black_gray));
                if (mySimpleAdapter != null) {
                    mySimpleAdapter = null;
                }
                mySimpleAdapter = new MySimpleAdapter(
                        ForumSearchActivity.this,
                        getKeyWord(mJsonArray,2), R.layout.view_gridview,
                        new String[]{"ItemText"},
                        new int[]{R.id.ItemText});
                gvKeyWord.setAdapter(mySimpleAdapter);

                mMediaTv.setTextColor(ForumSearchActivity.this.getResources().getColor(R.color.black_gray));
                mMediaTv.setBackgroundColor(ForumSearchActivity.this.getResources().getColor(R.color.white));

                mGoodsTv.setTextColor(ForumSearchActivity.this.getResources().getColor(R.color.black_gray));
                mGoodsTv.setBackgroundColor(ForumSearchActivity.this.getResources().getColor(R.color.white));

                tvMember.setTextColor(ForumSearchActivity.this.getResources().getColor(R.color.black_gray));
                tvMember.setBackgroundColor(ForumSearchActivity.this.getResources().getColor(R.color.white));

                searchType = 0;
            }
        });

        // Member tab: keyword group 3, searchType 1.
        tvMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvMember.setTextColor(ForumSearchActivity.this.getResources().getColor(R.color.white));
                tvMember.setBackgroundColor(ForumSearchActivity.this.getResources().getColor(R.color.black_gray));
                if (mySimpleAdapter != null) {
                    mySimpleAdapter = null;
                }
                mySimpleAdapter = new MySimpleAdapter(
                        ForumSearchActivity.this,
                        getKeyWord(mJsonArray,3), R.layout.view_gridview,
                        new String[]{"ItemText"},
                        new int[]{R.id.ItemText});
                gvKeyWord.setAdapter(mySimpleAdapter);

                mMediaTv.setTextColor(ForumSearchActivity.this.getResources().getColor(R.color.black_gray));
                mMediaTv.setBackgroundColor(ForumSearchActivity.this.getResources().getColor(R.color.white));

                mGoodsTv.setTextColor(ForumSearchActivity.this.getResources().getColor(R.color.black_gray));
                mGoodsTv.setBackgroundColor(ForumSearchActivity.this.getResources().getColor(R.color.white));

                tvPost.setTextColor(ForumSearchActivity.this.getResources().getColor(R.color.black_gray));
                tvPost.setBackgroundColor(ForumSearchActivity.this.getResources().getColor(R.color.white));

                searchType = 1;
            }
        });
        // Runs last, after every view and listener is set, since its callbacks use layoutLoading,
        // gvKeyWord and the current searchType.
        initKeyWordView();
    }
    /**
     * Reads a flat array of strings under "inf" and wraps each as a one-entry map keyed
     * "ItemText", the key the grid adapter binds to R.id.ItemText. On a JSONException the items
     * collected so far are returned, which may be an empty list.
     */
    public ArrayList<HashMap<String, Object>> getKeyWord(JSONObject object) {

        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();

        try {
            JSONArray jsonArray = object.getJSONArray("inf");
            int arraySize = jsonArray.length();
            for (int i = 0; i < arraySize; i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("ItemText", jsonArray.getString(i));
                lstImageItem.add(map);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lstImageItem;

    }

    /**
     * Stores the response's "inf" array in mJsonArray as a side effect and also returns it. If the
     * key is missing or not an array, the field keeps its previous value and null is returned.
     */
    private JSONArray getmJsonArray(JSONObject object){
        try {
            mJsonArray = object.getJSONArray("inf");
            return mJsonArray;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds grid rows from group index of the outer array: each string in that inner array
     * becomes a map with key "ItemText". Returns an empty list, never null, when the array is null
     * or index is past its end. For example, a response with only two groups gives the post and
     * member tabs an empty grid. On an exception, rows added before it remain.
     */
    public ArrayList<HashMap<String, Object>> getKeyWord(JSONArray object, int index) {

            ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
            if(object != null && index < object.length()) {
                try {
                    JSONArray jsonArray = object.getJSONArray(index);
                    int arraySize = jsonArray.length();
                    for (int i = 0; i < arraySize; i++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("ItemText", jsonArray.getString(i));
                        lstImageItem.add(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "JSONArray error");
                }
            }
            return lstImageItem;
        }

    public void initKeyWordView() {
        // The progress view is shown here and hidden again in each of the three callbacks, whether
        // the request succeeds or fails.
        layoutLoading.setVisibility(View.VISIBLE);
        forumBusiness.getSearchKeyword(new DataResponseCallBack() {
            @Override
            public void onSuccess(final JSONObject object) {
                layoutLoading.setVisibility(View.GONE);
                // Must run before the adapter is built, because getKeyWord is given the mJsonArray
                // field this call sets, not its return value.
                getmJsonArray(object);
                // Show the keyword group of the tab selected now: searchType 2,3,0,1 maps to group 0,1,2,3.
                mySimpleAdapter = new MySimpleAdapter(ForumSearchActivity.this,getKeyWord(mJsonArray,(searchType + 2) % 4),R.layout.view_gridview,
                        new String[]{"ItemText"},new int[]{R.id.ItemText});
                gvKeyWord.setAdapter(mySimpleAdapter);
                // The click listener is attached only after a successful load. It belongs to the
                // grid, so adapters set later by tab clicks keep using it.
                gvKeyWord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        etInput.setText(null);
                        // Assumes the root of R.layout.view_gridview is a RelativeLayout; any
                        // other root type would throw ClassCastException here.
                        RelativeLayout tempLayout = (RelativeLayout)view;
                        TextView tempTV = (TextView)tempLayout.findViewById(R.id.ItemText);
                        String keyword = tempTV.getText().toString();
                        etInput.setText(keyword);
                        // Puts the cursor after the copied keyword, e.g. at position 4 for a
                        // four-character keyword.
                        etInput.setSelection(etInput.getText().length());
                    }
                });
            }

            @Override
            public void onNetworkError(Context context) {
                // The base callback handling runs first, then the loading view is hidden;
                // mJsonArray stays null, so the grid stays empty.
                super.onNetworkError(context);
                layoutLoading.setVisibility(View.GONE);
            }

            @Override
            public void onServerError(Context context, JSONObject object) {
                super.onServerError(context, object);
                layoutLoading.setVisibility(View.GONE);
            }
        });
    }

    public void goSearch(View v) {
        // Leading and trailing whitespace is trimmed, so input made only of spaces counts as empty
        // and shows the toast.
        String strInput = etInput.getText().toString().trim();
        if (strInput.length() == 0) {
            Utilities.showShortToast(mContext, getString(R.string.not_null));
        } else {
            // Values outside 0 to 3 would do nothing, but the tab handlers and onCreate only ever
            // assign those four.
            switch (searchType){
                case 0:
                    Intent intent1 = new Intent(ForumSearchActivity.this,CommonListActivity.class);
                    intent1.putExtra("keyword",strInput);
                    // Module code 45 selects post results in CommonListActivity.
                    intent1.putExtra("module_code",45);
                    startActivity(intent1);
                    break;
                case 1:
                    // String.matches needs the whole string to match, so "2024" is refused with a
                    // toast while "abc123" goes on to the search.
                    if(strInput.matches("[0-9]+")){
                        Utilities.showShortToast(mContext, "不能用纯数字搜索会员");
                    }else{
                        Intent tIntent = new Intent(ForumSearchActivity.this,CommonListActivity.class);
                        tIntent.putExtra("keyword",strInput);
                        // Member results use module code 46 in the same list activity as posts.
                        tIntent.putExtra("module_code",46);
                        startActivity(tIntent);
                    }
                    break;
                case 2:
                    // Media and goods searches each open their own activity with only the keyword
                    // extra.
                    Intent intent3 = new Intent(mContext, SearchMediaActivity.class);
                    intent3.putExtra("keyword",strInput);
                    startActivity(intent3);
                    break;
                case 3:
                    Intent intent4 = new Intent(mContext, SearchGoodsActivity.class);
                    intent4.putExtra("keyword",strInput);
                    startActivity(intent4);
                    break;
            }
        }
    }

    /**
     * SimpleAdapter that also keeps its own reference to the row list.
     */
    class MySimpleAdapter extends SimpleAdapter {
        private ArrayList<? extends Map<String, ?>> mArrayList;

        public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                String[] from, int[] to) {
            super(context, data, resource, from, to);
            // The cast holds for every caller here because getKeyWord returns an ArrayList; any
            // other List type would throw ClassCastException.
            mArrayList = (ArrayList<? extends Map<String, ?>>) data;

        }

        /**
         * Replaces the stored reference and notifies observers so attached views redraw.
         */
        public void addData(ArrayList<? extends Map<String, ?>> arrayList) {
            mArrayList = arrayList;
            this.notifyDataSetChanged();
        }

        /**
         * Delegates to SimpleAdapter, so the count is the size of the list passed to the
         * constructor.
         */
        @Override
        public int getCount() {
            return super.getCount();
        }

    }


}
