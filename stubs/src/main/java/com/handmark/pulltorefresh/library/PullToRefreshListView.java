/*
 * Stand-in for the pull-to-refresh library's PullToRefreshListView (that library is not served by
 * any registry): a ListView inside the pull-to-refresh layout. The layout's attributes (divider,
 * selector, ...) go to the ListView too. As in the library, the list's first header is the frame
 * of the loading header, so item positions count it (the screens take position - 1 for a row).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    private static final String TAG = "PullToRefreshListView";

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        listView.addHeaderView(new FrameLayout(context), null, false);
        return listView;
    }
}
