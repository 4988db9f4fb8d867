package media.ake.showfun;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import app.shared.base.store.VideoInfoRepository;
import media.ake.showfun.manager.AccountManager;
import media.ake.showfun.model.VideoInfo;
import media.ake.showfun.video.R;
import media.ake.showfun.video.recommendPage.VideoRecommendPageFragment;
import start.StartApp;

@RunWith(ShowFunTestRunner.class)
public class ShowFunRecommendPageTest {
    @Rule
    public final ShowFunServer server = new ShowFunServer();

    /**
     * The page after an episode ends (its factory, as the player opens it with its video): the
     * video and the others' cards from the server; a signed-in Collect collects it on the server,
     * which the page shows when it opens again.
     */
    @Test
    public void endedVideoIsCollectedFromItsRecommendPage() {
        AccountManager.INSTANCE.login("showfun-token-7001");
        AppCompatActivity home = (AppCompatActivity) ShowFunHomeTest.launchHome();
        // What the player's info sheet keeps of the video it plays.
        VideoInfo video = new Gson().fromJson("{\"video_id\":\"v1\",\"video_title\":\"Night Train\",\"collect_count\":5}", VideoInfo.class);
        VideoInfoRepository.INSTANCE.cacheVideoInfo(video);

        Fragment page = open(home, video);
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(page.requireView()).containsAll(
                List.of("Night Train", "Collect", "5", "You may also like", "Sea Story", "Paper Moon")));
        page.requireView().findViewById(R.id.recommend_header_collect).performClick();
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(page.requireView()).containsAll(List.of("Collected", "6")));

        Fragment again = open(home, video);
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(again.requireView()).contains("Collected"));
    }

    private static Fragment open(AppCompatActivity home, VideoInfo video) {
        Fragment page = VideoRecommendPageFragment.Companion.newInstance(video, null);
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }
}
