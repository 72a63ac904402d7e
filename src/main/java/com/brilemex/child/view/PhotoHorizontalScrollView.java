/*
 * Builds a single horizontal LinearLayout inside the scroll view and fills it with one view per
 * adapter position. Each view is tagged with its index so a tap can be mapped back to that
 * position. Each tap clears the backgrounds and then calls the two listeners in turn. The row does
 * not follow the adapter by itself, so it is rebuilt only when notifyDataSetChanged is called.
 */
package com.brilemex.child.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal row of pictures taken from an adapter. Tapping a picture makes it the current one
 * (the CurrentImageChangeListener hears it) and reports the tap to the OnItemClickListener;
 * notifyDataSetChanged() rebuilds the row after the adapter's data changed.
 */
public class PhotoHorizontalScrollView extends HorizontalScrollView implements View.OnClickListener {

    private static final String TAG = "childedu.PhotoHorizontalScrollView";

    public interface CurrentImageChangeListener {
        void onCurrentImgChanged(int position, View viewIndicator);
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    /**
     * The only direct child, since a HorizontalScrollView holds one child.
     */
    private final LinearLayout mContainer;
    private BaseAdapter mAdapter;
    private CurrentImageChangeListener mCurrentImageChangeListener;
    private OnItemClickListener mOnItemClickListener;

    public PhotoHorizontalScrollView(Context context) {
        this(context, null);
    }

    public PhotoHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCurrentImageChangeListener(CurrentImageChangeListener listener) {
        mCurrentImageChangeListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
        // The row is built at once; with a null adapter it stays empty.
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // A full rebuild with no view reuse: getView always gets a null convertView.
        mContainer.removeAllViews();
        for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
            View item = mAdapter.getView(i, null, mContainer);
            // The index is read back in onClick; a rebuild sets fresh tags.
            item.setTag(i);
            item.setOnClickListener(this);
            mContainer.addView(item);
        }
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            // Sets each child's background color to 0, which is transparent. Nothing here marks
            // the tapped view; the listener receives it.
            mContainer.getChildAt(i).setBackgroundColor(0);
        }
        // The change listener hears the tap before the click listener.
        if (mCurrentImageChangeListener != null) {
            mCurrentImageChangeListener.onCurrentImgChanged(position, v);
        }
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onClick(v, position);
        }
    }
}
