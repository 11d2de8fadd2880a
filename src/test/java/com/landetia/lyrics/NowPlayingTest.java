/*
 * Tests how the app reacts to player broadcasts and what the auto lyrics tab shows. A broadcast is
 * stored as the playing record, rebroadcast as com.landetia.lyrics.mi and turned into a
 * notification; the auto lyrics tab then shows the song and its lyrics, taken from a saved row
 * when one exists and otherwise fetched from the local server and saved. One test holds the first
 * song's request at a gate server so a song change arrives mid-load, and the last test checks
 * MusicInfo's parsing of three broadcast formats directly.
 */
package com.landetia.lyrics;

import static com.landetia.lyrics.LyricsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.landetia.lyrics.dbo.CommonInfo;
import com.landetia.lyrics.dbo.DBManager;
import com.landetia.lyrics.dbo.MusicLyricsInfo;
import com.landetia.lyrics.dbo.MusicPlayingInfo;
import com.landetia.lyrics.model.LyricsCacheInfo;
import com.landetia.lyrics.model.MusicInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** J3 재생 정보 수신, J4 자동 가사 탭 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest extends LyricsTestSupport {

    /**
     * Returns the first notification posted, or null when none is showing.
     */
    private Notification notification() {
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications().isEmpty() ? null : shadowOf(nm).getAllNotifications().get(0);
    }

    /**
     * Every notification must open with lyrics_action auto_lyrics; the short class name of its
     * target activity is returned.
     */
    private String openedBy(Notification n) {
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("auto_lyrics", intent.getStringExtra("lyrics_action"));
        return intent.getComponent().getShortClassName();
    }

    @Test
    public void playerBroadcastStoresSongAndPostsNotification() {
        play(7, "Lantern Weather", "The Quiet Harbors", true);

        // The record reads back mid 7 as a Long, and the player name is the action's prefix before
        // ".metachanged".
        MusicInfo playing = new MusicPlayingInfo(new DBManager(context())).getMusicPlayingInfo();
        assertEquals("Lantern Weather", playing.getTitle());
        assertEquals("com.android.music", playing.getPlayerName());
        assertEquals(Long.valueOf(7), playing.getMid());
        assertTrue(shadowOf(context()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.landetia.lyrics.mi".equals(i.getAction())));
        // The notification's title and text are the song title and artist, and tapping it opens
        // MainLyrics.
        Notification n = notification();
        assertEquals("Lantern Weather", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The Quiet Harbors", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(".MainLyrics", openedBy(n));

        // 광고가 나올 때가 되었으면 MainActivity 로 연다
        new CommonInfo(new DBManager(context())).setCommonInfo(101, "ad");
        // Once that value is stored under key 101, the next song's notification targets
        // MainActivity instead.
        play(8, "Paper Lantern Road", "The Quiet Harbors", true);
        assertEquals(".MainActivity", openedBy(notification()));

        // A broadcast with playing false removes the notification.
        play(8, "Paper Lantern Road", "The Quiet Harbors", false);
        assertNull(notification());
    }

    /**
     * Opens MainLyrics on the auto lyrics tab and returns the view of the first fragment in the
     * manager, which these tests treat as that tab.
     */
    private View autoLyricsTab() {
        MainLyrics activity = Robolectric.buildActivity(MainLyrics.class,
                new Intent().putExtra("lyrics_action", "auto_lyrics")).setup().get();
        return activity.getSupportFragmentManager().getFragments().get(0).getView();
    }

    @Test
    public void autoLyricsTabFetchesShowsAndCachesLyrics() throws Exception {
        play(7, "새벽 정류장", "하늘빛 우체국", true);
        View tab = autoLyricsTab();
        TextView tv_song_title = tab.findViewById(R.id.tv_song_title);
        TextView tv_lyrics_content = tab.findViewById(R.id.tv_lyrics_content);
        assertEquals("새벽 정류장", tv_song_title.getText().toString());
        // The lyrics come from the server in the background, so the content is polled until it
        // starts with the song's first line and a newline.
        idleUntil(() -> tv_lyrics_content.getText().toString().startsWith("첫차를 기다리는 작은 정류장에서\n"));

        // The fetch saved one row with cachedNo 1003 and status 200, and the playing record's
        // cachedIdx points at that row's idx.
        LyricsCacheInfo cached = new MusicLyricsInfo(new DBManager(context())).getMusicLyricsList().get(0);
        assertEquals(1003, cached.getCachedNo());
        assertEquals(200, cached.getCacheStatus());
        assertEquals(cached.getIdx(), new MusicPlayingInfo(new DBManager(context())).getMusicPlayingInfo().getCachedIdx());

        // The search button opens LyricsSearchActivity.
        tab.findViewById(R.id.fab).performClick();
        assertEquals(LyricsSearchActivity.class.getName(),
                shadowOf(context()).getNextStartedActivity().getComponent().getClassName());

        // 탭이 열려 있는 동안 다른 노래가 재생되면 그 노래를 보여 준다
        play(8, "없는 노래", "없는 가수", true);
        // The open tab follows the new song without being reopened; a song the server lacks ends
        // in the not-found text.
        idleUntil(() -> tv_song_title.getText().toString().equals("없는 노래")
                && tv_lyrics_content.getText().toString().equals("가사를 찾지 못했습니다."));
    }

    @Test
    public void autoLyricsTabTakesCachedLyricsBeforeTheWeb() throws Exception {
        // 캐시에 가사가 있으면 재생 정보의 캐시 번호가 아직 0 이어도 캐시를 쓴다 (웹에는 없는 노래)
        play(8, "없는 노래", "없는 가수", true);
        // The playing record is read back, given lyrics and cachedNo 77, and saved only as a cache
        // row; nothing is written back to the playing record.
        MusicInfo playing = new MusicPlayingInfo(new DBManager(context())).getMusicPlayingInfo();
        playing.setLyrics("저장된 가사");
        playing.setCachedNo(77);
        new MusicLyricsInfo(new DBManager(context())).setMusicLyricsInfo(new LyricsCacheInfo(playing, 200));
        TextView tv_lyrics_content = autoLyricsTab().findViewById(R.id.tv_lyrics_content);
        // The saved text appears although the server has no lyrics for this song.
        idleUntil(() -> tv_lyrics_content.getText().toString().equals("저장된 가사"));
    }

    @Test
    public void songChangeWhileLyricsLoadShowsAndStoresTheNewSong() throws Exception {
        // 가사 서비스 앞에 요청을 붙잡아 두는 관문을 두어, 첫 곡의 가사를 받는 동안 다음 곡 브로드캐스트가 오게 한다
        CountDownLatch arrived = new CountDownLatch(1), release = new CountDownLatch(1);
        // The gate listens on a free port; each request signals arrived, waits up to 10 seconds
        // for release, then is forwarded.
        HttpServer gate = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gate.createContext("/", exchange -> {
            arrived.countDown();
            try { release.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
            // A request sent through a proxy carries the absolute URL, so it can be reopened
            // through the shared server used as an HTTP proxy.
            HttpURLConnection con = (HttpURLConnection) new URL(exchange.getRequestURI().toString())
                    .openConnection(new Proxy(Proxy.Type.HTTP, server.getAddress()));
            // Only a 200 body is read; for any other code the body stays empty.
            byte[] body = con.getResponseCode() == 200 ? con.getInputStream().readAllBytes() : new byte[0];
            // -1 tells HttpServer the response has no body.
            exchange.sendResponseHeaders(con.getResponseCode(), body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        gate.start();
        // From here the app's requests pass through the gate; finally points the proxy back at the
        // shared server.
        System.setProperty("http.proxyPort", "" + gate.getAddress().getPort());
        try {
            play(7, "Lantern Weather", "The Quiet Harbors", true);
            View tab = autoLyricsTab();
            // Waits until the first song's request is held at the gate before the next song is
            // broadcast.
            assertTrue(arrived.await(10, TimeUnit.SECONDS));
            play(8, "새벽 정류장", "하늘빛 우체국", true);
            // Only now is the first response let through, so it arrives after the song has
            // changed.
            release.countDown();
            TextView tv_lyrics_content = tab.findViewById(R.id.tv_lyrics_content);
            idleUntil(() -> tv_lyrics_content.getText().toString().startsWith("첫차를 기다리는 작은 정류장에서\n"));
            // The playing record belongs to the second song with number 1003, and each saved row
            // carries 1003 exactly when it is the second song's row, so the late first response
            // did not mix the two songs' numbers.
            MusicInfo playing = new MusicPlayingInfo(new DBManager(context())).getMusicPlayingInfo();
            assertEquals("새벽 정류장", playing.getTitle());
            assertEquals(1003, playing.getCachedNo());
            for (LyricsCacheInfo cached : new MusicLyricsInfo(new DBManager(context())).getMusicLyricsList()) {
                assertEquals(cached.getSongTitle().equals("새벽 정류장"), cached.getCachedNo() == 1003);
            }
        } finally {
            gate.stop(0);
            System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        }
    }

    @Test
    public void autoLyricsTabWithNothingPlayingShowsDefaultTextWithoutSearchButton() {
        // With no broadcast the tab shows the default text and the search button is not visible.
        View tab = autoLyricsTab();
        assertEquals(context().getString(R.string.fragment_lyrics_contents_default_lyrics),
                ((TextView) tab.findViewById(R.id.tv_lyrics_content)).getText().toString());
        assertNotEquals(View.VISIBLE, tab.findViewById(R.id.fab).getVisibility());
    }

    /**
     * Builds a MusicInfo from a raw action, extras and the audio-active flag without sending any
     * broadcast.
     */
    private MusicInfo parse(String action, Bundle extras, boolean is_music_active) {
        MusicInfo info = new MusicInfo();
        info.setMusicInfoFromReceive(action, extras, is_music_active);
        return info;
    }

    @Test
    public void musicInfoParsesPlayersExtrasAndPlayState() {
        // First format: extras keyed with the player prefix and an int playstate; the player name
        // is the action prefix.
        Bundle amazon = new Bundle();
        amazon.putLong("com.amazon.mp3.id", 42L);
        amazon.putString("com.amazon.mp3.track", "Lantern Weather");
        amazon.putString("com.amazon.mp3.artist", "The Quiet Harbors");
        amazon.putInt("com.amazon.mp3.playstate", 2);
        // playstatechanged with playstate 2 reads as not playing though audio is active;
        // metachanged reads as playing with audio inactive, and playstate 3 reads as playing.
        MusicInfo info = parse("com.amazon.mp3.playstatechanged", amazon, true);
        assertEquals("com.amazon.mp3", info.getPlayerName());
        assertEquals(Long.valueOf(42), info.getMid());
        assertEquals("Lantern Weather", info.getTitle());
        assertEquals("The Quiet Harbors", info.getArtist());
        assertFalse(info.getPlaying());
        assertTrue(parse("com.amazon.mp3.metachanged", amazon, false).getPlaying());
        amazon.putInt("com.amazon.mp3.playstate", 3);
        assertTrue(parse("com.amazon.mp3.playstatechanged", amazon, false).getPlaying());

        // Second format uses TRACK_ID, TRACK_NAME and ARTIST_NAME; the track-started action reads
        // as playing and the paused action as not playing, whatever the flag.
        Bundle sony = new Bundle();
        sony.putInt("TRACK_ID", 9);
        sony.putString("TRACK_NAME", "여름 편지");
        sony.putString("ARTIST_NAME", "하늘빛 우체국");
        info = parse("com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED", sony, false);
        assertEquals(Long.valueOf(9), info.getMid());
        assertEquals("여름 편지", info.getTitle());
        assertTrue(info.getPlaying());
        assertFalse(parse("com.sonyericsson.music.playbackcontrol.ACTION_PAUSED", sony, false).getPlaying());

        // Stock player: status pause wins over active audio, metachanged reads as playing with
        // audio inactive, status play reads as playing, and with no id extra the mid is -200.
        Bundle stock = new Bundle();
        stock.putString("track", "새벽 정류장");
        stock.putString("status", "pause");
        assertFalse(parse("com.android.music.playstatechanged", stock, true).getPlaying());
        assertTrue(parse("com.android.music.metachanged", stock, false).getPlaying());
        stock.putString("status", "play");
        info = parse("com.android.music.playstatechanged", stock, false);
        assertTrue(info.getPlaying());
        assertEquals(Long.valueOf(-200), info.getMid());

        // 숫자가 아닌 id 는 수신을 멈추지 않고 -1 로 둔다
        stock.putString("id", "x7");
        assertEquals(Long.valueOf(-1), parse("com.android.music.metachanged", stock, false).getMid());

        // Without a track title, playstatechanged reads as not playing even with active audio.
        stock.remove("track");
        assertFalse(parse("com.android.music.playstatechanged", stock, true).getPlaying());
    }
}
