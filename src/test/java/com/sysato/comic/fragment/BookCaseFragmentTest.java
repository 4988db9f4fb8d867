/*
 * Drives the bookcase tab of MainActivity under Robolectric. Each test starts the app from a
 * truecolor.manga link through StartApp.launch and finds the BookCaseFragment by its route tag. It
 * then polls the texts under that fragment's view with Screens.waitFor until the stub server's
 * answers and the local rows have arrived. History rows and favorites are seeded either before
 * launch or after it; after launch, the sign-in sync broadcast follows so the tab reloads. setUp
 * and tearDown bracket every test with Screens.useStubServer and StubServer.stop.
 */
package com.sysato.comic.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sysato.comic.activity.HistoryManagerActivity;
import com.sysato.comic.bookcase.R;
import com.sysato.comic.db.favorite.comic.FavoriteComicRepository;
import com.sysato.comic.models.ComicDetailResult;
import com.sysato.comic.view.MangaSlidingTabLayout;
import com.sysato.comic.main.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.dormenix.WebDialogs;
import start.StartApp;
import stubserver.StubServer;
import testsupport.Screens;

/** The bookcase dock tab, opened by the app's history link as the start opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookCaseFragmentTest {
    /**
     * Robolectric's application for this test instance; the broadcast in the history tests is sent
     * through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Paired with StubServer.stop in tearDown, so each test's requests meet a server set up
        // for that test alone.
        Screens.useStubServer();
        // Switched off before any launch, so every screen these tests start begins with the gender
        // hint disabled.
        WebDialogs.setShowGenderHint(app, false);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Finds the tab by the tag it was added under, the route string. It yields null, and the later
     * calls fail, if MainActivity has not added the bookcase.
     */
    private BookCaseFragment bookcase(Activity screen) {
        return (BookCaseFragment) ((MainActivity) screen).getSupportFragmentManager().findFragmentByTag("manga://app/bookcase");
    }

    @Test
    public void theHistoryLinkShowsTheComicsRead() {
        // Seeded before launch, so the history the tab loads on its first show already holds this
        // row.
        Screens.readInHistory(51, "Lantern Road");

        Activity screen = StartApp.launch("truecolor.manga://history", 8);

        assertEquals(MainActivity.class, screen.getClass());
        BookCaseFragment bookcase = bookcase(screen);
        assertTrue(bookcase.isVisible());
        // The rows load asynchronously, so the collected texts are polled rather than read once.
        assertTrue(Screens.waitFor(() -> Screens.texts(bookcase.requireView(), new ArrayList<>()).contains("Lantern Road")));
    }

    @Test
    public void theEditEntryOpensTheShownHistoryOnlyOnceItListsSomething() {
        Activity screen = StartApp.launch("truecolor.manga://history", 8);
        View edit = bookcase(screen).requireView().findViewById(R.id.book_bookcase_right_icon);
        // The empty history is shown (with the server's recommendation in place of a list).
        assertTrue(Screens.waitFor(() -> Screens.texts(bookcase(screen).requireView(), new ArrayList<>()).contains("Blade of Dawn")));
        // The edit entry stays unclickable while the history lists nothing. The recommendation
        // shown in its place does not count as a row.
        assertFalse(edit.isClickable());

        Screens.readInHistory(52, "Salt Harbor");
        // The sync-finish broadcast makes the tab reload, which picks up the row added after
        // launch.
        app.sendBroadcast(new Intent("broadcast_action_login_history_sync_finish"));
        // Clickability comes back only after that reload lists the row, so it is awaited before
        // the click.
        assertTrue(Screens.waitFor(edit::isClickable));
        edit.performClick();

        // Screens.nextStarted yields the activity intent the click started, which is checked for
        // its target and its type extra.
        Intent started = Screens.nextStarted();
        assertEquals(HistoryManagerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("0", started.getStringExtra("type"));
    }

    @Test
    public void anEmptyHistoryShowsTheMostReadWorkFromTheServer() {
        Activity screen = StartApp.launch("truecolor.manga://history", 8);

        View page = bookcase(screen).requireView();
        assertTrue(Screens.waitFor(() -> Screens.texts(page, new ArrayList<>()).contains("Blade of Dawn")));
    }

    /** The server's recommendation stays held once rows come (the sign-in sync's reload); each work read is listed once. */
    @Test
    public void eachWorkReadIsListedOnceBesideAHeldRecommendation() {
        Activity screen = StartApp.launch("truecolor.manga://history", 8);
        // The rows are looked up in the HistoryFragment child page, not in the whole bookcase
        // view.
        View list = historyPage(screen).requireView();
        assertTrue(Screens.waitFor(() -> Screens.texts(list, new ArrayList<>()).contains("Blade of Dawn")));

        Screens.readInHistory(1, "Harbor Lights");
        Screens.readInHistory(3, "The Quiet Library");
        // The broadcast reloads the list while the server's recommendation is already shown, which
        // is the case where rows could be repeated.
        app.sendBroadcast(new Intent("broadcast_action_login_history_sync_finish"));
        assertTrue(Screens.waitFor(() -> Screens.texts(list, new ArrayList<>()).contains("Harbor Lights")));

        List<String> shown = Screens.texts(list, new ArrayList<>());
        // Each title must occur exactly once. For example, a reload that appended the two rows to
        // a list already holding them would give a count of 2 here. The shown list is the failure
        // message.
        assertEquals(shown.toString(), 1, Collections.frequency(shown, "The Quiet Library"));
        assertEquals(1, Collections.frequency(shown, "Harbor Lights"));
    }

    @Test
    public void theFavoritesTabShowsTheFavoritedComics() throws Exception {
        ComicDetailResult.ComicDetail comic = new ComicDetailResult.ComicDetail();
        comic.id = 61;
        comic.title = "Moon Harbor";
        comic.episodesCount = 6;
        // The title and episode count are set so the favorites page has a row to draw. The id 61
        // is what isFavorite is polled with below.
        FavoriteComicRepository.saveComic(comic);
        // The repository stores it in the background, as the detail page's favorite button does.
        assertTrue(Screens.waitFor(() -> FavoriteComicRepository.isFavorite(61)));
        // Launching only after the save has landed keeps the favorites page from loading before
        // the row exists.
        Activity screen = StartApp.launch("truecolor.manga://favorite", 8);

        MangaSlidingTabLayout tabs = bookcase(screen).requireView().findViewById(R.id.book_bookcase_tab);
        ((View) tabs.getTitleView(BookCaseFragment.TAB_FAVORITE).getParent()).performClick();

        View page = bookcase(screen).requireView().findViewById(R.id.book_pager);
        assertTrue(Screens.waitFor(() -> Screens.texts(page, new ArrayList<>()).contains("Moon Harbor")));
    }

    @Test
    public void theDownloadLinkOpensTheDownloadsTab() {
        Activity screen = StartApp.launch("truecolor.manga://download", 8);

        ViewPager pager = bookcase(screen).requireView().findViewById(R.id.book_pager);
        // The download link must leave the pager on the page titled Downloads, read through the
        // adapter's title for the current item.
        assertEquals("Downloads", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
    }

    private HistoryFragment historyPage(Activity screen) {
        // Walks the bookcase's child fragments and returns the first HistoryFragment. It throws
        // AssertionError if there is none, so a wrong tab setup fails loudly instead of with a
        // null.
        for (Fragment page : bookcase(screen).getChildFragmentManager().getFragments()) {
            if (page instanceof HistoryFragment) {
                return (HistoryFragment) page;
            }
        }
        throw new AssertionError("no history page");
    }

    private ViewGroup historyTypeTabs(Activity screen) {
        return historyPage(screen).requireView().findViewById(R.id.type_tabs);
    }

    @Test
    public void theHistoryTypeChosenIsShownAgainNextTime() {
        Activity screen = StartApp.launch("truecolor.manga://history", 8);
        ViewGroup tabs = historyTypeTabs(screen);
        // The second type tab is checked to be Videos before it is tapped, so the test really
        // switches away from the first tab.
        assertEquals("Videos", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        // Finishing the screen and launching again shows whether the choice outlives the screen.
        screen.finish();

        ViewGroup again = historyTypeTabs(StartApp.launch("truecolor.manga://history", 8));
        // After relaunch the second tab must be selected and the first not, so the stored choice
        // is what decides the selection.
        assertTrue(again.getChildAt(1).isSelected());
        assertFalse(again.getChildAt(0).isSelected());
    }
}
