package com.landetia.lyrics;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * 설정 화면 : 가사 글자 색, 배경 색, 글자 크기, 재생 중 알림
 */
public class SettingActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys and defaults for lyrics text color, background color, text size and the playing
        // notification switch come from pref_lyrics.
        addPreferencesFromResource(R.xml.pref_lyrics);
    }
}
