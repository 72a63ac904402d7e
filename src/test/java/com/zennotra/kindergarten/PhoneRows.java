package com.zennotra.kindergarten;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * The rows that a content provider of the phone holds (its photos, its contacts), in the columns
 * that the app asks for; the tests' stand-in for the phone's own data, read only.
 */
public final class PhoneRows extends ContentProvider {

    private final Object[][] mRows;

    private PhoneRows(Object[][] rows) {
        mRows = rows;
    }

    /** the phone's provider of that authority answers every query with these rows */
    public static void hold(String authority, Object[]... rows) {
        ShadowContentResolver.registerProviderInternal(authority, new PhoneRows(rows));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] row : mRows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
