/*
 * Tests LyricsSearchActivity against the local lyrics server. A song is broadcast as playing
 * before the activity opens, so the title and artist fields start filled from it; search() then
 * types a query, presses search and waits for the status message to leave the searching text. The
 * first test covers a result list, not-found and an unreachable server; the second picks a result,
 * confirms it, and checks that the saved row, the playing record and a broadcast all carry the new
 * lyrics number.
 */
package com.landetia.lyrics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.landetia.lyrics.dbo.DBManager;
import com.landetia.lyrics.dbo.MusicLyricsInfo;
import com.landetia.lyrics.dbo.MusicPlayingInfo;
import com.landetia.lyrics.model.LyricsCacheInfo;
import com.landetia.lyrics.model.MusicInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

/** 가사 검색 화면 : 검색 결과 목록과 오류 메시지, 결과 선택 후 저장 */
@RunWith(RobolectricTestRunner.class)
public class LyricsSearchTest extends LyricsTestSupport {
    /**
     * Title and artist of the track broadcast as playing and used as the default query.
     */
    static final String T = "Lantern Weather", A = "The Quiet Harbors";

    /**
     * The broadcast must come first: the fields are checked to be prefilled from the playing song
     * as soon as the activity is set up.
     */
    private LyricsSearchActivity open() {
        play(7, T, A, true);
        return Robolectric.buildActivity(LyricsSearchActivity.class).setup().get();
    }

    /**
     * Returns the final status message: empty after a result list, the 404 text when nothing
     * matches, the 500 text when the server cannot be reached.
     */
    private String search(LyricsSearchActivity a, String title, String artist) throws Exception {
        ((EditText) a.findViewById(R.id.et_search_title)).setText(title);
        ((EditText) a.findViewById(R.id.et_search_artist)).setText(artist);
        a.findViewById(R.id.btn_search_lyrics).performClick();
        TextView msg = a.findViewById(R.id.tv_search_lyrics_message);
        // The message holds MSG_COMMON_SEARCHING while the request runs, so any other text means
        // the search has finished.
        idleUntil(() -> !msg.getText().toString().equals(a.getString(R.string.MSG_COMMON_SEARCHING)));
        return msg.getText().toString();
    }

    /**
     * Keeps the dialog shown before the click so the wait ends only when the card's click shows a
     * new one; otherwise a second tap in the same test would return the earlier dialog at once.
     */
    private AlertDialog tap(RecyclerView rv, int i) throws Exception {
        Object before = ShadowDialog.getLatestDialog();
        idleUntil(() -> rv.getChildCount() > i);
        rv.getChildAt(i).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != before);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void searchListsCardsOrShowsErrors() throws Exception {
        LyricsSearchActivity a = open();
        assertEquals(T, ((EditText) a.findViewById(R.id.et_search_title)).getText().toString());
        assertEquals(A, ((EditText) a.findViewById(R.id.et_search_artist)).getText().toString());

        RecyclerView rv = a.findViewById(R.id.rv_search_lyrics);
        // "lantern" with no artist matches two results, the first titled Paper Lantern Road.
        assertEquals("", search(a, "lantern", ""));
        idleUntil(() -> rv.getChildCount() == 2);
        assertEquals("Paper Lantern Road", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_search_lyrics_title)).getText().toString());

        String notFound = a.getString(R.string.MSG_COMMON_SEARCHING_404);
        // Both an unknown title and an empty query end in the not-found message.
        assertEquals(notFound, search(a, "no such song", ""));
        assertEquals(notFound, search(a, "", ""));

        // Binding port 0 picks a free port and the socket closes at the end of the try, so the
        // proxy points at a port where nothing listens and the search gets the 500 message; the
        // old port is put back in finally so the shared server is used again.
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + free.getLocalPort());
        }
        try {
            assertEquals(a.getString(R.string.MSG_COMMON_SEARCHING_500), search(a, "lantern", ""));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void choosingResultReplacesCachedLyrics() throws Exception {
        // A saved row for the same song (mid 7) with cachedNo 999, which choosing a search result
        // must replace.
        MusicInfo old = new MusicInfo();
        old.setPlayerName("com.android.music");
        old.setMid(7L);
        old.setTitle(T);
        old.setArtist(A);
        old.setCachedNo(999);
        old.setLyrics("old lyrics");
        MusicLyricsInfo cache = new MusicLyricsInfo(new DBManager(context()));
        cache.setMusicLyricsInfo(new LyricsCacheInfo(old, 200));
        LyricsSearchActivity a = open();
        search(a, T, A);
        RecyclerView rv = a.findViewById(R.id.rv_search_lyrics);

        // Tapping the first result asks for confirmation; No closes the dialog and leaves the
        // activity open.
        AlertDialog dialog = tap(rv, 0);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> !dialog.isShowing());
        assertFalse(a.isFinishing());

        // Yes finishes the activity; afterwards the 999 row is gone, one row remains and it
        // carries cachedNo 1002.
        tap(rv, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(a::isFinishing);
        assertNull(cache.getMusicLyricsInfo(999));
        assertEquals(1, cache.getMusicLyricsList().size());
        // The saved text keeps the <br> markers and quotes as the server sent them, and the
        // playing record now holds the same text.
        String lyrics = "Rain on the tin roof sounds like applause<br>for a show that nobody came to see"
                + "<br>hold the lantern higher, \"just in case\"<br>the harbor still remembers you and me";
        assertEquals(lyrics, cache.getMusicLyricsInfo(1002).getSongLyrics());
        assertEquals(lyrics, new MusicPlayingInfo(new DBManager(context())).getMusicPlayingInfo().getLyrics());
        // The com.landetia.lyrics.mi broadcast carries the new number 1002 as its "cno" extra.
        assertTrue(shadowOf(context()).getBroadcastIntents().stream().anyMatch(
                i -> "com.landetia.lyrics.mi".equals(i.getAction()) && i.getIntExtra("cno", 0) == 1002));
    }
}
