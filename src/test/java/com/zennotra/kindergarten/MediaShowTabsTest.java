package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilemex.child.activity.DrawBooksDubbingActivity;
import com.brilemex.child.activity.DrawBooksListActivity;
import com.brilemex.child.activity.DrawVideoDetailActivity;
import com.brilemex.child.activity.LoadingImageActivity;
import com.brilemex.child.activity.MediaShowTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stub.server.StandInServer;

/** The picture-book dubbing and drawing-video tabs that the 宝贝 tab's function pager opens. */
@RunWith(RobolectricTestRunner.class)
public class MediaShowTabsTest {

    private static View withText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** the function of the pager under the banner, as a finger taps its name */
    private static MediaShowTabActivity openFunction(KindergartenHomepageActivity home, String name) throws Exception {
        AppStart.await(() -> withText(home.getWindow().getDecorView(), name) != null);
        View cell = withText(home.getWindow().getDecorView(), name);
        while (!cell.hasOnClickListeners()) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        return AppStart.next(home, MediaShowTabActivity.class);
    }

    /** the "dub" button of the row that shows the book's name, once the tab lists it */
    private static View dubButton(MediaShowTabActivity tab, String book) throws Exception {
        AppStart.await(() -> withText(tab.getWindow().getDecorView(), book) != null);
        View row = withText(tab.getWindow().getDecorView(), book);
        while (row.findViewById(R.id.item_draw_books_dub_tv) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.item_draw_books_dub_tv);
    }

    @Test
    public void theDubbingTabListsItsBooksAndAllOfThemAndTheDrawingTabItsVideosAndEachOpens() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://files.kidsapp.example/content/v4101.mp4"),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        StandInServer.reset();
        KindergartenHomepageActivity home = AppStart.signIn("demo_parent", "demo123456");
        home.findViewById(R.id.kindergarten_homepage_category_ll).performClick();

        MediaShowTabActivity dubbing = openFunction(home, "绘本配音");
        assertEquals(33, dubbing.getmTypeId());
        dubButton(dubbing, "小熊找妈妈").performClick();
        LoadingImageActivity loading = AppStart.next(dubbing, LoadingImageActivity.class);
        AppStart.await(loading::isFinishing);
        Intent dub = shadowOf(loading).getNextStartedActivity();
        assertEquals(DrawBooksDubbingActivity.class.getName(), dub.getComponent().getClassName());
        assertEquals(4001, dub.getIntExtra("msg_id", 0));
        dubbing.findViewById(R.id.draw_books_story_show_headerview_dub_ll).performClick();
        DrawBooksListActivity more = AppStart.next(dubbing, DrawBooksListActivity.class);
        AppStart.await(() -> withText(more.getWindow().getDecorView(), "好朋友") != null);

        MediaShowTabActivity drawing = openFunction(home, "绘画视频");
        assertEquals(17, drawing.getmTypeId());
        dubButton(drawing, "画小鸡").performClick();
        DrawVideoDetailActivity video = AppStart.next(drawing, DrawVideoDetailActivity.class);
        AppStart.await(() -> withText(video.getWindow().getDecorView(), "跟着视频画一只小鸡") != null);
    }
}
