/*
 * Maps DownloadTask objects to rows of the download table in the current account's database, and
 * back, through MyDatabaseDao. Each call builds a new dao, so each call opens and closes the
 * database on its own. Updates match rows by id, and lookups match them by download_url.
 */
package com.brilemex.child.download;

import android.content.ContentValues;
import android.content.Context;

import com.brilemex.child.dao.DBConstants;
import com.brilemex.child.dao.MyDatabaseDao;

import java.util.List;

/**
 * 下载记录（当前账号的库中的 download 表）。
 */
public class DownloadDBHelper {

    private static final String TABLE = "download";

    /**
     * The order matters: getDownloadInfoByURL reads each value by its index in this array.
     */
    private static final String[] COLUMNS = {"id", "download_url", "download_state", "show_name", "file_dir",
            "temp_name", "file_name", "file_type", "media_id", "thumb_img", "is_from_media_show"};

    /**
     * 保存新的下载记录，返回它的 id；失败时返回 -1。
     */
    public static int addDownloadInfo(Context context, DownloadTask task) {
        // toValues leaves out id, so SQLite assigns the autoincrement id. The -1 from a failed
        // insert stays -1 after the cast.
        return (int) new MyDatabaseDao(context).insert(DBConstants.DB_USER_SEPERATE, TABLE, toValues(task));
    }

    static void updateDownloadInfo(Context context, DownloadTask task) {
        // Writes every column except id onto the row whose id matches the task. DownloadManager
        // calls this only for tasks whose id is not -1.
        new MyDatabaseDao(context).update(DBConstants.DB_USER_SEPERATE, TABLE, toValues(task), "id = ?",
                new String[]{"" + task.getId()});
    }

    /**
     * 下载地址为 url 的记录；没有时返回 null。
     */
    public static DownloadTask getDownloadInfoByURL(Context context, String url) {
        List<Object> row = new MyDatabaseDao(context).queryRecord(DBConstants.DB_USER_SEPERATE, TABLE, COLUMNS,
                "download_url = ?", new String[]{url == null ? "" : url}, null, null, "id desc");
        if (row == null || row.size() == 0) {
            return null;
        }
        DownloadTask task = new DownloadTask();
        task.setId(toInt(row.get(0)));
        task.setDownloadUrl((String) row.get(1));
        task.setDownloadState(toInt(row.get(2)));
        task.setShowName((String) row.get(3));
        task.setFileDir((String) row.get(4));
        task.setTempName((String) row.get(5));
        task.setFileName((String) row.get(6));
        task.setFileType(toInt(row.get(7)));
        task.setMediaId(toInt(row.get(8)));
        task.setThumbImg((String) row.get(9));
        task.setIsFromMediaShow(toInt(row.get(10)));
        return task;
    }

    public static void removeAllDownloadTask(Context context) {
        // Null where arguments delete every download row of the current account; this method
        // touches no files on disk.
        new MyDatabaseDao(context).delete(DBConstants.DB_USER_SEPERATE, TABLE, null, null);
    }

    private static int toInt(Object value) {
        // readRow gives integers as Long, so this narrows them through Number; a NULL column
        // becomes 0.
        return value == null ? 0 : ((Number) value).intValue();
    }

    private static ContentValues toValues(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put("download_url", task.getDownloadUrl());
        values.put("download_state", task.getDownloadState());
        values.put("show_name", task.getShowName());
        values.put("file_dir", task.getFileDir());
        values.put("temp_name", task.getTempName());
        values.put("file_name", task.getFileName());
        values.put("file_type", task.getFileType());
        values.put("media_id", task.getMediaId());
        values.put("thumb_img", task.getThumbImg());
        values.put("is_from_media_show", task.getIsFromMediaShow());
        return values;
    }
}
