/*
 * Drives PhotoActivity the way a page does. PhotoActivity.start is called on a plain activity, and
 * the intent it started is taken from Robolectric's shadow and used to build the viewer. A stub
 * server, started in setUp and stopped in tearDown, serves the three pictures. A TemporaryFolder
 * gives the download root, so the saved file lands in a folder the rule removes afterward.
 */
package com.bravovio.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bravovio.community.R;
import com.bravovio.community.models.PicturesJson;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import stubserver.StubServer;
import testsupport.Screens;

/**
 * The picture viewer a web page opens: its pictures page by page from the one tapped, and the
 * shown one saved to the download folder.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        Screens.useStubServer();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void aPagesPicturesShowFromTheTappedOneAndTheShownOneIsSaved() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PicturesJson pictures = new PicturesJson();
        pictures.urls = Arrays.asList(StubServer.baseUrl() + "/pic/cover/1.png", StubServer.baseUrl() + "/pic/cover/2.png",
                StubServer.baseUrl() + "/pic/cover/3.png");
        // Position 1 is the second of three URLs, so the counter must read 2/3.
        pictures.position = 1;
        String downloads = folder.getRoot().getPath() + "/";
        PhotoActivity.start(page, pictures, downloads);
        // start only records the launch; the Intent is taken from the shadow so the viewer can be
        // built with its extras.
        Intent intent = shadowOf(page).getNextStartedActivity();

        PhotoActivity viewer = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        assertEquals("2/3", ((TextView) viewer.findViewById(R.id.photo_detail)).getText().toString());

        viewer.findViewById(R.id.iv_more_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        viewer.getSupportFragmentManager().executePendingTransactions();
        // The more-action click opens a dialog fragment tagged 5; idling the looper and running
        // pending transactions first makes it findable.
        android.app.Dialog dialog = ((androidx.fragment.app.DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("5")).getDialog();
        dialog.findViewById(R.id.action_confirm).performClick();

        // The saved name is the hex hashCode of the shown URL plus .jpg, under downloadImage/ in
        // the given folder.
        File saved = new File(downloads + "downloadImage/", Integer.toHexString(pictures.urls.get(1).hashCode()) + ".jpg");
        // The test polls until the file is non-empty instead of checking once right after the
        // click.
        assertTrue(waitFor(() -> saved.length() > 0));
    }
}
