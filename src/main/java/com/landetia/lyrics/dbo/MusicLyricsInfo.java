/*
 * Caches lyrics lookups as rows of music_lyrics_info and maps them to and from LyricsCacheInfo
 * objects. Rows can be looked up by idx, by cached_no, or by the player and song fields, and the
 * list method returns every row whose cache_status is 200. Each read opens a readable handle from
 * the shared DBManager and closes the cursor and handle in finally. Each write adds a new row
 * through DBManager.insert, and deletes by idx go through DBManager.delete. A read that fails is
 * logged and gives null, or the rows gathered before the failure.
 */
package com.landetia.lyrics.dbo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.landetia.lyrics.model.LyricsCacheInfo;

import java.util.ArrayList;

public class MusicLyricsInfo {

    private static final String TAG = "MusicLyricsInfo";

    public static final String TABLE_NAME = "music_lyrics_info";
    private DBManager dbManager;

    public MusicLyricsInfo(DBManager _dbManager) {
        dbManager = _dbManager;
    }

    public LyricsCacheInfo getMusicLyricsInfoFromIdx(String idx) {
        LyricsCacheInfo ret_val = null;
        // sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so idx
        // "7" gives where idx='7'.
        String query = "select * from "+TABLE_NAME+" where idx="+DatabaseUtils.sqlEscapeString(String.valueOf(idx))+" ";

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbManager.getReadableDatabase();
            cursor = db.rawQuery(query, null);

            // idx is unique, so at most one row can match and only that row is mapped.
            if (cursor.moveToNext()) {
                ret_val = new LyricsCacheInfo();
                ret_val.setIdx(cursor.getInt(cursor.getColumnIndex("idx")));
                ret_val.setSongTitle(cursor.getString(cursor.getColumnIndex("song_title")));
                ret_val.setSongArtist(cursor.getString(cursor.getColumnIndex("song_artist")));
                ret_val.setSongLyrics(cursor.getString(cursor.getColumnIndex("song_lyrics")));

                ret_val.setCachedNo(cursor.getInt(cursor.getColumnIndex("cached_no")));

                ret_val.setPlayerName(cursor.getString(cursor.getColumnIndex("player_name")));
                ret_val.setPlayerNo(cursor.getInt(cursor.getColumnIndex("player_no")));

                ret_val.setCacheStatus(cursor.getInt(cursor.getColumnIndex("cache_status")));

                ret_val.setRegDate(cursor.getLong(cursor.getColumnIndex("reg_date")));
            }
        } catch (Exception e) {
            Log.e(TAG, "getMusicLyricsInfo, cached_no", e);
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

    /**
     * Returns the first row with this cached_no. There is no order by, so when several rows match,
     * SQLite decides which one comes back.
     */
    public LyricsCacheInfo getMusicLyricsInfo(int cached_no) {
        LyricsCacheInfo ret_val = null;
        String query = "select * from "+TABLE_NAME+" where cached_no='"+cached_no+"'";

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbManager.getReadableDatabase();
            cursor = db.rawQuery(query, null);

            if (cursor.moveToNext()) {
                ret_val = new LyricsCacheInfo();
                ret_val.setIdx(cursor.getInt(cursor.getColumnIndex("idx")));
                ret_val.setSongTitle(cursor.getString(cursor.getColumnIndex("song_title")));
                ret_val.setSongArtist(cursor.getString(cursor.getColumnIndex("song_artist")));
                ret_val.setSongLyrics(cursor.getString(cursor.getColumnIndex("song_lyrics")));

                ret_val.setCachedNo(cursor.getInt(cursor.getColumnIndex("cached_no")));

                ret_val.setPlayerName(cursor.getString(cursor.getColumnIndex("player_name")));
                ret_val.setPlayerNo(cursor.getInt(cursor.getColumnIndex("player_no")));

                ret_val.setCacheStatus(cursor.getInt(cursor.getColumnIndex("cache_status")));

                ret_val.setRegDate(cursor.getLong(cursor.getColumnIndex("reg_date")));
            }
        } catch (Exception e) {
            Log.e(TAG, "getMusicLyricsInfo, cached_no", e);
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


    public ArrayList<LyricsCacheInfo> getMusicLyricsList() {
        ArrayList<LyricsCacheInfo> ret_val = new ArrayList<LyricsCacheInfo>();
        // Keeps only rows whose cache_status is 200 and puts the largest idx first.
        String query = "select * from "+TABLE_NAME+" where cache_status=200 order by idx desc";

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbManager.getReadableDatabase();
            cursor = db.rawQuery(query, null);

            // Maps each row the same way as the single-row lookups and appends it, so no matching
            // rows gives an empty list.
            while (cursor.moveToNext()) {
                LyricsCacheInfo tmp_val = new LyricsCacheInfo();
                tmp_val.setIdx(cursor.getInt(cursor.getColumnIndex("idx")));
                tmp_val.setSongTitle(cursor.getString(cursor.getColumnIndex("song_title")));
                tmp_val.setSongArtist(cursor.getString(cursor.getColumnIndex("song_artist")));
                tmp_val.setSongLyrics(cursor.getString(cursor.getColumnIndex("song_lyrics")));

                tmp_val.setCachedNo(cursor.getInt(cursor.getColumnIndex("cached_no")));

                tmp_val.setPlayerName(cursor.getString(cursor.getColumnIndex("player_name")));
                tmp_val.setPlayerNo(cursor.getInt(cursor.getColumnIndex("player_no")));

                tmp_val.setCacheStatus(cursor.getInt(cursor.getColumnIndex("cache_status")));

                tmp_val.setRegDate(cursor.getLong(cursor.getColumnIndex("reg_date")));

                ret_val.add(tmp_val);
            }
        } catch (Exception e) {
            Log.e(TAG, "getMusicLyricsInfo, cached_no", e);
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

    /**
     * Finds the cached row for one song on one player, using bound arguments instead of building
     * the where clause from the values.
     */
    public LyricsCacheInfo getMusicPlayingInfo(String player_name, Long player_no, String song_title, String song_artist) {
        LyricsCacheInfo ret_val = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbManager.getReadableDatabase();

            String whereClause = "player_name=? and player_no=? and song_title=? and song_artist=?";
            // Every argument is bound as text, so player_no 12 is passed as "12".
            String[] whereArgs = {player_name, player_no + "", song_title, song_artist};
            // When several rows share the same player and song, the largest idx is returned first,
            // and only that row is used.
            String orderBy = "idx desc";

            cursor = db.query(TABLE_NAME, null, whereClause, whereArgs, null, null, orderBy);
            if (cursor.moveToNext()) {
                ret_val = new LyricsCacheInfo();
                ret_val.setIdx(cursor.getInt(cursor.getColumnIndex("idx")));
                ret_val.setSongTitle(cursor.getString(cursor.getColumnIndex("song_title")));
                ret_val.setSongArtist(cursor.getString(cursor.getColumnIndex("song_artist")));
                ret_val.setSongLyrics(cursor.getString(cursor.getColumnIndex("song_lyrics")));

                ret_val.setCachedNo(cursor.getInt(cursor.getColumnIndex("cached_no")));

                ret_val.setPlayerName(cursor.getString(cursor.getColumnIndex("player_name")));
                ret_val.setPlayerNo(cursor.getInt(cursor.getColumnIndex("player_no")));

                ret_val.setCacheStatus(cursor.getInt(cursor.getColumnIndex("cache_status")));

                ret_val.setRegDate(cursor.getLong(cursor.getColumnIndex("reg_date")));
            }
        } catch (Exception e) {
            Log.e(TAG, "getMusicPlayingInfo", e);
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

    /**
     * Inserts a new row on every call without checking for an existing match. Returns the new idx,
     * or -1 on failure.
     */
    public Long setMusicLyricsInfo(LyricsCacheInfo lyricsCacheInfo) {
        // idx is left out so that SQLite assigns it.
        ContentValues contentValues = new ContentValues();
        contentValues.put("song_title", lyricsCacheInfo.getSongTitle());
        contentValues.put("song_artist", lyricsCacheInfo.getSongArtist());
        contentValues.put("song_lyrics", lyricsCacheInfo.getSongLyrics());
        contentValues.put("cached_no", lyricsCacheInfo.getCachedNo());
        contentValues.put("player_name", lyricsCacheInfo.getPlayerName());
        contentValues.put("player_no", lyricsCacheInfo.getPlayerNo());
        contentValues.put("cache_status", lyricsCacheInfo.getCacheStatus());
        // reg_date is always the time of insertion, and any date held in the passed object is
        // ignored.
        contentValues.put("reg_date", System.currentTimeMillis());

        return dbManager.insert(TABLE_NAME, contentValues);
    }

    /**
     * Deletes the row with this idx, quoted the same way as in getMusicLyricsInfoFromIdx. Nothing
     * is returned, and a failure is silent.
     */
    public void deleteMusicLyricsInfo(String idx) {

        String query = "delete from "+TABLE_NAME+" where idx="+DatabaseUtils.sqlEscapeString(String.valueOf(idx));
        dbManager.delete(query);
    }
}
