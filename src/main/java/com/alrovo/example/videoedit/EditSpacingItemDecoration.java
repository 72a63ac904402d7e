/*
 * Pads the picture strip so that only its two ends get a gap, leaving the pictures between them
 * flush against each other.
 */
package com.alrovo.example.videoedit;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space before the first picture of the strip and after the last one.
 */
public class EditSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;
    private final int mThumbnailsCount;

    public EditSpacingItemDecoration(int space, int thumbnailsCount) {
        mSpace = space;
        mThumbnailsCount = thumbnailsCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Position 0 gets the gap on its left and position thumbnailsCount - 1 on its right, so
        // with a count of 1 the single picture gets both.
        outRect.left = position == 0 ? mSpace : 0;
        outRect.right = position == mThumbnailsCount - 1 ? mSpace : 0;
    }
}
