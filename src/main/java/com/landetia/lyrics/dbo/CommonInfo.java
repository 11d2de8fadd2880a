/*
 * Stores single string settings in the comm_info table, each keyed by an integer type code that
 * the public constants supply. getCommonInfo reads one value through the shared DBManager.
 * setCommonInfo calls getCommonInfo first and uses the result to choose between inserting a new
 * row and updating the existing one.
 */
package com.landetia.lyrics.dbo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CommonInfo {

    /**
     * Type codes used as c_type keys; c_type is the primary key, so each code maps to at most one
     * row.
     */
    public static final int ENV_DATA_BASE = 1;


    public static final int MAIN_ADMOB_ID = 101;

    public static final int ENV_WEB_DATA_BASE = 200;

    public static final int ENV_WEB_DATA_CHECK_TIME = 201;
    public static final int ENV_WEB_DATA_CHECK_TTL = 202;

    public static final int MAIN_BANNER_RECENT_SHOW_TIME = 102;
    public static final int MAIN_BANNER_INTERVAL_SHOW_TIME = 103;

    public static final String TABLE_NAME = "comm_info";
    private DBManager dbManager;

    public CommonInfo(DBManager _dbManager) {
        dbManager = _dbManager;
    }

    /**
     * Returns the stored value for the code, or null when no row matches or the query throws.
     */
    public String getCommonInfo(int c_type) {
        String ret_val = null;
        String query = "select * from "+TABLE_NAME+" where c_type="+c_type;

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbManager.getReadableDatabase();
            cursor = db.rawQuery(query, null);

            if (cursor.moveToNext()) {
                // Column 1 is c_value, because comm_info is created with c_type first and c_value
                // second.
                ret_val = cursor.getString(1);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();
            }
        }

        return ret_val;
    }


    public void setCommonInfo(int c_type, String c_value) {
        String value = getCommonInfo(c_type);

        // A null read is taken to mean no row yet, so the first write for a code inserts and later
        // writes update in place.
        if(value == null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("c_type", c_type);
            contentValues.put("c_value", c_value);

            dbManager.insert(TABLE_NAME, contentValues);
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("c_value", c_value);
            dbManager.update(TABLE_NAME, contentValues, "c_type=?", new String[]{c_type+""});
        }
    }
}
