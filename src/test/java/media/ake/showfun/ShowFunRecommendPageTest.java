package media.ake.showfun;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import base.common.route.Navigator;
import media.ake.showfun.manager.AccountManager;
import media.ake.showfun.video.R;
import media.ake.showfun.video.list.VideoListActivity;
import media.ake.showfun.video.recommendPage.VideoRecommendPageFragment;
import start.StartApp;

@RunWith(ShowFunTestRunner.class)
public class ShowFunRecommendPageTest {
    @Rule
    public final ShowFunServer server = new ShowFunServer();

    /**
     * The page after a video's last episode in the player: the video and the others' cards from the
     * server; a signed-in Collect collects it on the server, which the page shows when it opens again.
     */
    @Test
    public void endedVideoIsCollectedFromItsRecommendPage() throws Exception {
        AccountManager.INSTANCE.login("showfun-token-7001");
        // The stand-in's first video, which that user hasn't collected, and how many users have.
        JsonObject data = JsonParser.parseString(Files.readString(Path.of("stubs/stubserver/showfun.json"))).getAsJsonObject();
        JsonObject video = data.getAsJsonArray("videos").get(0).getAsJsonObject();
        long collectors = data.getAsJsonArray("users").asList().stream().filter(user -> user.getAsJsonObject().has("collects")
                && user.getAsJsonObject().getAsJsonArray("collects").contains(video.get("video_id"))).count();

        Fragment page = open(video);
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(page.requireView()).containsAll(
                List.of(video.get("video_title").getAsString(), "Collect", String.valueOf(collectors), "You may also like")));
        page.requireView().findViewById(R.id.recommend_header_collect).performClick();
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(page.requireView()).containsAll(List.of("Collected", String.valueOf(collectors + 1))));

        Fragment again = open(video);
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(again.requireView()).containsAll(List.of("Collected", String.valueOf(collectors + 1))));
    }

    /**
     * Opens the player on the video's last episode (with the end page after it) and, once a page of earlier episodes
     * has come in front of it (a programmatic turn before then lands on the episode that takes its position), turns
     * to the page after it.
     */
    private static Fragment open(JsonObject video) {
        Activity player = Robolectric.buildActivity(VideoListActivity.class, Navigator.INSTANCE.intentOf(RuntimeEnvironment.getApplication(),
                "showfun://app/video/video_list?video_id=" + video.get("video_id").getAsString()
                        + "&episode=" + (video.get("episode_count").getAsInt() - 1))).setup().get();
        ShowFunHomeTest.waitFor(() -> player.findViewById(R.id.episode_list_pager) != null
                && ((ViewPager2) player.findViewById(R.id.episode_list_pager)).getAdapter() != null
                && ((ViewPager2) player.findViewById(R.id.episode_list_pager)).getAdapter().getItemCount() > 2);
        ViewPager2 pager = player.findViewById(R.id.episode_list_pager);
        pager.setCurrentItem(pager.getAdapter().getItemCount() - 1, false);
        Fragment[] page = new Fragment[1];
        ShowFunHomeTest.waitFor(() -> (page[0] = ShowFunPlayerTest.find(((FragmentActivity) player).getSupportFragmentManager(),
                VideoRecommendPageFragment.class)) != null && page[0].getView() != null);
        return page[0];
    }
}
