/*
 * Wraps each subclass's screen in a shared toolbar layout. Every setContentView overload first
 * installs the base layout and makes its toolbar the support action bar. It then looks up the
 * containers, places the caller's view or inflated layout into the content container, shows the
 * home button and calls initPushLayout. Toolbar elevation is switched on and off with a pixel size
 * read in onCreate. A seek bar listener changes window brightness while dragging and saves it to
 * preferences on release.
 */
package app.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.R;
import com.sysato.comic.activity.FloatButtonBaseActivity;

import app.comic.util2.BrightnessController;
import app.prefs.AppPrefs;

public abstract class BaseToolbarActivity extends FloatButtonBaseActivity {
    /**
     * A value of 0 or less means unset; a positive resource id takes precedence over the string
     * title.
     */
    private int titleRes;
    private String title;
    protected FrameLayout contentContainer,bottomContainer;
    protected Toolbar toolbar;

    /**
     * Guards the elevate and reset methods so setElevation runs only when the state actually
     * changes.
     */
    private boolean toolbarElevated = false;
    private int toolbarElevation;

    protected View placeholderView;

    private void initViews() {
        contentContainer = findViewById(com.sysato.comic.base.ui.R.id.p);
        placeholderView = findViewById(com.sysato.comic.base.ui.R.id.b1);
        bottomContainer =findViewById(com.sysato.comic.base.ui.R.id.c1);
    }

    /**
     * Needs the base layout already set. The title is read only here, so setTitle2 or setTitleRes
     * must be called before setContentView. For example, titleRes 0 with title "Library" shows
     * "Library".
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(com.sysato.comic.base.ui.R.id.d1);
        toolbar.setTitleTextColor(getResources().getColor(com.sysato.comic.base.ui.R.color.h));
        toolbar.setBackgroundResource(com.bravovio.comic.base.res.R.color.m);
        if (titleRes > 0) {
            toolbar.setTitle(titleRes);
        } else if (!TextUtils.isEmpty(title)) {
            toolbar.setTitle(title);
        }
        setSupportActionBar(toolbar);
    }

    protected void setTitle2(String title) {
        this.title = title;
    }

    protected void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The base layout must come first so the lookups below find the toolbar and containers.
        // setupToolbar must run before setupActionBar, because getSupportActionBar returns null
        // until setSupportActionBar is called.
        super.setContentView(com.sysato.comic.base.ui.R.layout.base_toolbar_activity);
        setupToolbar();
        initViews();
        contentContainer.addView(view, params);
        setupActionBar();
        initPushLayout();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(com.sysato.comic.base.ui.R.layout.base_toolbar_activity);
        setupToolbar();
        initViews();
        contentContainer.addView(view);
        setupActionBar();
        initPushLayout();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(com.sysato.comic.base.ui.R.layout.base_toolbar_activity);
        setupToolbar();
        initViews();
        // attachToRoot true adds the inflated views straight into the content container and
        // applies its layout params.
        LayoutInflater.from(this).inflate(layoutResID, contentContainer, true);
        setupActionBar();
        initPushLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getDimension returns pixels as a float, and the cast truncates the fraction.
        toolbarElevation = (int) getResources().getDimension(com.sysato.comic.base.ui.R.dimen.e);
    }

    /**
     * toolbar is assigned only inside setContentView, so this must be called after it.
     */
    public void elevateToolbar() {
        if (!toolbarElevated) {
            toolbarElevated = true;
            toolbar.setElevation(toolbarElevation);
        }
    }

    public void resetToolbarElevation() {
        if (toolbarElevated) {
            toolbarElevated = false;
            toolbar.setElevation(0);
        }
    }

    /**
     * Hook that subclasses can override to customise the action bar after the toolbar is
     * installed.
     */
    protected void setupActionBar() {
        showHomeButton();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow closes the screen with an animation and consumes the event.
            closeWithAnimation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void showHomeButton() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Tints the standard back arrow white. The title color changes only when an action bar exists.
     */
    protected void setupBackIcon() {
        Drawable backArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
        if (backArrow != null) {
            backArrow.setColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_ATOP);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeAsUpIndicator(backArrow);
                toolbar.setTitleTextColor(getResources().getColor(com.bravovio.comic.base.res.R.color.n));
            }
        }
    }

    /**
     * Applies brightness to the window on every progress change for live feedback, but persists it
     * only once the touch ends.
     */
    protected SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int nValue, boolean fromUser) {
            BrightnessController.setScreenBrightness(getWindow(), nValue);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Passes false so the saved brightness is treated as a manual value rather than
            // following the system.
            applySystemBarStyle(false, seekBar.getProgress());
        }
    };

    /**
     * Saves the follow flag and brightness level before reapplying, so BrightnessController reads
     * the new values.
     */
    protected void applySystemBarStyle(boolean follow, int brightness) {
        AppPrefs.setFollowSystem(this, follow);
        AppPrefs.setApplicationBrightness(this, brightness);
        BrightnessController.applyAutoBrightness(getWindow());
    }




}
