/*
 * Runs insert, update, delete and query calls against one of two local SQLite databases, chosen
 * per call by dbType. Each public call opens the database through a new MyDatabaseHelper, does one
 * operation and closes it in finally, so no connection is kept between calls. The per-account file
 * name comes from the uid in the stored account JSON, so the account active at call time decides
 * which file is used. Exceptions are caught, logged and turned into the failure values named in
 * the class comment.
 */
package com.brilemex.child.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库的增删改查。dbType 为 DBConstants.DB_USER_COMMON（共用库）或
 * DBConstants.DB_USER_SEPERATE（当前账号的库）。出错时查询返回 null，插入返回 -1，更新和删除返回 0。
 */
public class MyDatabaseDao {

    private static final String TAG = "childedu.MyDatabaseDao";

    private static final String DB_NAME_COMMON = "childedu_common.db";
    private static final String DB_NAME_USER_PREFIX = "childedu_user_";

    private Context mContext;

    public MyDatabaseDao(Context context) {
        mContext = context;
    }

    private SQLiteDatabase openDatabase(int dbType) {
        String name;
        if (dbType == DBConstants.DB_USER_COMMON) {
            name = DB_NAME_COMMON;
        } else {
            // Any dbType other than the shared one picks a per-account file. With uid 1024 the
            // name is childedu_user_1024.db, and with no login it is childedu_user_.db.
            name = DB_NAME_USER_PREFIX + getUid() + ".db";
        }
        // The helper creates the missing tables for this dbType when the file is first opened or
        // when its version number changes.
        return new MyDatabaseHelper(mContext, name, dbType).getWritableDatabase();
    }

    /**
     * 当前账号的 uid，没有登录时为 ""。
     */
    private String getUid() {
        String account = Utilities.getAccountFromSharedPreferences(mContext);
        if (account == null || account.length() == 0) {
            return "";
        }
        try {
            // optString gives an empty string when the JSON has no uid key, so that case also ends
            // up on childedu_user_.db.
            return new JSONObject(account).optString("uid");
        } catch (JSONException e) {
            Log.e(TAG, "account unreadable, %s", e.getMessage());
            return "";
        }
    }

    public long insert(int dbType, String table, ContentValues values) {
        SQLiteDatabase db = null;
        try {
            db = openDatabase(dbType);
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, which is
            // the same value the catch returns.
            return db.insert(table, null, values);
        } catch (Exception e) {
            Log.e(TAG, "insert %s fail, %s", table, e.getMessage());
            return -1;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public int update(int dbType, String table, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = null;
        try {
            db = openDatabase(dbType);
            // Returns the number of rows changed; a null whereClause applies the update to every
            // row.
            return db.update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            Log.e(TAG, "update %s fail, %s", table, e.getMessage());
            return 0;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public int delete(int dbType, String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = null;
        try {
            db = openDatabase(dbType);
            // A null whereClause removes every row of the table.
            return db.delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            Log.e(TAG, "delete %s fail, %s", table, e.getMessage());
            return 0;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 每行一个 List，按 columns 的顺序放各列的值（整数为 Long，小数为 Double，文本为 String，NULL 为 null）。
     */
    public List<List<Object>> queryRecords(int dbType, String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = openDatabase(dbType);
            // The rows are copied into lists before the cursor and database are closed in finally,
            // so the caller never holds an open cursor.
            cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
            List<List<Object>> result = new ArrayList<List<Object>>();
            while (cursor.moveToNext()) {
                result.add(readRow(cursor));
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "queryRecords %s fail, %s", table, e.getMessage());
            // Null here, unlike an empty list, means the query itself failed.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 第一行的各列值；没有行时返回空 List。
     */
    public List<Object> queryRecord(int dbType, String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy) {
        List<List<Object>> rows = queryRecords(dbType, table, columns, selection, selectionArgs,
                groupBy, having, orderBy);
        if (rows == null) {
            return null;
        }
        // With no matching row the result is a new empty list, so callers test size() for absence
        // and null for failure.
        return rows.size() == 0 ? new ArrayList<Object>() : rows.get(0);
    }

    private List<Object> readRow(Cursor cursor) {
        List<Object> row = new ArrayList<Object>();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            // Each cell is read by its own storage type, so one column can give a Long in one row
            // and a String in another; a BLOB cell gives a byte[].
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_NULL:
                    row.add(null);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    row.add(cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    row.add(cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    row.add(cursor.getBlob(i));
                    break;
                default:
                    row.add(cursor.getString(i));
                    break;
            }
        }
        return row;
    }
}
