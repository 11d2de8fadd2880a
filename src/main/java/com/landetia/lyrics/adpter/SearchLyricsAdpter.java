/*
 * Lists web search results for lyrics as cards. Tapping a card starts JSONTaskLyricsContent, which
 * fetches the full lyrics through WebLyrics on a background thread. The task parses the result on
 * the main thread and shows a preview dialog. On confirmation it caches the lyrics in the
 * database, stores the updated playing info, broadcasts the song details and closes the search
 * activity. All rows share one current_music_info, which the confirm step changes in place.
 */
package com.landetia.lyrics.adpter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landetia.lyrics.LyricsSearchActivity;
import com.landetia.lyrics.R;
import com.landetia.lyrics.dbo.DBManager;
import com.landetia.lyrics.dbo.MusicLyricsInfo;
import com.landetia.lyrics.dbo.MusicPlayingInfo;
import com.landetia.lyrics.model.LyricsCacheInfo;
import com.landetia.lyrics.model.LyricsSearchInfo;
import com.landetia.lyrics.model.MusicInfo;
import com.landetia.lyrics.model.ResponseLyrics;
import com.landetia.lyrics.utils.WebLyrics;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 가사 결과 리스트 Adpter
 *
 */
public class SearchLyricsAdpter extends RecyclerView.Adapter<SearchLyricsAdpter.LyricsCardViewHolder> {
    private Context mContext;
    private List<LyricsSearchInfo> lyricsSearchInfos;
    private WebLyrics webLyrics;
    /**
     * The song the search was started for; every fetch sends its title and artist, and
     * confirmation writes the lyrics and cache numbers into it.
     */
    private MusicInfo current_music_info;
    /**
     * One DBManager created in the constructor and reused by every confirm action.
     */
    private DBManager dbManager;
    /**
     * Handed to each task, which holds it only weakly.
     */
    private LyricsSearchActivity pActivity;
    private static final String TAG = "SearchLyricsAdpter";

    public SearchLyricsAdpter(Context context, LyricsSearchActivity pActivity, List<LyricsSearchInfo> lyricsSearchInfos, MusicInfo current_music_info) {
        Log.d(TAG, "current_music_info:"+current_music_info);
        this.mContext = context;
        this.lyricsSearchInfos = lyricsSearchInfos;
        webLyrics = new WebLyrics();
        this.current_music_info = current_music_info;
        dbManager = new DBManager(context);
        this.pActivity = pActivity;
    }

    @Override
    public LyricsCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.cardview_search_lyrics, viewGroup, false);

        return new LyricsCardViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final LyricsCardViewHolder lyricsCardViewHolder, final int position) {
        LyricsSearchInfo ci = lyricsSearchInfos.get(position);
        lyricsCardViewHolder.vTitle.setText(ci.title);
        lyricsCardViewHolder.vDescription.setText(Html.fromHtml(ci.description));
        // Stored on the holder, but the click listener reads the link from the list by position
        // instead.
        lyricsCardViewHolder.vLink = ci.link;

        lyricsCardViewHolder.mLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 가사 내용 조회
                JSONTaskLyricsContent jsonTaskLyricsContent = new JSONTaskLyricsContent(pActivity);
                // The argument order must match doInBackground: link, title, artist. Each tap
                // starts a new task, so repeated taps run several fetches.
                jsonTaskLyricsContent.execute(lyricsSearchInfos.get(position).link,current_music_info.getTitle(), current_music_info.getArtist());
            }
        });
    }

    @Override
    public int getItemCount() {
        return lyricsSearchInfos.size();
    }

    // 새로고침
    public void reloadSearchLyrics(List<LyricsSearchInfo> lyricsSearchInfos) {
        this.lyricsSearchInfos = lyricsSearchInfos;
        notifyDataSetChanged();
    }

    public static class LyricsCardViewHolder extends RecyclerView.ViewHolder {

        protected TextView vTitle;
        protected TextView vDescription;
        protected String   vLink;
        protected CardView mLayoutView;

        public LyricsCardViewHolder(View v) {
            super(v);
            mLayoutView = (CardView) v;
            vTitle = (TextView) v.findViewById(R.id.tv_search_lyrics_title);
            vDescription = (TextView) v.findViewById(R.id.tv_search_lyrics_description);
        }
    }

    /**
     * 가사 내용 조회
     * url, title, atritst
     */
    public class JSONTaskLyricsContent extends AsyncTask<String, Void, String> {
        /**
         * A weak reference, so a pending task does not keep a closed activity alive; it is checked
         * before any dialog is shown.
         */
        private final WeakReference<LyricsSearchActivity> lyricsSearchActivityWeakRef;

        public JSONTaskLyricsContent(LyricsSearchActivity activity) {
            super();
            this.lyricsSearchActivityWeakRef = new WeakReference<LyricsSearchActivity>(activity);
        }

        @Override
        protected String doInBackground(String... params) {
            String lUrl = params[0];
            String title = params[1];
            String artist = params[2];
            Log.d(TAG, "LyricsSearchFragment.JSONTaskLyricsContent.doInBackground:lUrl="+lUrl);
            // The network fetch runs off the main thread; the raw string goes to onPostExecute.
            return webLyrics.ContentsLyrics(lUrl, title, artist);
        }

        @Override
        protected void onPostExecute(String result) {
            // Parsed on the main thread; the result code picks which dialog appears.
            final ResponseLyrics responseLyrics = webLyrics.JsonToLyrics(result);
            Log.d(TAG, "LyricsSearchFragment.JSONTaskLyricsContent.doInBackground:responseLyrics="+responseLyrics);
            // Dialogs appear only while the activity exists and is not finishing; otherwise the
            // result is dropped without notice.
            if (lyricsSearchActivityWeakRef.get() != null && ! lyricsSearchActivityWeakRef.get().isFinishing()) {
                // Compared as a string; any other code, including null, leads to the failure
                // dialog.
                if ("200".equals(responseLyrics.getResultCode())) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(lyricsSearchActivityWeakRef.get());
                    alertDialogBuilder.setTitle(mContext.getString(R.string.adpter_search_lyrics_alertdialog_title));
                    String preview_lyrics = responseLyrics.getLyrics();
                    // The preview is capped at 500 characters plus "..."; 1200-character lyrics
                    // show the first 500.
                    if(preview_lyrics.length() > 500){
                        preview_lyrics = responseLyrics.getLyrics().substring(0, 500)+"...";
                    }
                    alertDialogBuilder.setMessage(Html.fromHtml(preview_lyrics));
                    alertDialogBuilder.setPositiveButton(mContext.getString(R.string.adpter_search_lyrics_alertdialog_btn_yes),
                            new DialogInterface.OnClickListener(){

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The music info is updated first so that the LyricsCacheInfo
                                    // built from it carries the new lyrics and lyrics number.
                                    current_music_info.setCachedNo(responseLyrics.getLyricsNo());
                                    current_music_info.setLyrics(responseLyrics.getLyrics());

                                    LyricsCacheInfo lyricsCacheInfo = new LyricsCacheInfo(current_music_info, 200);
                                    MusicLyricsInfo musicLyricsInfo = new MusicLyricsInfo(dbManager);
                                    // 기존에 캐시가 있으면 삭제한다
                                    if(current_music_info.getCachedIdx() > 0){
                                        // Any earlier cache row is removed before the insert, so
                                        // the song keeps a single cached entry; a cached idx of 0
                                        // or less means there is none.
                                        musicLyricsInfo.deleteMusicLyricsInfo(current_music_info.getCachedIdx() +"");
                                    }
                                    // The insert returns the new row id; only a positive id is
                                    // stored back as the song's cached idx, as a string.
                                    Long ret_chched_lyrics = musicLyricsInfo.setMusicLyricsInfo(lyricsCacheInfo);
                                    if(ret_chched_lyrics > 0) {
                                        current_music_info.setCachedIdx(ret_chched_lyrics+"");
                                    }

                                    MusicPlayingInfo musicPlayingInfo = new MusicPlayingInfo(dbManager);
                                    // Saves the updated music info, including the new cached idx,
                                    // as the playing-music record.
                                    musicPlayingInfo.setMusicPlayingInfo(current_music_info);

                                    Intent sendMusicInfoIntent = new Intent();
                                    // Receivers registered for this action get mid, cno, title and
                                    // artist for the newly chosen lyrics.
                                    sendMusicInfoIntent.setAction("com.landetia.lyrics.mi");
                                    sendMusicInfoIntent.putExtra("mid", current_music_info.getMid());
                                    sendMusicInfoIntent.putExtra("cno", current_music_info.getCachedNo());
                                    sendMusicInfoIntent.putExtra("title", current_music_info.getTitle());
                                    sendMusicInfoIntent.putExtra("artist", current_music_info.getArtist());
                                    mContext.sendBroadcast(sendMusicInfoIntent);

                                    (lyricsSearchActivityWeakRef.get()).finish();
                                }
                            });
                    alertDialogBuilder.setNegativeButton(mContext.getString(R.string.adpter_search_lyrics_alertdialog_btn_no),
                            new DialogInterface.OnClickListener(){

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Closes the preview and leaves the database and the current
                                    // music info unchanged.
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(lyricsSearchActivityWeakRef.get());
                    // The failure dialog has a message and no buttons; it is dismissed with back
                    // or an outside tap.
                    alertDialogBuilder.setMessage(mContext.getString(R.string.adpter_search_lyrics_alertdialog_fail));

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        }
    }
}
