/*
 * Backs a list of saved media, one row per item, each with a thumbnail, a name and an optional
 * checkbox. Checked rows are recorded as adapter positions in positionList, with checkedSum as
 * their count. After each change, both are reported to the CheckboxHandler. showOrHidenCheckBox
 * and chooseCheckBox change the state and then call notifyDataSetChanged. getView then rebinds
 * every visible row's checkbox from positionList.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.api.callback.CheckboxHandler;
import com.brilemex.child.entity.ResultMediaCollectionList;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdatper extends OneDataSourceAdapter<ResultMediaCollectionList.MediaCollectionInfo> {
    private static final String TAG = "childedu.CollectionAdapter";
    private Context mContext;
    private boolean isShowCheckBox = false;
    private boolean isAllChosen = false;
    /**
     * Holds row positions, not item identities, so after the data changes a stored position points
     * at whatever item now sits there.
     */
    private List<Integer> positionList;
    /**
     * Kept equal to positionList.size() by both the listener and chooseCheckBox.
     */
    private int checkedSum = 0;
    private CheckboxHandler checkboxHandler;
    private CompoundButton.OnCheckedChangeListener onCheckChangeListener;

    public CollectionAdatper(Context context) {
        mContext = context;
        positionList = new ArrayList<>();
        onCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The tag is the row position set in getView just before this listener is
                // attached.
                int mPosition = (int) ((CheckBox) buttonView).getTag();
                if (isChecked) {
                    checkedSum++;
                    positionList.add(mPosition);
                } else {
                    checkedSum--;
                    // Integer.valueOf makes this remove(Object), which removes the value;
                    // remove(int) would remove by index instead.
                    positionList.remove(Integer.valueOf(mPosition));
                }
                // There is no null check here, unlike chooseCheckBox, so a handler must be set
                // before the user can toggle a checkbox.
                checkboxHandler.onReceivedSum(checkedSum);
                checkboxHandler.onReceivedCheckedInfo(positionList);

            }
        };
    }

    public void setCheckboxHandler(CheckboxHandler checkboxHandler) {
        this.checkboxHandler = checkboxHandler;
    }

    @Override
    public void addData(List<ResultMediaCollectionList.MediaCollectionInfo> data) {
        super.addData(data);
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
        // Item ids are just positions, so they are not stable when data is added.
        return position;
    }


    public void showOrHidenCheckBox(boolean isShow) {
        isShowCheckBox = isShow;
        notifyDataSetChanged();
    }

    /**
     * Checks or clears every row, and each row shows it on its next bind.
     */
    public void chooseCheckBox(boolean isAllChosen) {
        this.isAllChosen = isAllChosen;
        // Rebuilds the list from scratch: with 4 items, choosing all gives [0, 1, 2, 3] and a sum
        // of 4, and clearing gives [] and 0.
        positionList.clear();
        if (isAllChosen) {
            for (int i = 0; i < getCount(); i++) {
                positionList.add(i);
            }
        }
        checkedSum = positionList.size();
        if (checkboxHandler != null) {
            checkboxHandler.onReceivedSum(checkedSum);
            checkboxHandler.onReceivedCheckedInfo(positionList);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // A null convertView means a fresh row, so its views are looked up once and kept in a
        // ViewHolder; recycled rows reuse the holder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mine_collection, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.mine_collection_checkbox);
            viewHolder.thumbIv = (ImageView) convertView.findViewById(R.id.mine_collection_thumb_iv);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.mine_collection_media_name_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ResultMediaCollectionList.MediaCollectionInfo collectionInfo = getDataSource().get(position);

        // A null or empty URL shows the loading placeholder instead of starting a load.
        if (collectionInfo.getImage_url() != null && collectionInfo.getImage_url().length() != 0) {
            ImageLoader.getInstance().displayImage(collectionInfo.getImage_url(), viewHolder.thumbIv, Utilities.getOptions());
        } else {
            viewHolder.thumbIv.setImageResource(R.drawable.iv_loading);
        }
        viewHolder.nameTv.setText(Util.nullAsNil(collectionInfo.getMedia_name()));

        if (isShowCheckBox) {
            viewHolder.checkbox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkbox.setVisibility(View.GONE);
        }

        // The listener is detached before setChecked, so rebinding a recycled row does not count
        // as a user change. Otherwise, reusing a checked row from position 2 for an unchecked
        // position 9 would decrement the sum and drop 2.
        viewHolder.checkbox.setOnCheckedChangeListener(null);
        viewHolder.checkbox.setChecked(positionList.contains(position));
        // The tag is set before the listener is reattached, so any later toggle reports this row's
        // current position.
        viewHolder.checkbox.setTag(position);
        viewHolder.checkbox.setOnCheckedChangeListener(onCheckChangeListener);

        return convertView;
    }

    private class ViewHolder {
        CheckBox checkbox;
        ImageView thumbIv;
        TextView nameTv;
    }
}
