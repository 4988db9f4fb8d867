package media.ake.showfun;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import media.ake.showfun.manager.AccountManager;
import start.StartApp;

@RunWith(ShowFunTestRunner.class)
public class ShowFunCollectTest {
    @Rule
    public final ShowFunServer server = new ShowFunServer();

    /** The home's collect tab lists the signed-in user's collected videos from the server, each with the episode last watched. */
    @Test
    public void collectTabListsCollectedVideos() throws Exception {
        AccountManager.INSTANCE.login("showfun-token-7001");
        Activity home = ShowFunHomeTest.launchHome();
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(home).contains("Following"));
        ShowFunHomeTest.tapTab(home, 3);
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(home).containsAll(List.of("Sea Story", "Paper Moon", "Not watched yet")));
    }
}
