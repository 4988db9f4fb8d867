/*
 * Full-screen first-run screen asking the user to pick male or female. The choice is saved as 1 or
 * 2, the gender hint is switched off, and the router opens the new-user recommendation page if it
 * hasn't been shown yet, or the main page otherwise. The activity then finishes. Back presses are
 * ignored, so leaving needs a choice. The activity also forces the app's chosen locale onto its
 * configuration as it attaches.
 */
package com.sysato.comic.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.dormenix.WebDialogs;
import app.analytics.ShareTrackerHub;
import app.comic.util2.SpmReporter;
import app.context.AppContext;
import app.font.LanguageUtils;
import app.nav.UriRequest;
import app.router.RouterFacade;
import app.settings.UserSettings;
import extras.PageSource;
import com.sysato.comic.page.lifecycle.PageObserver;

import com.sysato.comic.R;

public class GuideActivity extends AppCompatActivity implements PageSource {
    /**
     * Empty on purpose: back does nothing, so the only way forward is a gender choice.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.a);
        bindGenderButtons();
        PageObserver pageStatObserver = new PageObserver(this, "2");
        getLifecycle().addObserver(pageStatObserver);
    }

    private void bindGenderButtons() {
        findViewById(R.id.t).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareTrackerHub.trackGenderGuideSelect(GuideActivity.this, "male");
                GuideActivity.this.saveGenderAndNavigate(1);
                SpmReporter.reportClick("guide.male.0", new Bundle());
            }
        });
        findViewById(R.id.u).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareTrackerHub.trackGenderGuideSelect(GuideActivity.this, "female");
                GuideActivity.this.saveGenderAndNavigate(2);
                SpmReporter.reportClick("guide.female.0", new Bundle());
            }
        });
    }

    /**
     * gender is 1 for male and 2 for female, as passed by the two buttons.
     */
    private void saveGenderAndNavigate(int gender) {
        UserSettings.setUserGender(this, gender);
        WebDialogs.setShowGenderHint(this, false);
        if (UserSettings.isNewUserRecommendShowed(this)) {
            startMainPage();
        } else {
            startNewUserRecommend();
        }
    }

    private void startMainPage() {
        UriRequest request = new UriRequest(AppContext.getApplication(), "manga://app/main");
        request.setAnim(com.sysato.comic.R.anim.b, com.sysato.comic.R.anim.a);
        RouterFacade.route(request);
        // Finishing means the guide is not returned to from the next page.
        finish();
    }

    private void startNewUserRecommend() {
        UriRequest request = new UriRequest(AppContext.getApplication(), "manga://app/newUserRecommend");
        request.setAnim(com.sysato.comic.R.anim.b, com.sysato.comic.R.anim.a);
        RouterFacade.route(request);
        finish();
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        super.applyOverrideConfiguration(withLocale(overrideConfiguration));
    }

    // Sets the app locale only when the configuration carries none
    private Configuration withLocale(Configuration configuration) {
        // A null configuration is passed through unchanged.
        if (configuration == null) {
            return null;
        }
        // API 24 and later keep a locale list; older versions have a single locale field.
        if (Build.VERSION.SDK_INT >= 24) {
            if (!configuration.getLocales().isEmpty()) {
                return configuration;
            }
        } else {
            if (configuration.locale != null) {
                return configuration;
            }
        }
        // A configuration with no locale gets the app's chosen locale, as LanguageUtils reports
        // it.
        configuration.setLocale(LanguageUtils.helper.getLocale(this));
        return configuration;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration configuration = new Configuration();
        configuration.setLocale(LanguageUtils.helper.getLocale(this));
        applyOverrideConfiguration(configuration);
    }

    @Override
    public String getSpmId() {
        return SpmReporter.buildMainSpm("guide.0.0");
    }

    @Override
    public Bundle getExtras() {
        return new Bundle();
    }

    @Override
    public boolean enable() {
        return true;
    }
}
