/*
 * Base fragment that keeps its host activity, calls attach and detach hooks, and builds and
 * releases views at fixed lifecycle points. `initViews` runs once the host activity is created.
 * `releaseResources` runs on every pause, and `resumed` is true only between resume and pause.
 * Messages sent to `handler` reach `onMessage` only while the fragment is still referenced and
 * added. Progress dialogs are added through the host activity's fragment manager under a fixed
 * tag.
 */
package com.sysato.community.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {

    /**
     * Created at field initialization with no looper argument, so it binds to the looper of the
     * thread that constructs the fragment.
     */
    protected FragmentHandler handler = new FragmentHandler(this);

    /**
     * Null until `onAttach`; `getBaseActivity` and `showToast` both depend on it.
     */
    private Activity activity;

    private boolean resumed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void onMessage(Message message) {

    }

    protected AppCompatActivity getBaseActivity() {
        // Throws `ClassCastException` if the host is not an `AppCompatActivity`.
        return (AppCompatActivity) this.activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Subclasses set up their views here, after the host activity's `onCreate` has finished.
        initViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        onAttachContext(this.activity);
    }

    @Override
    public void onDetach() {
        // An `IllegalArgumentException` from the hook is swallowed so that `super.onDetach` still
        // runs.
        try {
            onDetachContext(this.activity);
        } catch (IllegalArgumentException e) {
        }
        super.onDetach();
    }

    public void register(EventBus bus) {
        bus.register(this);
    }

    public void unregister(EventBus bus) {
        // Unlike DialogActivity.unregister, exceptions from bus.unregister propagate to the caller here.
        bus.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Resources are released before `resumed` is cleared and before the superclass pause.
        this.releaseResources();
        this.resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        this.resumed = true;
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected void onAttachContext(Context context) {

    }

    protected void onDetachContext(Context context) {
    }

    protected DialogFragment dialogFragment;

    protected DialogFragment createDialog(int id) {
        return null;
    }

    public void showProgressDialog(int id) {
        // Not being added means there is no host fragment manager, so nothing is shown.
        if (this.isAdded()) {
            try {
                FragmentManager fragmentManager = this.getBaseActivity().getSupportFragmentManager();
                DialogFragment dialog = createDialog(id);
                if (dialog != null) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    if (dialog.isAdded()) {
                        fragmentTransaction.remove(dialog);
                    }
                    fragmentTransaction.add(dialog, "PROGRESS_DIALOG_TAG");
                    // Commits synchronously, so the dialog is added before this method returns.
                    fragmentTransaction.commitNowAllowingStateLoss();
                }
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public void dismissProgressDialog() {
        if (this.isAdded()) {
            try {
                // Acts only on the `dialogFragment` field set by subclasses; when it is null,
                // nothing happens.
                if (this.dialogFragment != null && this.dialogFragment.isAdded()) {
                    this.dialogFragment.dismissAllowingStateLoss();
                }
            } catch (IllegalStateException ignored) {

            }
        }
    }

    protected abstract void initViews();

    protected abstract void releaseResources();

    public void showToast(int resId) {
        Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
    }

    protected static class FragmentHandler extends Handler {
        private WeakReference<BaseFragment> activityRef;

        public FragmentHandler(BaseFragment activity) {
            // A `WeakReference` lets the fragment be collected even while messages are queued.
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragment baseFragment = this.activityRef.get();
            // Messages that arrive after the fragment is detached or collected are dropped.
            if (baseFragment != null && baseFragment.isAdded()) {
                baseFragment.onMessage(msg);
            }
        }
    }
}
