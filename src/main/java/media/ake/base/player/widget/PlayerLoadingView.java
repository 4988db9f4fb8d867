/*
 * Lottie animation view used as a player loading indicator. Its constructor builds a Handler whose
 * callback makes the view VISIBLE for message code 100001 and GONE for 100002, leaving it
 * unchanged for any other code.
 */
package media.ake.base.player.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;

public class PlayerLoadingView extends LottieAnimationView {

    public PlayerLoadingView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        // This Handler constructor binds to the calling thread's Looper, so the view must be
        // created on a thread that has one.
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case 100001:
                        PlayerLoadingView.this.setVisibility(VISIBLE);
                        break;
                    case 100002:
                        PlayerLoadingView.this.setVisibility(GONE);
                        break;
                    default:
                        break;
                }
                // Returning true for every code, unknown ones included, marks the message as
                // handled.
                return true;
            }
        });
    }

}
