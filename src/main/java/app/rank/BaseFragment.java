/*
 * Lets a fragment open other fragments by tag as dialogs through its host activity, and passes
 * handler messages and a ResponseCallback link to subclasses. showFragment asks createView for a
 * view (null unless overridden) and hands it to createFragment, which wraps it in a
 * ViewDialogFragment. replaceFragment then removes any fragment already under the tag and adds the
 * new one in a single transaction. Showing and removing only act when the host is a
 * BaseDialogActivity; with any other host, or none, they do nothing. The handler forwards each
 * message to onHandleMessage, which is a no-op until a subclass overrides it.
 */
package app.rank;

import callback.ResponseCallback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dialog4.ViewDialogFragment;

import com.sysato.comic.apps.BaseDialogActivity;

import java.lang.ref.WeakReference;

public class BaseFragment extends Fragment {
    protected ResponseCallback presenter;
    protected WeakHandler handler = new WeakHandler(this);

    protected void showFragment(String fragmentTag) {
        showFragment(fragmentTag, new Bundle());
    }

    protected void showFragment(String fragmentTag, Bundle arguments) {
        // A null or empty tag throws here, before any view or fragment is built.
        if (TextUtils.isEmpty(fragmentTag)) throw new IllegalArgumentException("tag is not null or empty");
        replaceFragment(fragmentTag, createFragment(fragmentTag, arguments, createView(fragmentTag, arguments)));
    }

    protected void removeFragment(String fragmentTag) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseDialogActivity) {
            FragmentManager fm = ((BaseDialogActivity) activity).getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            Fragment fragment = fm.findFragmentByTag(fragmentTag);
            if (fragment != null) {
                fragmentTransaction.remove(fragment);
                // Nothing is committed when no fragment has the tag; the commit also goes through
                // after the activity has saved its state.
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Returning null means createFragment gets a dialog with a null content view unless a subclass
     * supplies one.
     */
    protected View createView(String fragmentTag, Bundle arguments) {
        return null;
    }

    /**
     * The tag and arguments are not used here; an override can use them to return a different
     * fragment.
     */
    protected Fragment createFragment(String tag, Bundle arguments, View view) {
        ViewDialogFragment f = ViewDialogFragment.newInstance();
        f.setContentView(view);
        return f;
    }

    private void replaceFragment(String fragmentTag, Fragment fragment) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseDialogActivity) {
            FragmentManager fm = ((BaseDialogActivity) activity).getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            Fragment existFragment = fm.findFragmentByTag(fragmentTag);
            if (existFragment != null) {
                fragmentTransaction.remove(existFragment);
            }
            // The commit is inside this branch, so with a null fragment the staged removal is
            // never committed and the old fragment stays.
            if (fragment != null) {
                // The fragment is added with no container view, so the tag is the only way later
                // calls find it.
                fragmentTransaction.add(fragment, fragmentTag);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    protected void onHandleMessage(Message msg) {
        // noop
    }

    /**
     * The callback is created once and reused; attach runs on every call.
     */
    protected void attachPresenter() {
        if (presenter == null) {
            presenter = new ResponseCallback();
        }
        presenter.attach(this);
    }

    protected void detachPresenter() {
        // The field is left set after detaching, so a later attachPresenter reattaches the same
        // callback.
        ResponseCallback presenter = this.presenter;
        if (presenter != null) {
            presenter.detach(this);
        }
    }

    // Holds the fragment weakly so pending messages do not leak it
    public static class WeakHandler extends Handler {
        private WeakReference ref;

        /**
         * The constructor is private, so instances only come from BaseFragment's own field
         * initializer.
         */
        private WeakHandler(BaseFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragment fragment = null;
            // Once the fragment has been collected, get returns null and the message is dropped.
            if (ref != null) fragment = (BaseFragment) ref.get();
            if (fragment != null) fragment.onHandleMessage(msg);
        }
    }
}
