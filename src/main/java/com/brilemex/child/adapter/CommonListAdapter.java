/*
 * Base adapter holding a JSONArray of rows and a context for subclasses. Both the constructor and
 * setJsonArray replace null with an empty array, so jsonArray is non-null whenever it is set
 * through them. The checkbox methods are empty hooks that do nothing unless a subclass overrides
 * them.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.brilemex.child.api.callback.CheckboxHandler;

import org.json.JSONArray;

/**
 * 数据为 JSONArray 的列表 Adapter。分页加载时调用方把新的行直接 put 进 jsonArray。
 * 可勾选的列表在子类中实现勾选（initData、setCheckboxVisible、chooseCheckBox、setCheckboxHandler）。
 */
public abstract class CommonListAdapter extends BaseAdapter {

    protected Context mContext;

    public JSONArray jsonArray;

    public CommonListAdapter(Context context, JSONArray data) {
        mContext = context;
        jsonArray = data != null ? data : new JSONArray();
    }

    /**
     * Only the reference is swapped; the caller must call notifyDataSetChanged itself to redraw.
     */
    public void setJsonArray(JSONArray data) {
        jsonArray = data != null ? data : new JSONArray();
    }

    /** 重置勾选状态 */
    public void initData() {
    }

    public void setCheckboxHandler(CheckboxHandler handler) {
    }

    public void setCheckboxVisible(boolean visible) {
    }

    public void chooseCheckBox(boolean flag) {
    }
}
