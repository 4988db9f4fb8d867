// Stand-in for the Batmobi ad SDK's banner (see EtapLib): a plain placeholder banner (its placement id
// as text; nothing fetched); a tap is reported as a click.
package com.briratia;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class EtapBanner {
    private final TextView view;

    EtapBanner(Context context, String text, final IAdListener listener) {
        view = new TextView(context);
        view.setText("Ad: " + text);
        view.setBackgroundColor(Color.rgb(30, 50, 90));
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(v -> listener.onAdClicked());
    }

    public View getView() {
        return view;
    }
}
