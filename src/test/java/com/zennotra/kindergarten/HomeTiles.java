package com.zennotra.kindergarten;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** The classroom tests' way through the home page: a function tile tapped by its name, the rows of a list. */
final class HomeTiles {

    private HomeTiles() {
    }

    /** taps the home page's function tile of that name, once the stand-in's menu shows, and follows it */
    static <T extends Activity> T open(KindergartenHomepageActivity home, String name, Class<T> screen) throws Exception {
        RecyclerView functions = (RecyclerView) home.findViewById(R.id.index_fragment_function_rv);
        AppStart.await(() -> tile(functions, name) != null);
        tile(functions, name).performClick();
        AppStart.await(() -> org.robolectric.Shadows.shadowOf(home).peekNextStartedActivity() != null);
        return AppStart.next(home, screen);
    }

    private static View tile(RecyclerView functions, String name) {
        if (functions.getAdapter() == null) {
            return null;
        }
        functions.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        functions.layout(0, 0, 1080, functions.getMeasuredHeight());
        for (int i = 0; i < functions.getChildCount(); i++) {
            TextView text = (TextView) functions.getChildAt(i).findViewById(R.id.class_msg_type_name_tv);
            if (name.equals(text.getText().toString())) {
                return functions.getChildAt(i);
            }
        }
        return null;
    }

    /** the rows of a pull-to-refresh list once it has as many as count (headers and footers left out) */
    static ListView rows(Activity screen, int listId, int count) throws Exception {
        PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(listId);
        assertNotNull(list);
        ListView rows = list.getRefreshableView();
        AppStart.await(() -> rows.getAdapter() != null
                && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() >= count);
        return rows;
    }

    /** the text of the view textId (or of its first text, a view that wraps one) in row i (after the headers) */
    static String text(ListView rows, int i, int textId) {
        View view = rows.getAdapter().getView(rows.getHeaderViewsCount() + i, null, rows).findViewById(textId);
        while (!(view instanceof TextView)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        return ((TextView) view).getText().toString();
    }
}
