package media.ake.showfun;

import android.app.Activity;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import media.ake.showfun.main.R;
import media.ake.showfun.main.widget.StyleSlidingTabLayout;
import media.ake.showfun.manager.AccountManager;
import start.StartApp;

@RunWith(ShowFunTestRunner.class)
public class ShowFunCollectTest {
    @Rule
    public final ShowFunServer server = new ShowFunServer();

    /**
     * The home's collect tab (a tap on the tab, not on its title's text, which takes no taps) lists
     * the signed-in user's collected videos from the server, each with the episode last watched.
     */
    @Test
    public void collectTabListsCollectedVideos() throws Exception {
        AccountManager.INSTANCE.login("showfun-token-7001");
        Activity home = ShowFunHomeTest.launchHome();
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(home).contains("Following"));
        ((View) ((StyleSlidingTabLayout) home.findViewById(R.id.tab_layout)).getTitleView(3).getParent()).performClick();
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(home).containsAll(List.of("Sea Story", "Paper Moon", "Not watched yet")));
    }
}
