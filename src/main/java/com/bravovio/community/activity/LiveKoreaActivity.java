/*
 * Shows a LiveKoreaFragment under a fixed title.
 */
package com.bravovio.community.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bravovio.community.R;
import com.bravovio.community.base.BaseCommunityActivity;
import com.bravovio.community.fragment.LiveKoreaFragment;

public class LiveKoreaActivity extends BaseCommunityActivity {

    private LiveKoreaFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.community_korea_live);
        // Adds the fragment only on a fresh start, because the fragment manager restores it after
        // recreation; on that path the field stays null.
        if (savedInstanceState == null) {
            fragment = new LiveKoreaFragment();
            addFragment(fragment);
        }
    }
}
