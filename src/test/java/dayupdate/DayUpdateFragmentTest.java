/*
 * Computes, from the stub server's stored works, which comics today's tab should show. It then
 * routes to the home category page and polls the grid fragment for today's weekday until that
 * grid's titles match the computed list in order. A work is expected when its type is 1, its
 * gender is 0 or the reader's, and today's number is in its update_days. The list is ordered by
 * the updated field, newest first. The stub server is started by hand and promoted as the
 * preferred host line, and the reader's gender is set back to 2 after each test.
 */
package dayupdate;

import static testsupport.Screens.texts;
import static testsupport.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bravovio.web.PriorHostRules;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import app.router.RouterFacade;
import app.settings.UserSettings;
import com.sysato.comic.container.GeneralActivity;
import dayupdate2.DayUpdateGridFragment;
import stubserver.StubServer;

/**
 * The home tab's day update page (home category 2, comics), opened by the home route with the
 * category's id: today's tab lists the comics that update on today's weekday, latest first.
 */
@RunWith(RobolectricTestRunner.class)
public class DayUpdateFragmentTest {
    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        StubServer.start();
        // Registration comes first, since promoteHost names the line that was registered on this
        // line.
        PriorHostRules.registerRules(new String[]{StubServer.lineName()}, new String[][]{StubServer.lineRule()});
        PriorHostRules.promoteHost(StubServer.lineName());
    }

    @After
    public void tearDown() {
        // Undoes the Sunday switch to gender 1, so every test ends with gender 2.
        UserSettings.setUserGender(application, 2);
        StubServer.stop();
    }

    @Test
    public void updatesTabListsTodaysComicsLatestFirst() {
        // Weekdays as the server counts them, 0 Sunday to 6 Saturday. Sunday's only comic is for
        // boys, so on Sundays the reader is a boy.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // On day 0 the reader is set to 1, on every other day to 2.
        int gender = today == 0 ? 1 : 2;
        UserSettings.setUserGender(application, gender);
        List<JsonObject> works = StubServer.stored("works");
        List<String> titles = new ArrayList<>();
        List<String> expected = new ArrayList<>();
        // Sorts newest first by comparing the updated strings. This matches time order only while
        // all values share one fixed-width format.
        works.sort(Comparator.comparing((JsonObject w) -> w.get("updated").getAsString()).reversed());
        for (JsonObject work : works) {
            // titles holds every work's title, so filtering the grid's texts by it drops labels
            // such as tab names and keeps only work titles.
            titles.add(work.get("title").getAsString());
            int workGender = work.get("gender").getAsInt();
            // If today is 2 and the reader's gender is 2, a type-1 work with gender 0 and
            // update_days [2, 5] is expected. A work whose days lack 2, or whose gender is 1, is
            // not.
            if (work.get("type").getAsInt() == 1 && (workGender == 0 || workGender == gender)
                    && work.getAsJsonArray("update_days").contains(new JsonPrimitive(today))) {
                expected.add(work.get("title").getAsString());
            }
        }

        RouterFacade.route(application, "manga://app/home?id=2");
        // Routing records an intent rather than showing a screen, so the intent is taken and
        // replayed into a GeneralActivity built through setup.
        Intent intent = shadowOf(application).getNextStartedActivity();
        FragmentActivity activity = Robolectric.buildActivity(GeneralActivity.class, intent).setup().get();
        List<String> shown = new ArrayList<>();
        // waitFor's result is not checked here. The assertions below report any mismatch and print
        // both lists.
        waitFor(() -> {
            Fragment grid = todaysGrid(activity.getSupportFragmentManager(), today);
            shown.clear();
            if (grid != null && grid.getView() != null) {
                // retainAll keeps shown in its displayed order, so the equals check covers the
                // order as well as which titles appear.
                texts(grid.getView(), shown).retainAll(titles);
            }
            return shown.equals(expected);
        });

        // Guards against a vacuous pass: if no work matched today, an empty grid would equal the
        // empty expected list.
        assertTrue(expected.toString(), !expected.isEmpty());
        assertEquals(expected, shown);
        assertTrue(texts(activity.getWindow().getDecorView(), new ArrayList<>()).contains("Today"));
    }

    /** The grid of the given weekday, among the fragments the home tab holds. */
    private static Fragment todaysGrid(FragmentManager manager, int day) {
        for (Fragment fragment : manager.getFragments()) {
            // requireArguments throws IllegalStateException if a grid fragment was created without
            // arguments.
            if (fragment instanceof DayUpdateGridFragment && fragment.requireArguments().getInt("day_tag") == day) {
                return fragment;
            }
            // Searches each fragment's child manager depth-first, because the grids sit in
            // fragments nested inside the home tab.
            Fragment found = todaysGrid(fragment.getChildFragmentManager(), day);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
