package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.PriorHostRules;
import com.bravovio.web.WebTasks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import api.RequestCodes;
import app.context.AppContext;
import app.home.model.ConfigResult;
import app.home.model.SimpleResult;

/**
 * The app's requests, pointed at the server stand-in by the app's own line rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppServerTest {
    @Before
    public void setUp() {
        AppContext.attachApplication(RuntimeEnvironment.getApplication());
        StubServer.start();
        PriorHostRules.registerRules(new String[]{StubServer.lineName()}, new String[][]{StubServer.lineRule()});
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void appConfigOfTheApiHostIsAnsweredByTheServer() {
        ConfigResult result = (ConfigResult) WebTasks.fetchSync(HttpRequest.get(RequestCodes.getApiBaseUrl() + "config/index"), ConfigResult.class);

        assertTrue(result.isSuccess());
        assertTrue(result.data.isMangaShowGood());
        assertTrue(StubServer.served().contains("app.comicreader.example/api/config/index"));
    }

    @Test
    public void loginWithAWrongPasswordIsRefusedAndWithTheRightOneAccepted() {
        String url = RequestCodes.getApiBaseUrl() + "users/login";
        SimpleResult wrong = (SimpleResult) WebTasks.fetchSync(HttpRequest.post(url)
                .addQuery("account", "reader1@comic.example").addQuery("password", "reading124"), SimpleResult.class);
        SimpleResult right = (SimpleResult) WebTasks.fetchSync(HttpRequest.post(url)
                .addQuery("account", "reader1@comic.example").addQuery("password", "reading123"), SimpleResult.class);

        assertFalse(wrong.isSuccess());
        assertEquals(1001, wrong.errorCode);
        assertTrue(right.isSuccess());
    }
}
