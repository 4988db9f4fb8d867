/*
 * Routes to the detail page's comment editor with the text to prefill, then takes the
 * GeneralActivity the Screens.Session rule reports as started. The dialog is read from the
 * fragment at the content frame. The test checks that the dialog shows the decoded text and that
 * clicking the view with id U0 closes it.
 */
package com.sysato.comic.layouts.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.sysato.comic.container.GeneralActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.router.RouterFacade;
import testsupport.Screens;

/** The detail page's comment editor, opened by its route manga://detail/editDialog (hosted by GeneralActivity). */
@RunWith(RobolectricTestRunner.class)
public class DetailEditDialogFragmentTest {
    @Rule
    public final Screens.Session session = new Screens.Session();

    @Test
    public void theRouteShowsTheEditorAsADialogWithTheTextGivenAndSendClosesIt() {
        // The prefill text is URL-encoded in the route, and the edit box must show it decoded,
        // with %20 as a space.
        RouterFacade.route(RuntimeEnvironment.getApplication(), "manga://detail/editDialog?CONTENT_TAG=Lovely%20letters");
        GeneralActivity host = session.started(GeneralActivity.class);
        Dialog dialog = ((DetailEditDialogFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content)).getDialog();
        assertTrue(dialog != null && dialog.isShowing());
        EditText edit = dialog.findViewById(com.sysato.comic.base.ui.R.id.u);
        assertEquals("Lovely letters", edit.getText().toString());

        dialog.findViewById(com.sysato.comic.base.ui.R.id.U0).performClick();
        // Closing is polled for, because the dialog may close only after queued main-thread work
        // has run.
        assertTrue(Screens.waitFor(() -> !dialog.isShowing()));
    }
}
