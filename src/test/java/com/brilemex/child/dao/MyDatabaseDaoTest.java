/*
 * Exercises MyDatabaseDao against the app's two local stores. DB_USER_SEPERATE holds play_record
 * and learn_record rows for each signed-in account, and DB_USER_COMMON is shared by every account.
 * Each test first signs in demo_parent, so the DAO's context belongs to that member. Rows come
 * back as one list per row, holding the requested columns in the order given, which is why the
 * assertions index by column position. Signing in another account switches which per-account
 * records the same DAO sees.
 */
package com.brilemex.child.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.zennotra.kindergarten.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.server.StandInServer;

/**
 * The local records as the recent-play and learn-record pages save and read them.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDatabaseDaoTest {

    private Context mContext;
    private MyDatabaseDao mDao;

    @Before
    public void setUp() throws Exception {
        StandInServer.reset();
        // The DAO is built from the signed-in home context; the signed-in account owns the
        // per-account rows.
        mContext = login("demo_parent");
        mDao = new MyDatabaseDao(mContext);
    }

    /** the member signed in through the app's start, as the records' owner */
    private static Context login(String username) throws Exception {
        // Every demo account used in these tests signs in with this password.
        return AppStart.signIn(username, "demo123456");
    }

    /**
     * Inserts an audio play record outside the media show (is_audio 1, is_from_media_show 0) so
     * that readAudioRecords picks it up. It returns the DAO's insert result, which the first test
     * expects to be positive for a new row.
     */
    private long insertPlayRecord(int mediaId, int isFavorite, long lastPlayTime) {
        ContentValues values = new ContentValues();
        values.put("media_id", mediaId);
        values.put("media_name", "song" + mediaId);
        values.put("thumb_img", "");
        values.put("seconds", 90);
        values.put("is_favorite", isFavorite);
        values.put("path", "http://media.example/" + mediaId + ".mp3");
        values.put("parent_type_id", 1);
        values.put("is_audio", 1);
        values.put("is_from_media_show", 0);
        values.put("last_play_time", lastPlayTime);
        return mDao.insert(DBConstants.DB_USER_SEPERATE, "play_record", values);
    }

    /**
     * Reads audio records newest first; each row's values follow columns, so index 0 is media_id,
     * 1 is media_name and 4 is is_favorite.
     */
    private List<List<Object>> readAudioRecords() {
        String[] columns = {"media_id", "media_name", "thumb_img", "seconds", "is_favorite", "path", "parent_type_id"};
        return mDao.queryRecords(DBConstants.DB_USER_SEPERATE, "play_record", columns,
                "is_audio = ? and is_from_media_show = ?", new String[]{"1", "0"}, null, null, "last_play_time desc");
    }

    @Test
    public void playRecordsAreReadNewestFirstUpdatedAndDeleted() {
        // Record 6 is played later (2000 after 1000), so it reads first and record 5 reads second.
        assertTrue(insertPlayRecord(5, 0, 1000L) > 0);
        insertPlayRecord(6, 0, 2000L);

        List<List<Object>> rows = readAudioRecords();
        assertEquals(2, rows.size());
        // media_id is compared through toString because the row value is not necessarily a String.
        assertEquals("6", rows.get(0).get(0).toString());
        assertEquals("song5", rows.get(1).get(1));

        ContentValues favorite = new ContentValues();
        favorite.put("is_favorite", 1);
        String where = "media_id = ? and is_from_media_show = ?";
        // update and delete return the number of rows hit; this where clause matches only record
        // 5.
        assertEquals(1, mDao.update(DBConstants.DB_USER_SEPERATE, "play_record", favorite, where, new String[]{"5", "0"}));
        assertEquals("1", readAudioRecords().get(1).get(4).toString());

        assertEquals(1, mDao.delete(DBConstants.DB_USER_SEPERATE, "play_record", where, new String[]{"5", "0"}));
        // A second delete finds nothing left and returns 0 rather than failing.
        assertEquals(0, mDao.delete(DBConstants.DB_USER_SEPERATE, "play_record", where, new String[]{"5", "0"}));
        assertEquals(1, readAudioRecords().size());
    }

    @Test
    public void learnRecordsAreSummedPerType() {
        // Pairs of type id and seconds: type 1 gets 30 + 31 = 61, and type 7 gets 10.
        int[][] records = {{1, 30}, {1, 31}, {7, 10}};
        for (int[] record : records) {
            ContentValues values = new ContentValues();
            values.put("parent_type_id", record[0]);
            values.put("play_time", record[1]);
            mDao.insert(DBConstants.DB_USER_SEPERATE, "learn_record", values);
        }

        // Grouping by parent_type_id with sum(play_time) yields one row per type. The sums are
        // parsed through Double, so the checks hold whatever numeric form they come back in.
        List<List<Object>> rows = mDao.queryRecords(DBConstants.DB_USER_SEPERATE, "learn_record",
                new String[]{"parent_type_id", "sum(play_time)"}, null, null, "parent_type_id", null, null);

        assertEquals(2, rows.size());
        assertEquals("1", rows.get(0).get(0).toString());
        assertEquals(61.0, Double.parseDouble(rows.get(0).get(1).toString()), 0);
        assertEquals(10.0, Double.parseDouble(rows.get(1).get(1).toString()), 0);
    }

    @Test
    public void eachAccountHasItsOwnRecordsWhileTheCommonDatabaseIsShared() throws Exception {
        insertPlayRecord(5, 0, 1000L);
        ContentValues praise = new ContentValues();
        praise.put("uid", 7);
        praise.put("media_id", 5);
        praise.put("comment_id", 9);
        mDao.insert(DBConstants.DB_USER_COMMON, "media_comment_praise", praise);

        // Signing in as the teacher changes the owner: mDao was built earlier, yet it now sees the
        // teacher's empty play records, while the praise row in the common store is still found.
        login("demo_teacher");
        assertEquals(0, readAudioRecords().size());
        String[] praiseColumns = {"id"};
        String praiseWhere = "uid = ? and media_id = ? and comment_id = ?";
        // Only the exact uid, media and comment triple matches; comment 10 finds nothing.
        assertEquals(1, mDao.queryRecord(DBConstants.DB_USER_COMMON, "media_comment_praise", praiseColumns,
                praiseWhere, new String[]{"7", "5", "9"}, null, null, null).size());
        assertEquals(0, mDao.queryRecord(DBConstants.DB_USER_COMMON, "media_comment_praise", praiseColumns,
                praiseWhere, new String[]{"7", "5", "10"}, null, null, null).size());

        // Back as the parent, the record inserted at the start is visible again.
        login("demo_parent");
        assertEquals(1, readAudioRecords().size());
    }
}
