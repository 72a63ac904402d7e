package com.brilemex.child.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.dao.DBConstants;
import com.brilemex.child.dao.MyDatabaseDao;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.helper.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zennotra.kindergarten.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayRecordByTypeIdActivityTest {

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mContext));
        }
        Utilities.saveAccountInfo(mContext, new JSONObject().put("uid", "7").put("token", "tk7"));
        MyDatabaseDao dao = new MyDatabaseDao(mContext);
        insert(dao, 101, "小兔子乖乖", 7, 1000);
        insert(dao, 102, "三只小猪", 7, 3000);
        insert(dao, 103, "两只老虎", 1, 2000);
    }

    private static void insert(MyDatabaseDao dao, int mediaId, String name, int typeId, long lastPlayTime) {
        ContentValues values = new ContentValues();
        values.put("media_id", mediaId);
        values.put("media_name", name);
        values.put("thumb_img", "");
        values.put("seconds", 120);
        values.put("is_favorite", 0);
        values.put("path", "http://media.example/" + mediaId + ".mp3");
        values.put("parent_type_id", typeId);
        values.put("is_audio", 1);
        values.put("is_from_media_show", 0);
        values.put("last_play_time", lastPlayTime);
        dao.insert(DBConstants.DB_USER_SEPERATE, "play_record", values);
    }

    @Test
    public void listsThePlaysOfItsTypeNewestFirstAndPlaysFromTheOneTapped() {
        // As the learning record starts it for the stories.
        Intent intent = new Intent(mContext, MediaPlayRecordByTypeIdActivity.class);
        intent.putExtra("school_links_type_ids", 7);
        intent.putExtra("title", "听故事");
        intent.putExtra("time", 12);
        MediaPlayRecordByTypeIdActivity activity = Robolectric.buildActivity(MediaPlayRecordByTypeIdActivity.class, intent).setup().get();

        assertEquals("累计学习12分钟", ((TextView) activity.findViewById(R.id.media_play_record_time_tv)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.media_play_record_lv);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("三只小猪", ((ResultSchoolMediaInfo.Data) list.getAdapter().getItem(0)).getName());

        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.brilemex.child.mediaplayer.MediaPlayerActivity", started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("key_is_play_pos", -1));
        assertEquals(101, MediaApplication.getInstance(mContext).getMedia(1).getMedia_id());
    }
}
