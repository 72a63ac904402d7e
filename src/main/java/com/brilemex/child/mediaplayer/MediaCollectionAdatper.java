/*
 * Shows collected media as rows with a thumbnail, a name and a check box that is visible only
 * while editing. Check state is kept per row position: mCheckedMap maps position to checked,
 * mPositionList holds the checked positions, and mCheckedSum holds their count. A user click and
 * chooseCheckBox both update these three together and then hand the count and the list to the
 * CheckboxHandler. Because marks are keyed by position rather than by item, initData must run
 * after the data source changes.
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
import com.brilemex.child.entity.ResultMediaCollectionList;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏的音频或视频（mDataType）列表，编辑时每行有勾选框。The checked positions go to the
 * CheckboxHandler with their count; choose all / choose none set every row.
 */
public class MediaCollectionAdatper extends OneDataSourceAdapter<ResultMediaCollectionList.MediaCollectionInfo> {
    private static final String TAG = "childedu." + MediaCollectionAdatper.class.getSimpleName();

    private Context mContext;
    private int mDataType;
    private boolean mIsShowCheckBox = false;
    /**
     * Kept equal to the size of mPositionList.
     */
    private int mCheckedSum = 0;
    private CheckboxHandler mCheckboxHandler;
    /**
     * Null until initData or chooseCheckBox runs. While it is null, every row is drawn unchecked
     * and clicks are ignored.
     */
    private Map<Integer, Boolean> mCheckedMap;
    /**
     * Checked positions in the order they were checked, without duplicates. The handler receives
     * this same list object.
     */
    private List<Integer> mPositionList;
    private View.OnClickListener mOnCheckClickListener;

    public MediaCollectionAdatper(Context context, int dataType) {
        mContext = context;
        mDataType = dataType;
        // A click listener is used rather than a checked-change listener, so the setChecked call
        // in getView, which runs on every bind, is not counted as a user change.
        mOnCheckClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before initData there is nowhere to record the click, so the click is ignored.
                if (mCheckedMap == null || mPositionList == null) {
                    return;
                }
                int position = (Integer) v.getTag();
                boolean flag = ((CheckBox) v).isChecked();
                // The contains checks keep the count and the list in step even if the same state
                // is reported twice for a row.
                if (flag && !mPositionList.contains(position)) {
                    mCheckedSum++;
                    mPositionList.add(position);
                } else if (!flag && mPositionList.contains(position)) {
                    mCheckedSum--;
                    // The cast selects remove(Object). Without it, remove(int) would delete the
                    // element at that index instead of the position value.
                    mPositionList.remove((Integer) position);
                }
                mCheckedMap.put(position, flag);
                notifyCheckboxHandler();
            }
        };
    }

    /** Marks every row unchecked; call after the data source is replaced. */
    public void initData() {
        mCheckedSum = 0;
        mCheckedMap = new HashMap<Integer, Boolean>();
        mPositionList = new ArrayList<Integer>();
        // Only positions inside the current data source are marked.
        for (int i = 0; i < getDataSource().size(); i++) {
            mCheckedMap.put(i, false);
        }
    }

    public void setCheckboxHandler(CheckboxHandler checkboxHandler) {
        mCheckboxHandler = checkboxHandler;
    }

    public void showOrHidenCheckBox(boolean flag) {
        mIsShowCheckBox = flag;
        notifyDataSetChanged();
    }

    public void chooseCheckBox(boolean isAllChosen) {
        if (mCheckedMap == null) {
            // Creates the state lazily when chooseCheckBox is the first call.
            initData();
        }
        mPositionList.clear();
        for (int i = 0; i < getDataSource().size(); i++) {
            mCheckedMap.put(i, isAllChosen);
            if (isAllChosen) {
                mPositionList.add(i);
            }
        }
        // For example, choosing all on 4 rows gives positions 0 to 3 and a sum of 4. Choosing none
        // gives an empty list and 0.
        mCheckedSum = mPositionList.size();
        notifyCheckboxHandler();
        notifyDataSetChanged();
    }

    private void notifyCheckboxHandler() {
        if (mCheckboxHandler != null) {
            mCheckboxHandler.onReceivedSum(mCheckedSum);
            mCheckboxHandler.onReceivedCheckedInfo(mPositionList);
        }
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_media_collection, parent, false);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_media_collection_checkbox);
            holder.thumbImage = (ImageView) convertView.findViewById(R.id.item_media_collection_thumb_iv);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_media_collection_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ResultMediaCollectionList.MediaCollectionInfo mediaInfo = getDataSource().get(position);
        // The placeholder is set when there is no thumbnail because a recycled row would otherwise
        // keep the previous row's picture.
        if (!Util.isNullOrNil(mediaInfo.getThumb_img())) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                    .displayImage(mediaInfo.getThumb_img(), holder.thumbImage, Utilities.getOptions());
        } else {
            holder.thumbImage.setImageResource(R.drawable.iv_loading);
        }
        holder.nameText.setText(Util.nullAsNil(mediaInfo.getName()));
        holder.checkBox.setVisibility(mIsShowCheckBox ? View.VISIBLE : View.GONE);
        // State is set on every bind because recycled rows carry the check of whatever row they
        // last showed. Positions missing from the map read as unchecked.
        holder.checkBox.setChecked(mCheckedMap != null && Boolean.TRUE.equals(mCheckedMap.get(position)));
        // The tag is refreshed on every bind so the shared listener reads this row's position, not
        // the one the recycled view had before.
        holder.checkBox.setTag(position);
        holder.checkBox.setOnClickListener(mOnCheckClickListener);
        return convertView;
    }

    private class ViewHolder {
        CheckBox checkBox;
        ImageView thumbImage;
        TextView nameText;
    }
}
