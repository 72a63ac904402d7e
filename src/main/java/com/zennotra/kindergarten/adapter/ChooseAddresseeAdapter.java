/*
 * Lists possible addressees with avatar, name and check box, and tracks the chosen ones in a map
 * from list position to entry. Tapping a row makes it the single selection, while
 * setmIsSelectAllOrNone fills the map with every position or empties it. Both paths pass the map
 * to the CheckHandler and refresh the list, and getView derives each check box's state from the
 * map. Because the keys are positions, the map matches the rows only while the data source keeps
 * the same order and length.
 */
package com.zennotra.kindergarten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultAddressee;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 选择收件人的适配器
 */

public class ChooseAddresseeAdapter extends OneDataSourceAdapter<ResultAddressee.Addressee> {
    private static final String TAG = "childedu." + ChooseAddresseeAdapter.class.getSimpleName();
    private Context mContext;
    private boolean mIsSelectAllOrNone;
    /**
     * Keys are row positions; getView checks a row's box exactly when its position is a key.
     */
    private Map<Integer, ResultAddressee.Addressee> mCheckedMap;
    private View.OnClickListener mOnCheckClickListener;
    private CheckHandler mCheckHandler;

    public ChooseAddresseeAdapter(Context context) {
        mContext = context;
        mCheckedMap = new HashMap<>();
        mOnCheckClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getView sets each row's position as its plain tag and its CheckBox under
                // R.id.tag_item; a row missing either is ignored.
                if (view.getTag() == null || view.getTag(R.id.tag_item) == null || mCheckedMap == null) return;
                CheckBox checkBox = (CheckBox) view.getTag(R.id.tag_item);
                int position = (int) view.getTag();
                if (position < 0 || position >= getDataSource().size() || checkBox == null) return;
                ResultAddressee.Addressee item = getDataSource().get(position);
                boolean checked = checkBox.isChecked();
                //实现单选，没选中就显示选中；选中了什么都不用做
                if (!checked) {
                    mCheckedMap.clear();
                    checkBox.setChecked(!checked);
                    checked = checkBox.isChecked();
                    if (checked) {
                        mCheckedMap.put(position, item);
                    } else if (!checked) {
                        mCheckedMap.remove(position);
                    }
                    // The handler receives the adapter's own map rather than a copy, so it also
                    // sees later changes.
                    if (mCheckHandler != null) {
                        mCheckHandler.onChecked(mCheckedMap);
                    }
                    // The refresh unchecks the boxes of other visible rows, since their positions
                    // were just cleared from the map.
                    notifyDataSetChanged();
                }
            }
        };
    }

    public void setmIsSelectAllOrNone(boolean isSelectAll) {
        mIsSelectAllOrNone = isSelectAll;
        putValue(isSelectAll);
        // Runs even when putValue returned early, so the boxes then show the map unchanged.
        notifyDataSetChanged();
    }

    /**
     * 全部选中就把数据放进去，不选就清空mCheckedMap
     * @param isSelectAll
     */
    private void putValue(boolean isSelectAll) {
        // Nothing changes unless a CheckHandler is set, so setmCheckHandler has to be called
        // before select all or none takes effect.
        if (getDataSource() == null || mCheckedMap == null || mCheckHandler == null) {
            return;
        }
        if (!isSelectAll) {
            mCheckedMap.clear();
        } else {
            // Every index is put, including indices whose entry is null; e.g. with 3 entries the
            // map becomes {0, 1, 2}.
            for (int i = 0; i < getDataSource().size(); i++) {
                mCheckedMap.put(i, getDataSource().get(i));
            }
        }
        mCheckHandler.onChecked(mCheckedMap);
    }

    public void setmCheckHandler(CheckHandler checkHandler) {
        mCheckHandler = checkHandler;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choose_addressee, null);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_choose_addressee_ll);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_choose_addressee_cb);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.item_choose_addressee_avatar_iv);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_choose_addressee_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ResultAddressee.Addressee item = getDataSource().get(position);
        if (item != null) {
            if (!Util.isNullOrNil(item.getAvatar())) {
                ImageLoader.getInstance().displayImage(item.getAvatar(),
                        holder.avatarView, Utilities.getAvatarOptions(true));
            } else {
                // A null URI makes the image loader show the empty-URI image from these options,
                // replacing any avatar left in a recycled row.
                ImageLoader.getInstance().displayImage(null, holder.avatarView, Utilities.getAvatarOptions(true));
            }
            holder.nameView.setText(Util.nullAsNil(item.getNick_name()));
            // Check state is reset from the map on each bind, since a recycled row would otherwise
            // keep the box state of the row it last showed.
            holder.checkBox.setChecked(mCheckedMap.containsKey(position));
            holder.itemLayout.setTag(position);
            holder.itemLayout.setTag(R.id.tag_item, holder.checkBox);
            holder.itemLayout.setOnClickListener(mOnCheckClickListener);
        }
        return convertView;
    }

    private class ViewHolder {
        LinearLayout itemLayout;
        CheckBox checkBox;
        ImageView avatarView;
        TextView nameView;
    }

    /**
     * Receives the checked map after each tap that changes the selection and after each select all
     * or none while a handler is set.
     */
    public interface CheckHandler {
        /**
         * 选中的时候触发
         * @param checkedMap 选中的Map
         */
        void onChecked(Map<Integer, ResultAddressee.Addressee> checkedMap);
    }
}
