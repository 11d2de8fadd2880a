/*
 * Lists the saved lyrics rows in a vertical RecyclerView and reloads them each time the tab
 * resumes. onCreateView creates the MusicLyricsInfo and the adapter that onResume reuses, so
 * onResume relies on the view having been created first.
 */
package com.landetia.lyrics.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landetia.lyrics.R;
import com.landetia.lyrics.adpter.CachedLyricsAdpter;
import com.landetia.lyrics.dbo.DBManager;
import com.landetia.lyrics.dbo.MusicLyricsInfo;

/**
 * 저장된 가사 목록 탭
 */
public class LyricsCachedFragment extends Fragment {
    private static final String TAG = "LyricsCachedFragment";

    private MusicLyricsInfo musicLyricsInfo;
    private CachedLyricsAdpter cachedLyricsAdpter;

    public static LyricsCachedFragment newInstance() {
        LyricsCachedFragment fragment = new LyricsCachedFragment();
        return fragment;
    }

    public LyricsCachedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root view is the RecyclerView itself, hence the cast; that same list is
        // returned as the fragment's whole view.
        RecyclerView rv_cached_lyrics = (RecyclerView) inflater.inflate(R.layout.fragment_cached_lyrics, container, false);
        rv_cached_lyrics.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Reads the rows once here for the first display; the same MusicLyricsInfo supplies a
        // fresh list on every resume.
        musicLyricsInfo = new MusicLyricsInfo(new DBManager(getActivity()));
        cachedLyricsAdpter = new CachedLyricsAdpter(getActivity(), musicLyricsInfo.getMusicLyricsList());
        rv_cached_lyrics.setAdapter(cachedLyricsAdpter);
        return rv_cached_lyrics;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 가사 보기 화면에서 삭제된 가사가 빠지도록 다시 읽음
        Log.d(TAG, "onResume : reloadCachedLyrics");
        cachedLyricsAdpter.reloadCachedLyrics(musicLyricsInfo.getMusicLyricsList());
    }
}
