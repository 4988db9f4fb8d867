/*
 * Checks LoadingDialogHandler against an AppCompatActivity's fragment manager. onStart adds a
 * ProgressDialogFragment under its TAG, and onFinish removes it. Each call is followed by idling
 * the main looper, so the fragment transaction has run before the checks. The second test calls
 * onStart twice with no onFinish and checks that the tagged dialog is still added.
 */
package com.bravovio.community.dispatch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.sysato.kankan.dialog.ProgressDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import testsupport.Screens;

/** The old community module's loading handler: an action's start shows a progress dialog the user can't close; its finish takes it away. */
@RunWith(RobolectricTestRunner.class)
public class LoadingDialogHandlerTest {
    @Test
    public void theProgressDialogShowsWhileAnActionRuns() {
        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LoadingDialogHandler handler = new LoadingDialogHandler();

        handler.onStart(page, new Bundle());
        // The dialog can be found by ProgressDialogFragment.TAG only after the looper has run the
        // add.
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialogFragment dialog = (ProgressDialogFragment) page.getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG);
        assertTrue(dialog.isAdded() && !dialog.isCancelable());
        // The text is read from the dialog window's decor view, because it is not among the
        // activity's own views.
        assertTrue(Screens.texts(dialog.requireDialog().getWindow().getDecorView(), new ArrayList<>()).contains("Loading…"));

        handler.onFinish(page, new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        // The same fragment object is checked after finish; isAdded false means the handler
        // removed it.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void aSecondActionStartingKeepsTheDialogShown() {
        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LoadingDialogHandler handler = new LoadingDialogHandler();

        handler.onStart(page, new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        // A second onStart before any finish must leave the dialog in place rather than taking it
        // down or failing.
        handler.onStart(page, new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialogFragment dialog = (ProgressDialogFragment) page.getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG);
        assertTrue(dialog != null && dialog.isAdded());
    }
}
