package com.galrabex.beyranmscplyr.others;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * The app's local database: app_setting (cached settings such as the our_apps list) and app_file
 * (downloaded and imported files). Callers close the helper after each use; the next call
 * reopens the database through getWritableDatabase.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "app.db";
    private static final int DATABASE_VERSION = 1;

    private static final String CREATE_APP_SETTING = "CREATE TABLE IF NOT EXISTS app_setting("
            + "setting_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "setting_key TEXT UNIQUE,"
            + "setting_value TEXT,"
            + "insert_date INTEGER,"
            + "update_date INTEGER)";

    private static final String CREATE_APP_FILE = "CREATE TABLE IF NOT EXISTS app_file("
            + "file_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "file_guid TEXT,"
            + "file_type_id INTEGER,"
            + "file_path TEXT,"
            + "file_name TEXT,"
            + "file_mime_type TEXT,"
            + "file_size INTEGER,"
            + "file_downloaded_size INTEGER,"
            + "file_download_status_id INTEGER,"
            + "insert_date INTEGER,"
            + "update_date INTEGER,"
            + "file_extra_data TEXT)";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_APP_SETTING);
        db.execSQL(CREATE_APP_FILE);
    }

    /**
     * Version 1 is the only schema; "IF NOT EXISTS" lets an upgrade add missing tables without
     * dropping the user's records.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * The caller closes the cursor, and must read it before closing this helper.
     */
    public Cursor select(String sql) {
        return getReadableDatabase().rawQuery(sql, null);
    }

    /**
     * Runs an INSERT with its parameters bound in order and returns the new row id, or -1 when
     * nothing was inserted.
     */
    public int insertRecord(String sql, Object... args) {
        SQLiteStatement statement = getWritableDatabase().compileStatement(sql);
        try {
            for (int i = 0; i < args.length; i++)
                DatabaseUtils.bindObjectToProgram(statement, i + 1, args[i]);
            return (int) statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    public void execute(String sql, Object... args) {
        getWritableDatabase().execSQL(sql, args);
    }
}
