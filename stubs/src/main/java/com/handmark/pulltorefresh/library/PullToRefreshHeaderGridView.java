/*
 * Stand-in for the pull-to-refresh library's PullToRefreshHeaderGridView (that library is not
 * served by any registry): a HeaderGridView (a grid with header rows) inside the pull-to-refresh
 * layout. The layout's attributes (numColumns, spacing, ...) go to the grid too.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PullToRefreshHeaderGridView extends PullToRefreshAdapterViewBase<HeaderGridView> {

    private static final String TAG = "PullToRefreshHeaderGridView";

    public PullToRefreshHeaderGridView(Context context) {
        super(context);
    }

    public PullToRefreshHeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected HeaderGridView createRefreshableView(Context context, AttributeSet attrs) {
        HeaderGridView gridView = new HeaderGridView(context, attrs);
        gridView.setId(View.generateViewId());
        return gridView;
    }
}
