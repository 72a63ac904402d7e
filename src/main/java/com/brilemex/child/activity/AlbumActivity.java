/*
 * Loads the paths and orientations of all device pictures, newest first, into two lists that share
 * positions, and shows them in a grid. A tap toggles a picture's selection up to the allowed
 * count. The header button shows the picked and allowed counts and ends the screen with the picks.
 * Picks are kept as grid positions in the order tapped, and that order sets the order of the
 * returned lists.
 */
package com.brilemex.child.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilemex.child.sdk.Log;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.zennotra.kindergarten.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册：从本机图片中选取一张或多张。
 * "max_count" is how many pictures may still be picked (a screen without the extra may pick up
 * to DEFAULT_MAX_COUNT). The result carries "avatar" 5 (pictures from the album), the paths in
 * "img_path" and the orientation of each, in the same order, in "item_list".
 */
public class AlbumActivity extends NewBaseActivity {

    private static final String TAG = "childedu.AlbumActivity";

    private static final int DEFAULT_MAX_COUNT = 9;

    private GridView mGridView;
    private TextView mEmptyTv;
    private ImageAdapter mAdapter;

    /**
     * mPaths and mOrientations are parallel: entry i of each belongs to grid position i.
     */
    private final List<String> mPaths = new ArrayList<String>();
    private final List<Integer> mOrientations = new ArrayList<Integer>();
    /**
     * Grid positions in the order they were tapped; its size never exceeds mMaxCount.
     */
    private final ArrayList<Integer> mSelected = new ArrayList<Integer>();
    private int mMaxCount;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_album;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMaxCount = getIntent().getIntExtra("max_count", 0);
        // A missing, zero or negative extra falls back to DEFAULT_MAX_COUNT.
        if (mMaxCount <= 0) {
            mMaxCount = DEFAULT_MAX_COUNT;
        }
        setHeaderTitle(R.string.screens_album_title);
        // The button text is formatted with the picked count, 0 at first, and the limit; toggle
        // rebuilds it after each change.
        setHeaderRightButton(getString(R.string.screens_album_done, 0, mMaxCount), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                returnSelected();
            }
        });

        mGridView = (GridView) findViewById(R.id.album_gv);
        mEmptyTv = (TextView) findViewById(R.id.album_empty_tv);
        mAdapter = new ImageAdapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(position);
            }
        });
        loadImages();
    }

    /** The pictures of the device, newest first. */
    private void loadImages() {
        // Runs synchronously on the main thread during onCreate, so the grid is filled before the
        // screen is first drawn.
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION};
        Cursor c = null;
        try {
            c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (c != null && c.moveToNext()) {
                mPaths.add(c.getString(0));
                mOrientations.add(c.getInt(1));
            }
        } catch (Exception e) {
            Log.e(TAG, "query images failed: %s", e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        mEmptyTv.setVisibility(mPaths.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    private void toggle(int position) {
        // The boxing matters: remove(Integer) removes that value, whereas remove(int) would remove
        // the element at that index of the list.
        Integer index = Integer.valueOf(position);
        if (mSelected.contains(index)) {
            mSelected.remove(index);
        } else if (mSelected.size() >= mMaxCount) {
            // At the limit a new pick is refused with a toast and nothing changes; unpicking still
            // works.
            Toast.makeText(this, getString(R.string.screens_album_max_tip, mMaxCount), Toast.LENGTH_SHORT).show();
            return;
        } else {
            mSelected.add(index);
        }
        // The button is rebuilt so its text shows the new picked count.
        setHeaderRightButton(getString(R.string.screens_album_done, mSelected.size(), mMaxCount), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                returnSelected();
            }
        });
        mAdapter.notifyDataSetChanged();
    }

    private void returnSelected() {
        // Done with nothing picked shows a tip and keeps the screen open.
        if (mSelected.isEmpty()) {
            Toast.makeText(this, R.string.screens_album_none_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<String> paths = new ArrayList<String>();
        ArrayList<Integer> orientations = new ArrayList<Integer>();
        // Tapping positions 4 then 1 returns img_path [path 4, path 1] and item_list [orientation
        // 4, orientation 1].
        for (Integer index : mSelected) {
            paths.add(mPaths.get(index));
            orientations.add(mOrientations.get(index));
        }
        Intent data = new Intent();
        data.putExtra("avatar", 5);
        data.putStringArrayListExtra("img_path", paths);
        data.putIntegerArrayListExtra("item_list", orientations);
        setResult(RESULT_OK, data);
        finish();
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return mPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(AlbumActivity.this).inflate(R.layout.item_album_image, parent, false);
            }
            ImageView iv = (ImageView) convertView.findViewById(R.id.item_album_image_iv);
            View checked = convertView.findViewById(R.id.item_album_image_checked_iv);
            // wrap adds the file scheme so the loader reads the picture from disk.
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(mPaths.get(position)), iv);
            // The check mark is worked out again on every bind, since a reused cell may still show
            // another picture's state.
            checked.setVisibility(mSelected.contains(Integer.valueOf(position)) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
