package com.brilemex.child.adapter2;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据放在一个列表中的 Adapter。getDataSource() 返回的就是这个 ArrayList，改动它后调用
 * notifyDataSetChanged() 刷新。
 */
public abstract class OneDataSourceAdapter<T> extends BaseAdapter {

    private final ArrayList<T> mDataSource = new ArrayList<T>();

    public List<T> getDataSource() {
        return mDataSource;
    }

    /**
     * 追加数据并刷新。
     */
    public void addData(List<T> list) {
        if (list != null) {
            mDataSource.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void remove(int position) {
        if (position >= 0 && position < mDataSource.size()) {
            mDataSource.remove(position);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        mDataSource.clear();
        notifyDataSetChanged();
    }
}
