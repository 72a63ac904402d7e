package com.brilemex.child.activity;

import android.content.Context;

import com.zennotra.kindergarten.MediaInfoListAdapter;

/**
 * The media list of the daily introduce, search and gold anchor pages: the media list rows with
 * their pictures (the text-only rows have no description), with or without each media's
 * description.
 */
public class DailyIntroduceListAdapter extends MediaInfoListAdapter {

    public DailyIntroduceListAdapter(Context context) {
        super(context);
        setMediaShowType(MEDIA_SHOW_TYPE_PIC_AND_TEXT);
    }

    public void setmDescVisible(boolean descVisible) {
        setmShouldHideDesc(!descVisible);
    }
}
