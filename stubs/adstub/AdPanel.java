// Shared by the ad SDK stand-ins (Unity Ads, AppLovin, Vungle, AppNext): the plain placeholder ad they
// lay over the activity, a labelled panel with a Close button. A video ad "plays" for PLAY_MILLIS and
// is then reported played to its end; a tap on the panel is a click; Close removes it.
package adstub;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class AdPanel {
    public static final long PLAY_MILLIS = 15000;

    /** What the panel reports to its SDK. */
    public interface Events {
        default void clicked() {
        }

        default void ended() {
        }

        void closed(boolean ended);
    }

    private AdPanel() {
    }

    /** Shows the panel; a video (video true) ends after PLAY_MILLIS, anything else counts as seen at once. */
    public static void show(Activity activity, String text, boolean video, Events events) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final boolean[] ended = {!video};
        final ViewGroup root = activity.findViewById(android.R.id.content);
        final FrameLayout panel = new FrameLayout(activity);
        panel.setBackgroundColor(Color.rgb(30, 50, 90));
        TextView label = new TextView(activity);
        label.setText("Ad: " + text);
        label.setTextColor(Color.WHITE);
        panel.addView(label, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        Button close = new Button(activity);
        close.setText("Close");
        panel.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        final Runnable end = () -> {
            ended[0] = true;
            events.ended();
        };
        panel.setOnClickListener(v -> events.clicked());
        close.setOnClickListener(v -> {
            handler.removeCallbacks(end);
            root.removeView(panel);
            events.closed(ended[0]);
        });
        root.addView(panel, new FrameLayout.LayoutParams(-1, -1));
        if (video) {
            handler.postDelayed(end, PLAY_MILLIS);
        }
    }
}
