/*
 * Binds recent-play entries to list rows and tracks which rows are checked in edit mode. Checked
 * state lives in three pieces kept together: mCheckedMap from position to checked, mPositionList
 * of checked positions, and the count mCheckedSum. The shared checkbox listener and putValue both
 * update all three and report the count and the list to the CheckboxHandler. initData must run
 * once the data source is set and before rows are bound, because getView reads the map for every
 * row. A click on a row's more icon passes its position to the ShowOrHideListener.
 */
package com.brilemex.child.mediaplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.api.callback.CheckboxHandler;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentPlayAdapter extends OneDataSourceAdapter<ResultSchoolMediaInfo.Data> implements View.OnClickListener{
    private static final String TAG = "childedu."+ RecentPlayAdapter.class.getSimpleName();

    private Context mContext;
    private boolean mIsShowCheckBox = false;
    /**
     * One-shot flags set by chooseCheckBox and cleared by the next row bind, which applies them to
     * the whole list.
     */
    private boolean mIsAllChosen = false;
    private boolean mIsNoneChosen = false;
    /**
     * Number of checked rows; the listener and putValue keep it equal to the size of
     * mPositionList.
     */
    private int mCheckedSum = 0;
    private CheckboxHandler mCheckboxHandler;
    private RecentPlayFragment.ShowOrHideListener mShowOrHideListener;
    private Map<Integer, Boolean> mCheckedMap;
    private List<Integer> mPositionList;

    public RecentPlayAdapter(Context context){
        mContext = context;

        // mOnCheckClickListener is declared further down without an initializer, so this
        // assignment in the constructor is not overwritten, and one listener serves every row.
        mOnCheckClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Clicks that come before initData has built the map and the list are ignored.
                if (mCheckedMap == null || mPositionList == null) {
                    return;
                }

                // The tag is the row position set in getView; isChecked already reflects the new
                // state after the click.
                int position = (Integer)v.getTag();

                boolean flag = ((CheckBox) v).isChecked();

                // The contains checks stop double counting. Checking row 4 when nothing else is
                // checked gives count 1 and list [4]; unchecking it returns to 0 and an empty
                // list.
                if (flag == true && !mPositionList.contains(position)) {
                    mCheckedSum++;
                    mPositionList.add(position);
                } else if (flag == false && mPositionList.contains(position)) {
                    mCheckedSum--;
                    // The cast to Integer makes remove(Object) drop the value 4, rather than
                    // remove(int) dropping the element at index 4.
                    mPositionList.remove((Integer)position);
                }
                mCheckedMap.put(position, flag);
                // mCheckboxHandler is called with no null check, so it must be set before any
                // checkbox is clicked.
                mCheckboxHandler.onReceivedSum(mCheckedSum);
                mCheckboxHandler.onReceivedCheckedInfo(mPositionList);
            }
        };
    }

    /**
     * Resets the count. When a data source exists, it also builds a fresh map with every position
     * from 0 to size minus one set to false, and an empty list. With no data source the count is
     * zeroed, but the old map and list stay.
     */
    public void initData() {
        mCheckedSum = 0;
        if (getDataSource() != null) {
            mCheckedMap = new HashMap<>();
            mPositionList = new ArrayList<>();
            for (int i = 0; i < getDataSource().size(); i++) {
                mCheckedMap.put(i, false);
            }
        }
    }

    public void setmShowOrHideListener(RecentPlayFragment.ShowOrHideListener showOrHideListener){
        mShowOrHideListener = showOrHideListener;
    }

    public void setCheckboxHandler(CheckboxHandler checkboxHandler) {
        mCheckboxHandler = checkboxHandler;
    }

    public void showOrHidenCheckBox(boolean flag) {
        mIsShowCheckBox = flag;
        notifyDataSetChanged();
    }

    /**
     * true sets the select-all flag and clears select-none; false only sets select-none. The
     * rebind triggered here lets getView apply the flag.
     */
    public void chooseCheckBox(boolean isAllChosen) {
        if (isAllChosen == true) {
            mIsAllChosen = true;
            mIsNoneChosen = false;
        } else {
            mIsNoneChosen = true;
        }
        notifyDataSetChanged();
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
        ViewHolder holder;

        // A new row has its views looked up once and stored in a ViewHolder tag; recycled rows
        // reuse that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recent_play,null);

            holder.checkBox = (CheckBox)convertView.findViewById(R.id.item_recent_play_checkbox);
            holder.thumbImage = (ImageView)convertView.findViewById(R.id.item_recent_play_thumb_iv);
            holder.nameText = (TextView)convertView.findViewById(R.id.item_recent_play_media_name_tv);
            holder.timeText = (TextView)convertView.findViewById(R.id.item_recent_play_media_time_tv);
            holder.omitSymbolImage = (ImageView)convertView.findViewById(R.id.item_recent_play_omit_symbol_iv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        ResultSchoolMediaInfo.Data mediaInfo = getDataSource().get(position);
        if (mediaInfo != null) {
            if (!Util.isNullOrNil(mediaInfo.getThumb_img())) {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                        .displayImage(mediaInfo.getThumb_img(), holder.thumbImage, Utilities.getOptions());
            } else {
                holder.thumbImage.setImageResource(R.drawable.iv_loading);
            }

            holder.nameText.setText(Util.nullAsNil(mediaInfo.getName()));

            // A zero duration hides the time view; otherwise it is made visible again for a
            // recycled row.
            if(mediaInfo.getSeconds() == 0){
                holder.timeText.setVisibility(View.GONE);
            } else {
                holder.timeText.setVisibility(View.VISIBLE);
            }
            // Seconds are turned into milliseconds before formatting; for example, 90 seconds
            // becomes 90000.
            holder.timeText.setText(StrTime.gettim(mediaInfo.getSeconds()*1000));

            // Tags are reset on every bind because a recycled row may have carried another
            // position.
            holder.omitSymbolImage.setTag(position);
            holder.omitSymbolImage.setOnClickListener(this);

            // Checkboxes are shown and clickable only in edit mode, which is set through
            // showOrHidenCheckBox.
            if (mIsShowCheckBox) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setClickable(true);
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.checkBox.setClickable(false);
            }

            // 刷新数据时防止之前的选中状态丢失
            holder.checkBox.setChecked(mCheckedMap.get(position));

            // The select-all and select-none flags override the stored state. The first row bind
            // after a flag is set rewrites the whole map through putValue, reports the result and
            // clears the flag.
            if (mIsAllChosen == true) {
                holder.checkBox.setChecked(true);
                putValue(true);
                mIsAllChosen = false;
            }
            if (mIsNoneChosen == true) {
                holder.checkBox.setChecked(false);
                putValue(false);
                mIsNoneChosen = false;
            }

            holder.checkBox.setTag(position);
            holder.checkBox.setOnClickListener(mOnCheckClickListener);
        }


        return convertView;
    }

    /**
     * Marks every position checked or unchecked, updates the list to match, and then sets the
     * count outright: the size for all, 0 for none. With 5 rows, select all gives count 5 and a
     * list holding 0 to 4. It does nothing until initData and setCheckboxHandler have run.
     */
    private void putValue(boolean flag) {
        if (getDataSource() == null || mCheckedMap == null || mCheckboxHandler == null) {
            return;
        }

        for (int i = 0; i < getDataSource().size();i++) {
            mCheckedMap.put(i,flag);
            if (flag == true && !mPositionList.contains(i)) {
                mCheckedSum++;
                mPositionList.add(i);
            } else if (flag == false && mPositionList.contains(i)){
                mCheckedSum--;
                mPositionList.remove((Integer)i);
            }
        }

        if (flag == true) {
            mCheckedSum = getDataSource().size();
        } else {
            mCheckedSum = 0;
        }

        mCheckboxHandler.onReceivedSum(mCheckedSum);
        mCheckboxHandler.onReceivedCheckedInfo(mPositionList);
    }


    private View.OnClickListener mOnCheckClickListener;

    /**
     * Only the more icon is handled; its tag holds the row position.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.item_recent_play_omit_symbol_iv){
            int index = (Integer)v.getTag();
            showOrHideBottomView(index);
        }
    }

    /**
     * Forwards the position to the listener set through setmShowOrHideListener, which must be set
     * before any row's icon is clicked.
     */
    private void showOrHideBottomView(int index){
        mShowOrHideListener.operate(index);
    }
    private class ViewHolder {
        CheckBox checkBox;
        ImageView thumbImage;
        TextView nameText;
        TextView timeText;
        ImageView omitSymbolImage;
    }
}
