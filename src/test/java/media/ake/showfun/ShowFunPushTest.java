/*
 * Robolectric test that hands a Firebase push message straight to the messaging service and
 * follows it to the screens it opens. The message's data map supplies the notification title, its
 * id through message_id, and the link to open through click_url. The test reads the notification
 * back from the shadow NotificationManager, takes the intent saved in its content PendingIntent,
 * and starts the splash with it. After the looper idles, it checks which activities the splash
 * started and in what order. No server rule is used here.
 */
package media.ake.showfun;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import com.google.firebase.messaging.RemoteMessage;
import media.ake.showfun.main.main.MainActivity;
import media.ake.showfun.main.person.PersonActivity;
import media.ake.showfun.push.MyFirebaseMessagingService;
import media.ake.showfun.splash.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(ShowFunTestRunner.class)
public class ShowFunPushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A push message becomes a notification; tapping it starts the app and opens its link. */
    @Test
    public void messageShowsNotificationThatOpensItsLink() {
        // setupService creates the service and runs its onCreate, so onMessageReceived is called
        // on a fully started service.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(Map.of("type", "notice", "title", "New episodes",
                "description", "Night Train episode 3 is out", "message_id", "42", "click_url", "showfun://app/main/person")));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is found under id 42, the number given as message_id, so that value
        // becomes the notification id.
        Notification notification = shadowOf(manager).getNotification(42);
        assertEquals("New episodes", shadowOf(notification).getContentTitle().toString());
        // The shadow of the PendingIntent returns the intent it wraps, which is what a tap would
        // send.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, tap).setup();
        // Idling runs the splash's posted work, which starts the home and the link's screen.
        shadowOf(Looper.getMainLooper()).idle();
        // the link's screen is started last, over the home
        assertEquals(PersonActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Each getNextStartedActivity call removes one recorded start, so this second call reads
        // the other screen the splash started.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
