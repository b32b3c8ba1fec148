package com.soltetec.app.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's media store (authority "media"): it keeps the image rows it is given
 * in memory, finds a row by its file path and hands out content uris.
 */
public class MediaStoreProvider extends ContentProvider {
    private final List<String> mPaths = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Unlike Android's media store, the uri, projection and selection are ignored:
     * selectionArgs[0] alone is matched against the stored paths, and only _ID comes back.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
        int id = mPaths.indexOf(selectionArgs[0]);
        if (id >= 0) {
            cursor.addRow(new Object[]{id + 1});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        mPaths.add(values.getAsString(MediaStore.MediaColumns.DATA));
        return ContentUris.withAppendedId(uri, mPaths.size());
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
