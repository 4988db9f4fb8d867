/*
 * Detail screen for one mediation, looked up by the "mediation_id" intent extra. onCreate picks a
 * success or failed theme and tab colour from the mediation's failure state, then builds a tab
 * pager. The status tab is always present, and the test id and instance tabs appear only when the
 * mediation has not failed. showFilterView and hideFilterView slide a caller-supplied view in and
 * out of a shared bottom container, so a view shown through one should later be passed to the
 * other.
 */
package com.mitavio.testsuite.activities;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.os.BundleKt;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mitavio.testsuite.R;
import com.mitavio.testsuite.support.InstanceFragment;
import com.mitavio.testsuite.support.StatusFragment;
import com.mitavio.testsuite.support.MediationManager;
import com.mitavio.testsuite.support.MediationInfo;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import compat.ColorResolver;
import widget.TestIdFragment;
import widget.NavigationClickListener;
import widget.TabPagerAdapter;
import widget.TestIdInfo;

public class TsDetailActivity extends TestSuiteBaseActivity {

    public int mediationId;

    public TabPagerAdapter pagerAdapter;

    public static final int defaultIndex = 0;
    public TabLayout tabLayout;

    public FrameLayout filterView;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is the fallback when the extra is missing; the lookup below then decides whether the
        // screen can open.
        mediationId = getIntent().getIntExtra("mediation_id", -1);
        MediationInfo info = MediationManager.getMediationInfo(mediationId);
        if (info == null){
            // Without mediation info there is nothing to show, so the activity closes before any
            // layout is inflated.
            finish();
            return;
        }
        boolean success = !info.isFailed();
        // The style must be applied before setContentView so the inflated views pick up the
        // success or failed colours.
        getTheme().applyStyle(success ? R.style.adts_TestSuiteTheme_NoActionBar_Success
                : R.style.adts_TestSuiteTheme_NoActionBar_Failed, true);
        setContentView(R.layout.adts_activity_detail);
        Toolbar toolbar = findViewById(R.id.adts_main_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.adts_icon_arrow_left);
        setTitle(info.name);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this, 1));
        tabLayout = findViewById(R.id.adts_tab);
        int bgColor = ColorResolver.getColor(this, success ? R.color.adts_0CA050 : R.color.adts_DF2E30);
        tabLayout.setBackgroundColor(bgColor);
        filterView = findViewById(R.id.adts_filter_view);

        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        // the status tab is shown for every mediation
        Bundle statusArgs = BundleKt.bundleOf(new Pair<>("mediation_id", mediationId));
        Fragment statusFragment = new StatusFragment();
        statusFragment.setArguments(statusArgs);
        fragments.add(statusFragment);
        titles.add(getString(R.string.adts_tab_status));

        // the test id tab only for a mediation without failure that has test ids
        List<TestIdInfo> testIdInfos = info.testIds;
        if (!info.isFailed() && testIdInfos != null && testIdInfos.size() > 0){
            Bundle testIdArgs = BundleKt.bundleOf(new Pair<>("mediation_id", mediationId));
            Fragment testIdFragment = new TestIdFragment();
            testIdFragment.setArguments(testIdArgs);
            fragments.add(testIdFragment);
            titles.add(getString(R.string.adts_tab_test_id));
        }
        // the instance tab only for a mediation without failure
        if (!info.isFailed()){
            Bundle instanceArgs = BundleKt.bundleOf(new Pair<>("mediation_id", mediationId));
            Fragment instanceFragment = new InstanceFragment();
            instanceFragment.setArguments(instanceArgs);
            fragments.add(instanceFragment);
            titles.add(getString(R.string.adts_tab_instance));
        }

        // A failed mediation leaves only the status tab, so the selection indicator is recoloured
        // there; for example, a failed mediation gives one tab, while a healthy one gives two or
        // three.
        if (fragments.size() == 1) {
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.adts_000));
        }

        ViewPager viewPager = findViewById(R.id.adts_pager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        pagerAdapter.titles = titles;
        viewPager.setAdapter(pagerAdapter);
        // Setting the limit to the page count keeps every tab's fragment alive while swiping, so
        // none is rebuilt when revisited.
        viewPager.setOffscreenPageLimit(pagerAdapter.fragments.size());
        tabLayout.setupWithViewPager(viewPager);

        uploadFab = findViewById(R.id.adts_upload_fab);
        uploadFab.setOnClickListener(this);
    }

    /**
     * Animates the whole container out and detaches the given view and hides the container only
     * when the animation ends, so the view stays visible while it slides away.
     */
    public void hideFilterView(View view) {
        Animation bottomOut = AnimationUtils.loadAnimation(this, R.anim.adts_bottom_out);
        bottomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                filterView.removeView(view);
                filterView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        filterView.startAnimation(bottomOut);
    }

    public void showFilterView(View view) {
        // Cancels any running slide so the new slide-in starts from a clean state.
        filterView.clearAnimation();
        Animation bottomIn = AnimationUtils.loadAnimation(this, R.anim.adts_bottom_in);
        // The view is attached and the container made visible before the animation starts,
        // otherwise there would be nothing to animate.
        filterView.addView(view);
        filterView.setVisibility(View.VISIBLE);
        filterView.startAnimation(bottomIn);
    }

}
