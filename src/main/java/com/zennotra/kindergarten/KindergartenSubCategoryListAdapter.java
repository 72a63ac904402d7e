/*
 * Turns a flat list of school link types into list rows of three cells each. addLinksTypeData
 * packs the entries into TwoGridData rows and hands them to the base adapter, which getCount,
 * getItem and getView then read. getView fills each cell's name and icon, or blanks the cell when
 * its slot is empty. Every filled cell carries its entry as a view tag and the one shared
 * HomepageNewFragment.AppDataClickListener, whose category can be changed through
 * setmCategoryType.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.activity.HomepageNewFragment;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Util;

import java.util.ArrayList;
import java.util.List;

public class KindergartenSubCategoryListAdapter extends OneDataSourceAdapter<KindergartenSubCategoryListAdapter.TwoGridData> {
    private Context mContext;
    /**
     * One listener instance is shared by every cell of every row; it is built with both flags
     * false, and setmCategoryType changes it for all cells at once.
     */
    private HomepageNewFragment.AppDataClickListener mOnClickListener;
    private List<String> mArray = new ArrayList<String>();

    public KindergartenSubCategoryListAdapter(Context c) {
        mContext = c;
        mOnClickListener = new HomepageNewFragment.AppDataClickListener(c, false, false);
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
        // Rows have no stable id of their own, so the position is used.
        return position;
    }


    /**
     * A null list clears the adapter; otherwise entries are taken in order, three per row. The
     * loop advances i inside the body and then once more in the for header, so with 7 entries the
     * rows are (0,1,2), (3,4,5) and (6,null,null), and with 5 entries they are (0,1,2) and
     * (3,4,null). An empty list produces no rows.
     */
    public void addLinksTypeData(List<ResultSchoolLinksType.Data> d) {
        if (d == null) {
            clear();
        } else {
            TwoGridData itemData;
            List<TwoGridData> lists = new ArrayList<TwoGridData>();
            for (int i = 0; i < d.size(); i++) {
                if (i + 2 < d.size()) {
                    itemData = new TwoGridData(d.get(i), d.get(i + 1), d.get(i + 2));
                    i = i + 2;
                } else if (i + 1 < d.size()) {
                    itemData = new TwoGridData(d.get(i), d.get(i + 1), null);
                    i = i + 1;
                } else {
                    itemData = new TwoGridData(d.get(i), null, null);
                }
                lists.add(itemData);
            }
            addData(lists);
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;

        // A new row is inflated and its nine views are looked up once; later recycled views get
        // them back through the tag.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_category_sub_type, null);
            mHolder.subType1Layout = convertView.findViewById(R.id.sub_type_1_ll);
            mHolder.subType1NameTv = (TextView) convertView.findViewById(R.id.sub_type_name1_tv);
            mHolder.subType1AvatarIv = (ImageView) convertView.findViewById(R.id.sub_type_avatar1_iv);
            mHolder.subType2Layout = convertView.findViewById(R.id.sub_type_2_ll);
            mHolder.subType2NameTv = (TextView) convertView.findViewById(R.id.sub_type_name2_tv);
            mHolder.subType2AvatarIv = (ImageView) convertView.findViewById(R.id.sub_type_avatar2_iv);
            mHolder.subType3Layout = convertView.findViewById(R.id.sub_type_3_ll);
            mHolder.subType3NameTv = (TextView) convertView.findViewById(R.id.sub_type_name3_tv);
            mHolder.subType3AvatarIv = (ImageView) convertView.findViewById(R.id.sub_type_avatar3_iv);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        TwoGridData child = getDataSource().get(position);
        // Each of the three cells is handled the same way: it is filled when its entry exists and
        // has a non-empty type name, and blanked otherwise.
        if (child != null) {

            if (child.data1 != null && !Util.isNullOrNil(child.data1.getType_name())) {
                mHolder.subType1NameTv.setText(child.data1.getType_name());
                // Without an icon URL the placeholder drawable is set directly, so a recycled view
                // never keeps the previous row's image.
                if (!Util.isNullOrNil(child.data1.getIcon_img())) {
                    Utilities.imageLoader.displayImage(child.data1.getIcon_img(), mHolder.subType1AvatarIv, Utilities.getAvatarOptions(true));
                } else {
                    mHolder.subType1AvatarIv.setImageResource(R.drawable.iv_loading);
                }
                // The entry goes on the cell as its tag alongside the shared listener, since the
                // listener itself holds no per-cell data.
                mHolder.subType1Layout.setTag(child.data1);
                mHolder.subType1Layout.setOnClickListener(mOnClickListener);
            } else {
                // Blanking the text, image and listener is needed because views are recycled;
                // without it, an empty cell on the last row would still show and react like the
                // entry drawn there earlier.
                mHolder.subType1NameTv.setText("");
                mHolder.subType1AvatarIv.setImageBitmap(null);
                mHolder.subType1Layout.setOnClickListener(null);
            }
            if (child.data2 != null && !Util.isNullOrNil(child.data2.getType_name())) {
                mHolder.subType2NameTv.setText(child.data2.getType_name());
                if (!Util.isNullOrNil(child.data2.getIcon_img())) {
                    Utilities.imageLoader.displayImage(child.data2.getIcon_img(), mHolder.subType2AvatarIv, Utilities.getAvatarOptions(true));
                } else {
                    mHolder.subType2AvatarIv.setImageResource(R.drawable.iv_loading);
                }
                mHolder.subType2Layout.setTag(child.data2);
                mHolder.subType2Layout.setOnClickListener(mOnClickListener);
            } else {
                mHolder.subType2NameTv.setText("");
                mHolder.subType2AvatarIv.setImageBitmap(null);
                mHolder.subType2Layout.setOnClickListener(null);
            }
            if (child.data3 != null && !Util.isNullOrNil(child.data3.getType_name())) {
                mHolder.subType3NameTv.setText(child.data3.getType_name());
                if (!Util.isNullOrNil(child.data3.getIcon_img())) {
                    Utilities.imageLoader.displayImage(child.data3.getIcon_img(), mHolder.subType3AvatarIv, Utilities.getAvatarOptions(true));
                } else {
                    mHolder.subType3AvatarIv.setImageResource(R.drawable.iv_loading);
                }
                mHolder.subType3Layout.setTag(child.data3);
                mHolder.subType3Layout.setOnClickListener(mOnClickListener);
            } else {
                mHolder.subType3NameTv.setText("");
                mHolder.subType3AvatarIv.setImageBitmap(null);
                mHolder.subType3Layout.setOnClickListener(null);
            }
        }

        return convertView;
    }


    /**
     * One row of up to three entries; data2 and data3 are null when the source list ran out, and
     * getView treats null as an empty cell.
     */
    public static class TwoGridData {

        public TwoGridData(ResultSchoolLinksType.Data data1, ResultSchoolLinksType.Data data2, ResultSchoolLinksType.Data data3) {
            this.data1 = data1;
            this.data2 = data2;
            this.data3 = data3;
        }

        public ResultSchoolLinksType.Data data1;
        public ResultSchoolLinksType.Data data2;
        public ResultSchoolLinksType.Data data3;
    }

    class ViewHolder {
        TextView subType1NameTv;
        ImageView subType1AvatarIv;
        View subType1Layout;

        TextView subType2NameTv;
        ImageView subType2AvatarIv;
        View subType2Layout;

        TextView subType3NameTv;
        ImageView subType3AvatarIv;
        View subType3Layout;
    }

    public List<String> getArray() {
        return mArray;
    }

    /** the category (课程分类, 资源分类, 学习商城) that the cells' clicks report */
    public void setmCategoryType(String categoryType) {
        mOnClickListener.setmCategoryType(categoryType);
    }

}
