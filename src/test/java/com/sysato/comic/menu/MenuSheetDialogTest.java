package com.sysato.comic.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sysato.comic.models.ComicDetailResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.share.ShareRouter;
import testsupport.Screens;

/**
 * The share sheet as the players open it: a title, then a placeholder that the work's share info
 * fills with its share targets; a reader who isn't signed in who picks Facebook is asked to sign in.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuSheetDialogTest {

    @Test
    public void shareSheetListsTheTargetsAndAsksASignedOutReaderToSignIn() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        ComicDetailResult.ComicDetail work = new ComicDetailResult.ComicDetail();
        work.id = 7;
        ShareInfo info = new Gson().fromJson(
                "{\"fb\":{\"link\":\"https://share.example/comic/7\"},\"tiktok\":{\"videos\":[\"https://video.example/7.mp4\"]}}",
                ShareInfo.class);
        Menu2 menu = new Menu2.MenuBuilder().addTitle("Share")
                // The players load the targets from the server: they come after the sheet shows.
                .addCustom(loaded -> new Handler(Looper.getMainLooper()).post(() ->
                        loaded.onMenuLoaded(info.parseMenuInfo("https://share.example/", bundle -> {
                            ShareRouter.shareDetailInfo(activity, fragments, work, bundle, null);
                            return null;
                        }, null, null))))
                .build();

        MenuSheetDialog.show(fragments, "menu_footer_share_data", menu);
        assertTrue(Screens.waitFor(() -> fragments.findFragmentByTag("menu_footer_share_data") != null));
        View sheet = fragments.findFragmentByTag("menu_footer_share_data").getView();
        assertNotNull(sheet);
        sheet.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        sheet.layout(0, 0, 1080, sheet.getMeasuredHeight());
        Screens.waitFor(() -> Screens.texts(sheet, new ArrayList<>()).contains("TikTok"));
        List<String> texts = Screens.texts(sheet, new ArrayList<>());
        // The story target needs its images, so it is left out.
        assertEquals(List.of("Share", "Facebook", "TikTok"), texts);

        RecyclerView list = (RecyclerView) sheet;
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(Screens.waitFor(() -> fragments.findFragmentByTag("FAST_LOGIN_DIALOG_TAG") != null));
        assertNull(fragments.findFragmentByTag("menu_footer_share_data"));
    }
}
