/*
 * Opens the home tab through RouterFacade, which starts a GeneralActivity whose intent Robolectric
 * captures and then builds into a live screen. The tests poll the window's shown texts, or the
 * home fragment's child dialogs, until the stub server's category, card and pop-up answers have
 * arrived. Three helpers search the view tree. findText walks it for a shown TextView with exact
 * text, cardOf climbs from the card's title to its row, and popUp looks up a dialog by tag in the
 * HomeFragment's child manager. setUp registers and promotes the stub server's host before any
 * route, and tearDown stops the server.
 */
package com.sysato.comic.home.home;

import static testsupport.Screens.texts;
import static testsupport.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravovio.web.PriorHostRules;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.router.RouterFacade;
import com.sysato.comic.container.GeneralActivity;
import com.sysato.comic.home.R;
import stubserver.StubServer;
import testsupport.Screens;

/**
 * The home tab, opened by its route: a tab per home category (from the stand-in server), the
 * first category's recommend cards, and the server's pop-ups.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Set anew in setUp for each test and used as the routing context.
     */
    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        StubServer.start();
        // The stub server's line name and rule are registered and that host is promoted, so the
        // home requests reach the stub server.
        PriorHostRules.registerRules(new String[]{StubServer.lineName()}, new String[][]{StubServer.lineRule()});
        PriorHostRules.promoteHost(StubServer.lineName());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void homeRouteShowsATabPerCategoryAndTheFirstCategorysCards() {
        // Routing only records the start intent; the activity is built from that intent on the
        // next line.
        RouterFacade.route(application, "manga://app/home");
        Intent intent = shadowOf(application).getNextStartedActivity();
        View root = Robolectric.buildActivity(GeneralActivity.class, intent).setup().get().getWindow().getDecorView();

        // The tabs (home/categories) and the first card of the Recommend category (home/index): the
        // comics most read by the reader's gender; two requests, each waited for.
        assertTrue(texts(root, new ArrayList<>()).toString(), waitFor(() -> {
            List<String> shown = texts(root, new ArrayList<>());
            // The works are searched only from the card title onward, so matches that appear
            // before the card cannot satisfy the check.
            return shown.containsAll(Arrays.asList("Recommend", "Updates", "Comics", "Novels", "Videos"))
                    && shown.contains("Most read comics")
                    && shown.subList(shown.indexOf("Most read comics"), shown.size())
                            .containsAll(Arrays.asList("Harbor Lights", "Sky Kitchen", "The Quiet Library"));
        }));
    }

    @Test
    public void aCardsChangeButtonShowsTheCardsNextWorks() {
        RouterFacade.route(application, "manga://app/home");
        Intent intent = shadowOf(application).getNextStartedActivity();
        View root = Robolectric.buildActivity(GeneralActivity.class, intent).setup().get().getWindow().getDecorView();
        // Both the card title and Harbor Lights inside that card must be shown before the click,
        // so the click lands on a loaded card.
        assertTrue(waitFor(() -> findText(root, "Most read comics") != null
                && texts(cardOf(root), new ArrayList<>()).contains("Harbor Lights")));

        // The click goes to the view with this id inside the card's row.
        cardOf(root).findViewById(R.id.a).performClick();
        // The next three of the most read comics for the reader take the card's place (the list
        // binds the changed card to a new row).
        assertTrue(waitFor(() -> {
            // While the list rebinds, the title can briefly be absent. An empty list is then used
            // so polling goes on, since cardOf would fail on a missing title.
            List<String> shown = findText(root, "Most read comics") == null ? new ArrayList<>() : texts(cardOf(root), new ArrayList<>());
            // The old first work must be gone as well, so a card that merely grew would not pass.
            return shown.containsAll(Arrays.asList("Midnight Detective", "Petal Academy", "Star Courier")) && !shown.contains("Harbor Lights");
        }));
    }

    @Test
    public void theServersPopUpsShowOverTheHomeTabAndTheAnnouncementOpensItsWork() {
        RouterFacade.route(application, "manga://app/home");
        Intent intent = shadowOf(application).getNextStartedActivity();
        GeneralActivity screen = Robolectric.buildActivity(GeneralActivity.class, intent).setup().get();
        // The keep dialog first, then the announcement (HomeDialogFragment each).
        assertTrue(waitFor(() -> popUp(screen, "home_keep_dialog") != null && popUp(screen, "home_normal_dialog") != null));

        // The view with this id in the announcement dialog is clicked, and the detail screen it
        // starts is checked.
        popUp(screen, "home_normal_dialog").requireView().findViewById(R.id.h).performClick();
        Intent detail = Screens.nextStarted();
        assertEquals("com.sysato.comic.apps.DetailActivity", detail.getComponent().getClassName());
        // The detail id extra is the string 5, the work the announcement names.
        assertEquals("5", detail.getStringExtra("detail_id"));
    }

    private static Fragment popUp(GeneralActivity screen, String tag) {
        // Returns the first HomeFragment's child fragment under the tag. It returns null when none
        // is found yet, which lets waitFor keep polling.
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            if (page instanceof HomeFragment && page.getChildFragmentManager().findFragmentByTag(tag) != null) {
                return page.getChildFragmentManager().findFragmentByTag(tag);
            }
        }
        return null;
    }

    /** The shown row of the card "Most read comics" (its title sits in the row's header). */
    private static View cardOf(View root) {
        // Two parent steps up from the title. The result throws if the title is not shown, so
        // callers check findText first.
        return (View) findText(root, "Most read comics").getParent().getParent();
    }

    private static TextView findText(View view, String text) {
        // Only shown views match, so titles in hidden or off-screen parts of the tree are skipped.
        // contentEquals compares the text by characters whatever CharSequence type the view holds.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // A depth-first search in child order; the first match found is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

}
