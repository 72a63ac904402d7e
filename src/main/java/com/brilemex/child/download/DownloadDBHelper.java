package com.brilemex.child.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brilemex.child.sdk.Log;

/**
 * 下载记录：每个下载任务一行（地址、状态、名字、目录、文件名、类型、媒体）。
 */
public class DownloadDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "childedu.DownloadDBHelper";

    private static final String DB_NAME = "childedu_download.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "download_task";

    private static DownloadDBHelper sInstance;

    private DownloadDBHelper(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, DB_NAME, null, DB_VERSION);
    }

    private static synchronized SQLiteDatabase db(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadDBHelper(context);
        }
        return sInstance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TABLE + " ("
                + "id integer primary key autoincrement, url text, state integer, show_name text, file_dir text,"
                + " temp_name text, file_name text, file_type integer, media_id integer, thumb_img text,"
                + " is_from_media_show integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    private static ContentValues values(DownloadTask task) {
        ContentValues v = new ContentValues();
        v.put("url", task.getDownloadUrl());
        v.put("state", task.getDownloadState());
        v.put("show_name", task.getShowName());
        v.put("file_dir", task.getFileDir());
        v.put("temp_name", task.getTempName());
        v.put("file_name", task.getFileName());
        v.put("file_type", task.getFileType());
        v.put("media_id", task.getMediaId());
        v.put("thumb_img", task.getThumbImg());
        v.put("is_from_media_show", task.getIsFromMediaShow());
        return v;
    }

    /**
     * Adds the task; answers its id, or -1 when it could not be written.
     */
    public static int addDownloadInfo(Context context, DownloadTask task) {
        long id = db(context).insert(TABLE, null, values(task));
        Log.i(TAG, "addDownloadInfo %s -> %s", task.getShowName(), id);
        return (int) id;
    }

    public static void updateDownloadInfo(Context context, DownloadTask task) {
        db(context).update(TABLE, values(task), "id = ?", new String[]{String.valueOf(task.getId())});
    }

    /**
     * The task kept for the address, or null.
     */
    public static DownloadTask getDownloadInfoByURL(Context context, String url) {
        if (url == null) {
            return null;
        }
        Cursor c = db(context).query(TABLE, null, "url = ?", new String[]{url}, null, null, "id desc", "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            DownloadTask task = new DownloadTask();
            task.setId(c.getInt(c.getColumnIndex("id")));
            task.setDownloadUrl(c.getString(c.getColumnIndex("url")));
            task.setDownloadState(c.getInt(c.getColumnIndex("state")));
            task.setShowName(c.getString(c.getColumnIndex("show_name")));
            task.setFileDir(c.getString(c.getColumnIndex("file_dir")));
            task.setTempName(c.getString(c.getColumnIndex("temp_name")));
            task.setFileName(c.getString(c.getColumnIndex("file_name")));
            task.setFileType(c.getInt(c.getColumnIndex("file_type")));
            task.setMediaId(c.getInt(c.getColumnIndex("media_id")));
            task.setThumbImg(c.getString(c.getColumnIndex("thumb_img")));
            task.setIsFromMediaShow(c.getInt(c.getColumnIndex("is_from_media_show")));
            return task;
        } finally {
            c.close();
        }
    }

    public static void removeAllDownloadTask(Context context) {
        int n = db(context).delete(TABLE, null, null);
        Log.i(TAG, "removeAllDownloadTask %s", n);
    }
}
