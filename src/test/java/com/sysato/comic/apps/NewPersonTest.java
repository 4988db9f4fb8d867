package com.sysato.comic.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bravovio.web.WebResponse;
import com.sysato.comic.R;
import com.sysato.comic.activity.NewPersonActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import app.account2.UserSession;
import app.auth.AppConfig;
import app.comic.PurchaseRequests;
import stubserver.StubServer;
import testsupport.Screens;

/**
 * The old "Me" page (NewPersonActivity, started by its intent): the signed-in reader's latest purchase is listed under
 * the header, and with the sign-in setting on the day's sign-in reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class NewPersonTest {

    @Rule
    public final TestRule session = AccountScreens.session(true);

    @Test
    public void theLatestPurchaseIsListedAndTheDayIsSignedIn() {
        UserSession.getInstance().signIn = 1;
        AtomicReference<WebResponse> bought = new AtomicReference<>();
        PurchaseRequests.requestBatchPurchase(1, 1, "103", 0, bought::set);
        assertTrue(Screens.waitFor(() -> bought.get() != null));

        NewPersonActivity screen = AccountScreens.track(Robolectric.buildActivity(NewPersonActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewPersonActivity.class)).setup()).get();
        View page = screen.getWindow().getDecorView();
        RecyclerView list = screen.findViewById(R.id.recycler_view);

        // The purchases come under the header and the grid: the list is scrolled to its end to show them.
        assertTrue(Screens.waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return Screens.texts(page, new ArrayList<>()).contains("Harbor Lights · Chapter 3");
        }));
        assertTrue(Screens.texts(page, new ArrayList<>()).toString(), Screens.texts(page, new ArrayList<>()).contains("-10 coins"));
        assertTrue(Screens.waitFor(() -> StubServer.stored("users").stream().anyMatch(user -> "reader1@comic.example".equals(user.get("account").getAsString())
                && user.has("sign_in_day"))));
    }

    @Test
    public void theFeedbackRowOpensTheServersFeedbackPage() {
        NewPersonActivity screen = AccountScreens.track(Robolectric.buildActivity(NewPersonActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewPersonActivity.class)).setup()).get();
        View page = screen.getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> Screens.texts(page, new ArrayList<>()).contains("Feedback")));

        assertTrue(Screens.tapText(page, "Feedback"));

        // The feedback page (the server's configuration names it; opened alone, the page has the built-in one), told the "Me" page sent the reader.
        assertEquals(AppConfig.feedbackBaseUrl + "?from=my_manga", Screens.nextStarted().getStringExtra("web_view_url"));
    }
}
