/*
 * Reads the play history for one resource type from the user database's play_record table. Only
 * entries not from the media show are read, newest first. Each row becomes a
 * ResultSchoolMediaInfo.Data, and the list shows its name and thumbnail under a header with the
 * title and learning time passed in by the caller. Picking a row puts a copy of the whole list
 * into MediaApplication with that row as the position, then opens the player page.
 */
package com.brilemex.child.mediaplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.dao.DBConstants;
import com.brilemex.child.dao.MyDatabaseDao;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 某一类（"school_links_type_ids"：磨耳朵、看动画、听故事、学课程）的播放记录，最近播放的在前，
 * 上方是该类累计的学习时间（"time"，分钟）。点一条即从它开始播放这份列表。
 */
public class MediaPlayRecordByTypeIdActivity extends NewBaseActivity {

    private static final String TAG = "childedu.MediaPlayRecordByTypeIdActivity";

    private ListView mListView;
    private TextView mTimeTv;
    private TextView mEmptyTv;
    private final ArrayList<ResultSchoolMediaInfo.Data> mRecords = new ArrayList<ResultSchoolMediaInfo.Data>();
    /**
     * Taken from the intent. Without the extra it is 0, which then matches records whose
     * parent_type_id is 0.
     */
    private int mTypeId;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_media_play_record_by_type_id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(Util.nullAsNil(getIntent().getStringExtra("title")));
        mTypeId = getIntent().getIntExtra("school_links_type_ids", 0);
        mTimeTv = (TextView) findViewById(R.id.media_play_record_time_tv);
        mEmptyTv = (TextView) findViewById(R.id.media_play_record_empty_tv);
        mListView = (ListView) findViewById(R.id.media_play_record_lv);
        // The "time" extra defaults to 0 and is formatted into the screens_play_record_time
        // string.
        mTimeTv.setText(getString(R.string.screens_play_record_time, getIntent().getIntExtra("time", 0)));
        // The adapter must be in place before loadRecords runs, because loadRecords reaches it
        // through getAdapter to refresh the list.
        mListView.setAdapter(new RecordAdapter());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play(position);
            }
        });
        loadRecords();
    }

    private void loadRecords() {
        // This order fixes the indexes read below: 0 is the id, 1 the name, 2 the thumbnail, 3 the
        // seconds, 4 the path, 5 the type and 6 the audio flag.
        String[] columns = {"media_id", "media_name", "thumb_img", "seconds", "path", "parent_type_id", "is_audio"};
        // Selects rows of this type with is_from_media_show 0, newest last_play_time first, with
        // both values bound as strings.
        List<List<Object>> rows = new MyDatabaseDao(this).queryRecords(DBConstants.DB_USER_SEPERATE, "play_record",
                columns, "parent_type_id = ? and is_from_media_show = ?", new String[]{String.valueOf(mTypeId), "0"},
                null, null, "last_play_time desc");
        mRecords.clear();
        // A null result is handled like an empty one, so the empty view is shown.
        if (rows != null) {
            for (List<Object> row : rows) {
                ResultSchoolMediaInfo.Data data = new ResultSchoolMediaInfo.Data();
                data.setMedia_id(Util.getInt(Util.nullAsNil(row.get(0))));
                data.setName(Util.nullAsNil(row.get(1)));
                data.setThumb_img(Util.nullAsNil(row.get(2)));
                data.setSeconds(Util.getInt(Util.nullAsNil(row.get(3))));
                data.setPath(Util.nullAsNil(row.get(4)));
                // parent_type_id goes back into resource_type, the field MusicPlayerService writes
                // into that column. is_from_media_show is set to 0 to match the filter used in the
                // query.
                data.setResource_type(Util.getInt(Util.nullAsNil(row.get(5))));
                data.setIs_audio(Util.getInt(Util.nullAsNil(row.get(6))));
                data.setIs_from_media_show(0);
                mRecords.add(data);
            }
        }
        // The list is rebuilt in place, so the adapter only needs a change notification.
        mEmptyTv.setVisibility(mRecords.isEmpty() ? View.VISIBLE : View.GONE);
        ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
    }

    private void play(int position) {
        // The list is copied so the list handed to the player does not change if this screen
        // reloads its records.
        MediaApplication.getInstance(this).setMediaListAndPlayPos(new ArrayList<ResultSchoolMediaInfo.Data>(mRecords), position);
        Intent intent = new Intent();
        // These extra keys are the ones MusicPlayerService.onStartCommand reads: the position, the
        // flag for a new play request, and the media-show flag.
        intent.putExtra("key_is_play_pos", position);
        intent.putExtra("key_is_play_new", true);
        intent.putExtra("is_from_kindergarten", false);
        intent.putExtra("is_from_media_show", false);
        intent.putExtra("is_from_play_history", true);
        // The player page is opened by its class name through PluginUtil.
        PluginUtil.startActivity(this, intent, getPackageName(), "com.brilemex.child.mediaplayer.MediaPlayerActivity");
    }

    private class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRecords.size();
        }

        @Override
        public Object getItem(int position) {
            return mRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are reused, but the views inside are looked up by id on every bind.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_media_play_record, parent, false);
            }
            ResultSchoolMediaInfo.Data data = mRecords.get(position);
            ((TextView) convertView.findViewById(R.id.item_media_play_record_name_tv)).setText(data.getName());
            ImageLoader.getInstance().displayImage(data.getThumb_img(),
                    (ImageView) convertView.findViewById(R.id.item_media_play_record_thumb_iv), Utilities.getOptions());
            return convertView;
        }
    }
}
