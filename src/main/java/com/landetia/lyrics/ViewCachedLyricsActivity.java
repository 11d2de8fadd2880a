/*
 * Shows one cached lyrics entry and lets the user delete it after a confirmation dialog. The entry
 * is found by the "idx" intent extra. Its colors and text size come from the default shared
 * preferences. onCreate reads the extras and loads the record through MusicLyricsInfo over a
 * DBManager. It then either fills in the title, artist and HTML-rendered lyrics, or shows a
 * not-found message and hides the delete button. Confirming the delete removes the record with the
 * same idx and closes the activity.
 */
package com.landetia.lyrics;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landetia.lyrics.dbo.DBManager;
import com.landetia.lyrics.dbo.MusicLyricsInfo;
import com.landetia.lyrics.model.LyricsCacheInfo;

/**
 * 가사 내용을 보여주는 액티비티
 *
 */
public class ViewCachedLyricsActivity extends AppCompatActivity {
    private TextView tv_song_title, tv_song_artist, tv_lyrics_content;
    private Context mContext;
    /**
     * Row key as a string; it is used both to load the entry in onCreate and to delete it later
     * from the dialog listener.
     */
    private String idx;
    private String view_idx;
    private static final String TAG = "ViewCachedLyrics";
    private DBManager dbManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_cached_lyrics);
        // Kept so the anonymous click listener can build its dialog and read string resources from
        // this activity.
        mContext = this;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // A tap on the up arrow reaches onOptionsItemSelected, which finishes the activity.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Extras arrive as strings because the list adapter builds them with ""+value, so row 7
        // comes in as "7".
        idx = getIntent().getStringExtra("idx");
        view_idx = getIntent().getStringExtra("view_idx");

        Log.d(TAG, "onCreate : view idx : "+idx);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        RelativeLayout rl_Lyrics_view = (RelativeLayout) findViewById(R.id.rl_Lyrics_view);
        // The background defaults to #4a4a4a. Color.parseColor throws IllegalArgumentException if
        // the stored string is not a color it accepts.
        rl_Lyrics_view.setBackgroundColor(Color.parseColor(sharedPref.getString("pref_lyrics_contents_background_color", "#4a4a4a")));
        // DB 관련 객체 생성
        dbManager = new DBManager(this);
        MusicLyricsInfo musicLyricsInfo = new MusicLyricsInfo(dbManager);

        // Lookup by idx; the check below covers both a null result and a record with neither title
        // nor artist.
        LyricsCacheInfo music_info = musicLyricsInfo.getMusicLyricsInfoFromIdx(idx);
        FloatingActionButton btnDelete =  (FloatingActionButton) findViewById(R.id.fab_cached_lyrics_delete);

        // An entry counts as found when at least one of title or artist is non-null; lyrics
        // without either go to the not-found branch.
        if (music_info != null && (music_info.getSongTitle() != null || music_info.getSongArtist() != null)) {
            String str_pref_lyrics_size = sharedPref.getString("pref_lyrics_contents_size", "14");
            int pref_lyrics_size = 14;
            // A stored value that is not a number keeps the default of 14, because the exception
            // is swallowed.
            try {
                pref_lyrics_size = Integer.parseInt(str_pref_lyrics_size);
            } catch(Exception ex) {}

            tv_song_title = (TextView) findViewById(R.id.tv_song_title);
            tv_song_title.setTextColor(Color.parseColor(sharedPref.getString("pref_lyrics_contents_color", "#e8e8e8")));
            tv_song_title.setText(music_info.getSongTitle());
            // The title is 2sp larger and the artist 2sp smaller than the lyrics, so a size of 14
            // gives title 16, artist 12 and lyrics 14.
            tv_song_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, pref_lyrics_size + 2);

            tv_song_artist = (TextView) findViewById(R.id.tv_song_artist);
            tv_song_artist.setTextColor(Color.parseColor(sharedPref.getString("pref_lyrics_contents_color", "#e8e8e8")));
            tv_song_artist.setText(music_info.getSongArtist());
            tv_song_artist.setTextSize(TypedValue.COMPLEX_UNIT_SP, pref_lyrics_size - 2);

            tv_lyrics_content = (TextView) findViewById(R.id.tv_lyrics_content);
            tv_lyrics_content.setTextColor(Color.parseColor(sharedPref.getString("pref_lyrics_contents_color", "#e8e8e8")));
            tv_lyrics_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, pref_lyrics_size);
            // Lyrics are stored with HTML markup and rendered here as styled text.
            tv_lyrics_content.setText(Html.fromHtml(music_info.getSongLyrics()));

            // 삭제 버튼 동작
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setTitle(mContext.getString(R.string.activity_view_cached_lyrics_delete_alertdialog_title));
                    alertDialogBuilder.setMessage(mContext.getString(R.string.activity_view_cached_lyrics_delete_alertdialog_message));
                    alertDialogBuilder.setPositiveButton(mContext.getString(R.string.activity_view_cached_lyrics_delete_alertdialog_btn_yes),
                            new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // db delete
                                    MusicLyricsInfo musicLyricsInfo = new MusicLyricsInfo(dbManager);
                                    // Deletes by the idx field read in onCreate, then closes this
                                    // screen, since the entry it showed no longer exists.
                                    musicLyricsInfo.deleteMusicLyricsInfo(idx);
                                    finish();
                                }
                            });
                    alertDialogBuilder.setNegativeButton(mContext.getString(R.string.activity_view_cached_lyrics_delete_alertdialog_btn_no),
                            new DialogInterface.OnClickListener(){

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Closes the dialog without touching the database.
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            });

        } else {
            tv_song_title = (TextView) findViewById(R.id.tv_song_title);
            tv_song_title.setText("");
            tv_song_artist = (TextView) findViewById(R.id.tv_song_artist);
            tv_song_artist.setText("");
            tv_lyrics_content = (TextView) findViewById(R.id.tv_lyrics_content);
            // Message reads "Saved lyrics cannot be found."; the title and artist are cleared so
            // no layout placeholder text shows.
            tv_lyrics_content.setText("저장된 가사를 찾을 수 없습니다.");
            // 삭제 버튼 제어
            btnDelete.hide();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only the up arrow, closes the activity.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
