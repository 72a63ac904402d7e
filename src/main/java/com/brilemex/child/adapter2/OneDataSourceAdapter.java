package com.brilemex.child.adapter2;

import android.app.Activity;
import android.content.Context;
import android.widget.BaseAdapter;

import com.brilemex.child.sdk.Util;
import com.zennotra.kindergarten.R;
import com.zennotra.kindergarten.ui.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据放在一个列表中的 Adapter。getDataSource() 返回的就是这个 ArrayList，改动它后调用
 * notifyDataSetChanged() 刷新。
 */
public abstract class OneDataSourceAdapter<T> extends BaseAdapter {

    private final ArrayList<T> mDataSource = new ArrayList<T>();
    private LoadingDialog mLoadingDlg;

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

    /**
     * 追加一项并刷新。
     */
    public void addData(T item) {
        mDataSource.add(item);
        notifyDataSetChanged();
    }

    /**
     * 在 position 处插入一项并刷新。
     */
    public void addData(int position, T item) {
        mDataSource.add(position, item);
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

    /**
     * 行内操作（删除、切换等）请求时的等待框，返回键可关闭；message 为空时显示默认的加载文字。
     */
    public void showCancelableLoadingProgress(Context context, String message) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dismissLoadingProgress(context);
        mLoadingDlg = new LoadingDialog(context);
        mLoadingDlg.setCanceledOnTouchOutside(false);
        mLoadingDlg.setMessage(Util.isNullOrNil(message) ? context.getString(R.string.shared_loading_msg) : message);
        mLoadingDlg.setCancelable(true);
        mLoadingDlg.show();
    }

    public void dismissLoadingProgress(Context context) {
        if (mLoadingDlg != null) {
            if (mLoadingDlg.isShowing()) {
                mLoadingDlg.dismiss();
            }
            mLoadingDlg = null;
        }
    }
}
