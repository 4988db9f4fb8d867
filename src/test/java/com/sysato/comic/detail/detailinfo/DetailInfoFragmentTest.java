/*
 * Signs a reader in and opens the info tab for work 1 through its route in GeneralActivity. The
 * test waits on the tab's recycler view for three things: the description text, a ComicListTask
 * row whose items include the also-like work "Petal Academy", and an EpisodeSyncTask row whose
 * items include the recommended "Blade of Dawn". Pressing q0 then likes the work. The test waits
 * for the "Liked" toast and checks that the first stored work_likes entry names work 1.
 */
package com.sysato.comic.detail.detailinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import androidx.recyclerview.widget.RecyclerView;

import com.sysato.comic.container.GeneralActivity;
import com.sysato.comic.detail.R;
import com.sysato.comic.detail.detailinfo.models.ApiCartoonsRecommendItem;
import com.sysato.comic.models.ApiCartoonContentAlsoLikesResult.ApiAlsoLikesResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.task.ComicListTask;
import app.task.EpisodeSyncTask;
import stubserver.StubServer;
import testsupport.Screens;

/** A work's newer info tab, opened by its route (manga://detail/detailInfo, hosted by GeneralActivity). */
@RunWith(RobolectricTestRunner.class)
public class DetailInfoFragmentTest {
    @Rule
    public final Screens.Session session = new Screens.Session();

    @Test
    public void theInfoTabShowsTheWorkWithTheWorksReadersAlsoLikeAndTheServersRecommendationsAndLikesIt() {
        Screens.signIn("reader1@comic.example", "reading123");
        GeneralActivity screen = session.open("manga://detail/detailInfo?cartoon_id=1", GeneralActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertTrue(Screens.waitFor(() -> Screens.texts(list, new ArrayList<>()).contains("Two lighthouse keepers write letters across the bay.")));
        // Screens.items gathers adapter items of the given class, and each section is polled on
        // its own, so the sections may fill in any order.
        assertTrue(Screens.waitFor(() -> Screens.items(list, ComicListTask.class).stream().anyMatch(row -> row.items.stream()
                .anyMatch(work -> "Petal Academy".equals(((ApiAlsoLikesResult) work).title)))));
        assertTrue(Screens.waitFor(() -> Screens.items(list, EpisodeSyncTask.class).stream().anyMatch(row -> row.items.stream()
                .anyMatch(work -> "Blade of Dawn".equals(((ApiCartoonsRecommendItem) work).getTitle())))));

        screen.findViewById(R.id.q0).performClick();
        assertTrue(Screens.waitFor(() -> "Liked".equals(Screens.lastToast())));
        // The like is read as the first stored entry, so it is expected to be the only like
        // recorded for this run.
        JsonObject like = StubServer.stored("work_likes").get(0);
        assertEquals(1, like.get("work_id").getAsInt());
    }
}
