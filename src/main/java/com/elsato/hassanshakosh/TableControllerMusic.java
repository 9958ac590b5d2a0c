/*
 * Keeps favourite song titles in one SQLite table of a private database file, creating the table
 * when the file is first opened, and counts its rows.
 */
package com.elsato.hassanshakosh;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// The favourite songs, kept in the app's own SQLite table.
public class TableControllerMusic extends SQLiteOpenHelper {

    static final String TABLE = "favorites";

    public TableControllerMusic(Context context) {
        super(context, "music.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Counts the rows without loading them, so 0 means no favourite is saved.
     */
    public int count() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }
}
