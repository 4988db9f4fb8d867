// Stand-in for the GDT ad SDK's splash: loads on the main looper and shows a plain placeholder in the given
// container (adstub.AdPanel's look, reported present); its Close dismisses it.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SplashAD {
    public SplashAD(Activity activity, ViewGroup container, String appId, String posId, SplashADListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            FrameLayout panel = new FrameLayout(activity);
            panel.setBackgroundColor(Color.rgb(30, 50, 90));
            TextView label = new TextView(activity);
            label.setText("Ad: splash " + posId);
            label.setTextColor(Color.WHITE);
            panel.addView(label, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
            Button close = new Button(activity);
            close.setText("Close");
            panel.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
            panel.setOnClickListener(v -> listener.onADClicked());
            close.setOnClickListener(v -> {
                container.removeView(panel);
                listener.onADDismissed();
            });
            container.addView(panel, new ViewGroup.LayoutParams(-1, -1));
            listener.onADPresent();
        });
    }
}
