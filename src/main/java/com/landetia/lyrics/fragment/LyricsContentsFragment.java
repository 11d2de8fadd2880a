/*
 * Shows the title, artist and lyrics of the song stored as currently playing, styled from the
 * default shared preferences, and looks the lyrics up in the background when they are not at hand.
 * onCreateView reads the playing song from the database and starts a search. A receiver registered
 * in onResume reloads the song on each matching broadcast, then either shows stored lyrics or
 * starts another search. JSONTaskLyrics works on a snapshot of the song, tries the local lyrics
 * cache before the web, and applies its result only if the same song is still playing.
 */
package com.landetia.lyrics.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landetia.lyrics.LyricsSearchActivity;
import com.landetia.lyrics.R;
import com.landetia.lyrics.dbo.DBManager;
import com.landetia.lyrics.dbo.MusicLyricsInfo;
import com.landetia.lyrics.dbo.MusicPlayingInfo;
import com.landetia.lyrics.model.LyricsCacheInfo;
import com.landetia.lyrics.model.MusicInfo;
import com.landetia.lyrics.model.ResponseLyrics;
import com.landetia.lyrics.utils.WebLyrics;

public class LyricsContentsFragment extends Fragment {
    private static final String TAG = "LyricsContentsFragment";


    private BroadcastReceiver mHandleMessageReceiver;
    private static final String ARG_SECTION_NUMBER = "section_number";
    private FloatingActionButton fab_lyrics_search;
    private MusicInfo current_music_info;
    private TextView tv_song_title;
    private TextView tv_song_artist;
    private TextView tv_lyrics_content;

    /**
     * Shared by every task: InitLyrics runs on the background thread and JsonToLyrics runs on the
     * UI thread in onPostExecute.
     */
    private WebLyrics webLyrics = new WebLyrics();
    /**
     * Set when a task starts and cleared in onPostExecute, so at most one JSONTaskLyrics runs at a
     * time. It is only touched from UI-thread callbacks.
     */
    private boolean is_searching = false;

    public static LyricsContentsFragment newInstance() {
        LyricsContentsFragment fragment = new LyricsContentsFragment();
        return fragment;
    }

    public LyricsContentsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contents_lyrics, container, false);


        fab_lyrics_search = (FloatingActionButton) view.findViewById(R.id.fab);
        fab_lyrics_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), LyricsSearchActivity.class);
                startActivity(i);
            }
        });

        SharedPreferences defaultSharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        RelativeLayout rl_Lyrics_view = (RelativeLayout) view.findViewById(R.id.rl_fragment_lyrics_contents);
        // The stored color string goes straight to Color.parseColor, which throws on a value it
        // cannot parse; "#4a4a4a" is used only when the key is absent.
        rl_Lyrics_view.setBackgroundColor(Color.parseColor(defaultSharedPref.getString("pref_lyrics_contents_background_color", "#4a4a4a")));

        DBManager dbManager = new DBManager(getActivity());
        MusicPlayingInfo musicPlayingInfo = new MusicPlayingInfo(dbManager);
        current_music_info = musicPlayingInfo.getMusicPlayingInfo();
        // Empty state: no playing row, or a row with neither title nor artist. The text views are
        // still looked up here because the receiver writes to them later without checking for
        // null.
        if (current_music_info == null || (current_music_info.getTitle() == null && current_music_info.getArtist() == null)) {
            tv_song_title = (TextView) view.findViewById(R.id.tv_song_title);
            tv_song_title.setText("");
            tv_song_artist = (TextView) view.findViewById(R.id.tv_song_artist);
            tv_song_artist.setText("");
            tv_lyrics_content = (TextView) view.findViewById(R.id.tv_lyrics_content);
            tv_lyrics_content.setText(getString(R.string.fragment_lyrics_contents_default_lyrics));
            fab_lyrics_search.hide();
        } else {
            // The size is kept as a string preference and parsed, so with the default 14 the title
            // gets 16sp, the artist 12sp and the lyrics 14sp.
            String str_pref_lyrics_size = defaultSharedPref.getString("pref_lyrics_contents_size", "14");
            int pref_lyrics_size = 14;
            try {
                pref_lyrics_size = Integer.parseInt(str_pref_lyrics_size);
            } catch (Exception e) {
                // keep the default size when the preference is not a number
            }

            tv_song_title = (TextView) view.findViewById(R.id.tv_song_title);
            tv_song_title.setTextColor(Color.parseColor(defaultSharedPref.getString("pref_lyrics_contents_color", "#e8e8e8")));
            tv_song_title.setText(current_music_info.getTitle());
            tv_song_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, pref_lyrics_size + 2);

            tv_song_artist = (TextView) view.findViewById(R.id.tv_song_artist);
            tv_song_artist.setTextColor(Color.parseColor(defaultSharedPref.getString("pref_lyrics_contents_color", "#e8e8e8")));
            tv_song_artist.setText(current_music_info.getArtist());
            tv_song_artist.setTextSize(TypedValue.COMPLEX_UNIT_SP, pref_lyrics_size - 2);

            tv_lyrics_content = (TextView) view.findViewById(R.id.tv_lyrics_content);
            tv_lyrics_content.setTextColor(Color.parseColor(defaultSharedPref.getString("pref_lyrics_contents_color", "#e8e8e8")));
            tv_lyrics_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, pref_lyrics_size);
            tv_lyrics_content.setText(getString(R.string.MSG_COMMON_SEARCHING));
            fab_lyrics_search.show();

            // Runs after current_music_info is set, because searchingLyrics does nothing while
            // that field is null.
            searchingLyrics();
        }

        return view;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume : registerReceiver");
        myRegisterReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy : unregisterReceiver");
        unregisterReceiver();
    }

    /**
     * The null check makes repeated onResume calls register only once; the receiver stays
     * registered until onDestroy clears it.
     */
    private void myRegisterReceiver() {
        if (mHandleMessageReceiver == null) {
            IntentFilter iF = new IntentFilter();
            iF.addAction("com.landetia.lyrics.mi");

            mHandleMessageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    Log.d(TAG, "myRegisterReceiver.onReceive : action : " + action);

                    DBManager dbManager = new DBManager(getActivity());
                    MusicPlayingInfo musicPlayingInfo = new MusicPlayingInfo(dbManager);
                    // Replaces the fragment's song, and a running task compares against this field
                    // in onPostExecute to notice the change.
                    current_music_info = musicPlayingInfo.getMusicPlayingInfo();
                    if (current_music_info != null) {
                        tv_song_title.setText(current_music_info.getTitle());
                        tv_song_artist.setText(current_music_info.getArtist());
                        // Stored lyrics are shown only when the song has a positive cache index
                        // and non-null text; otherwise a search is requested. That request is
                        // ignored while a task is running, and the running task's onPostExecute
                        // starts the new search instead.
                        if (current_music_info.getCachedIdx() > 0 && current_music_info.getLyrics() != null) {
                            tv_lyrics_content.setText(Html.fromHtml(current_music_info.getLyrics()));
                        } else {
                            tv_lyrics_content.setText("searching");
                            searchingLyrics();
                        }
                        fab_lyrics_search.show();
                    } else {
                        fab_lyrics_search.hide();
                    }
                }
            };
            getActivity().registerReceiver(mHandleMessageReceiver, iF);
        }
    }

    /**
     * Nulling the field lets a later myRegisterReceiver register a fresh receiver and keeps a
     * second unregister call from reaching the activity.
     */
    private void unregisterReceiver() {
        if (mHandleMessageReceiver != null) {
            Log.d(TAG, "BroadcastReceiver.mHandleMessageReceiver : " + mHandleMessageReceiver.toString());
            getActivity().unregisterReceiver(mHandleMessageReceiver);
            mHandleMessageReceiver = null;
        }
    }


    /**
     * Can be called from outside the fragment; nothing is started while a search is already
     * running or while no song is known.
     */
    public void searchingLyrics() {
        if (current_music_info != null && is_searching == false) {
            is_searching = true;
            JSONTaskLyrics serchLyrics = new JSONTaskLyrics();
            serchLyrics.execute();
        }
    }

    /**
     * Needs no parameters: it reads the snapshot field and returns the raw web response, or null
     * when the web was not queried.
     */
    public class JSONTaskLyrics extends AsyncTask<String, Void, String> {
        // 작업 중에 브로드캐스트로 곡이 바뀌어도 이 작업은 시작할 때의 곡 정보만 다룬다
        private final MusicInfo current_music_info = LyricsContentsFragment.this.current_music_info;

        @Override
        protected String doInBackground(String... params) {
            String ret_lyrics = null;
            // Runs on a background thread, so each database access here happens off the UI thread.
            DBManager dbManager = new DBManager(getActivity());
            MusicLyricsInfo musicLyricsInfo = new MusicLyricsInfo(dbManager);
            // The cache is looked up first by the stored index, converted to a string key. If that
            // finds nothing, it is looked up again by player name, mid, title and artist.
            LyricsCacheInfo lyricsCacheInfo = musicLyricsInfo.getMusicLyricsInfoFromIdx(current_music_info.getCachedIdx() + "");
            if (lyricsCacheInfo == null) {
                lyricsCacheInfo = musicLyricsInfo.getMusicPlayingInfo(
                        current_music_info.getPlayerName(),
                        current_music_info.getMid(),
                        current_music_info.getTitle(),
                        current_music_info.getArtist()
                );
            }
            // A cache hit needs non-empty lyrics and a positive cached number. Its index, number
            // and text are copied into the snapshot and saved as playing info, which also makes
            // the web check below skip the request.
            if (lyricsCacheInfo != null && lyricsCacheInfo.getSongLyrics() != null && lyricsCacheInfo.getSongLyrics().length() > 0 && lyricsCacheInfo.getCachedNo() > 0) {
                current_music_info.setCachedIdx(lyricsCacheInfo.getIdx());
                current_music_info.setCachedNo(lyricsCacheInfo.getCachedNo());
                current_music_info.setLyrics(lyricsCacheInfo.getSongLyrics());
                MusicPlayingInfo musicPlayingInfo = new MusicPlayingInfo(dbManager);
                musicPlayingInfo.setMusicPlayingInfo(current_music_info);
            }

            // query the web at most once a minute while no lyrics are cached
            if (current_music_info != null && current_music_info.getCachedNo() < 1) {
                // Throttle on the snapshot's try time, which may be null. For example, with a try
                // time of 1,000 ms and a clock of 50,000 ms, 61,000 is greater than 50,000, so the
                // web is skipped and null is returned.
                if (current_music_info.getTryDate() == null || current_music_info.getTryDate() + 60000 <= System.currentTimeMillis()) {
                    current_music_info.setTryDate(System.currentTimeMillis());
                    ret_lyrics = webLyrics.InitLyrics(current_music_info.getTitle(), current_music_info.getArtist());
                }
            }
            return ret_lyrics;
        }

        @Override
        protected void onPostExecute(String result_lyrics) {
            // 작업 중에 다른 곡으로 바뀌었으면 이 결과는 버리고 바뀐 곡의 가사를 찾는다
            MusicInfo playing_music_info = LyricsContentsFragment.this.current_music_info;
            // The fragment's field may have been replaced by a broadcast while this task ran. When
            // title or artist differ, the flag is cleared first so that searchingLyrics can start
            // a task for the new song.
            if (playing_music_info != null && !(playing_music_info.getTitle().equals(current_music_info.getTitle())
                    && playing_music_info.getArtist().equals(current_music_info.getArtist()))) {
                is_searching = false;
                searchingLyrics();
                return;
            }
            // A null result becomes empty, which skips parsing and falls through to showing
            // whatever lyrics the snapshot already holds, such as a cache hit.
            if (result_lyrics == null) result_lyrics = "";
            Log.d(TAG, "JSONTaskLyrics.onPostExecute : " + result_lyrics);

            if (result_lyrics != null && !result_lyrics.equals(""))
            {
                try {
                    DBManager dbManager = new DBManager(getActivity());
                    ResponseLyrics responseLyrics = webLyrics.JsonToLyrics(result_lyrics);
                    if (responseLyrics != null) {
                        Log.d(TAG, "LyricsActivity.JSONTaskLyrics.doInBackground:responseLyrics=" + responseLyrics);
                        // Only a "200" result code updates the lyrics. The old cache row, if any,
                        // is deleted before the new one is inserted, and the new row id is kept
                        // only when it is positive.
                        if ("200".equals(responseLyrics.getResultCode())) {
                            current_music_info.setCachedNo(responseLyrics.getLyricsNo());
                            current_music_info.setLyrics(responseLyrics.getLyrics());
                            LyricsCacheInfo lyricsCacheInfo = new LyricsCacheInfo(current_music_info, 200);
                            MusicLyricsInfo musicLyricsInfo = new MusicLyricsInfo(dbManager);
                            if (current_music_info.getCachedIdx() > 0) {
                                musicLyricsInfo.deleteMusicLyricsInfo(current_music_info.getCachedIdx() + "");
                            }
                            Long ret_chched_lyrics = musicLyricsInfo.setMusicLyricsInfo(lyricsCacheInfo);
                            if (ret_chched_lyrics > 0L) {
                                current_music_info.setCachedIdx("" + ret_chched_lyrics);
                            }
                        }
                    }
                    // Runs for every parsed response, whether it succeeded or not, so the try time
                    // set in doInBackground is saved with the playing info.
                    MusicPlayingInfo musicPlayingInfo = new MusicPlayingInfo(dbManager);
                    musicPlayingInfo.setMusicPlayingInfo(current_music_info);
                } catch (Exception e) {
                    Log.e(TAG, "JSONTaskLyrics:onPostExecute:pasing JsonToInitLyrics", e);
                }
            }
            // Shows a not-found message when the snapshot still has no lyrics; otherwise the
            // lyrics are rendered as HTML.
            if (current_music_info.getLyrics() == null || current_music_info.getLyrics().equals("")) {
                tv_lyrics_content.setText("가사를 찾지 못했습니다.");
            } else {
                tv_lyrics_content.setText(Html.fromHtml(current_music_info.getLyrics()));
            }

            // Cleared last so a search requested while this task ran is ignored, and the next call
            // after it can start.
            is_searching = false;
        }
    }
}
