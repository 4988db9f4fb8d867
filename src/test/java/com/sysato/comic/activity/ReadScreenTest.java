package com.sysato.comic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.drakeet.multitype.MultiTypeAdapter;
import com.sysato.comic.comic.R;
import com.sysato.comic.models.ComicDetailResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.comic.detail.PictureItem;
import app.dormenix.HistoryDb;
import app.navigation2.RouteLauncher;
import stubserver.StubServer;
import testsupport.Screens;

/** The comic reader, opened as RouteLauncher.launchComicReader opens it (manga://app/comic/read). */
@RunWith(RobolectricTestRunner.class)
public class ReadScreenTest {
    private ActivityController<ReadActivity> controller;

    @Before
    public void setUp() {
        Screens.useStubServer();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        StubServer.stop();
    }

    private ReadActivity open(int workId, int index) {
        RouteLauncher.launchComicReader(RuntimeEnvironment.getApplication(), workId, index, null, -1);
        Intent[] intent = new Intent[1];
        Screens.waitFor(() -> intent[0] != null || (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(ReadActivity.class.getName(), intent[0].getComponent().getClassName());
        controller = Robolectric.buildActivity(ReadActivity.class, intent[0]).setup();
        return controller.get();
    }

    /** The picture rows the reader's page list holds, in order. */
    private static List<PictureItem> pages(ReadActivity screen) {
        RecyclerView list = screen.findViewById(R.id.N);
        List<PictureItem> pages = new ArrayList<>();
        if (list.getAdapter() instanceof MultiTypeAdapter) {
            for (Object item : ((MultiTypeAdapter) list.getAdapter()).getItems()) {
                if (item instanceof PictureItem) {
                    pages.add((PictureItem) item);
                }
            }
        }
        return pages;
    }

    @Test
    public void showsTheEpisodePagesAndKeepsTheReadingInHistory() {
        ReadActivity screen = open(1, 2);
        assertTrue(Screens.waitFor(() -> pages(screen).size() == 3));
        assertTrue(pages(screen).get(0).imageData.imageUrl.endsWith("/pic/page/1_102_1.png"));
        assertTrue(pages(screen).get(2).imageData.imageUrl.endsWith("/pic/page/1_102_3.png"));

        controller.pause();
        ComicDetailResult.ComicDetail history = HistoryDb.queryComicHistory(RuntimeEnvironment.getApplication(), 1);
        assertNotNull(history);
        assertEquals(2, history.lastNaturalEpisode);
        assertEquals(102, history.lastEpisode);
    }
}
