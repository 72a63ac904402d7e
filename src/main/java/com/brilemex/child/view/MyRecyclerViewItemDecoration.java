package com.brilemex.child.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Keeps the given space in pixels to the right of each item but the last.
 */
public class MyRecyclerViewItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public MyRecyclerViewItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() != null ? parent.getAdapter().getItemCount() : 0;
        outRect.right = position < count - 1 ? mSpace : 0;
    }
}
