/*
 * Shows a LiveKoreaListFragment under a fixed title.
 */
package com.bravovio.community.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bravovio.community.R;
import com.bravovio.community.base.BaseCommunityActivity;
import com.bravovio.community.fragment.LiveKoreaListFragment;

public class LiveKoreaListActivity extends BaseCommunityActivity {

    private LiveKoreaListFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.community_living_title);
        // Skipped on recreation because the restored fragment is already attached; the field is
        // set only on a fresh start.
        if (savedInstanceState == null) {
            fragment = new LiveKoreaListFragment();
            addFragment(fragment);
        }
    }
}
