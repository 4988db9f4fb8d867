/*
 * Shows three trend tabs in a pager under a title bar, each tab a TrendFragment set up by a "type"
 * argument. onCreate reads an optional start index from the launching intent before the pager is
 * built, because the pager setup reads it to pick the opening tab. The nested adapter decides both
 * the fragment for each position and the tab label. Tab order and fragment order stay in step only
 * while both switches use the same position numbers.
 */
package com.sysato.comic.apps.trend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.sysato.comic.R;
import com.sysato.comic.activity.TitleBarActivity;
import com.sysato.comic.apps.fragments.trend.TrendFragment;

public class TrendActivity extends TitleBarActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TrendPagerAdapter pagerAdapter;
    /**
     * Stays -1 when the intent carries no start index. Any value of 0 or more selects that tab;
     * for example, 2 opens the third tab.
     */
    private int initialPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleRes(R.string.my_trend);

        setContentView(R.layout.activity_trend_view);
        Intent intent = getIntent();
        if (intent != null) {
            initialPosition = intent.getIntExtra("intent_extra_first_param", -1);
        }
        // Runs after setContentView, because it looks up the tab layout and pager views from the
        // inflated layout and reads initialPosition set just above.
        checkLoginAndReward();
    }

    private void checkLoginAndReward() {
        tabLayout = (TabLayout) findViewById(R.id.trend_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.trend_view_pager);
        // Linked before the adapter is set. With auto-refresh on, the tabs are rebuilt from
        // getPageTitle when the adapter is attached.
        tabLayout.setupWithViewPager(viewPager, true);
        // Uses the application context, so the static adapter keeps no reference to this activity.
        pagerAdapter = new TrendPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        viewPager.setAdapter(pagerAdapter);

        if (initialPosition > -1) {
            viewPager.setCurrentItem(initialPosition);
        }
    }

    private static class TrendPagerAdapter extends FragmentStatePagerAdapter {
        private Context context;

        private TrendPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new TrendFragment();
            Bundle bundle = new Bundle(1);
            // Positions 0, 1 and 2 map to type values 13, 12 and 11. The default branch covers
            // only positions beyond the count of 3 that getCount reports.
            switch (position) {
                case 0:
                    bundle.putInt("type", 13);
                    break;
                case 1:
                    bundle.putInt("type", 12);
                    break;
                case 2:
                    bundle.putInt("type", 11);
                    break;
                default:
                    fragment = null;
                    break;
            }

            if (fragment != null) {
                fragment.setArguments(bundle);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;
            switch (position) {
                case 0:
                    title = context.getResources().getString(R.string.trend_review_text);
                    break;
                case 1:
                    title = context.getResources().getString(R.string.trend_like_text);
                    break;
                case 2:
                    title = context.getResources().getString(R.string.trend_post_text);
                    break;
                default:
                    title = "";
            }
            return title;
        }
    }
}
