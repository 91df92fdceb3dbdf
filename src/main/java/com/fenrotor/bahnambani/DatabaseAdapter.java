package com.fenrotor.bahnambani;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The audios' cache in SQLite. The file is named by DATABASE_NAME, which SplashActivity sets.
 */
public class DatabaseAdapter {
    public static String DATABASE_NAME;
    static final int DATABASE_VERSION = 1;
    static final String TABLE_AUDIOS = "audios";
    static final String KEY_ID = "id", KEY_TITLE = "title", KEY_THUMBNAIL = "thumbnail", KEY_DOWNLOAD = "download";

    private final DatabaseHelper helper;

    public DatabaseAdapter(Context context) {
        helper = new DatabaseHelper(context);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_AUDIOS + " (" + KEY_ID + " INTEGER PRIMARY KEY, "
                    + KEY_TITLE + " TEXT, " + KEY_THUMBNAIL + " TEXT, " + KEY_DOWNLOAD + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public ArrayList<Audio> getAllAudios() {
        ArrayList<Audio> audios = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE_AUDIOS, null, null, null, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            Audio audio = new Audio(cursor.getInt(cursor.getColumnIndex(KEY_ID)),
                    cursor.getString(cursor.getColumnIndex(KEY_TITLE)),
                    cursor.getString(cursor.getColumnIndex(KEY_THUMBNAIL)));
            audio.setDownload(cursor.getInt(cursor.getColumnIndex(KEY_DOWNLOAD)) == 1);
            audios.add(audio);
        }
        cursor.close();
        return audios;
    }

    /**
     * Each audio is inserted, or replaces the row with its id.
     */
    public void insertAudios(List<Audio> audios) {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (Audio audio : audios) {
            ContentValues values = new ContentValues();
            values.put(KEY_ID, audio.getId());
            values.put(KEY_TITLE, audio.getTitle());
            values.put(KEY_THUMBNAIL, audio.getThumbnail());
            values.put(KEY_DOWNLOAD, audio.isDownload() ? 1 : 0);
            db.insertWithOnConflict(TABLE_AUDIOS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public void update(boolean download, int id) {
        ContentValues values = new ContentValues();
        values.put(KEY_DOWNLOAD, download ? 1 : 0);
        helper.getWritableDatabase().update(TABLE_AUDIOS, values, KEY_ID + "=?", new String[]{id + ""});
    }

    /**
     * Marks each audio of MainActivity.audios downloaded when its file in the app folder exists
     * and is not empty, and writes that flag to its row.
     */
    public void updateAudiosDownloadState() {
        for (Audio audio : MainActivity.audios) {
            File mFile = new File(Statistics.ROOT + "/" + Utils.generateFileName(audio.getId() + ""));
            audio.setDownload(mFile.exists() && mFile.length() != 0);
            update(audio.isDownload(), audio.getId());
        }
    }
}
