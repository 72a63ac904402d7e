package com.zennotra.kindergarten;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** The 宝贝 tab's learn record page, opened from the home page as a member opens it. */
public final class LearnRecordPage {

    private LearnRecordPage() {
    }

    /** taps the 宝贝 tab and its learn record tab; the page's header with its entries */
    public static View open(KindergartenHomepageActivity home) {
        home.findViewById(R.id.kindergarten_homepage_category_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.kid_fragment_learn_record_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.learn_record_listview)).getRefreshableView();
        // the page's own header, after the pull-to-refresh list's loading header
        return list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list);
    }
}
