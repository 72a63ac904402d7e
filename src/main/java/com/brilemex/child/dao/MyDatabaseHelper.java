/*
 * Creates the tables of the two local databases, choosing the table set from the dbType given to
 * each instance. The schema version passed to SQLiteOpenHelper comes from the static sVersion,
 * which is read when an instance is built. Create, upgrade and downgrade all run the same
 * create-if-not-exists statements.
 */
package com.brilemex.child.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brilemex.child.sdk.Log;
import com.zennotra.kindergarten.BuildConfig;

/**
 * 建表。库的版本随应用版本变化（changeDBVersionByVersion），升级时补建缺少的表，已有数据保留。
 */
public class MyDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "childedu.MyDatabaseHelper";

    private static final int DB_VERSION = 1;

    /**
     * Shared by every helper built after it changes. It stays at DB_VERSION until
     * changeDBVersionByVersion runs, so that call must come before the first open to take effect.
     */
    private static int sVersion = DB_VERSION;

    private final int mDbType;

    public MyDatabaseHelper(Context context, String name, int dbType) {
        super(context, name, null, sVersion);
        mDbType = dbType;
    }

    /**
     * 应用升级后库版本随之升高，打开库时执行 onUpgrade。
     */
    public static void changeDBVersionByVersion() {
        // With VERSION_CODE 20 this gives 21. A raised VERSION_CODE changes the version seen at
        // the next open, and SQLiteOpenHelper then calls onUpgrade.
        sVersion = DB_VERSION + BuildConfig.VERSION_CODE;
        Log.i(TAG, "changeDBVersionByVersion %s", sVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade %s -> %s", oldVersion, newVersion);
        createTables(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding this matters because SQLiteOpenHelper's default onDowngrade throws, which
        // would leave a file with a higher version unopenable.
        createTables(db);
    }

    private void createTables(SQLiteDatabase db) {
        // "if not exists" leaves an existing table and its rows untouched, so running this again
        // on upgrade only adds the tables that are missing.
        if (mDbType == DBConstants.DB_USER_COMMON) {
            db.execSQL("create table if not exists media_comment_praise ("
                    + "id integer primary key autoincrement, uid integer, media_id integer, comment_id integer)");
        } else {
            db.execSQL("create table if not exists play_record ("
                    + "id integer primary key autoincrement, media_id integer, media_name text, thumb_img text,"
                    + " seconds integer, is_favorite integer, path text, parent_type_id integer,"
                    + " is_audio integer, is_from_media_show integer, last_play_time integer)");
            db.execSQL("create table if not exists learn_record ("
                    + "id integer primary key autoincrement, media_id integer, parent_type_id integer,"
                    + " play_time integer, add_time integer)");
            db.execSQL("create table if not exists download ("
                    + "id integer primary key autoincrement, download_url text, download_state integer,"
                    + " show_name text, file_dir text, temp_name text, file_name text, file_type integer,"
                    + " media_id integer, thumb_img text, is_from_media_show integer)");
        }
    }
}
