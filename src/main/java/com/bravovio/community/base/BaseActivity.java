/*
 * Wraps a title-bar activity with launch-extras handling, fragment swapping into a container view
 * and title-text helpers, so subclasses read their extras in onExtrasReady and show content by
 * replacing the container's fragment.
 */
package com.bravovio.community.base;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;

import com.sysato.kankan.base.BaseTitleActivity;
import com.bravovio.community.R;

public abstract class BaseActivity extends BaseTitleActivity {

    protected Bundle extras;

    /**
     * Extras are stored and the hook is called only when the launching intent carries a non-null
     * bundle; otherwise the extras field stays null and the hook never runs.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                this.extras = extras;
                onExtrasReady(extras);
            }
        }
    }

    protected void onExtrasReady(Bundle extras) {

    }

    protected void replaceFragment(Fragment fragment) {
        // The current layout must contain the container id, and commit schedules the swap rather
        // than performing it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    protected void replaceFragmentWithArgs(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        replaceFragment(fragment);
    }

    protected void replaceFragmentWithArg(Fragment fragment, String key, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        replaceFragmentWithArgs(fragment, bundle);
    }

    public void showMessageById(int resId) {
        // A zero id is ignored and leaves the current title unchanged.
        if (resId != 0) {
            setTitleText(getString(resId));
        }
    }

    // Falls back to the app name when the text is empty
    public void showMessage(String message) {
        setTitleText(TextUtils.isEmpty(message) ? getString(R.string.app_name) : message);
    }
}
