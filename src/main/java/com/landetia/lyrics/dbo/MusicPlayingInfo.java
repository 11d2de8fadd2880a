/*
 * Keeps one record of the track last seen playing in music_playing_info, always stored under idx
 * 1. getMusicPlayingInfo maps that row to a MusicInfo. setMusicPlayingInfo calls it first to
 * choose between inserting row 1 and overwriting it, so this class never writes any row but idx 1.
 * A read error is swallowed and looks the same as an empty table.
 */
package com.landetia.lyrics.dbo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.landetia.lyrics.model.MusicInfo;

public class MusicPlayingInfo {
    public static final String TABLE_NAME = "music_playing_info";

    private DBManager dbManager;

    public MusicPlayingInfo(DBManager _dbManager) {
        dbManager = _dbManager;
    }

    public MusicInfo getMusicPlayingInfo() {
        MusicInfo ret_val = null;
        // The fixed key 1 is the only row this class reads or writes.
        String query = "select * from "+TABLE_NAME+" where idx=1";

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbManager.getReadableDatabase();
            cursor = db.rawQuery(query, null);

            if (cursor.moveToNext()) {
                ret_val = new MusicInfo();
                ret_val.setTitle(cursor.getString(cursor.getColumnIndex("song_title")));
                ret_val.setArtist(cursor.getString(cursor.getColumnIndex("song_artist")));
                ret_val.setLyrics(cursor.getString(cursor.getColumnIndex("song_lyrics")));
                // player_song_no is read as an int and turned back into a string for mid, so a
                // stored 42 comes back as "42".
                ret_val.setMid(cursor.getInt(cursor.getColumnIndex("player_song_no")) + "");
                // The player_name column is declared INTEGER, but getString returns whatever text
                // was stored.
                ret_val.setPlayerName(cursor.getString(cursor.getColumnIndex("player_name")));
                ret_val.setCachedNo(cursor.getInt(cursor.getColumnIndex("cached_no")));
                ret_val.setTryDate(cursor.getLong(cursor.getColumnIndex("try_date")));
                ret_val.setCachedIdx(cursor.getInt(cursor.getColumnIndex("cached_idx")));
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

    /**
     * Returns true in every case, even when the insert or update fails.
     */
    public boolean setMusicPlayingInfo(MusicInfo musicInfo) {
        boolean ret_default = true;
        MusicInfo old_music_info = getMusicPlayingInfo();

        // A null read means row 1 is absent, or the read threw, so the row is inserted with idx
        // set explicitly to 1.
        if (old_music_info == null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("idx", 1);
            contentValues.put("song_title", musicInfo.getTitle());
            contentValues.put("song_artist", musicInfo.getArtist());
            contentValues.put("song_lyrics", musicInfo.getLyrics());
            // mid is a string going into an INTEGER column, and numeric text such as "42" is
            // stored as the integer 42 by column affinity.
            contentValues.put("player_song_no", musicInfo.getMid());
            contentValues.put("player_name", musicInfo.getPlayerName());
            contentValues.put("cached_no", musicInfo.getCachedNo());
            contentValues.put("try_date", musicInfo.getTryDate());
            contentValues.put("cached_idx", musicInfo.getCachedIdx());

            dbManager.insert(TABLE_NAME, contentValues);
        } else {
            // Every column except idx is overwritten, including any the caller left null.
            ContentValues contentValues = new ContentValues();
            contentValues.put("song_title", musicInfo.getTitle());
            contentValues.put("song_artist", musicInfo.getArtist());
            contentValues.put("song_lyrics", musicInfo.getLyrics());
            contentValues.put("player_song_no", musicInfo.getMid());
            contentValues.put("player_name", musicInfo.getPlayerName());
            contentValues.put("cached_no", musicInfo.getCachedNo());
            contentValues.put("try_date", musicInfo.getTryDate());
            contentValues.put("cached_idx", musicInfo.getCachedIdx());

            // Targets only row 1, with the key bound as the text "1".
            dbManager.update(TABLE_NAME, contentValues, "idx=?", new String[] {"1"});
        }

        return ret_default;
    }
}
