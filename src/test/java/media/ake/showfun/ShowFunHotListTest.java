package media.ake.showfun;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import media.ake.showfun.main.R;
import media.ake.showfun.main.widget.StyleSlidingTabLayout;
import media.ake.showfun.manager.AccountManager;
import start.StartApp;

import static org.junit.Assert.assertEquals;

@RunWith(ShowFunTestRunner.class)
public class ShowFunHotListTest {
    @Rule
    public final ShowFunServer server = new ShowFunServer();

    /**
     * The home's Hot tab shows its first tab's cards from the server; a card's Collect, signed in,
     * collects the video on the server, which the cards show on the next start.
     */
    @Test
    public void hotCardsShowAndCollect() throws Exception {
        AccountManager.INSTANCE.login("showfun-token-7001");
        Activity home = openHot();
        TextView collect = home.findViewById(R.id.hot_card_collect);
        assertEquals("Collect", collect.getText().toString());
        collect.performClick();
        ShowFunHomeTest.waitFor(() -> "Collected".contentEquals(((TextView) home.findViewById(R.id.hot_card_collect)).getText()));
        home.finish();
        Activity again = openHot();
        ShowFunHomeTest.waitFor(() -> "Collected".contentEquals(((TextView) again.findViewById(R.id.hot_card_collect)).getText()));
    }

    /** A tag tapped in the Hot page's bar, on the home's dark background, turns white. */
    @Test
    public void tappedTagIsWhiteOnTheDarkPage() throws Exception {
        StyleSlidingTabLayout tags = openHot().findViewById(R.id.tabs);
        assertEquals("New", tags.getTitleView(1).getText().toString());
        ((View) tags.getTitleView(1).getParent()).performClick();
        ShowFunHomeTest.waitFor(() -> tags.getTitleView(1).getTextSize() > tags.getTitleView(0).getTextSize());
        assertEquals(Color.WHITE, tags.getTitleView(1).getCurrentTextColor());
    }

    private static Activity openHot() throws InterruptedException {
        Activity home = ShowFunHomeTest.launchHome();
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(home).contains("Hot"));
        ShowFunHomeTest.tapTab(home, 1);
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(home).containsAll(List.of("This week's favourites", "Night Train")));
        return home;
    }
}
