/*
 * Owns the LyricsDB SQLite database and creates the comm_info, music_playing_info and
 * music_lyrics_info tables on first open. The table classes in this package share one instance.
 * They read through getReadableDatabase and write through its insert, update and delete helpers.
 * Each helper opens a writable handle, runs one statement, and closes the handle in finally, so no
 * connection stays open between calls. Exceptions are caught and dropped, so callers learn of a
 * failure only through the -1 return values.
 */
package com.landetia.lyrics.dbo;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBManager extends SQLiteOpenHelper {
	private static final String DATABASE_NAME="LyricsDB";
	/**
	 * Raising this number makes the helper call onUpgrade when it opens an existing database.
	 */
	private static final int DATABASE_VERSION = 20160101;
	private Context context;
	
	public DBManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		String comm_info_table = "CREATE TABLE `comm_info` (\n" +
				"\t`c_type`\tINTEGER UNIQUE,\n" +
				"\t`c_value`\tTEXT,\n" +
				"\tPRIMARY KEY(c_type)\n" +
				");";
		db.execSQL(comm_info_table);

		// idx is the integer primary key, and music_playing_info only ever uses idx 1.
		String music_playing_info_table = "CREATE TABLE `music_playing_info` (\n" +
				"\t`idx`\tINTEGER NOT NULL UNIQUE,\n" +
				"\t`song_title`\tTEXT,\n" +
				"\t`song_artist`\tTEXT,\n" +
				"\t`song_lyrics`\tTEXT,\n" +
				"\t`player_song_no`\tINTEGER,\n" +
				"\t`player_name`\tINTEGER,\n" +
				"\t`cached_no`\tINTEGER,\n" +
				"\t`try_date`\tINTEGER,\n" +
				"\t`cached_idx`\tINTEGER,\n" +
				"\tPRIMARY KEY(idx)\n" +
				");";
		db.execSQL(music_playing_info_table);

		// idx is an integer primary key, so inserts that leave it out get an id assigned by
		// SQLite.
		String music_lyrics_info_table = "CREATE TABLE `music_lyrics_info` (\n" +
				"\t`idx`\tINTEGER NOT NULL UNIQUE,\n" +
				"\t`song_title`\tTEXT,\n" +
				"\t`song_artist`\tTEXT,\n" +
				"\t`song_lyrics`\tTEXT,\n" +
				"\t`cached_no`\tINTEGER,\n" +
				"\t`player_name`\tTEXT,\n" +
				"\t`player_no`\tINTEGER,\n" +
				"\t`cache_status`\tINTEGER,\n" +
				"\t`reg_date`\tINTEGER,\n" +
				"\tPRIMARY KEY(idx)\n" +
				");";
		db.execSQL(music_lyrics_info_table);
	}

	/**
	 * Empty, so a version increase leaves existing tables and data unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Runs one raw SQL statement with no result, and any failure is silent.
	 */
	public void insert(String _query) {
		SQLiteDatabase db = null;
		
		try {
			db = this.getWritableDatabase();			
			db.execSQL(_query);
		} catch (Exception e) {
		} finally {
			if(db != null) {
				db.close();
			}
		}		
	}
	
	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 when insert reports an error or an
	 * exception is caught.
	 */
	public Long insert(String table, ContentValues contentValues) {
		Long ret_val = -1L;
		SQLiteDatabase db = null;
		
		try {
			db = this.getWritableDatabase();
			ret_val = db.insert(table, null, contentValues);
		} catch (Exception e) {
		} finally {
			if(db != null) {
				db.close();
			}
		}
		
		return ret_val;
	}
	
	public void update(String _query) {
		SQLiteDatabase db = null;
		
		try {
			db = this.getWritableDatabase();			
			db.execSQL(_query);
		} catch (Exception e) {
		} finally {
			if(db != null) {
				db.close();
			}
		}		
	}
	
	/**
	 * Returns the number of rows changed, 0 when the where clause matches nothing, or -1 if an
	 * exception is caught.
	 */
	public int update(String table, ContentValues contentValues, String where, String[] whereValue) {
		int ret_val = -1;
		SQLiteDatabase db = null;
		
		try {
			db = this.getWritableDatabase();
			ret_val = db.update(table, contentValues, where, whereValue);
		} catch (Exception e) {
		} finally {
			if(db != null) {
				db.close();
			}
		}
		
		return ret_val;
	}
		
	/**
	 * Same pattern as the raw insert and update helpers, and failures are likewise silent.
	 */
	public void delete(String _query) {
		SQLiteDatabase db = null;
		
		try {
			db = this.getWritableDatabase();			
			db.execSQL(_query);
		} catch (Exception e) {
		} finally {
			if(db != null) {
				db.close();
			}
		}		
	}
}
