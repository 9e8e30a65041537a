/*
 * One shared helper, built on the application context, opens soapbox.db on demand and keeps a
 * single table keyed by entry id. getAll reads the whole table into a LongSparseArray keyed by id.
 * updateOrInsert writes one entry, replacing any row with the same id. Both methods are
 * synchronized on the helper, so its reads and writes never interleave.
 */
package com.elnovik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.collection.LongSparseArray;

import com.elnovik.model.SoapboxMetadata;

/**
 * SQLite store of each Soapbox entry's metadata (vote status, report, voted option, read token),
 * one row per entry id.
 */
public class SoapboxDBAdapter extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "soapbox.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "soapbox_metadata";
    private static SoapboxDBAdapter instance;

    public static synchronized SoapboxDBAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new SoapboxDBAdapter(context.getApplicationContext());
        }
        return instance;
    }

    private SoapboxDBAdapter(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id primary key is what makes REPLACE overwrite a row instead of adding one;
        // read_token and voted_option may be null.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, status INTEGER NOT NULL, type INTEGER NOT NULL,"
                + " reported INTEGER NOT NULL, read_token TEXT, voted_option TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized LongSparseArray<SoapboxMetadata> getAll() {
        LongSparseArray<SoapboxMetadata> all = new LongSparseArray<>();
        // No selection, so every row is read. Try-with-resources closes the cursor even when
        // getColumnIndexOrThrow throws.
        try (Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, null)) {
            while (c.moveToNext()) {
                SoapboxMetadata metadata = new SoapboxMetadata(c.getLong(c.getColumnIndexOrThrow("id")),
                        c.getInt(c.getColumnIndexOrThrow("status")), c.getInt(c.getColumnIndexOrThrow("type")));
                // Stored as 0 or 1; any nonzero value reads as true.
                metadata.reported = c.getInt(c.getColumnIndexOrThrow("reported")) != 0;
                metadata.readToken = c.getString(c.getColumnIndexOrThrow("read_token"));
                metadata.votedOption = c.getString(c.getColumnIndexOrThrow("voted_option"));
                all.put(metadata.id, metadata);
            }
        }
        return all;
    }

    public synchronized void updateOrInsert(SoapboxMetadata metadata) {
        ContentValues values = new ContentValues();
        values.put("id", metadata.id);
        values.put("status", metadata.status);
        values.put("type", metadata.type);
        values.put("reported", metadata.reported ? 1 : 0);
        values.put("read_token", metadata.readToken);
        values.put("voted_option", metadata.votedOption);
        // REPLACE deletes the row with this id and inserts the new one, so every column is
        // rewritten; a null readToken clears a stored one.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
