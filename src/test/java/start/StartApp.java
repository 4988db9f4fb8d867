package start;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.bravovio.web.PriorHostRules;
import com.bravovio.web.WebTasks;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.sysato.comic.activity.GuideActivity;
import com.sysato.comic.activity.NewUserRecommendActivity;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a user does: the manifest's launcher activity, or with -Duri=... the
 * activity the manifest gives that link to, with the real Application, against the stand-in
 * server (stubs/stubserver, reached through the app's own line rules). Each activity the app
 * starts is started in turn; the screen it ends on is printed and drawn to target/start.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Duri=manga://...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /** Starts the stand-in server and points the app's hosts at it, as its line config does. */
    @Before
    public void startServer() {
        com.sysato.comic.apps.TestApp.decodePicturesInJava(RuntimeEnvironment.getApplication());
        StubServer.start();
        PriorHostRules.registerRules(new String[]{StubServer.lineName()}, new String[][]{StubServer.lineRule()});
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void start() throws Exception {
        String uri = System.getProperty("uri", "");
        Activity screen = launch(uri.isEmpty() ? null : uri, 8);
        // A first run asks for a gender, then offers hot works to add: both steps are taken as a user takes them.
        if (screen instanceof GuideActivity) {
            screen = tap(screen, com.sysato.comic.R.id.u, 8);
        }
        if (screen instanceof NewUserRecommendActivity) {
            screen = tap(screen, com.sysato.comic.R.id.b, 8);
        }
        // Drawn first: the texts are those of the screen as drawn, once its answers and pictures have landed.
        File png = new File("target/start.png");
        writePng(screen, png);
        System.out.println("== screen: " + screen.getClass().getName());
        for (String text : visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog over it:");
            for (String text : visibleTexts(dialog.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
        }
        System.out.println("== picture: " + png.getAbsolutePath());
    }

    /**
     * Starts the launcher activity (or the one that takes the link) and every activity it starts
     * after it, letting the main looper run for up to the given seconds per screen. Returns the
     * last activity that did not finish.
     */
    public static Activity launch(String uri, int seconds) {
        Application app = RuntimeEnvironment.getApplication();
        startProviders(app);
        Intent intent;
        if (uri == null) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) {
                throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity");
            }
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(app.getPackageName());
        }
        return follow(app, intent, seconds, null);
    }

    /** Taps a view of the screen once it shows (as NewUserRecommendActivity's list, after its answer) and follows what it starts. */
    public static Activity tap(Activity screen, int id, int seconds) {
        for (int i = 0; i < seconds * 10 && !screen.findViewById(id).isShown(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        screen.findViewById(id).performClick();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = null;
        for (int i = 0; i < seconds * 10 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            intent = shadowOf(app).getNextStartedActivity();
        }
        return follow(app, intent, seconds, screen.isFinishing() ? null : screen);
    }

    private static Activity follow(Application app, Intent intent, int seconds, Activity last) {
        for (int started = 0; intent != null && started < 10; started++) {
            Class<? extends Activity> target = targetOf(app, intent);
            if (target == null) {
                break;
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(target, intent).create();
            Activity activity = controller.get();
            // One that finished in onCreate is neither started nor shown, as the system does.
            if (!activity.isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
            System.out.println("-> " + target.getName() + (intent.getData() != null ? " " + intent.getData() : ""));
            if (!activity.isFinishing()) {
                last = activity;
            }
            intent = null;
            for (int i = 0; i < seconds * 10 && intent == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                intent = shadowOf(app).getNextStartedActivity();
                if (intent == null && activity.isFinishing()) {
                    // What a closed screen starts next may wait on an answer from the server.
                    java.util.concurrent.locks.LockSupport.parkNanos(100_000_000L);
                }
            }
            if (activity.isFinishing() && last == activity) {
                last = null;
            }
        }
        if (last == null) {
            throw new IllegalStateException("no screen stayed open");
        }
        shadowOf(Looper.getMainLooper()).idle();
        return last;
    }

    /** The system creates the manifest's providers when the process starts (androidx.startup's sets up WorkManager). */
    public static void startProviders(Application app) {
        try {
            ProviderInfo[] providers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (int i = 0; providers != null && i < providers.length; i++) {
                ContentProviderClient client = app.getContentResolver()
                        .acquireContentProviderClient(providers[i].authority.split(";")[0]);
                if (client != null) {
                    client.close();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> targetOf(Application app, Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || info.activityInfo == null) {
                System.out.println("-> nothing in the app takes " + intent);
                return null;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            return (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            System.out.println("-> not built: " + component.getClassName());
            return null;
        }
    }

    /** The texts of the shown text views, in the order of the view tree. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The texts of the shown text views under [root] (a dialog's window, say), in tree order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static boolean picturesLanded(View view) {
        Object hierarchy = view instanceof DraweeView && view.isShown() && ((DraweeView<?>) view).getController() != null
                ? ((DraweeView<?>) view).getHierarchy() : null;
        if (hierarchy instanceof GenericDraweeHierarchy && !((GenericDraweeHierarchy) hierarchy).hasImage()) {
            return false;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (!picturesLanded(((ViewGroup) view).getChildAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static void writePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // What the screen asks the server for, and the pictures it fetches, land from other threads: the screen is
        // drawn once no request is in flight and each shown picture has landed (or after ten seconds). A picture
        // fades in from the first frame that draws it (Fresco's 300 ms), and the host draws no frames: the screen
        // is drawn once, the clock let past the fade, and drawn again.
        Field requests = WebTasks.class.getDeclaredField("pendingTasks");
        requests.setAccessible(true);
        for (int i = 0; i < 100 && (i == 0 || !((Map<?, ?>) requests.get(null)).isEmpty() || !picturesLanded(root)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        root.draw(canvas);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        bitmap.eraseColor(0);
        root.draw(canvas);
        // A dialog showing over the screen is drawn over it, centred, as the window manager places it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            window.measure(View.MeasureSpec.makeMeasureSpec(width * 9 / 10, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            canvas.drawColor(0x99000000);
            canvas.translate((width - window.getMeasuredWidth()) / 2f, (height - window.getMeasuredHeight()) / 2f);
            window.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
