package com.sysato.comic.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.account2.UserSession;
import app.comic.VideoDetailFragment;
import app.player3.PlayerFragment;
import stubserver.StubServer;
import testsupport.Screens;

/** The swipe video player, opened through its route: a page per video work, its episode playing inline. */
@RunWith(RobolectricTestRunner.class)
// The catalogue's test plays before the routed video's, which finds the first-time guide still to go through;
// the priced episode's test goes before both, while no page of it has been seen, and its purchase after the work's
// page's (the app then keeps it unlocked, its history at it); the ended episode's goes last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayListActivityTest {
    private ActivityController<PlayListActivity> controller;

    @Before
    public void setUp() {
        Screens.useStubServer();
        // A viewer who has not seen the first-time guide (the app's preferences outlive a test here).
        app.settings.GuideSettings.INSTANCE.setState(1);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        UserSession.getInstance().setAccessToken(RuntimeEnvironment.getApplication(), null);
        StubServer.stop();
    }

    private PlayListActivity open(String uri) {
        controller = Screens.open(uri, PlayListActivity.class);
        return controller.get();
    }

    private static VideoDetailFragment page(PlayListActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoDetailFragment && fragment.isResumed()) {
                return (VideoDetailFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void aDetailIdThatIsNoNumberShowsTheErrorWithTheIdAndLoadsNothing() {
        PlayListActivity activity = open("manga://app/player?detail_id=abc");
        shadowOf(Looper.getMainLooper()).idle();
        View error = activity.findViewById(com.sysato.comic.video.R.id.playlist_error_view);
        assertEquals(View.VISIBLE, error.getVisibility());
        List<String> texts = Screens.texts(error, new ArrayList<>());
        assertTrue(texts.toString(), texts.get(0).endsWith("(abc)"));
        androidx.viewpager2.widget.ViewPager2 pager = activity.findViewById(com.sysato.comic.video.R.id.video_pager);
        assertEquals(null, pager.getAdapter());
    }

    /** The episode plays on the page, or its watch time reached the server (its two-second stream may have ended). */
    private static boolean played(VideoDetailFragment page, int episodeId) {
        for (Fragment child : page.getChildFragmentManager().getFragments()) {
            if (child instanceof PlayerFragment && ((PlayerFragment) child).isPlaying()) {
                return true;
            }
        }
        return StubServer.stored("watch_times").stream().anyMatch(
                t -> t.get("episode_id").getAsInt() == episodeId && t.get("type").getAsInt() == 2);
    }

    /** Goes through the first-time guide's two steps, as the viewer does before the first inline play. */
    private static void passGuide(PlayListActivity activity) {
        assertTrue(Screens.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("TAG_GUIDE_TIP") != null));
        DialogFragment guide = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG_GUIDE_TIP");
        guide.requireView().findViewById(com.sysato.comic.video.R.id.top_bar).performClick();
        guide.requireView().findViewById(com.sysato.comic.video.R.id.bottom_bar).performClick();
    }

    @Test
    public void aPricedEpisodeShowsThePayPanelAndDoesNotPlay() {
        // The episode after the third of the routed work, its fourth, costs 10 coins.
        PlayListActivity activity = open("truecolor.manga://readEpisode/2/52/3");
        assertTrue(Screens.waitFor(() -> page(activity) != null && page(activity).getEpisode() != null));
        VideoDetailFragment page = page(activity);
        assertEquals(5204, page.getEpisode().id);
        // The viewer leaves the app and comes back while the episode's price is still being checked.
        controller.pause().resume();
        View payPanel = page.requireView().findViewById(com.sysato.comic.video.R.id.videoplayer_pay_container);
        assertTrue(Screens.waitFor(() -> payPanel.getVisibility() == View.VISIBLE));
        for (Fragment child : page.getChildFragmentManager().getFragments()) {
            assertTrue(child + " plays", !(child instanceof PlayerFragment));
        }
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("TAG_GUIDE_TIP"));
    }

    @Test
    public void anEpisodeTappedOnTheWorksPagePlaysAndTheHistoryListsIt() {
        // A viewer who has seen the first-time guide opens Cat Cafe Diaries' page (its history, left by the priced
        // episode's test, is at the fourth) and taps the second episode in its episodes tab.
        app.settings.GuideSettings.INSTANCE.setState(0);
        app.navigation.CommentRouter.openDetail(RuntimeEnvironment.getApplication(), 52, "");
        if (!app.dormenix.ComicCache.isCached(52)) {
            assertTrue(Robolectric.buildActivity(DetailActivity.class, Screens.nextStarted()).create().get().isFinishing());
        }
        ActivityController<DetailActivity> detail = Screens.started(DetailActivity.class);
        try {
            View screen = detail.get().getWindow().getDecorView();
            detail.get().findViewById(com.sysato.comic.R.id.detail_episode_text_root_view).performClick();
            assertTrue(Screens.waitFor(() -> Screens.texts(screen, new ArrayList<>()).contains("Episode 2")));
            assertTrue(Screens.tapText(screen, "Episode 2"));
            controller = Screens.started(PlayListActivity.class);
        } finally {
            detail.destroy();
        }
        PlayListActivity activity = controller.get();
        assertTrue(Screens.waitFor(() -> page(activity) != null && page(activity).getEpisode() != null));
        VideoDetailFragment page = page(activity);
        assertEquals(5202, page.getEpisode().id);
        // The video history (the list of Bookcase, History, Videos) has the work at that episode, its count beside it.
        // Read off the main thread, as Room requires.
        assertTrue(Screens.waitFor(() -> java.util.concurrent.CompletableFuture.supplyAsync(
                app.videohistory.HistoryRepository::getAllHistory).join().stream().anyMatch(
                h -> h.id == 52 && h.lastEpisode == 1 && "Episode 2".equals(h.episodeTitle) && h.episodesCount == 4)));
        assertTrue(Screens.waitFor(() -> played(page, 5202)));
    }

    @Test
    public void thePricedEpisodePlaysOnceASignedInReaderBuysItWithTheFirstPayButton() {
        // Reader One (120 coins), who has seen the first-time guide, opens the priced fourth episode of Cat Cafe Diaries
        // and taps its first pay button.
        app.settings.GuideSettings.INSTANCE.setState(0);
        Screens.signIn("reader1@comic.example", "reading123");
        PlayListActivity activity = open("truecolor.manga://readEpisode/2/52/3");
        assertTrue(Screens.waitFor(() -> page(activity) != null && page(activity).getEpisode() != null));
        VideoDetailFragment page = page(activity);
        View payPanel = page.requireView().findViewById(com.sysato.comic.video.R.id.videoplayer_pay_container);
        assertTrue(Screens.waitFor(() -> payPanel.getVisibility() == View.VISIBLE
                && Screens.texts(payPanel, new ArrayList<>()).contains("10 coins to unlock")));
        assertTrue(Screens.tapText(payPanel, "10 coins to unlock"));
        // The tap's click report names the work and its kind (read off the main thread, as Room requires).
        assertTrue(Screens.waitFor(() -> java.util.concurrent.CompletableFuture.supplyAsync(
                () -> com.bravovio.report.db.SpmReportDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication())
                        .getDao().getRecords(5000)).join().stream().anyMatch(
                r -> r.getSpmid().startsWith("main.episode_pay.") && r.getPrivateData() != null
                        && r.getPrivateData().contains("\"cartoon_id\":52")
                        && r.getPrivateData().contains("\"content_type\":\"video\""))));
        // The episode is bought with 10 of the reader's coins and plays on the page.
        assertTrue(Screens.waitFor(() -> StubServer.stored("users").get(0).get("balance").getAsInt() == 110));
        assertTrue(Screens.waitFor(() -> played(page, 5204)));
        assertEquals(View.GONE, payPanel.getVisibility());
    }

    @Test
    public void theRoutedVideoShowsItsEpisodeAndPlaysItInline() {
        PlayListActivity activity = open("manga://app/player?detail_id=51");
        assertTrue(Screens.waitFor(() -> page(activity) != null && page(activity).getEpisode() != null));
        VideoDetailFragment page = page(activity);
        List<String> texts = new ArrayList<>();
        // The page binds the work's and the episode's titles as their data comes.
        assertTrue(texts.toString(), Screens.waitFor(() -> {
            texts.clear();
            Screens.texts(page.requireView(), texts);
            return texts.contains("Ocean Patrol") && texts.contains(page.getEpisode().title);
        }));

        // The volume icon follows the device's media volume (StreamVolumeManager); its click mutes the videos.
        ImageView volume = page.requireView().findViewById(com.sysato.comic.video.R.id.global_volume);
        setMusicVolume(activity, 5);
        assertEquals(com.sysato.comic.video.R.drawable.ic_volume_open_with_shadow, iconOf(volume));
        setMusicVolume(activity, 0);
        assertEquals(com.sysato.comic.video.R.drawable.ic_volume_close_with_shadow, iconOf(volume));
        setMusicVolume(activity, 5);
        try {
            volume.performClick();
            assertEquals(com.sysato.comic.video.R.drawable.ic_volume_close_with_shadow, iconOf(volume));
            volume.performClick();
            assertEquals(com.sysato.comic.video.R.drawable.ic_volume_open_with_shadow, iconOf(volume));
        } finally {
            media.ake.base.player.overlay.PlayerOverlay.Companion.setGlobalMuted(false);
        }

        // The first inline play shows the guide; the viewer goes through it and the episode plays (its stream lasts
        // two seconds, which a busy machine may see end: the page reports the watch time of every stop after playing,
        // so a report for the episode on the server tells it played).
        passGuide(activity);
        int episodeId = page.getEpisode().id;
        assertTrue(Screens.waitFor(() -> played(page, episodeId)));

        // The overlay's danmaku switch turns the danmaku off, and on again.
        View danmuSwitch = page.requireView().findViewById(com.sysato.comic.video.R.id.danmu_switcher_container);
        danmuSwitch.performClick();
        assertEquals(false, app.player3.DanmuSwitch.INSTANCE.isDanmuEnabled());
        danmuSwitch.performClick();
        assertEquals(true, app.player3.DanmuSwitch.INSTANCE.isDanmuEnabled());
    }

    @Test
    public void theCatalogueListsTheEpisodesAndThePickedOnePlaysOnThePage() {
        // A viewer who has seen the first-time guide: the episodes play at once.
        app.settings.GuideSettings.INSTANCE.setState(0);
        PlayListActivity activity = open("manga://app/player?detail_id=51");
        assertTrue(Screens.waitFor(() -> page(activity) != null && page(activity).getEpisode() != null));
        VideoDetailFragment page = page(activity);
        page.requireView().findViewById(com.sysato.comic.video.R.id.playlist).performClick();
        List<String> rows = new ArrayList<>();
        assertTrue(Screens.waitFor(() -> {
            DialogFragment catalogue = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("video_catalog_dialog");
            rows.clear();
            return catalogue != null && catalogue.getView() != null
                    && Screens.texts(catalogue.requireView(), rows).contains("Episode 3");
        }));
        assertEquals(Arrays.asList("Episode 1", "Episode 2", "Episode 3"), rows);
        DialogFragment catalogue = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("video_catalog_dialog");
        androidx.recyclerview.widget.RecyclerView list = catalogue.requireView().findViewById(com.sysato.comic.video.R.id.recycler_view);
        // The row of another episode than the one playing.
        int picked = page.getEpisode().id == 5103 ? 1 : 2;
        list.getChildAt(picked).performClick();
        assertTrue(Screens.waitFor(() -> page.getEpisode().id == 5101 + picked));
        assertTrue(Screens.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("video_catalog_dialog") == null));
    }

    @Test
    public void whenAnEpisodeEndsTheNextOnePlaysOnThePage() {
        // A viewer who has seen the first-time guide opens the second episode (5102); its stream soon ends.
        app.settings.GuideSettings.INSTANCE.setState(0);
        open("truecolor.manga://readEpisode/2/51/1");
        // The page reports the watch time of every stop after playing, under the episode that played: the second's
        // when it ends, then the third's, which tells it played next.
        for (int episodeId : new int[] {5102, 5103}) {
            assertTrue("" + episodeId, Screens.waitFor(() -> StubServer.stored("watch_times").stream().anyMatch(
                    t -> t.get("episode_id").getAsInt() == episodeId && t.get("type").getAsInt() == 2)));
        }
    }

    @Test
    public void whenTheViewerDoubleTapsTheVideoItsLikeBurstOutlivesTheScreenBeingMadeAgain() {
        app.settings.GuideSettings.INSTANCE.setState(0);
        PlayListActivity activity = open("manga://app/player?detail_id=51");
        assertTrue(Screens.waitFor(() -> page(activity) != null && page(activity).getEpisode() != null));
        VideoDetailFragment page = page(activity);
        View overlay = ((android.view.ViewGroup) page.requireView().findViewById(
                com.sysato.comic.video.R.id.videoplayer_overlay_container)).getChildAt(0);
        // Two taps on the video, 100 ms apart: the heart of the like shows where they landed.
        long at = android.os.SystemClock.uptimeMillis();
        for (long down : new long[] {at, at + 100}) {
            overlay.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
            overlay.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        }
        page.getChildFragmentManager().executePendingTransactions();
        assertTrue(page.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof app.loading.LoadingHelper.LoadingFragment));
        // While it plays, the system makes the screen again (as after its process was ended in the background): the
        // screen comes back with the video's page.
        PlayListActivity again = controller.recreate().get();
        assertTrue(Screens.waitFor(() -> Screens.texts(again.getWindow().getDecorView(), new ArrayList<>()).contains("Ocean Patrol")));
    }

    @Test
    public void whenTheViewerSwipesPastTheLastVideoNoMoreVideosShow() {
        PlayListActivity activity = open("manga://app/player?detail_id=51");
        androidx.viewpager2.widget.ViewPager2 pager = activity.findViewById(com.sysato.comic.video.R.id.video_pager);
        assertTrue(Screens.waitFor(() -> page(activity) != null && pager.getAdapter().getItemCount() > 1));
        // A swipe to the last video asks for the next page, which is empty: the list then ends with the no-more page.
        int last = pager.getAdapter().getItemCount() - 1;
        pager.setCurrentItem(last, true);
        assertTrue(Screens.waitFor(() -> pager.getAdapter().getItemCount() == last + 2));
        pager.setCurrentItem(last + 1, true);
        assertTrue(Screens.waitFor(() -> pager.getCurrentItem() == last + 1
                && Screens.texts(pager, new ArrayList<>()).contains("No more videos")));
    }

    private static void setMusicVolume(PlayListActivity activity, int level) {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
        activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int iconOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
