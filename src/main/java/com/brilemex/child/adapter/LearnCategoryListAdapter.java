/*
 * Shows learning categories as rows, each with the category's icon and name above a grid of its
 * sub-types, which are fetched from the server row by row. getView fills a recycled row and calls
 * getLinksSubTypes. That method tags the grid with the row's data and requests the sub-types. On
 * the main thread it installs a SubTypeAdapter only if the grid still carries that tag, sizes the
 * grid and its outer layout from one measured cell, and makes clicks open LinkListTabActivity at
 * the chosen sub-type.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.LinkListTabActivity;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class LearnCategoryListAdapter extends
        OneDataSourceAdapter<ResultSchoolLinksType.Data> {
    public static final String TAG = "childedu.LearnCategoryListAdapter";

    /**
     * Used to inflate rows and sub-type cells, to show the failure toast and to start the link
     * list activity.
     */
    private Context mContext;

    public LearnCategoryListAdapter(Context mContext, boolean isFromKindergarten) {
        super();
        this.mContext = mContext;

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
        // The id is simply the position, since the data items have no numeric id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row inflates its views once and keeps them in a ViewHolder tag, so recycled rows
        // skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_learn_category, parent, false);
            holder.typeLayout = (RelativeLayout) convertView
                    .findViewById(R.id.item_learn_category_type_rl);
            holder.typeIcon = (ImageView) convertView
                    .findViewById(R.id.item_learn_category_type_iv);
            holder.typeName = (TextView) convertView
                    .findViewById(R.id.item_learn_category_type_tv);
            holder.subTypeGrid = (GridView) convertView
                    .findViewById(R.id.item_learn_category_sub_type_gv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // If the item is null, nothing is rebound and a recycled row keeps the icon, name and grid
        // of the category it last showed.
        if (!Util.isNullOrNil(getDataSource().get(position))) {
            ImageLoader.getInstance().displayImage(
                    getDataSource().get(position).getIcon_img(),
                    holder.typeIcon, Utilities.getOptions());
            holder.typeName.setText(getDataSource().get(position)
                    .getType_name());

            // A new sub-type request goes out on every bind, including each rebind while
            // scrolling.
            getLinksSubTypes(getDataSource().get(position), holder.subTypeGrid,
                    holder.typeLayout);
        }
        return convertView;
    }

    class ViewHolder {
        RelativeLayout typeLayout;
        ImageView typeIcon;
        TextView typeName;
        GridView subTypeGrid;
    }

    /**
     * 获取子学习类型，并按行数调整网格和外层布局的高度
     */
    private void getLinksSubTypes(final ResultSchoolLinksType.Data typeData,
            final GridView gv, final RelativeLayout rl) {
        // The grid's tag records which category this request belongs to, so a late response for a
        // recycled row can be recognised.
        gv.setTag(typeData);
        API.schoolGetLinksSubTypes(typeData.getType_id(),
                new CallBack<ResultSchoolLinksType>() {

                    @Override
                    public void prepare(String url, AjaxParams params) {

                    }

                    @Override
                    public void success(final ResultSchoolLinksType t) {
                        if (null == t || null == t.getData()) {
                            Log.e(TAG, "getLinksSubTypes resp error");
                            return;
                        }
                        Log.i(TAG, "getLinksSubTypes success");
                        MyHandlerThread.postToMainThread(new Runnable() {

                            @Override
                            public void run() {
                                // This is a reference comparison. If the row was rebound to
                                // another category before the response arrived, the response is
                                // dropped so it cannot overwrite the newer grid.
                                if (gv.getTag() != typeData) {
                                    return;
                                }
                                // Rounds size / 3 up to count rows of three. For example, 7
                                // sub-types give 7 / 3 = 2 plus 1 = 3 rows, 6 give 2 rows, and an
                                // empty list gives 0, so both heights below become 0.
                                int line = t.getData().size() % 3 == 0 ? t
                                        .getData().size() / 3 : (t.getData()
                                        .size() / 3) + 1;
                                SubTypeAdapter adapter = new SubTypeAdapter(
                                        mContext, t.getData(), line);
                                gv.setAdapter(adapter);
                                // A throwaway first cell is inflated and measured with unspecified
                                // constraints (0, 0) to get its natural height, and every row is
                                // taken to be that tall.
                                View item = adapter.getView(0, null, gv);
                                item.measure(0, 0);
                                int sigleHeight = item.getMeasuredHeight();
                                ViewGroup.LayoutParams gridParams = gv.getLayoutParams();
                                ViewGroup.LayoutParams layoutParams = rl
                                        .getLayoutParams();

                                // The grid and its outer layout get the same total height, so all
                                // rows show without inner scrolling. For example, a 40 px cell and
                                // 3 rows give 120 px.
                                gridParams.height = sigleHeight * line;
                                layoutParams.height = sigleHeight * line;
                                gv.setLayoutParams(gridParams);
                                rl.setLayoutParams(layoutParams);

                                gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(
                                            AdapterView<?> parent, View view,
                                            int position, long id) {
                                        // The extras pass the parent category's name and id, a
                                        // kindergarten flag read from the context, and the index
                                        // of the tapped sub-type within this grid.
                                        Intent toLinkListTab = new Intent(
                                                mContext,
                                                LinkListTabActivity.class);
                                        toLinkListTab.putExtra("title",
                                                typeData.getType_name());
                                        toLinkListTab.putExtra(
                                                "school_links_type_ids",
                                                typeData.getType_id());
                                        toLinkListTab.putExtra(
                                                "is_from_kindergarten",
                                                Util.isKindergarten(mContext));
                                        toLinkListTab.putExtra(
                                                "key_show_title_back_btn", true);
                                        toLinkListTab.putExtra(
                                                "school_sub_links_type_pos",
                                                position);
                                        mContext.startActivity(toLinkListTab);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void failure(int type, AppException e) {
                        // On failure the grid keeps whatever adapter and height it had before, and
                        // the error is logged and shown as a toast.
                        Log.e(TAG, "getLinksSubTypes failure, %s",
                                e.getMessage());
                        Utilities.showShortToast(mContext, e.getErrorMessage());
                    }

                    @Override
                    public void end() {

                    }
                });
    }

    /**
     * Binds one category's sub-type names into grid cells. It is given the row count so it can
     * hide the divider in the bottom row.
     */
    class SubTypeAdapter extends BaseAdapter {
        private Context mContext;
        private List<ResultSchoolLinksType.Data> listData;
        private int line;

        public SubTypeAdapter(Context mContext,
                List<ResultSchoolLinksType.Data> listData,
                int line) {
            this.mContext = mContext;
            this.listData = listData;
            this.line = line;
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only the view is recycled here, with no holder, so both child lookups run on every
            // bind.
            if (null == convertView) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_tab_name_gridview, parent, false);
            }
            TextView subType = (TextView) convertView
                    .findViewById(R.id.item_gridview_tab_name_tv);
            View vLine = convertView
                    .findViewById(R.id.item_gridview_tab_name_v);

            // Guards against positions past the list, such as the probe call for position 0 on an
            // empty list.
            if (position < listData.size()) {
                subType.setText(listData.get(position).getType_name());
                // The divider is made visible first because a recycled cell may have had it hidden
                // while in a last row.
                vLine.setVisibility(View.VISIBLE);

                // Each cell is tagged with its sub-type data item.
                convertView.setTag(listData.get(position));
            }
            // Hide the divider for items in the last row
            if ((listData.size() - position) <= 3
                    && position + 1 > (line - 1) * 3) {
                vLine.setVisibility(View.GONE);
            }
            return convertView;
        }

    }
}
