/*
 * Reads and writes key/value rows of the app_setting table through a DatabaseHelper. A static map,
 * shared by all instances, caches rows already read. saveSetting chooses update or insert by
 * whether getSetting found a row, and updateSetting keeps any cached entry in step with the
 * database.
 */
package com.galrabex.beyranmscplyr.item_models;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.galrabex.beyranmscplyr.others.DatabaseHelper;

import java.util.Date;
import java.util.HashMap;

public class AppSettingRepository {
    Context context;
    public static HashMap<String, AppSetting> cache = new HashMap<String, AppSetting>();

    public AppSettingRepository(Context context) {
        this.context = context;
    }


    /**
     * A missing key returns a fresh AppSetting with a null id, so isNew is true. That result is
     * not cached, so every lookup of an absent key queries again.
     */
    public AppSetting getSetting(DatabaseHelper db, String settingKey) {
        AppSetting item = null;

        if (cache.containsKey(settingKey)) {
            item = cache.get(settingKey);
        } else {
            String sql = "SELECT * FROM app_setting  WHERE app_setting.setting_key=@setting_key";
            // sqlEscapeString quotes the key and doubles inner quotes, so a key of it's becomes
            // 'it''s' in the query.
            sql = sql.replace("@setting_key", DatabaseUtils.sqlEscapeString(settingKey));

            Cursor cursor = db.select(sql);

            item = new AppSetting();

            // Only the first matching row is read if the key appears more than once.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                item = new AppSetting();
                item.id = cursor.getInt(cursor.getColumnIndex("setting_id"));
                item.key = cursor.getString(cursor.getColumnIndex("setting_key"));
                item.value = cursor.getString(cursor.getColumnIndex("setting_value"));
                item.insertDate = cursor.getLong(cursor.getColumnIndex("insert_date"));
                item.updateDate = cursor.getLong(cursor.getColumnIndex("update_date"));

                cache.put(item.key, item);
            }

            if (cursor != null)
                cursor.close();
        }

        return item;
    }

    public int saveSetting(DatabaseHelper db, String settingKey, String settingValue) {
        AppSetting item = getSetting(db, settingKey);

        int lastInsertedID = 0;

        if (!item.isNew()) //update
        {
            updateSetting(db, settingKey, settingValue);

            // The update path returns the existing row id, and the insert path returns what
            // insertRecord reports. A newly inserted row is not cached until a later getSetting
            // reads it.
            lastInsertedID = item.id;
        } else {
            String sql = "INSERT INTO app_setting(setting_key,setting_value,insert_date,update_date) VALUES(@setting_key,@setting_value,@insert_date,@update_date)";

            Long now = new Date().getTime();

            lastInsertedID = db.insertRecord(sql, settingKey, settingValue, now, now);
        }

        return lastInsertedID;
    }

    public void updateSetting(DatabaseHelper db, String settingKey, String settingValue) {
        String sql = "UPDATE app_setting SET setting_value=@setting_value,update_date=@update_date WHERE setting_key=@setting_key";

        Long now = new Date().getTime();

        // The @names are parameters, numbered in the order they first appear.
        db.execute(sql, settingValue, now, settingKey);

        // Keys not yet cached are left alone, and the next getSetting reads the updated row from
        // the database.
        if (cache.containsKey(settingKey)) {
            AppSetting item = cache.get(settingKey);

            item.value = settingValue;
            item.updateDate = now;

            cache.put(settingKey, item);
        }
    }
}
