/*
 * Lets the user search lyrics on the web by title and artist and lists the hits in a vertical
 * RecyclerView. On creation it prefills the two fields from the now-playing record read through
 * MusicPlayingInfo. A button click starts JSONTaskLyricsSearch with the field text: doInBackground
 * fetches a raw response through WebLyrics, and onPostExecute parses it on the UI thread, refills
 * the shared lyricsSearchInfos list and hands it to the adapter. The status text and the list take
 * turns: ShowMsgTextview with true shows a message and empties the adapter, and with false hides
 * the message so results show.
 */
package com.landetia.lyrics;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.landetia.lyrics.adpter.SearchLyricsAdpter;
import com.landetia.lyrics.dbo.DBManager;
import com.landetia.lyrics.dbo.MusicPlayingInfo;
import com.landetia.lyrics.model.CommonLyricsResult;
import com.landetia.lyrics.model.LyricsSearchInfo;
import com.landetia.lyrics.model.MusicInfo;
import com.landetia.lyrics.model.ResponseCommonSearchResult;
import com.landetia.lyrics.utils.WebLyrics;

import java.util.ArrayList;
import java.util.List;

public class LyricsSearchActivity extends AppCompatActivity {
    private static final String TAG = "LyricsSearchActivity";

    private EditText et_search_title;
    private EditText et_search_artist;
    private TextView tv_search_lyrics_message;

    /**
     * May be null when no track is recorded as playing; it is passed to the adapter unchanged.
     */
    private MusicInfo current_music_info;
    /**
     * Given to the adapter at creation and cleared and refilled in place by each successful
     * search.
     */
    private List<LyricsSearchInfo> lyricsSearchInfos;
    private SearchLyricsAdpter searchLyricsAdter;

    private boolean loading = true;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    private RecyclerView rv_search_list;
    private LinearLayoutManager llm;
    private int try_seach = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lyrics_search);

        setupActionBar();

        et_search_title =  findViewById(R.id.et_search_title);
        et_search_artist =  findViewById(R.id.et_search_artist);
        tv_search_lyrics_message = findViewById(R.id.tv_search_lyrics_message);
        DBManager dbManager = new DBManager(getApplicationContext());
        MusicPlayingInfo musicPlayingInfo = new MusicPlayingInfo(dbManager);
        current_music_info = musicPlayingInfo.getMusicPlayingInfo();
        // The title is copied whenever a record exists, but the artist only when both are non-null
        // and differ; for example, title "Intro" with artist "Intro" leaves the artist field
        // empty, so the search goes by title alone.
        if(current_music_info!=null) {
            et_search_title.setText(current_music_info.getTitle());
            if((current_music_info.getTitle()!=null && current_music_info.getArtist()!=null) && !current_music_info.getTitle().equals(current_music_info.getArtist())) {
                et_search_artist.setText(current_music_info.getArtist());
            }
        }



        Button btn1 = (Button)findViewById(R.id.btn_search_lyrics);
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Showing the searching message also empties the list, so old results disappear
                // before the task starts.
                ShowMsgTextview(true, getString(R.string.MSG_COMMON_SEARCHING));
                JSONTaskLyricsSearch jsonTaskLyricsSearch = new JSONTaskLyricsSearch();
                // Each click starts a new task, and the two strings arrive as arg[0] and arg[1];
                // empty fields pass as empty strings.
                jsonTaskLyricsSearch.execute(et_search_title.getText().toString(), et_search_artist.getText().toString());

                et_search_title.clearFocus();
                et_search_artist.clearFocus();
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_search_title.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(et_search_artist.getWindowToken(), 0);
            }
        });

        rv_search_list = findViewById(R.id.rv_search_lyrics);
        rv_search_list.setHasFixedSize(true);

        llm = new LinearLayoutManager(getApplicationContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_search_list.setLayoutManager(llm);

        // The adapter is still null here, so ShowMsgTextview only sets the hint and skips the
        // reload.
        ShowMsgTextview(true, getString(R.string.MSG_SEARCH_LYRICS_INIT));
        lyricsSearchInfos = new ArrayList<LyricsSearchInfo>();
        searchLyricsAdter = new SearchLyricsAdpter(LyricsSearchActivity.this, this, lyricsSearchInfos, current_music_info);
        rv_search_list.setAdapter(searchLyricsAdter);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * The text is set even when hiding. The null guard covers the call made in onCreate before the
     * adapter exists.
     */
    private void ShowMsgTextview(boolean is_show, String msg){
        tv_search_lyrics_message.setText(msg);
        if(is_show) {
            tv_search_lyrics_message.setVisibility(View.VISIBLE);
            if(searchLyricsAdter!=null) { searchLyricsAdter.reloadSearchLyrics(new ArrayList<LyricsSearchInfo>()); }
        } else {
            tv_search_lyrics_message.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * An inner class, so it reaches the activity's list, adapter and message view. It must be
     * executed with two strings, title then artist.
     */
    public class JSONTaskLyricsSearch extends AsyncTask<String, Void, String> {
        private static final String TAG = "JSONTaskLyricsSearch";
        private WebLyrics webLyrics;

        public JSONTaskLyricsSearch() {
            webLyrics = new WebLyrics();
        }

        @Override
        protected String doInBackground(String... arg) {
            String title = arg[0];
            String artist = arg[1];

            Log.d(TAG, "LyricsSearchFragment.JSONTaskLyricsSearch.doInBackground:Lyrics_title=" + arg[0] + " / Lyrics_artist=" + arg[1]);
            // Runs off the UI thread; the raw text returned here is parsed in onPostExecute.
            return webLyrics.SearchLyrics(title, artist);
        }

        protected void onPostExecute(String result) {
            Log.d(TAG, "JSONTaskLyricsSearch.onPostExecute:" + result);
            // A null parse result gets the same error message as an unknown result code.
            ResponseCommonSearchResult responseCommonSearchResult = webLyrics.JsonToSearchLyrics(result);
            if(responseCommonSearchResult!=null) {
                // Result codes are compared as strings: "200" lists results, "404" shows the
                // not-found message, and anything else shows the error message.
                if ("200".equals(responseCommonSearchResult.getResultCode())) {
                    ArrayList<CommonLyricsResult> lyricsItemArray = responseCommonSearchResult.getLyricses();
                    // A "200" with a null or empty list reloads nothing but still hides the
                    // message at the end, leaving the list that the click emptied.
                    if (lyricsItemArray != null && lyricsItemArray.size() > 0) {
                        if (lyricsSearchInfos == null) {
                            lyricsSearchInfos = new ArrayList<LyricsSearchInfo>();
                        } else {
                            lyricsSearchInfos.clear();
                        }
                        // Null entries are skipped; each kept hit carries only its title,
                        // description and link.
                        for (CommonLyricsResult commonLyricsResult : lyricsItemArray) {
                            if (commonLyricsResult != null) {
                                LyricsSearchInfo ci = new LyricsSearchInfo();
                                ci.title = commonLyricsResult.getTitle();
                                ci.description = commonLyricsResult.getDescription();
                                ci.link = commonLyricsResult.getLink();
                                lyricsSearchInfos.add(ci);
                            }
                        }
                        // If every entry was null, nothing is reloaded and the adapter keeps the
                        // empty list.
                        if (lyricsSearchInfos.size() > 0) {
                            Log.d(TAG, "JSONTaskLyricsSearch.onPostExecute:lyricsSearchInfos.size():" + lyricsSearchInfos.size());
                            searchLyricsAdter.reloadSearchLyrics(lyricsSearchInfos);
                            searchLyricsAdter.notifyDataSetChanged();
                        }
                    }
                    ShowMsgTextview(false, "");
                } else if ("404".equals(responseCommonSearchResult.getResultCode())) {
                    ShowMsgTextview(true, getString(R.string.MSG_COMMON_SEARCHING_404));
                } else {
                    ShowMsgTextview(true, getString(R.string.MSG_COMMON_SEARCHING_500));
                }
            } else {
                ShowMsgTextview(true, getString(R.string.MSG_COMMON_SEARCHING_500));
            }
        }
    }

}
