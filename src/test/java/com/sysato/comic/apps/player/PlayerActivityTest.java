package com.sysato.comic.apps.player;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.SlidingTabLayout;
import com.sysato.comic.models.ComicDetailEpisodesResult.Episode;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testsupport.Screens;

/** The full-screen video player with the work's episodes in its tab: a tapped episode plays in the player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    @Rule
    public final Screens.Session session = new Screens.Session();
    private ActivityController<PlayerActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /** A shown row of the episode tab's list for another episode than this one, or null. */
    private static View otherEpisodeRow(View view, int playing) {
        if (view.getTag() instanceof Episode && ((Episode) view.getTag()).index != playing && view.isShown()) {
            return view;
        }
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            // The list shows the episodes that fit; the viewer scrolls to the last one.
            ((RecyclerView) view).scrollToPosition(((RecyclerView) view).getAdapter().getItemCount() - 1);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = otherEpisodeRow(((ViewGroup) view).getChildAt(i), playing);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    @Test
    public void anEpisodeTappedInTheEpisodeTabPlaysInThePlayer() {
        // The video work "Ocean Patrol" from its first episode, as the player's callers put it in the intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("detail_id", "51").putExtra("extra_episode_id", "0");
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity player = controller.get();
        View screen = player.getWindow().getDecorView();
        TextView title = player.findViewById(com.sysato.comic.video.R.id.title);
        assertTrue(title.getText().toString(), Screens.waitFor(() -> "Episode 1".contentEquals(title.getText())));
        // The viewer opens the episodes tab.
        SlidingTabLayout tabs = player.findViewById(com.sysato.comic.video.R.id.tab_layout);
        assertTrue(Screens.waitFor(() -> tabs.getTabCount() == 3));
        View tab = tabs.getTitleView(1);
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        View[] row = new View[1];
        assertTrue(Screens.waitFor(() -> (row[0] = otherEpisodeRow(screen, 1)) != null));
        String picked = ((Episode) row[0].getTag()).title;

        row[0].performClick();

        assertTrue(title.getText().toString(), Screens.waitFor(() -> picked.contentEquals(title.getText())));
    }
}
