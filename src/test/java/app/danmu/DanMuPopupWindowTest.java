/*
 * Builds a DanMuPopupWindow over a FrameLayout content view, with a Listener that records each
 * callback as a string, then shows it on one danmu three times: twice to click a view, once to let
 * five seconds pass. The recorded strings and isShowing are all the assertions read.
 */
package app.danmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.player.model.DanMuItemBase;
import app.player.model.DanMuRenderItem;

/** The danmu action popup over a touched danmu: its buttons act on that danmu and close the popup. */
@RunWith(RobolectricTestRunner.class)
public class DanMuPopupWindowTest {

    @Test
    public void copyAndReportActOnTheShownDanmuAndClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        List<String> calls = new ArrayList<>();
        DanMuPopupWindow popup = new DanMuPopupWindow(activity, new DanMuPopupWindow.Listener() {
            @Override public void onCopy(String text) { calls.add("copy " + text); }
            @Override public void onSeek(long id) { calls.add("seek " + id); }
            @Override public void onReport(Long time, Long id, String text) { calls.add("report " + time + " " + id + " " + text); }
            @Override public void onDismiss() { calls.add("dismiss"); }
        });
        // The report string below expects this item's time as 1500, its id as 7 and its text as
        // "nice scene".
        DanMuRenderItem item = new DanMuRenderItem(new DanMuItemBase(7L, 1500L, "nice scene", "", 1, 0, -1, 0, 0, 0, 1, 1));
        // Gives the danmu a 200 by 40 px rect starting at (100, 40), the rect the popup is shown
        // against.
        item.getRect().set(100f, 40f, 300f, 80f);

        popup.showAnchored(parent, item, 0);
        assertTrue(popup.isShowing());
        // The assertions expect this click to reach onCopy with the item's text and to close the
        // popup.
        popup.getContentView().findViewById(media.ake.base.player.R.id.h).performClick();
        assertEquals("copy nice scene", calls.get(0));
        assertFalse(popup.isShowing());

        // The copy closed the popup, so it is shown again before the next click.
        popup.showAnchored(parent, item, 0);
        popup.getContentView().findViewById(media.ake.base.player.R.id.f).performClick();
        assertTrue(calls.contains("report 1500 7 nice scene"));

        // Shown without a touch, it closes itself after five seconds.
        popup.showAnchored(parent, item, 0);
        // Advances the main looper's clock by five seconds with no click, so a delayed close has
        // had time to run.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(popup.isShowing());
    }
}
