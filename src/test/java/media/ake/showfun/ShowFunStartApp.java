package media.ake.showfun;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import base.common.route.Navigator;
import com.sysato.comic.apps.TestApp;
import core.network.request.ApiProvider;
import stubserver.StubServer;
import start.StartApp;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the second app (ShowFun) the way a user does: its manifest's launcher activity with its
 * real Application, or with -Duri=showfun://app/... the screen its router opens for that link. Its
 * server is the stand-in (stubs/stubserver, ShowFunArea), which the app's setting points at.
 * The screen it ends on is printed and drawn to target/showfun-start.png.
 * Run: mvn -q test -Dtest=ShowFunStartApp -Dsurefire.failIfNoSpecifiedTests=false [-Duri=showfun://app/...]
 */
@RunWith(ShowFunTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShowFunStartApp {

    @Test
    public void start() throws Exception {
        String uri = System.getProperty("uri", "");
        TestApp.decodePicturesInJava(RuntimeEnvironment.getApplication());
        ApiProvider.Companion.setBaseUrl(StubServer.start() + "/api.showfun.example/");
        Activity screen = uri.isEmpty() ? StartApp.launch(null, 8) : open(uri);
        System.out.println("== screen: " + screen.getClass().getName());
        for (String text : StartApp.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        File png = new File("target/showfun-start.png");
        StartApp.writePng(screen, png);
        System.out.println("== picture: " + png.getAbsolutePath());
    }

    private static Activity open(String uri) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (!Navigator.INSTANCE.open(app, uri)) {
            throw new IllegalStateException("ShowFun's router opens nothing for " + uri);
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> target = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(target, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }
}
