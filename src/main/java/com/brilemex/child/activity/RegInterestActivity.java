/*
 * Shows interest tags fetched from the server in a grid, lets the user toggle them, posts the
 * selection, and then opens HomepageActivity with a cleared task. onCreate calls getData, which
 * shows a loading dialog, loads the tag list and passes it to updateUI, which attaches a
 * GridViewAdapter only when the list has entries. The adapter keeps the selected labels in
 * selectStr, and onNextClick reads them through getSelectStr. When no adapter exists or nothing is
 * selected, Next goes straight to the home screen without posting.
 */
package com.brilemex.child.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultRegInterest;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

/**
 * 注册的时候选择兴趣爱好
 */
public class RegInterestActivity extends NewBaseActivity {

    private final String TAG = "RegInterestActivity";
    private GridView mGridView;
    /**
     * The tag labels from the last successful load; the same list is handed to the adapter.
     */
    private ArrayList<String> mData;
    /**
     * Stays null when the load fails or returns no tags, which is how onNextClick knows there is
     * nothing to post.
     */
    private GridViewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("请选择喜欢的内容");
        initView();
        getData();
    }

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_reg_interest;
    }

    private void initView() {
        mGridView = (GridView) findViewById(R.id.mgridview);
    }

    /**
     * 获得数据后显示gridview
     */
    private void getData() {
        // prepare shows the loading dialog and end dismisses it, so the dialog closes after either
        // success or failure.
        API.getRegInterestInfo(new CallBack<ResultRegInterest>() {
            @Override
            public void prepare(String url, AjaxParams params) {
                showCancelableLoadingProgress();
            }

            @Override
            public void success(ResultRegInterest result) {
                if (result == null) {
                    Log.v(TAG, "success but resultRegInterest is null");

                } else {
                    mData = result.getData();
                    updateUI(mData);
                }
            }

            @Override
            public void failure(int errorNo, AppException e) {
                // A failed load is only logged; the grid stays empty and Next still leads to the
                // home screen.
                Log.e(TAG, "failure = %s", e.getMessage());
            }

            @Override
            public void end() {
                dismissLoadingProgress();
            }
        });
    }

    private void updateUI(ArrayList<String> data) {
        // Nothing is attached for an empty or null list, so mAdapter stays null in that case.
        if (data != null && data.size() > 0) {
            mAdapter = new GridViewAdapter(this, data);
            mGridView.setAdapter(mAdapter);
        }
    }

    /**
     * 点击进入下一步
     */
    public void onNextClick(View v) {
        if (mAdapter != null && mAdapter.getSelectStr() != null && mAdapter.getSelectStr().size() != 0) {
            String preference = "";
            for (int i = 0; i < mAdapter.getSelectStr().size(); i++) {

                // Adds a comma after every label except the last, so the selection ["a","b","c"]
                // becomes "a,b,c".
                if (i != mAdapter.getSelectStr().size() - 1) {
                    preference = preference + mAdapter.getSelectStr().get(i) + ",";
                } else {
                    preference = preference + mAdapter.getSelectStr().get(i);
                }

            }

            Log.i(TAG, "preference = %s", preference);

            //单独post 兴趣爱好
            API.postInterestInfo(preference, new CallBack<ResultBase>() {
                @Override
                public void prepare(String url, AjaxParams params) {
                    // This dialog is closed in success or failure and again in end.
                    showCancelableLoadingProgress();
                }

                @Override
                public void success(ResultBase resultBase) {
                    dismissLoadingProgress();
                    // The screen moves on only after the post succeeds.
                    setFinish();
                    Log.i(TAG, "success");
                }

                @Override
                public void failure(int errorNo, AppException e) {
                    dismissLoadingProgress();
                    // On failure the user stays on this screen with their selection kept and can
                    // press Next again.
                    Log.v(TAG, "failure =%s", e.getMessage());
                }

                @Override
                public void end() {
                    dismissLoadingProgress();
                }
            });


        } else {
            // Skipping interests is allowed: with no selection the user goes home without any
            // request.
            setFinish();
        }


    }


    /**
     * 结束当前activity
     */
    public void setFinish() {
        Intent intent = new Intent(RegInterestActivity.this, HomepageActivity.class);
        // Clears the back stack so the registration screens cannot be reached with Back.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        setResult(RESULT_OK, intent);
        startActivity(intent);
        finish();
    }


    /**
     * Holds the label view of one grid cell; getView stores it as the cell's tag.
     */
    class ViewHolder {
        public TextView itemTv;

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    class GridViewAdapter extends BaseAdapter {
        private Activity context;
        private ArrayList<String> data;


        /**
         * Stores label text rather than positions, so two identical labels in data share one
         * entry.
         */
        private ArrayList<String> selectStr;

        public GridViewAdapter(Activity context, ArrayList<String> data) {
            this.context = context;
            this.data = data;
            selectStr = new ArrayList<>();

        }

        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            // Always inflate a fresh item so the selection state kept in the view's tag is never reused
            if (true) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.interest_item, null);
                viewHolder.itemTv = (TextView) convertView.findViewById(R.id.item_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (data != null && position < data.size()) {
                viewHolder.itemTv.setText(data.get(position));
                // Because each cell is inflated fresh, the selected look is restored from
                // selectStr whenever a cell is redrawn after scrolling.
                if (selectStr.contains(data.get(position))) {
                    // The "1" tag on the TextView marks it as selected; the click listener reads
                    // it to decide which way to toggle.
                    viewHolder.itemTv.setTag("1");
                    viewHolder.itemTv.setTextColor(context.getResources().getColor(R.color.white));
                    viewHolder.itemTv.setBackground(context.getResources().getDrawable(R.drawable.interest_item_select_bg));
                }

            }

            viewHolder.itemTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A missing tag or "0" counts as unselected, so the first tap on a fresh cell
                    // selects it.
                    if (v.getTag() != null && v.getTag().equals("1")) {
                        v.setTag("0");
                        v.setBackground(context.getResources().getDrawable(R.drawable.interest_item_bg));
                        ((TextView) v).setTextColor(context.getResources().getColor(R.color.reg_interest));

                        // The contains check before removing and adding keeps selectStr free of
                        // duplicates when a cell is tapped repeatedly.
                        if (selectStr.contains(data.get(position))) {
                            selectStr.remove(data.get(position));
                        }
                    } else {
                        v.setTag("1");
                        ((TextView) v).setTextColor(context.getResources().getColor(R.color.white));

                        v.setBackground(context.getResources().getDrawable(R.drawable.interest_item_select_bg));

                        if (!selectStr.contains(data.get(position))) {
                            selectStr.add(data.get(position));
                        }
                    }
                }
            });


            return convertView;

        }

        /**
         * Returns the live list rather than a copy, so onNextClick sees the current selection.
         */
        public ArrayList<String> getSelectStr() {
            return selectStr != null ? selectStr : null;
        }
    }
}
