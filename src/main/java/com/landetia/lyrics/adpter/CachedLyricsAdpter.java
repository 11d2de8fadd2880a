/*
 * Lists cached lyrics entries as cards. Each card shows the player number and title, the artist
 * and a shortened HTML preview of the lyrics. Tapping a card opens ViewCachedLyricsActivity for
 * that entry. The list is held by reference and can be swapped with reloadCachedLyrics, which
 * rebinds every row. Each holder wraps a CardView root whose click listener is replaced on every
 * bind.
 */
package com.landetia.lyrics.adpter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landetia.lyrics.R;
import com.landetia.lyrics.ViewCachedLyricsActivity;
import com.landetia.lyrics.model.LyricsCacheInfo;

import java.util.List;

public class CachedLyricsAdpter extends RecyclerView.Adapter<CachedLyricsAdpter.LyricsCachedCardViewHolder> {

    private Context mContext;
    /**
     * getItemCount and onBindViewHolder read this list directly, so its size must not change
     * without a notify call.
     */
    private List<LyricsCacheInfo> lyricsCacheInfos;

    public CachedLyricsAdpter(Context context, List<LyricsCacheInfo> lyricsCacheInfos) {
        this.mContext = context;
        this.lyricsCacheInfos = lyricsCacheInfos;
    }

    @Override
    public LyricsCachedCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent for layout params but not attached, since RecyclerView
        // attaches item views itself.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.cardview_cached_lyrics, viewGroup, false);

        return new LyricsCachedCardViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final LyricsCachedCardViewHolder lyricsCachedCardViewHolder, final int position) {
        LyricsCacheInfo ci = lyricsCacheInfos.get(position);
        // Player 2 with title "Song" shows as "[2] Song".
        lyricsCachedCardViewHolder.vTitle.setText("["+ci.getPlayerNo() + "] "+ ci.getSongTitle());
        String song_artist = ci.getSongArtist();
        // When title and artist are the same text, the artist line is left blank so it doesn't
        // repeat; if either is null the artist is shown as is.
        if(ci.getSongTitle() != null && ci.getSongArtist() != null && ci.getSongTitle().equals(ci.getSongArtist())){
            song_artist = "";
        }

        lyricsCachedCardViewHolder.vArtist.setText(song_artist);
        String song_lyrics = ci.getSongLyrics();
        // The preview is cut to the first 50 characters plus "..." before HTML rendering;
        // 120-character lyrics show 50 characters and then "...".
        if(song_lyrics != null && song_lyrics.length() > 50){
            song_lyrics = song_lyrics.substring(0, 50)+"...";
        }
        lyricsCachedCardViewHolder.vLyricsContents.setText(Html.fromHtml(song_lyrics));

        lyricsCachedCardViewHolder.mLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ViewCachedLyricsActivity.class);
                // Sent as strings because ViewCachedLyricsActivity reads them with getStringExtra.
                intent.putExtra("idx", ""+ci.getIdx());
                // Position as captured at bind time for this holder.
                intent.putExtra("view_idx", ""+position);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return lyricsCacheInfos.size();
    }

    // 새로고침
    public void reloadCachedLyrics(List<LyricsCacheInfo> lyricsCacheInfos) {
        // Replaces the list, and notifyDataSetChanged rebinds all visible rows from it.
        this.lyricsCacheInfos = lyricsCacheInfos;
        notifyDataSetChanged();
    }

    public static class LyricsCachedCardViewHolder extends RecyclerView.ViewHolder {

        protected TextView vTitle;
        protected TextView vArtist;
        protected TextView vLyricsContents;
        protected TextView vRegDate;
        public CardView mLayoutView;

        public LyricsCachedCardViewHolder(View v) {
            super(v);
            // The root of cardview_cached_lyrics must be a CardView, or this cast throws
            // ClassCastException.
            mLayoutView = (CardView) v;
            vTitle = (TextView) v.findViewById(R.id.tv_cached_lyrics_title);
            vArtist = (TextView) v.findViewById(R.id.tv_cached_lyrics_artist);
            vLyricsContents = (TextView) v.findViewById(R.id.tv_cached_lyrics_contents);
        }
    }
}
