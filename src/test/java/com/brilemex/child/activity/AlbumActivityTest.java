package com.brilemex.child.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;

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

    /** The device's pictures: three images with their orientations. */
    public static class ImagesProvider extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"/sdcard/DCIM/a.jpg", 0});
            c.addRow(new Object[]{"/sdcard/DCIM/b.jpg", 90});
            c.addRow(new Object[]{"/sdcard/DCIM/c.jpg", 180});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(ImagesProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void picksUpToMaxCountAndHandsBackPathsWithOrientations() {
        // As the avatar screens start it: nothing picked yet, room for two.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class);
        intent.putExtra("module_code", 3);
        intent.putExtra("count", 0);
        intent.putExtra("max_count", 2);
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();

        GridView grid = (GridView) activity.findViewById(R.id.album_gv);
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 2);
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 0, 0);
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());

        Button done = (Button) activity.findViewById(R.id.header_common_right_btn);
        assertEquals("完成(2/2)", done.getText().toString());
        done.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(5, result.getIntExtra("avatar", 0));
        assertEquals(Arrays.asList("/sdcard/DCIM/c.jpg", "/sdcard/DCIM/b.jpg"), result.getStringArrayListExtra("img_path"));
        assertEquals(new ArrayList<Integer>(Arrays.asList(180, 90)), result.getIntegerArrayListExtra("item_list"));
    }
}
