/*
 * Robolectric test that saves one comic to the reading history through HistoryDb, runs
 * DormeNixSync against StubServer, and checks the single history record the server stored and the
 * local history count. Setup opens every content provider declared in the manifest before starting
 * StubServer and registering its host rule. The test then pumps the main looper until the sync
 * listener fires.
 */
package app.dormenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bravovio.web.PriorHostRules;
import com.sysato.comic.db.ComicHistoryProvider;
import com.sysato.comic.models.ComicDetailResult;
import stubserver.StubServer;

/** The reading history goes up to the stand-in server and the server's history comes down, as DormeNixSync runs it. */
@RunWith(RobolectricTestRunner.class)
public class HistorySyncTest {

    @Before
    public void server() throws Exception {
        // The system creates the manifest's providers when the process starts.
        for (ProviderInfo provider : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Acquiring and closing a client makes Robolectric create each provider, so
            // ComicHistoryProvider exists before the test uses it.
            RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
        StubServer.start();
        // Only the rule is registered here; the host is not promoted as it is in the favorite
        // tests.
        PriorHostRules.registerRules(new String[]{StubServer.lineName()}, new String[][]{StubServer.lineRule()});
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    @Test
    public void readComicIsSyncedToTheServer() throws Exception {
        ComicDetailResult.ComicDetail comic = new ComicDetailResult.ComicDetail();
        comic.id = 31;
        comic.title = "River Town";
        comic.author = "Ann";
        comic.imgUrl = "cover.png";
        comic.episodesCount = 20;
        HistoryDb.saveComicHistory(RuntimeEnvironment.getApplication(), comic, 4, 5, 2, 0f);

        AtomicBoolean done = new AtomicBoolean();
        // The listener may run off the test thread, so an AtomicBoolean carries the result. The
        // loop pumps the main looper every 20 ms, up to 500 times.
        DormeNixSync.startSyncWithListener(() -> done.set(true));
        for (int i = 0; i < 500 && !done.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.get());

        List<JsonObject> stored = StubServer.stored("histories");
        // Exactly one record must reach the server, with cartoon_id 31 and the saved title, and
        // the local history still holds one entry after the server's history comes down.
        assertEquals(1, stored.size());
        assertEquals(31, stored.get(0).get("cartoon_id").getAsInt());
        assertEquals("River Town", stored.get(0).get("name").getAsString());
        assertEquals(1, ComicHistoryProvider.getComicHistory().size());
    }
}
