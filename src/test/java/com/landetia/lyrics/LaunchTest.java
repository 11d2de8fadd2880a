/*
 * Tests the start-up path and the main screen. MainActivity seeds numbered common-info entries in
 * the database, reads environment data from the local lyrics server only when its check period has
 * passed, shows the stored version, then starts MainLyrics with action_from "main" and finishes
 * itself. MainLyrics is checked for its three tabs, the tab picked by the launching intent, its
 * settings menu item, and the home tab shown when nothing plays.
 */
package com.landetia.lyrics;

import static com.landetia.lyrics.LyricsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceActivity;
import android.support.v4.view.ViewPager;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.landetia.lyrics.dbo.CommonInfo;
import com.landetia.lyrics.dbo.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J1 시작, J2 메인 화면, J9 홈 탭 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends LyricsTestSupport {

    /**
     * MainActivity may start MainLyrics only after background work, so the looper is idled until a
     * started intent is queued; the activity must also be finishing, and that intent is returned.
     */
    private Intent launch(MainActivity main) throws Exception {
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(main.isFinishing());
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void firstLaunchSeedsLoadsEnvAndOpensMainLyrics() throws Exception {
        // Key 201 gets the current time in seconds and key 202 gets 86400 before launch, so by the
        // check-period rule below this launch reads no environment data and shows V000.
        CommonInfo ci = new CommonInfo(new DBManager(context()));
        ci.setCommonInfo(201, "" + System.currentTimeMillis() / 1000L);
        ci.setCommonInfo(202, "86400");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first launch writes "1" under key 1 and copies two string resources under keys 101
        // and 103.
        assertEquals("1", ci.getCommonInfo(1));
        assertEquals(main.getString(R.string.interstitial_ad_unit_id), ci.getCommonInfo(101));
        assertEquals(main.getString(R.string.mbist), ci.getCommonInfo(103));
        assertEquals("V000", ((TextView) main.findViewById(R.id.tv_env_version)).getText().toString());
        Intent started = launch(main);
        assertEquals(MainLyrics.class.getName(), started.getComponent().getClassName());
        assertEquals("main", started.getStringExtra("action_from"));

        // 환경 정보 확인 주기가 지나면 android_env.php 를 읽어 저장한다
        ci.setCommonInfo(201, "1");
        // With key 201 at 1 the period has long passed; after this launch key 200 holds "3", key
        // 103 is overwritten with "1800" and key 201 gets a new value.
        launch(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("3", ci.getCommonInfo(200));
        assertEquals("1800", ci.getCommonInfo(103));
        assertNotEquals("1", ci.getCommonInfo(201));

        // A later launch shows V3, matching the "3" now stored under key 200.
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("V3", ((TextView) later.findViewById(R.id.tv_env_version)).getText().toString());
    }

    @Test
    public void mainLyricsShowsTabsPicksTabAndOpensSettings() {
        ActivityController<MainLyrics> controller = Robolectric.buildActivity(MainLyrics.class,
                new Intent().putExtra("lyrics_action", "auto_lyrics")).setup();
        MainLyrics activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // The three tabs are, in order, auto lyrics, home and saved lyrics; lyrics_action
        // auto_lyrics opens on tab 0.
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.ml_tab_title_auto_lyrics), tabs.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.ml_tab_title_home), tabs.getTabAt(1).getText());
        assertEquals(activity.getString(R.string.ml_tab_title_cache_lyrics), tabs.getTabAt(2).getText());
        ViewPager pager = activity.findViewById(R.id.container);
        assertEquals(0, pager.getCurrentItem());

        // newIntent is delivered to the running activity, which moves the pager to the home tab
        // (1) for action_from "main".
        controller.newIntent(new Intent().putExtra("action_from", "main"));
        assertEquals(1, pager.getCurrentItem());

        // The settings item starts SettingActivity with EXTRA_NO_HEADERS true, so
        // PreferenceActivity shows the preference list directly instead of a header list.
        shadowOf(activity).clickMenuItem(R.id.action_env);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra(PreferenceActivity.EXTRA_NO_HEADERS, false));
    }

    @Test
    public void fromMainWithNothingPlayingShowsHomeTab() {
        MainLyrics activity = Robolectric.buildActivity(MainLyrics.class,
                new Intent().putExtra("action_from", "main")).setup().get();
        ViewPager pager = activity.findViewById(R.id.container);
        // Started from main with no song broadcast, the pager sits on tab 1 and some TextView
        // under it, found by walking the whole pager with texts(), shows the home message.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(texts(pager).contains(activity.getString(R.string.fragment_home_message)));
    }
}
