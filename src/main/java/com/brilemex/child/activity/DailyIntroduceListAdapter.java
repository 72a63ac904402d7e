package com.brilemex.child.activity;

import android.content.Context;

import com.zennotra.kindergarten.MediaInfoListAdapter;

/**
 * The media list of the daily introduce, search and gold anchor pages: the media list rows, with
 * or without each media's description.
 */
public class DailyIntroduceListAdapter extends MediaInfoListAdapter {

    public DailyIntroduceListAdapter(Context context) {
        super(context);
    }

    public void setmDescVisible(boolean descVisible) {
        setmShouldHideDesc(!descVisible);
    }
}
