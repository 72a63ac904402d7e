/*
 * Stand-in for the pull-to-refresh library's PullToRefreshGridView (that library is not served by
 * any registry): a GridView inside the pull-to-refresh layout. The layout's attributes
 * (numColumns, spacing, ...) go to the GridView too.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

    private static final String TAG = "PullToRefreshGridView";

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView gridView = new GridView(context, attrs);
        gridView.setId(View.generateViewId());
        return gridView;
    }
}
