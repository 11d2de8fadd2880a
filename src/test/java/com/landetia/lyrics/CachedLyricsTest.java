/*
 * Robolectric tests of the saved lyrics flow. Rows are written straight into the app database
 * through MusicLyricsInfo, then the saved lyrics tab of MainLyrics, ViewCachedLyricsActivity and
 * SettingActivity are driven and checked. cache() returns the new row's idx as a String, which
 * viewer() passes as the "idx" extra the viewer looks the row up by. In the settings test the
 * preferences are changed before the viewer is opened, and the viewer reads them then, so that
 * order matters.
 */
package com.landetia.lyrics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.SwitchPreference;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.landetia.lyrics.dbo.DBManager;
import com.landetia.lyrics.dbo.MusicLyricsInfo;
import com.landetia.lyrics.model.LyricsCacheInfo;
import com.landetia.lyrics.model.MusicInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J6 저장된 가사 탭, J7 저장된 가사 보기와 삭제, J8 설정 */
@RunWith(RobolectricTestRunner.class)
public class CachedLyricsTest extends LyricsTestSupport {

    /**
     * 54 characters long, so substring(0, 50) in the first test is valid and the card is expected
     * to cut it to 50 characters plus "...".
     */
    private static final String LONG_LYRICS = "바람이 머무는 골목 끝에서 오래된 노래를 다시 불러요 창가에 기대어 너를 기다리는 긴 밤이 지나요";

    /**
     * Builds a new MusicLyricsInfo over a new DBManager on each call; separate instances still see
     * the same rows, as the tests rely on when writing here and reading in the activities.
     */
    private static MusicLyricsInfo db() {
        return new MusicLyricsInfo(new DBManager(context()));
    }

    /**
     * Saves one row with cachedNo 1000 + mid (mid 8 gives 1008), player com.android.music and
     * cache status 200, and returns setMusicLyricsInfo's result made into a String by the "" +
     * concatenation.
     */
    private static String cache(long mid, String title, String artist, String lyrics) {
        MusicInfo m = new MusicInfo();
        m.setMid(mid);
        m.setTitle(title);
        m.setArtist(artist);
        m.setLyrics(lyrics);
        m.setCachedNo(1000 + (int) mid);
        m.setPlayerName("com.android.music");
        return "" + db().setMusicLyricsInfo(new LyricsCacheInfo(m, 200));
    }

    /**
     * setup() runs create, start and resume, so the lyrics, colours and delete button are in place
     * before the caller reads them.
     */
    private static ViewCachedLyricsActivity viewer(String idx) {
        return Robolectric.buildActivity(ViewCachedLyricsActivity.class, new Intent().putExtra("idx", idx)).setup().get();
    }

    private static TextView text(View root, int id) {
        return root.findViewById(id);
    }

    /**
     * Converts n sp to pixels with the test display metrics, the unit TextView.getTextSize
     * reports, so sp(14) is the expected default size.
     */
    private static float sp(int n) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, n, context().getResources().getDisplayMetrics());
    }

    /**
     * Clicks the delete button and returns the dialog shown most recently, which is the
     * confirmation that click opened.
     */
    private static AlertDialog openDeleteDialog(ViewCachedLyricsActivity a) {
        a.findViewById(R.id.fab_cached_lyrics_delete).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idles the main looper after the click so work queued by the button, such as the delete and
     * finish, has run before the caller asserts.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cachedTabListsNewestFirstOpensViewerAndReloadsOnResume() throws Exception {
        // The mid 7 row is saved first and the mid 8 row second; only the second idx is kept for
        // the click and delete checks.
        cache(7, "Lantern Weather", "The Quiet Harbors", "짧은 가사");
        String idx = cache(8, "새벽 정류장", "하늘빛 우체국", LONG_LYRICS);
        ActivityController<MainLyrics> controller = Robolectric.buildActivity(MainLyrics.class,
                new Intent().putExtra("action_from", "main")).setup();
        MainLyrics activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(2);
        // The pager has just moved to page 2, the saved lyrics tab; its rows appear only after the
        // looper idles, so the child count is polled.
        RecyclerView list = activity.findViewById(R.id.rv_cached_lyrics);
        idleUntil(() -> list.getChildCount() == 2);

        // Child 0 is the row saved last (mid 8), so the list is newest first, and its long lyrics
        // are previewed as 50 characters plus "...".
        View card = list.getChildAt(0);
        assertEquals("[8] 새벽 정류장", text(card, R.id.tv_cached_lyrics_title).getText().toString());
        assertEquals("하늘빛 우체국", text(card, R.id.tv_cached_lyrics_artist).getText().toString());
        assertEquals(LONG_LYRICS.substring(0, 50) + "...", text(card, R.id.tv_cached_lyrics_contents).getText().toString());
        card.performClick();
        // Clicking a card starts ViewCachedLyricsActivity with the row's idx as a String extra.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewCachedLyricsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(idx, started.getStringExtra("idx"));

        // Deleting straight from the database changes nothing on screen until the tab's onResume
        // reloads, which pause().resume() triggers; then only the mid 7 row remains.
        db().deleteMusicLyricsInfo(idx);
        controller.pause().resume();
        idleUntil(() -> list.getChildCount() == 1);
        assertEquals("[7] Lantern Weather", text(list.getChildAt(0), R.id.tv_cached_lyrics_title).getText().toString());
    }

    @Test
    public void viewerShowsLyricsWithDefaultsAndDeletesOnlyOnYes() {
        // The stored text uses <br> as its line break, which the viewer must show as a newline.
        String idx = cache(8, "새벽 정류장", "하늘빛 우체국", "첫차를 기다리는<br>작은 정류장");
        ViewCachedLyricsActivity a = viewer(idx);
        TextView lyrics = a.findViewById(R.id.tv_lyrics_content);
        assertEquals("새벽 정류장", ((TextView) a.findViewById(R.id.tv_song_title)).getText().toString());
        assertEquals("하늘빛 우체국", ((TextView) a.findViewById(R.id.tv_song_artist)).getText().toString());
        assertEquals("첫차를 기다리는\n작은 정류장", lyrics.getText().toString());
        // With no preference changed, the viewer uses #e8e8e8 text on a #4a4a4a background at 14
        // sp.
        assertEquals(Color.parseColor("#e8e8e8"), lyrics.getCurrentTextColor());
        assertEquals(Color.parseColor("#4a4a4a"), ((ColorDrawable) a.findViewById(R.id.rl_Lyrics_view).getBackground()).getColor());
        assertEquals(sp(14), lyrics.getTextSize(), 0.01f);

        // No keeps both the row and the activity, so the dialog is opened again for the yes case.
        press(openDeleteDialog(a), DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(db().getMusicLyricsInfoFromIdx(idx));
        assertFalse(a.isFinishing());
        // Yes removes the row and finishes the viewer.
        press(openDeleteDialog(a), DialogInterface.BUTTON_POSITIVE);
        assertNull(db().getMusicLyricsInfoFromIdx(idx));
        assertTrue(a.isFinishing());

        // idx 9999 matches no row in this test's database, so the viewer shows the not-found
        // message and does not show the delete button; GONE and INVISIBLE both pass.
        ViewCachedLyricsActivity missing = viewer("9999");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("저장된 가사를 찾을 수 없습니다.", ((TextView) missing.findViewById(R.id.tv_lyrics_content)).getText().toString());
        assertNotEquals(View.VISIBLE, missing.findViewById(R.id.fab_cached_lyrics_delete).getVisibility());
    }

    @Test
    public void settingsChangeViewerAndTurnOffNotifications() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListPreference color = (ListPreference) settings.findPreference("pref_lyrics_contents_color");
        ListPreference size = (ListPreference) settings.findPreference("pref_lyrics_contents_size");
        SwitchPreference notifications = (SwitchPreference) settings.findPreference("pref_notifications");
        // Defaults as read through the preferences: colour #e8e8e8, background #4a4a4a, size "14"
        // and notifications on.
        assertEquals("#e8e8e8", color.getValue());
        assertEquals("#4a4a4a", ((ListPreference) settings.findPreference("pref_lyrics_contents_background_color")).getValue());
        assertEquals("14", size.getValue());
        assertTrue(notifications.isChecked());

        // setValue and setChecked store the new values in the preferences, which the viewer opened
        // next reads, giving 22 sp and #ffeb3b.
        size.setValue("22");
        color.setValue("#ffeb3b");
        notifications.setChecked(false);

        TextView lyrics = viewer(cache(8, "새벽 정류장", "하늘빛 우체국", "첫차를 기다리는")).findViewById(R.id.tv_lyrics_content);
        assertEquals(sp(22), lyrics.getTextSize(), 0.01f);
        assertEquals(Color.parseColor("#ffeb3b"), lyrics.getCurrentTextColor());

        // The same kind of play broadcast that posts a notification in NowPlayingTest must post
        // none once the switch is off.
        play(7, "Lantern Weather", "The Quiet Harbors", true);
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
