/*
 * Entry screen of the test suite. onCreate starts the lifecycle helper, initialises
 * MediationManager, caches manifest data from PackageManager once per process, queues a status
 * report, stores the app id and loads HomeFragment into the content area. The menu switches the
 * toolbar to a search field or opens a popup with device id and exit actions. onStatusChanged
 * recolours the theme, toolbar, search field and status bar from the reported status. Leaving goes
 * through a double back press within three seconds, and finish releases MediationManager and
 * clears SessionStore.
 */
package com.mitavio.testsuite.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.AppBarLayout;
import com.mitavio.sdk.utils.lifecycle.ActLifecycle;
import com.mitavio.testsuite.R;
import com.mitavio.testsuite.support.MediationManager;
import com.mitavio.testsuite.support.HomeFragment;
import com.mitavio.testsuite.support.StatusType;
import com.mitavio.testsuite.views.SearchView;

import java.util.ArrayList;
import java.util.Arrays;

import compat.ColorResolver;
import popup.PopupActionListener;
import widget.AppInfoHolder;
import widget.ExitDialog;
import widget.PopupClickListener;
import widget.PopupMenuHelper;
import widget.SearchActionAdapter;
import widget.SessionStore;
import widget.StatusBarHelper;
import widget.SystemBarUtils;
import widget.TaskExecutor;

public class TsHomeActivity extends TestSuiteBaseActivity {

    public AppBarLayout appBar;

    public HomeFragment homeFragment;

    public Toolbar toolbar;

    public SearchView searchView;

    /**
     * Starts at 0, so the first back press is always further than three seconds from it and only
     * shows the toast.
     */
    public long lastBackPressTime;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any Throwable from the lifecycle helper is swallowed so that a failure there does not
        // stop the suite from opening.
        try{
            ActLifecycle.getInstance().init();
            ActLifecycle.getInstance().setActivity(this);
        } catch (Throwable ignored){}
        // Must run before the status report queued below, which calls into MediationManager.
        MediationManager.init(getApplication());
        setContentView(R.layout.adts_activity_home);
        toolbar = findViewById(R.id.adts_main_toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.adts_test_suite_name));
        String appId = getIntent().getStringExtra("app_id");
        // AppInfoHolder keeps its data across activity instances, so the PackageManager query runs
        // only on the first launch.
        if (!AppInfoHolder.loaded) {
            try {
                AppInfoHolder.init(this);
                PackageInfo pkgInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS | PackageManager.GET_ACTIVITIES
                        | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
                AppInfoHolder.permissions = Arrays.asList(pkgInfo.requestedPermissions);
                AppInfoHolder.activities = Arrays.asList(pkgInfo.activities);
                // Receivers and providers may be absent from the package info, so they fall back
                // to empty lists.
                AppInfoHolder.receivers = pkgInfo.receivers != null ? Arrays.asList(pkgInfo.receivers) : new ArrayList<ActivityInfo>();
                AppInfoHolder.providers = pkgInfo.providers != null ? Arrays.asList(pkgInfo.providers) : new ArrayList<ProviderInfo>();
                AppInfoHolder.metaData = pkgInfo.applicationInfo.metaData;
            } catch (Exception e) {
                Log.e("MitaVioTS", "Failed to load application info from PackageManager.");
            }
            // Set even when the query threw, so a failed lookup is not retried on the next launch.
            AppInfoHolder.loaded = true;
        }

        TaskExecutor.executor.execute(() -> MediationManager.reportStatus(this));
        SessionStore sessionStore = SessionStore.getInstance();
        sessionStore.appId = appId;
        uploadFab = findViewById(R.id.adts_upload_fab);
        uploadFab.setOnClickListener(this);
        appBar = findViewById(R.id.adts_appbar);
        // The app bar starts hidden.
        appBar.setVisibility(View.GONE);
        searchView = findViewById(R.id.adts_search_view);
        searchView.setOnActionListener(new SearchActionAdapter(this));

        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        homeFragment = fragment;
        FragmentManager manager = getSupportFragmentManager();
        // replace rather than add, so the content container holds only this HomeFragment.
        manager.beginTransaction().replace(R.id.adts_layout_content, homeFragment).commit();

        new ExitDialog(this).show();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.adts_menu_search, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.adts_search) {
            toolbar.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
            // The toolbar and the search view swap places; focus is requested first so the
            // keyboard opens for the search field.
            searchView.searchEditText.requestFocus();
            try {
                // Failures while showing the soft keyboard are ignored; the search field still
                // stays visible.
                InputMethodManager imm = (InputMethodManager) (searchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                imm.showSoftInput(searchView.searchEditText, 0);
            }catch (Exception ignored){}
        } else if (item.getItemId() == R.id.adts_menu_more){
            PopupActionListener clickListener = new PopupActionListener(this);
            // A new helper is built on every tap of the more item, so the showing check below
            // applies to this new helper only.
            PopupMenuHelper menuHelper = new PopupMenuHelper(this, toolbar);
            menuHelper.listener = clickListener;
            if (menuHelper.popupWindow == null || !menuHelper.popupWindow.isShowing()) {
                View popupView = LayoutInflater.from(this).inflate(R.layout.adts_poput_window, null);
                View deviceId = popupView.findViewById(R.id.adts_device_id);
                deviceId.setOnClickListener(new PopupClickListener(menuHelper, 1));
                View exit = popupView.findViewById(R.id.adts_exit);
                exit.setOnClickListener(new PopupClickListener(menuHelper, 0));
                // The last argument makes the popup focusable, and with outside touches enabled a
                // tap elsewhere dismisses it.
                menuHelper.popupWindow = new PopupWindow(popupView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
                menuHelper.popupWindow.setOutsideTouchable(true);
                int top = SystemBarUtils.getStatusBarHeight(this);
                // The vertical offset is the status bar height plus 40dp, so the popup opens below
                // the status bar at the top end of the screen.
                int statusBarHeight = top + getResources().getDimensionPixelSize(R.dimen.adts_40dp);
                menuHelper.popupWindow.showAtLocation(toolbar, Gravity.END | Gravity.TOP, 0, statusBarHeight);
            }
        }
        // Every menu item is reported as handled, including ones matched by neither branch.
        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            // Two back presses within 3000 ms finish the activity; for example, presses at 10000
            // and 11500 ms give a gap of 1500, which finishes, while a gap of 3000 or more only
            // restarts the window and shows the toast again.
            if (currentTime - lastBackPressTime >= 3000) {
                lastBackPressTime = currentTime;
                MediationManager.showToast(R.string.adts_exit_suite);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onStatusChanged(StatusType status) {
        // The ordinal selects a theme overlay; ordinals not listed keep the current theme but
        // still recolour the bars below.
        switch (status.ordinal()){
            case 3:
                getTheme().applyStyle(R.style.adts_ThemeFailed,true);
                break;
            case 2:
                getTheme().applyStyle(R.style.adts_ThemeWarning,true);
                break;
            case 4:
                getTheme().applyStyle(R.style.adts_ThemeSuccess, true);
                break;
            default:break;
        }
        Context context = this;
        final int colorPrimary = ColorResolver.getColor(context, status.colorRes);
        // weighted brightness of the color, light above 225
        boolean isLight = ((Color.red(colorPrimary) * 38 + Color.green(colorPrimary) * 75
                + Color.blue(colorPrimary) * 15) >> 7) > 225;

        Window window = getWindow();
        // The masked value is either 0 or the flag bit, so the status bar is only recoloured when
        // the window is not fullscreen.
        if ((window.getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) <= 0) {
            SystemBarUtils.colorSetter.setStatusBarColor(window, colorPrimary);
            StatusBarHelper.instance.setLightStatusBar(window, isLight);
        }
        toolbar.setBackgroundColor(colorPrimary);
        searchView.setBackgroundColor(colorPrimary);
    }

    @Override
    public final void finish() {
        // Every exit path through finish, including the double back press, releases
        // MediationManager and clears SessionStore before the activity closes.
        MediationManager.release();
        SessionStore.getInstance().clear();
        super.finish();
    }
}
