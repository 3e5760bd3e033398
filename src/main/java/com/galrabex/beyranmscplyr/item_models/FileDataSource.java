package com.galrabex.beyranmscplyr.item_models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galrabex.beyranmscplyr.others.DatabaseHelper;
import com.galrabex.beyranmscplyr.others.DateUtils;

import org.json.JSONObject;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads and writes app_file rows as DownloadRecords. Every value goes in as a bound parameter.
 * The helper is left open; callers close it when they are done.
 */
public class FileDataSource {
    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac");

    /**
     * Records with the given status, newest first. The only caller passes null for the four
     * unused filters. A non-empty q keeps the records whose file_name or file_extra_data contains
     * it.
     */
    public List<DownloadRecord> getFiles(DatabaseHelper db, int statusId, String unused1, String unused2, String unused3, String unused4, String q) {
        String sql = "SELECT * FROM app_file WHERE file_download_status_id = ?";
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(statusId));
        if (q != null && !q.isEmpty()) {
            // % and _ in the text are escaped so they match themselves, not any character.
            String pattern = "%" + q.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
            sql += " AND (file_name LIKE ? ESCAPE '\\' OR file_extra_data LIKE ? ESCAPE '\\')";
            args.add(pattern);
            args.add(pattern);
        }
        sql += " ORDER BY insert_date DESC, file_id DESC";

        ArrayList<DownloadRecord> records = new ArrayList<DownloadRecord>();
        Cursor cursor = db.getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
        try {
            while (cursor.moveToNext()) {
                records.add(readRecord(cursor));
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    /**
     * Null when no record has this id.
     */
    public DownloadRecord getFile(DatabaseHelper db, int id) {
        return selectOne(db, "SELECT * FROM app_file WHERE file_id = ?", String.valueOf(id));
    }

    /**
     * The newest record with this file name, or null; download names are unique per folder, so
     * the name is what marks a track as already downloaded.
     */
    public DownloadRecord findByFileName(DatabaseHelper db, String fileName) {
        return selectOne(db, "SELECT * FROM app_file WHERE file_name = ? ORDER BY file_id DESC LIMIT 1", fileName);
    }

    /**
     * Removes the record only; the file on disk is the caller's business.
     */
    public void deleteById(DatabaseHelper db, int id) {
        db.getWritableDatabase().delete("app_file", "file_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Records the audio files lying directly in folderPath that have no record with the same path,
     * as downloaded MP3 files, so music copied there by hand shows in the Downloaded list. A
     * missing folder imports nothing.
     */
    public void importFiles(DatabaseHelper db, String folderPath) {
        if (folderPath == null)
            return;
        File[] files = new File(folderPath).listFiles();
        if (files == null)
            return;

        SQLiteDatabase database = db.getWritableDatabase();
        // One transaction, so a large folder is written once instead of once per file.
        database.beginTransaction();
        try {
            for (File file : files) {
                String name = file.getName();
                if (!file.isFile() || !AUDIO_EXTENSIONS.contains(extensionOf(name)) || hasPath(database, file.getPath()))
                    continue;

                Map<String, String> extra = new HashMap<String, String>();
                extra.put("file_name", name);
                extra.put("music_name", name.substring(0, name.lastIndexOf('.')));

                ContentValues values = new ContentValues();
                values.put("file_guid", DateUtils.createUniqueId());
                values.put("file_type_id", MediaType.Kind.MP3.getMediaType().id);
                values.put("file_path", file.getPath());
                values.put("file_name", name);
                values.put("file_mime_type", URLConnection.guessContentTypeFromName(name));
                values.put("file_size", file.length());
                // The whole file is already on disk.
                values.put("file_downloaded_size", file.length());
                values.put("file_download_status_id", DownloadStatus.Status.DOWNLOADED.getStatusInfo().id);
                values.put("insert_date", new Date().getTime());
                values.put("file_extra_data", new JSONObject(extra).toString());
                database.insert("app_file", null, values);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    private boolean hasPath(SQLiteDatabase database, String path) {
        Cursor cursor = database.rawQuery("SELECT file_id FROM app_file WHERE file_path = ? LIMIT 1", new String[]{path});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private static String extensionOf(String name) {
        int dot = name.lastIndexOf('.');
        return (dot < 0) ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private DownloadRecord selectOne(DatabaseHelper db, String sql, String arg) {
        Cursor cursor = db.getReadableDatabase().rawQuery(sql, new String[]{arg});
        try {
            return cursor.moveToFirst() ? readRecord(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * localPath holds the same path as filePath; the Downloaded list shows it as a title when the
     * extra data has no music_name.
     */
    private DownloadRecord readRecord(Cursor cursor) {
        DownloadRecord record = new DownloadRecord();
        record.id = cursor.getInt(cursor.getColumnIndexOrThrow("file_id"));
        record.guid = cursor.getString(cursor.getColumnIndexOrThrow("file_guid"));
        record.filePath = cursor.getString(cursor.getColumnIndexOrThrow("file_path"));
        record.localPath = record.filePath;
        record.fileName = cursor.getString(cursor.getColumnIndexOrThrow("file_name"));
        record.typeId = getInteger(cursor, "file_type_id");
        record.statusId = getInteger(cursor, "file_download_status_id");
        // A null date (update_date is never set on insert) reads as 0.
        record.insertDate = cursor.getLong(cursor.getColumnIndexOrThrow("insert_date"));
        record.updateDate = cursor.getLong(cursor.getColumnIndexOrThrow("update_date"));
        record.extraJson = cursor.getString(cursor.getColumnIndexOrThrow("file_extra_data"));
        return record;
    }

    private static Integer getInteger(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }
}
