/*
 * An abstract fragment base that turns lifecycle callbacks into subclass hooks.
 * onActivityCreatedWork runs after activity creation, onPauseWork runs before the pause flag
 * clears, and onAttachContext and onDetachContext run around attachment. It remembers the attached
 * activity and a resumed flag. Each instance gets a WeakHandler that delivers messages to
 * onHandleMessage only while the fragment is still added.
 */
package app.preview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

public abstract class BaseFragment extends Fragment {
    private Activity attachedActivity;
    /**
     * True between onResume and onPause.
     */
    private boolean resumed;

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that constructs the
     * fragment.
     */
    protected WeakHandler handler = new WeakHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onActivityCreatedWork();
    }

    protected abstract void onActivityCreatedWork();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so that onDetach can hand the same activity to onDetachContext.
        this.attachedActivity = activity;
        onAttachContext(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // An IllegalArgumentException from the subclass hook is swallowed so super.onDetach still
        // runs; other exceptions propagate.
        try {
            onDetachContext(attachedActivity);
        } catch (IllegalArgumentException ignored) {

        }
        super.onDetach();
    }

    @Override
    public void onPause() {
        // The subclass hook runs while resumed is still true.
        onPauseWork();
        resumed = false;
        super.onPause();
    }

    protected abstract void onPauseWork();

    @Override
    public void onResume() {
        resumed = true;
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

    protected void onHandleMessage(Message msg) {
    }

    // Holds the fragment weakly and forwards messages only while it is added
    protected static class WeakHandler extends Handler {
        /**
         * Weak, so queued messages do not keep the fragment alive.
         */
        private WeakReference activityRef;

        public WeakHandler(BaseFragment fragment) {
            activityRef = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragment fragment = (BaseFragment) activityRef.get();
            // A message is dropped once the fragment has been collected or removed from its
            // activity.
            if (fragment != null && fragment.isAdded()) {
                fragment.onHandleMessage(msg);
            }
        }
    }
}
