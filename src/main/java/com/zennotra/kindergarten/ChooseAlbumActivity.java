/*
 * Shows the albums handed over by the caller so one can be picked for an upload. The list comes
 * from the Intent, nothing is fetched, and ChooseAlbumAdapter's click handler sets the result and
 * finishes this activity.
 */
package com.zennotra.kindergarten;

import android.os.Bundle;
import android.view.View;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.entity.ResultAlbumSingle;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 选择一个相册.
 */
public class ChooseAlbumActivity extends NewBaseActivity {

    private ChooseAlbumAdapter mAdapter;
    private PullToRefreshListView mListView;
    private ArrayList<ResultAlbumSingle.Album> mAlbums;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_class_album_choose_album;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.upload_photo_3);

        // headerbar
        setHeaderLeftButton(0, R.drawable.ic_array_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mListView = (PullToRefreshListView) findViewById(R.id.choose_album_listview);
        // The caller must put the albums under "key_album_list" as a serializable ArrayList of
        // albums.
        mAlbums = (ArrayList<ResultAlbumSingle.Album>) getIntent().getSerializableExtra("key_album_list");

        mAdapter = new ChooseAlbumAdapter(ChooseAlbumActivity.this);
        // Data is added once here; the pull-to-refresh list has no refresh listener, so the list
        // stays as passed in.
        mAdapter.addData(mAlbums);
        mListView.setAdapter(mAdapter);
    }
}
