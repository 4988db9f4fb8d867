/*
 * Registers the fragment with the default EventBus when it is attached and unregisters it when it
 * is detached, so subclass subscriber methods get events only while attached.
 */
package com.sysato.comic.apps.fragments;

import android.content.Context;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

/**
 * <pre>
 * 继承这个Fragment以支持{@link EventBus}事件传递
 *
 * </pre>
 */
public class EventBusFragment extends Fragment {

    protected EventBus eventBus;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        registerEventBus();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterEventBus();
    }

    private void registerEventBus() {
        if (eventBus == null) {
            eventBus = EventBus.getDefault();
        }
        // EventBus throws if the class has no @Subscribe methods, so each subclass needs at least
        // one.
        eventBus.register(this);
    }

    private void unregisterEventBus() {
        if (eventBus != null) {
            eventBus.unregister(this);
        }
    }
}
