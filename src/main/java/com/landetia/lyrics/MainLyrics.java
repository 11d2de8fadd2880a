/*
 * Hosts three tabbed pages (auto lyrics, home and cached lyrics) in a ViewPager linked to a
 * TabLayout, with a toolbar menu that opens SettingActivity. onLyricsView picks the starting tab
 * from the intent, both in onCreate and in onNewIntent. If "lyrics_action" is "auto_lyrics" it
 * jumps to page 0. Otherwise, when no track is recorded as playing and the intent came from the
 * launch screen ("action_from" is "main"), it jumps to page 1. The pager adapter creates each
 * fragment lazily and keeps it in an activity field for reuse.
 */
package com.landetia.lyrics;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.landetia.lyrics.dbo.DBManager;
import com.landetia.lyrics.dbo.MusicPlayingInfo;
import com.landetia.lyrics.fragment.HomeFragment;
import com.landetia.lyrics.fragment.LyricsCachedFragment;
import com.landetia.lyrics.fragment.LyricsContentsFragment;
import com.landetia.lyrics.model.MusicInfo;

public class MainLyrics extends AppCompatActivity {
    private static String TAG = "MainLyrics";
    private ViewPager mViewPager;
    private LyricsContentsFragment lyricsContentsFragment;
    private HomeFragment homeFragment;
    private LyricsCachedFragment lyricsCachedFragment;

    private SectionsPagerAdapter mSectionsPagerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_lyrics);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Set up the ViewPager with the sections adapter.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab labels come from the adapter's getPageTitle, and selecting a tab moves the pager.
        tabLayout.setupWithViewPager(mViewPager);

        onLyricsView(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent to a running instance is routed through the same tab choice as a fresh
        // start.
        onLyricsView(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The intent must be non-null. When a track is playing and no auto_lyrics action is given, the
     * pager stays on its current page, which is page 0 on a fresh create.
     */
    public void onLyricsView(Intent intent){

        String view_action = intent.getStringExtra("lyrics_action");
        Log.d(TAG, "view_action : "+view_action);
        if(view_action != null && view_action.equals("auto_lyrics")) {
            mViewPager.setCurrentItem(0);
        } else {
            // The playing record is read only on this branch, so an auto_lyrics request never
            // touches the database.
            DBManager dbManager = new DBManager(getApplicationContext());
            MusicPlayingInfo musicPlayingInfo = new MusicPlayingInfo(dbManager);
            MusicInfo current_music_info = musicPlayingInfo.getMusicPlayingInfo();
            if(current_music_info==null) {
                String action_from = intent.getStringExtra("action_from");
                Log.d(TAG, "action_from : "+action_from);
                if (action_from != null && "main".equals(action_from)) {
                    mViewPager.setCurrentItem(1);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_lyrics, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True when the settings item is handled here; any other item gets the default result from
        // super.
        boolean result = true;
        int id = item.getItemId();

        if (id == R.id.action_env) {
            Intent i = new Intent(this, com.landetia.lyrics.SettingActivity.class);
            // Asks PreferenceActivity to show its preferences directly, without the header list.
            i.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
            startActivity(i);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    /**
     * Positions 0 to 2 map to the three fragment fields; getCount caps the pager at three pages,
     * so the null default is not reached through the pager.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    // Keeping the instance in a field means a repeated getItem for this position
                    // returns the same fragment rather than building a new one.
                    if (lyricsContentsFragment == null) {
                        lyricsContentsFragment = LyricsContentsFragment.newInstance();
                    }
                    fragment = lyricsContentsFragment;
                    break;
                case 1:
                    if (homeFragment == null) {
                        // Only the home fragment is built with a context, and it gets the
                        // application context.
                        homeFragment = HomeFragment.newInstance(getApplicationContext());
                    }
                    fragment = homeFragment;
                    break;
                case 2:
                    if (lyricsCachedFragment == null) {
                        lyricsCachedFragment = LyricsCachedFragment.newInstance();
                    }
                    fragment = lyricsCachedFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same position order as getItem and come from string resources; a
            // position beyond 2 gives null.
            String title = null;
            switch (position) {
                case 0:
                    title = getString(R.string.ml_tab_title_auto_lyrics);
                    break;
                case 1:
                    title = getString(R.string.ml_tab_title_home);
                    break;
                case 2:
                    title = getString(R.string.ml_tab_title_cache_lyrics);
                    break;
            }
            return title;
        }
    }
}
