package me;

import android.util.SparseArray;

import com.bravovio.ad.AdListener;

/**
 * Listeners of the ad screens that are started by intent (AdTransitionActivity), each under the id
 * that the intent's "extra_listener_id" carries. The screen deletes its id when it is destroyed.
 */
public final class AdListenerRegistry {
    public static final SparseArray<AdListener> listeners = new SparseArray<AdListener>();
}
