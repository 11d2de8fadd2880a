package com.landetia.lyrics;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 앱 시작 : Robolectric 을 폰 대신 쓴다. 런처처럼 MainActivity 를 띄우고, MainActivity 가 연 MainLyrics 화면을 출력한다.
 * mvn -q test -Dtest=StartApp -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8090 (가사 서비스 대역이 8090 에서 돌고 있을 때)
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = LyricsTestSupport.context().getPackageManager().getLaunchIntentForPackage("com.landetia.lyrics");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        LyricsTestSupport.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        MainLyrics lyrics = Robolectric.buildActivity(MainLyrics.class, shadowOf(main).getNextStartedActivity()).setup().get();

        System.out.println("== " + ((Toolbar) lyrics.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = lyrics.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println((tabs.getTabAt(i).isSelected() ? "[*] " : "[ ] ") + tabs.getTabAt(i).getText());
        }
        ViewPager pager = lyrics.findViewById(R.id.container);
        Fragment tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        for (String text : LyricsTestSupport.texts(tab.getView())) {
            System.out.println("    " + text);
        }
    }
}
