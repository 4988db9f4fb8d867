package app.danmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.kuaishou.akdanmaku.ui.DanmakuView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.TreeSet;

import app.player.model.DanMuRenderItem;
import danmufilter.DanMuTextFilter;
import stubserver.StubServer;
import testsupport.Screens;

/** Danmaku over the video: an episode's bullet comments from the server, moving in at their play time. */
@RunWith(RobolectricTestRunner.class)
public class DanmuPresenterTest {
    private DanmakuView view;
    private DanmuPresenter presenter;

    @Before
    public void setUp() {
        Screens.useStubServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new DanmakuView(activity);
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 600);
        // As the inline player does: a presenter per view, started at the player's position.
        presenter = new DanmuPresenter(activity);
        presenter.attachView(view);
        presenter.setPosProvider(() -> 500L);
    }

    @After
    public void tearDown() {
        presenter.release();
        StubServer.stop();
    }

    /** The texts of the items drawn now, found by touching the view all over as a viewer would. */
    private Set<String> shownTexts() {
        view.draw(new Canvas(Bitmap.createBitmap(1080, 600, Bitmap.Config.ARGB_8888)));
        Set<String> texts = new TreeSet<>();
        for (int y = 5; y < 600; y += 10) {
            for (int x = 5; x < 1080; x += 10) {
                long now = SystemClock.uptimeMillis();
                presenter.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                DanMuRenderItem hit = presenter.getSelectedItem();
                if (hit != null) {
                    texts.add(hit.getData().getContent());
                }
            }
        }
        return texts;
    }

    /** Loads the episode's danmaku, then holds the video at 500 ms (paused, as the player pauses them) and looks. */
    private Set<String> loadAndShow(String episodeId) {
        presenter.loadDanmu(episodeId);
        Screens.waitFor(() -> !shownTexts().isEmpty());
        presenter.pause();
        presenter.seek(500L);
        return shownTexts();
    }

    @Test
    public void anEpisodesDanmakuUpToThePlayPositionAreShown() {
        Set<String> texts = loadAndShow("5101");

        assertTrue(texts.toString(), texts.contains("First!"));
        assertTrue(texts.toString(), texts.contains("What a start"));
        // Timed at 800 ms, after the play position; another episode's never show.
        assertFalse(texts.contains("Spoilers ahead"));
        assertFalse(texts.contains("Episode two already"));
    }

    @Test
    public void aBlockedTextIsNotShown() {
        assertTrue(presenter.addFilter(new DanMuTextFilter("51", "5101", 1L, 1L, "First", 0)));

        Set<String> texts = loadAndShow("5101");

        assertEquals("[What a start]", texts.toString());
    }
}
