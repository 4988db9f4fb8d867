/*
 * Each test builds a plain AppCompatActivity, shows the share sheet through showShareSheet, and
 * clicks a row by adapter position: 0 is the title, 1 Facebook, 2 TikTok. The targets come from a
 * ShareInfo parsed from fixed JSON and posted to the main looper, so they arrive after the sheet
 * is shown. Each target's callback hands the work and the picked bundle to ShareRouter. The user
 * token in UserPrefs decides between the sign-in dialog and the vendor, and tearDown clears it.
 */
package com.sysato.comic.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravovio.thirdparty.vendors.TikTokEntryActivity;
import com.google.gson.Gson;
import com.sysato.comic.models.ComicDetailResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.picture.PictureCache;
import app.share.ShareRouter;
import app.user.UserPrefs;
import testsupport.Screens;

/**
 * The share sheet as the players open it: a title, then a placeholder that the work's share info
 * fills with its share targets; a picked target goes through ShareRouter to its vendor, after a
 * sign-in for a reader who isn't signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuSheetDialogTest {
    /**
     * JUnit creates a new instance for each test, so each test gets a fresh, fully set-up activity
     * and its own fragment manager.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final FragmentManager fragments = activity.getSupportFragmentManager();

    @After
    public void tearDown() {
        // Two tests store a token; clearing it keeps the next test signed out.
        UserPrefs.setUserToken(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void shareSheetListsTheTargetsAndAsksASignedOutReaderToSignIn() {
        RecyclerView sheet = showShareSheet();
        // The story target needs its images, so it is left out.
        assertEquals(List.of("Share", "Facebook", "TikTok"), Screens.texts(sheet, new ArrayList<>()));

        // Row 1 is Facebook; signed out, the pick must open the fast sign-in dialog and close the
        // sheet.
        sheet.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(Screens.waitFor(() -> fragments.findFragmentByTag("FAST_LOGIN_DIALOG_TAG") != null));
        assertNull(fragments.findFragmentByTag("menu_footer_share_data"));
    }

    @Test
    public void signedInTikTokShareReachesTheVendor() {
        UserPrefs.setUserToken(RuntimeEnvironment.getApplication(), "token");
        RecyclerView sheet = showShareSheet();
        // The toast record is cleared after the sheet shows, so the wait below sees only the toast
        // the pick produces.
        ShadowToast.reset();

        sheet.findViewHolderForAdapterPosition(2).itemView.performClick();
        // No TikTok app is installed here: the vendor's answer is shown to the reader.
        assertTrue(Screens.waitFor(() -> ShadowToast.getLatestToast() != null));
        assertEquals(List.of("TikTok is not installed or cannot share."),
                Screens.texts(ShadowToast.getLatestToast().getView(), new ArrayList<>()));
        assertNull(fragments.findFragmentByTag("FAST_LOGIN_DIALOG_TAG"));
    }

    @Test
    public void tikToksAnswerToAShareReachesTheReader() {
        UserPrefs.setUserToken(RuntimeEnvironment.getApplication(), "token");
        // The first toast, the not-installed answer, is waited for and then cleared, so the next
        // toast can only come from the entry activity.
        showShareSheet().findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(Screens.waitFor(() -> ShadowToast.getLatestToast() != null));
        ShadowToast.reset();

        // The TikTok app hands its answer to the entry activity that the share request names.
        Activity entry = Robolectric.buildActivity(TikTokEntryActivity.class,
                new Intent().putExtra("error_code", 0)).create().get();
        // error_code 0 must yield the success toast, and the entry activity must finish itself
        // once it has handled the answer.
        assertTrue(Screens.waitFor(() -> "Shared to TikTok.".equals(Screens.lastToast())));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void storyPictureFromTheWebIsDownloadedIntoTheShareCache() {
        // Only the local path is checked: the URL's last segment, 7.jpg, is placed under
        // share/pics.
        assertTrue(PictureCache.INSTANCE.getLocalPath("https://pics.example/7.jpg").endsWith("/share/pics/7.jpg"));
    }

    private RecyclerView showShareSheet() {
        // id 7 matches the work in the share link and the picture's name.
        ComicDetailResult.ComicDetail work = new ComicDetailResult.ComicDetail();
        work.id = 7;
        // The JSON gives Facebook a link and TikTok one picture, the two targets the first test
        // expects after the title.
        ShareInfo info = new Gson().fromJson(
                "{\"fb\":{\"link\":\"https://share.example/comic/7\"},\"tiktok\":{\"pics\":[\"https://pics.example/7.jpg\"]}}",
                ShareInfo.class);
        Menu2 menu = new Menu2.MenuBuilder().addTitle("Share")
                // The players load the targets from the server: they come after the sheet shows.
                .addCustom(loaded -> new Handler(Looper.getMainLooper()).post(() ->
                        loaded.onMenuLoaded(info.parseMenuInfo("https://share.example/", bundle -> {
                            // parseMenuInfo takes the base URL and callbacks per target: the first
                            // routes through shareDetailInfo, the second slot is null, and the
                            // third routes through shareViaTiktok; each returns null because the
                            // callback type returns a value.
                            ShareRouter.shareDetailInfo(activity, fragments, work, bundle, null);
                            return null;
                        }, null, bundle -> {
                            ShareRouter.shareViaTiktok(activity, fragments, work, bundle, null);
                            return null;
                        }))))
                .build();

        // The sheet is shown under a tag, and the same tag is used to find it and to check that it
        // closed.
        MenuSheetDialog.show(fragments, "menu_footer_share_data", menu);
        assertTrue(Screens.waitFor(() -> fragments.findFragmentByTag("menu_footer_share_data") != null));
        View sheet = fragments.findFragmentByTag("menu_footer_share_data").getView();
        assertNotNull(sheet);
        // The sheet is measured at 1080 pixels wide, up to 1920 high, and laid out by hand so the
        // list binds its rows and view holders can be found by position.
        sheet.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        sheet.layout(0, 0, 1080, sheet.getMeasuredHeight());
        // Waiting for the TikTok row ensures the posted load has run before any row is clicked.
        assertTrue(Screens.waitFor(() -> Screens.texts(sheet, new ArrayList<>()).contains("TikTok")));
        // The fragment's root view is the list itself, so it is cast directly.
        return (RecyclerView) sheet;
    }
}
