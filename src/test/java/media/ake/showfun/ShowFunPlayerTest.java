package media.ake.showfun;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.exoplayer2.Player;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import base.common.route.Navigator;
import media.ake.showfun.comment.dialogfragment.CommentBottomSheetDialogFragment;
import media.ake.showfun.main.detail.DetailActivity;
import media.ake.showfun.manager.AccountManager;
import media.ake.showfun.model.VideoEpisode;
import media.ake.showfun.video.R;
import media.ake.showfun.video.episode.VideoEpisodeFragment;
import media.ake.showfun.video.episode.VideoEpisodeViewModel;
import media.ake.showfun.video.list.VideoListActivity;
import media.ake.showfun.video.player.PlayerFragment;
import media.ake.showfun.video.videoinfo.dialog.EpisodesListDialogFragment;
import start.StartApp;
import stubserver.StubServer;
import testsupport.Screens;

import static org.junit.Assert.assertEquals;

@RunWith(ShowFunTestRunner.class)
public class ShowFunPlayerTest {
    @Rule
    public final ShowFunServer server = new ShowFunServer();

    /**
     * A video detail's episode opens the player on that episode (the video and the episode from the
     * server); a signed-in viewer's like of it lands on the server and shows its count; its playlist button opens the episode
     * sheet; play puts the player in, which plays the episode's stream.
     */
    @Test
    public void detailEpisodeOpensThePlayerAndItsLikeLands() throws Exception {
        AccountManager.INSTANCE.login("showfun-token-7001");
        Activity detail = Robolectric.buildActivity(DetailActivity.class,
                Navigator.INSTANCE.intentOf(RuntimeEnvironment.getApplication(), "showfun://app/main/detail?video_id=1")).setup().get();
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(detail).contains("Episode 2"));
        clickText(detail.getWindow().getDecorView(), "Episode 2");

        Activity player = ShowFunPersonTest.next(VideoListActivity.class);
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(player).containsAll(List.of("Night Train", "Episode 2")));
        // The page has the episode's own data: coming after the like, that answer from before it would undo the like on the page.
        Fragment page = find(((FragmentActivity) player).getSupportFragmentManager(), VideoEpisodeFragment.class);
        Screens.await(new ViewModelProvider(page).get(VideoEpisodeViewModel.class).getCurrentEpisodeLiveData(), VideoEpisode.class);
        player.findViewById(R.id.like_container).performClick();
        ShowFunHomeTest.waitFor(() -> StubServer.stored("episode_likes").size() == 1);
        JsonObject like = StubServer.stored("episode_likes").get(0);
        assertEquals(List.of("102", "7001"), List.of(like.get("episode_id").getAsString(), like.get("user_id").getAsString()));
        // The like's animation brings its count.
        ShowFunHomeTest.waitFor(() -> "1".equals(((TextView) player.findViewById(R.id.like_num)).getText().toString()));

        // The playlist button opens the episode sheet with the video's episodes.
        player.findViewById(R.id.playlist).performClick();
        ShowFunHomeTest.waitFor(() -> {
            Fragment sheet = find(((FragmentActivity) player).getSupportFragmentManager(), EpisodesListDialogFragment.class);
            return sheet != null && sheet.getView() != null
                    && StartApp.visibleTexts(sheet.requireView()).containsAll(List.of("Episodes", "Night Train", "Episode 1", "Episode 3"));
        });

        // Play puts the player in: it asks for the episode's stream and its danmus, and plays the stream.
        player.findViewById(R.id.play_btn).performClick();
        ShowFunHomeTest.waitFor(() -> StubServer.served().containsAll(List.of(
                "api.showfun.example/api/video/play_info", "api.showfun.example/api/danmu/list")));
        PlayerFragment playing = (PlayerFragment) find(((FragmentActivity) player).getSupportFragmentManager(), PlayerFragment.class);
        // The silent stream plays through in moments here and starts again: the viewer taps the play button the moment
        // the player reports playing, which pauses it (nothing keeps playing after the test).
        boolean[] played = {false};
        Field exoPlayer = PlayerFragment.class.getDeclaredField("exoPlayer");
        exoPlayer.setAccessible(true);
        Player exo = (Player) exoPlayer.get(playing);
        exo.addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (isPlaying && !played[0]) {
                    played[0] = true;
                    player.findViewById(R.id.play_btn).performClick();
                }
            }
        });
        ShowFunHomeTest.waitFor(() -> played[0] && StubServer.served().contains("api.showfun.example/media/102.wav"));
        ShowFunHomeTest.waitFor(() -> !exo.getPlayWhenReady() && !playing.isPlaying());
        // The danmu switch hides the danmus over the video.
        player.findViewById(R.id.danmu_switcher_container).performClick();
        assertEquals(View.INVISIBLE, playing.requireView().findViewById(R.id.danmuku_view).getVisibility());
    }

    /** The player's Comment button opens the comments sheet of the episode's video, with its comments from the server. */
    @Test
    public void commentButtonOpensTheCommentSheet() {
        Activity player = Robolectric.buildActivity(VideoListActivity.class, Navigator.INSTANCE.intentOf(
                RuntimeEnvironment.getApplication(), "showfun://app/video/video_list?video_id=1&episode=0")).setup().get();
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(player).containsAll(List.of("Night Train", "Episode 1")));
        player.findViewById(R.id.comment_container).performClick();
        ShowFunHomeTest.waitFor(() -> {
            DialogFragment sheet = (DialogFragment) find(((FragmentActivity) player).getSupportFragmentManager(), CommentBottomSheetDialogFragment.class);
            return sheet != null && sheet.getDialog() != null && StartApp.visibleTexts(sheet.getDialog().getWindow().getDecorView())
                    .containsAll(List.of("Comments 2", "The last scene on the train!"));
        });
    }

    /** The player's share sheet, open when the system makes the screen again (a turn, a restore), closes: its entries are gone. */
    @Test
    public void shareSheetOpenWhenTheScreenIsMadeAgainCloses() {
        org.robolectric.android.controller.ActivityController<VideoListActivity> controller = Robolectric.buildActivity(
                VideoListActivity.class, Navigator.INSTANCE.intentOf(RuntimeEnvironment.getApplication(),
                        "showfun://app/video/video_list?video_id=1&episode=0")).setup();
        Activity player = controller.get();
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(player).containsAll(List.of("Night Train", "Episode 1")));
        player.findViewById(R.id.share_container).performClick();
        ShowFunHomeTest.waitFor(() -> {
            Fragment sheet = find(((FragmentActivity) player).getSupportFragmentManager(), media.ake.showfun.menu.MenuDialogFragment.class);
            return sheet != null && sheet.getView() != null;
        });
        FragmentActivity again = controller.recreate().get();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, find(again.getSupportFragmentManager(), media.ake.showfun.menu.MenuDialogFragment.class));
    }

    /** The home's first tab (Recommend) pages through the server's recommended videos, a video a page. */
    @Test
    public void homeRecommendTabPagesThroughTheServersVideos() {
        Activity home = ShowFunHomeTest.launchHome();
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(home).containsAll(List.of("Night Train", "Episode 1")));
        ViewPager2 pager = home.findViewById(R.id.video_list_pager);
        pager.setCurrentItem(1, false);
        ShowFunHomeTest.waitFor(() -> StartApp.visibleTexts(home).contains("Sea Story"));
    }

    /** The fragment of [type] among those [manager] holds, and theirs. */
    static Fragment find(FragmentManager manager, Class<? extends Fragment> type) {
        for (Fragment f : manager.getFragments()) {
            Fragment found = type.isInstance(f) ? f : f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the view that shows [text] (the nearest clickable one holding it). */
    private static void clickText(View root, String text) {
        java.util.ArrayList<View> views = new java.util.ArrayList<>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        View view = views.get(0);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }
}
