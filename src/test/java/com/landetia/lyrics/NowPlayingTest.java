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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J3 재생 정보 수신, J4 자동 가사 탭 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest extends LyricsTestSupport {

    private Notification notification() {
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications().isEmpty() ? null : shadowOf(nm).getAllNotifications().get(0);
    }

    private String openedBy(Notification n) {
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("auto_lyrics", intent.getStringExtra("lyrics_action"));
        return intent.getComponent().getShortClassName();
    }

    @Test
    public void playerBroadcastStoresSongAndPostsNotification() {
        play(7, "Lantern Weather", "The Quiet Harbors", true);

        MusicInfo playing = new MusicPlayingInfo(new DBManager(context())).getMusicPlayingInfo();
        assertEquals("Lantern Weather", playing.getTitle());
        assertEquals("com.android.music", playing.getPlayerName());
        assertEquals(Long.valueOf(7), playing.getMid());
        assertTrue(shadowOf(context()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.landetia.lyrics.mi".equals(i.getAction())));
        Notification n = notification();
        assertEquals("Lantern Weather", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The Quiet Harbors", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(".MainLyrics", openedBy(n));

        // 광고가 나올 때가 되었으면 MainActivity 로 연다
        new CommonInfo(new DBManager(context())).setCommonInfo(101, "ad");
        play(8, "Paper Lantern Road", "The Quiet Harbors", true);
        assertEquals(".MainActivity", openedBy(notification()));

        play(8, "Paper Lantern Road", "The Quiet Harbors", false);
        assertNull(notification());
    }

    @Test
    public void autoLyricsTabFetchesShowsAndCachesLyrics() throws Exception {
        play(7, "새벽 정류장", "하늘빛 우체국", true);
        MainLyrics activity = Robolectric.buildActivity(MainLyrics.class,
                new Intent().putExtra("lyrics_action", "auto_lyrics")).setup().get();
        View tab = activity.getSupportFragmentManager().getFragments().get(0).getView();
        TextView tv_lyrics_content = tab.findViewById(R.id.tv_lyrics_content);
        assertEquals("새벽 정류장", ((TextView) tab.findViewById(R.id.tv_song_title)).getText().toString());
        idleUntil(() -> tv_lyrics_content.getText().toString().startsWith("첫차를 기다리는"));

        LyricsCacheInfo cached = new MusicLyricsInfo(new DBManager(context())).getMusicLyricsList().get(0);
        assertEquals(1003, cached.getCachedNo());
        assertEquals(200, cached.getCacheStatus());
        assertTrue(cached.getSongLyrics().contains("<br>"));
    }
}
