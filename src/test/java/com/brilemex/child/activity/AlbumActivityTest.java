/*
 * Runs AlbumActivity under Robolectric against three device pictures, then taps grid cells and
 * checks the result it hands back. PhoneRows holds the rows for the MediaStore authority before
 * each test, so the grid's adapter holds exactly three cells. The test taps one more picture than
 * the maximum allows. It then expects the done button's label, the result code and the path and
 * orientation lists to reflect only the first two picks, in the order they were tapped.
 */
package com.brilemex.child.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;

import com.zennotra.kindergarten.PhoneRows;
import com.zennotra.kindergarten.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    @Before
    public void setUp() {
        // the device's pictures: three images with their orientations
        PhoneRows.hold(MediaStore.AUTHORITY, new Object[]{"/sdcard/DCIM/a.jpg", 0},
                new Object[]{"/sdcard/DCIM/b.jpg", 90}, new Object[]{"/sdcard/DCIM/c.jpg", 180});
    }

    @Test
    public void picksUpToMaxCountAndHandsBackPathsWithOrientations() {
        // As the avatar screens start it: nothing picked yet, room for two.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class);
        intent.putExtra("module_code", 3);
        intent.putExtra("count", 0);
        // A count of 0 with a max_count of 2 leaves room for two picks, so the third tap is
        // expected to be refused with a toast naming the limit.
        intent.putExtra("max_count", 2);
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();

        GridView grid = (GridView) activity.findViewById(R.id.album_gv);
        assertEquals(3, grid.getAdapter().getCount());
        // The taps go to positions 2, 1 and 0 in that order, so the result lists c before b: the
        // order of picking is kept, not the grid's order.
        grid.performItemClick(null, 2, 2);
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 0, 0);
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());

        Button done = (Button) activity.findViewById(R.id.header_common_right_btn);
        // The label reads picked over maximum, here 2/2, because the refused third tap added
        // nothing.
        assertEquals("完成(2/2)", done.getText().toString());
        done.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The test expects the avatar extra to be 5 when the screen was started with module code
        // 3.
        assertEquals(5, result.getIntExtra("avatar", 0));
        assertEquals(Arrays.asList("/sdcard/DCIM/c.jpg", "/sdcard/DCIM/b.jpg"), result.getStringArrayListExtra("img_path"));
        assertEquals(new ArrayList<Integer>(Arrays.asList(180, 90)), result.getIntegerArrayListExtra("item_list"));
    }
}
