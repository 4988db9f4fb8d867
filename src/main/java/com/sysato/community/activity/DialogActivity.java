/*
 * Base activity that hosts dialog fragments and routes handler messages. Messages posted to
 * `handler` run on the main thread and reach the `onMessage` hook only while the activity is still
 * reachable. Dialogs are keyed by their numeric id turned into a tag, built by the `createDialog`
 * hook and updated by `prepareDialog` before each show. Progress dialogs share one fixed tag, so
 * only one is on screen at a time. Every fragment transaction is skipped once the activity is
 * finishing, is committed allowing state loss, and drops `IllegalStateException`.
 */
package com.sysato.community.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.widget.Toast;

import java.lang.ref.SoftReference;

import org.greenrobot.eventbus.EventBus;

import com.bravovio.analytics.EventTracker;

public class DialogActivity extends AppCompatActivity {

    protected Handler handler;

    /**
     * Holds the activity through a `SoftReference`, so a queued message does not keep it strongly
     * reachable; once the reference is cleared, messages are dropped.
     */
    protected static class ActivityHandler extends Handler {
        private SoftReference<DialogActivity> activityRef;

        ActivityHandler(DialogActivity activity) {
            // Binding to the main looper makes `onMessage` run on the UI thread, whatever thread
            // constructs the handler.
            super(Looper.getMainLooper());
            activityRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DialogActivity activity = activityRef.get();
            if (activity != null) {
                activity.onMessage(msg);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `handler` stays null until `onCreate` runs.
        handler = new ActivityHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        EventTracker.onActivityPause(this);
        super.onPause();
    }

    public void register(EventBus bus) {
        bus.register(this);
    }

    public void unregister(EventBus bus) {
        // Any exception from unregister is swallowed, so unregister never fails the caller.
        try {
            bus.unregister(this);
        } catch (Exception ignored) {
        }
    }

    /**
     * Default does nothing. Subclasses override it to react to messages sent through `handler`.
     */
    protected void onMessage(Message msg) {

    }

    /**
     * Returning null means no dialog exists for this id, and both show methods then do nothing.
     */
    protected DialogFragment createDialog(int id, Bundle arguments) {
        return null;
    }

    /**
     * Runs before every add, both for a reused instance found by tag and for a newly created one.
     */
    protected void prepareDialog(int id, DialogFragment dialog, Bundle arguments) {

    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // A null intent starts nothing and returns silently.
        if ((intent == null)) {
            return;
        }
        // The request code is also put into the intent's extras, so the started activity can read
        // it.
        intent.putExtra("EXTRA_REQUEST_CODE", requestCode);
        super.startActivityForResult(intent, requestCode);
    }

    public void showDialogFragment(int id) {
        showFragmentDialog(id, null);
    }

    /**
     * The tag is the decimal form of the id, so id 7 uses tag "7". An existing fragment with that
     * tag is reused instead of calling `createDialog` again.
     */
    public void showFragmentDialog(int id, Bundle arguments) {
        if (!isFinishing()) {
            try {
                FragmentManager fm = getSupportFragmentManager();
                String tag = String.valueOf(id);
                DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(tag);
                if (dialog != null) {
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    // Removing and re-adding in one transaction shows the same instance again.
                    if (dialog.isAdded()) {
                        fragmentTransaction.remove(dialog);
                    }
                    prepareDialog(id, dialog, arguments);
                    fragmentTransaction.add(dialog, tag);
                    fragmentTransaction.commitAllowingStateLoss();
                } else {
                    dialog = createDialog(id, arguments);
                    if (dialog != null) {
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        if (dialog.isAdded()) {
                            fragmentTransaction.remove(dialog);
                        }
                        prepareDialog(id, dialog, arguments);
                        fragmentTransaction.add(dialog, tag);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }
            } catch (IllegalStateException e) {
                // ignored
            }
        }
    }

    public void showProgressDialog(int id) {
        if (!isFinishing()) {
            try {
                // All progress dialogs use this one tag, and any earlier one under it is removed
                // in the same transaction.
                final String TAG = "PROGRESS_DIALOG_TAG";
                FragmentManager fragmentManager = getSupportFragmentManager();
                // `createDialog` runs on every call, always with null arguments.
                DialogFragment dialog = createDialog(id, null);
                if (dialog != null) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Fragment previous = fragmentManager.findFragmentByTag(TAG);
                    if (previous != null) {
                        fragmentTransaction.remove(previous);
                    }
                    if (dialog.isAdded()) {
                        fragmentTransaction.remove(dialog);
                    }
                    fragmentTransaction.add(dialog, TAG);
                    fragmentTransaction.commitAllowingStateLoss();
                    // Running pending transactions now adds the dialog at once, so a following
                    // `dismissProgressDialog` finds it by tag.
                    fragmentManager.executePendingTransactions();
                }
            } catch (IllegalStateException e) {
                // ignored
            }
        }
    }

    public void dismissProgressDialog() {
        if (!isFinishing()) {
            try {
                // Assumes whatever carries the progress tag is a `DialogFragment`; anything else
                // throws `ClassCastException`.
                DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager()
                        .findFragmentByTag("PROGRESS_DIALOG_TAG");
                if (dialogFragment != null && dialogFragment.isAdded()) {
                    dialogFragment.dismissAllowingStateLoss();
                }
            } catch (IllegalStateException e) {
                // ignored
            }
        }
    }

    /**
     * Default returns null; subclasses provide the dialog for the given position and dismiss
     * listener.
     */
    public DialogFragment createDialogWithListener(int id, int position, boolean checkable, DialogInterface.OnDismissListener dismissListener) {
        return null;
    }
}
