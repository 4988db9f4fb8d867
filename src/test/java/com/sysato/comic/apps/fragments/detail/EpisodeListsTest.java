package com.sysato.comic.apps.fragments.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sysato.comic.container.GeneralActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.router.RouterFacade;
import testsupport.Screens;

/** The detail page's episode lists by titles, buttons and posters, opened by their routes (GeneralActivity hosts them). */
@RunWith(RobolectricTestRunner.class)
public class EpisodeListsTest {
    @Rule
    public final Screens.Session session = new Screens.Session();

    /** Opens the list's route for work 1 and returns its screen. */
    private GeneralActivity open(String list) {
        // Work 1 is the default, and its episodes run from "Chapter 1" to "Chapter 3".
        return open(list, 1);
    }

    private GeneralActivity open(String list, int workId) {
        // The list's name is the route's path segment and the work id goes in the cartoon_id query
        // parameter.
        RouterFacade.route(RuntimeEnvironment.getApplication(), "manga://detail/" + list + "?cartoon_id=" + workId);
        return session.started(GeneralActivity.class);
    }

    private static List<String> texts(GeneralActivity screen) {
        // Collects the texts of the whole window, so labels count wherever they appear on the
        // page.
        return Screens.texts(screen.getWindow().getDecorView(), new ArrayList<>());
    }

    @Test
    public void theTitleListShowsTheWorksEpisodesUnderTheirRange() {
        GeneralActivity screen = open("episodeTitleList");
        assertTrue(Screens.waitFor(() -> texts(screen).contains("Chapter 1") && texts(screen).contains("Chapter 3")));
    }

    @Test
    public void theButtonListShowsAButtonPerEpisode() {
        GeneralActivity screen = open("episodeButtonList");
        // The button list shows only the episode numbers as labels, so "1" and "3" stand for the
        // first and last episode.
        assertTrue(Screens.waitFor(() -> texts(screen).contains("1") && texts(screen).contains("3")));
    }

    @Test
    public void thePosterListShowsTheWorksEpisodes() {
        GeneralActivity screen = open("episodePosterList");
        assertTrue(Screens.waitFor(() -> texts(screen).contains("Chapter 1") && texts(screen).contains("Chapter 3")));
    }

    @Test
    public void aVideoEpisodePickedInTheRoutedListOpensThePlayerAtIt() {
        // Work 51 is a video work, so picking one of its episodes opens PlayListActivity instead
        // of a reader.
        GeneralActivity screen = open("episodeTitleList", 51);
        assertTrue(Screens.waitFor(() -> texts(screen).contains("Episode 2")));
        assertTrue(Screens.tapText(screen.getWindow().getDecorView(), "Episode 2"));

        Intent player = Screens.nextStarted();
        assertEquals(com.sysato.comic.apps.PlayListActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("51", player.getStringExtra("detail_id"));
        // "Episode 2" is sent as episode_id "1", and both ids are string extras.
        assertEquals("1", player.getStringExtra("episode_id"));
    }
}
