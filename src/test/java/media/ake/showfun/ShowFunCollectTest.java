/*
 * Drives the home screen's collect tab under the ShowFun runner, with the ShowFunServer rule
 * answering requests. Both tests sign in with a token, launch the home through ShowFunHomeTest's
 * helpers, and wait for the "Following" tab before tapping the tab at index 3. The second test
 * then finds the CollectFragment in the fragment tree, puts a listener on its list adapter and
 * refreshes the tab to record the range it inserts.
 */
package media.ake.showfun;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import media.ake.showfun.main.collect.CollectFragment;
import media.ake.showfun.manager.AccountManager;
import media.ake.showfun.playlist.VideoDataProvider;
import start.StartApp;

import static org.junit.Assert.assertArrayEquals;

@RunWith(ShowFunTestRunner.class)
public class ShowFunCollectTest {
    @Rule
    public final ShowFunServer server = new ShowFunServer();

    /** The home's collect tab lists the signed-in user's collected videos from the server, each with the episode last watched. */
    @Test
    public void collectTabListsCollectedVideos() throws Exception {
        AccountManager.INSTANCE.login("showfun-token-7001");
        Activity home = ShowFunHomeTest.launchHome();
        // The tabs come from the server, so tapping by index waits until the last tab's title is
        // shown.
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(home).contains("Following"));
        ShowFunHomeTest.tapTab(home, 3);
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(home).containsAll(List.of("Sea Story", "Paper Moon", "Not watched yet")));
    }

    /** A refreshed collect tab hands its page of videos to the player's list: inserted from the first place, all of them. */
    @Test
    public void refreshedTabHandsItsVideosToThePlayer() throws Exception {
        AccountManager.INSTANCE.login("showfun-token-7001");
        Activity home = ShowFunHomeTest.launchHome();
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(home).contains("Following"));
        ShowFunHomeTest.tapTab(home, 3);
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(home).containsAll(List.of("Sea Story", "Paper Moon")));
        CollectFragment tab = collectTab(((AppCompatActivity) home).getSupportFragmentManager());
        List<int[]> inserted = new ArrayList<>();
        // The $comic_app suffix is how Java sees a Kotlin internal member; the listener is set
        // before refreshList so it catches the refresh's insertion.
        tab.getCollectListAdapter$comic_app().setListener(new VideoDataProvider.Listener() {
            public void onRangeInserted(int positionStart, int itemCount) { inserted.add(new int[] {positionStart, itemCount}); }
            public void onLoadStateChanged(int state) { }
        });
        tab.refreshList();
        ShowFunHomeTest.waitFor(() -> !inserted.isEmpty());
        // The first insertion must start at position 0 and cover 2 items, the two videos the tab
        // showed.
        assertArrayEquals(new int[] {0, 2}, inserted.get(0));
    }

    /**
     * Searches depth first through each fragment's child manager and returns the first
     * CollectFragment found, or null.
     */
    private static CollectFragment collectTab(FragmentManager manager) {
        for (Fragment f : manager.getFragments()) {
            if (f instanceof CollectFragment) return (CollectFragment) f;
            CollectFragment inner = collectTab(f.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }
}
