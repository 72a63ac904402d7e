/*
 * Starts PicViewPagerActivity with three local pictures given as a JSON string. It checks that the
 * pager opens on the given position and keeps the index label and caption in step with the page.
 * Each entry carries an attachment path and a summary. The index is one-based over the total, so
 * position 1 reads 2/3.
 */
package com.brilemex.child.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zennotra.kindergarten.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PicViewPagerActivityTest {

    @Test
    public void opensOnTheTappedPictureAndCountsPages() throws Exception {
        // As the upload screens start it: local files, the tapped one as "position".
        JSONArray imageArr = new JSONArray();
        for (int i = 0; i < 3; i++) {
            JSONObject obj = new JSONObject();
            // The files are never created; the test checks only the labels and the current page.
            obj.put("attachment", "/sdcard/pic" + i + ".jpg");
            obj.put("summary", "图" + i);
            imageArr.put(obj);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicViewPagerActivity.class);
        intent.putExtra("pic_urls", imageArr.toString());
        intent.putExtra("position", 1);
        intent.putExtra("is_local_file", true);
        PicViewPagerActivity activity = Robolectric.buildActivity(PicViewPagerActivity.class, intent).setup().get();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pic_view_pager_vp);
        TextView index = (TextView) activity.findViewById(R.id.pic_view_pager_index_tv);
        TextView summary = (TextView) activity.findViewById(R.id.pic_view_pager_summary_tv);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", index.getText().toString());
        assertEquals("图1", summary.getText().toString());

        // The labels are read right after setCurrentItem with no looper idle, so they have to
        // update within the page change itself.
        pager.setCurrentItem(2);
        assertEquals("3/3", index.getText().toString());
        assertEquals("图2", summary.getText().toString());
    }
}
