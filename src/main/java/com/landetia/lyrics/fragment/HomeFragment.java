/*
 * Home tab fragment with no state of its own: it only inflates fragment_home, and newInstance
 * returns a new instance with no arguments set.
 */
package com.landetia.lyrics.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landetia.lyrics.R;

/**
 * 홈 탭 : 재생 중인 노래가 없을 때 보이는 안내
 */
public class HomeFragment extends Fragment {

    public static HomeFragment newInstance(Context context) {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }
}
