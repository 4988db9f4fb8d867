package com.sysato.comic.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.sysato.comic.R;
import com.sysato.tv.phonepaysdk.activity.CameraActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import start.StartApp;
import testsupport.Screens;

/**
 * The oldest "Me" page (PersonActivity, started by its intent): the signed-in reader's name and rice from the server
 * in its head, the server's "my centre" rows opening their works, and its scan button opening the phone-pay SDK's camera.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonActivityTest {

    @Rule
    public final TestRule session = AccountScreens.session(true);

    @Test
    public void theReadersProfileAndRowsShowAndTheScanButtonOpensTheCamera() {
        StartApp.startProviders(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PersonActivity screen = AccountScreens.track(Robolectric.buildActivity(PersonActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonActivity.class)).setup()).get();
        View head = screen.findViewById(R.id.person_head_view);

        assertTrue(Screens.waitFor(() -> Screens.texts(head, new ArrayList<>()).contains("Reader One")));
        assertTrue(Screens.texts(head, new ArrayList<>()).toString(), Screens.texts(head, new ArrayList<>()).contains("120"));

        // The server's "my centre" rows (each rank's first work) come under the page's own; one opens its work.
        ViewGroup rows = screen.findViewById(R.id.extra_function_container);
        assertTrue(Screens.waitFor(() -> rows.getChildCount() == 3));
        rows.getChildAt(0).performClick();
        Intent work = Screens.nextStarted();
        assertEquals(DetailActivity.class.getName(), work.getComponent().getClassName());

        Toolbar bar = screen.findViewById(R.id.toolbar);
        bar.getMenu().findItem(R.id.action_scan).getActionView().performClick();
        assertEquals(CameraActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }
}
