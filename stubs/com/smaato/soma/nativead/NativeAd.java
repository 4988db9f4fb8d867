// Stand-in for the Smaato (SOMA) SDK's native ad: asyncLoadNewBanner() loads a plain placeholder ad at
// once (on the main looper) into the app's views: title, text and call to action; grey images (none
// fetched).
package com.smaato.soma.nativead;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smaato.soma.BaseView;

public class NativeAd extends BaseView {
    private Button ctaButton;
    private ImageView iconView;
    private ImageView mainImageView;
    private TextView textView;
    private TextView titleView;

    public NativeAd(Context context) {
        super(context);
    }

    public void setAdListener(com.smaato.soma.AdListenerInterface listener) {
        addAdListener(listener);
    }

    public void setClickToActionButton(Button button) {
        ctaButton = button;
    }

    public void setIconImageView(ImageView view) {
        iconView = view;
    }

    public void setMainImageView(ImageView view) {
        mainImageView = view;
    }

    public void setTextView(TextView view) {
        textView = view;
    }

    public void setTitleView(TextView view) {
        titleView = view;
    }

    /**
     * The layout is ignored here.
     */
    public void setMainLayout(RelativeLayout layout) {
    }

    public void asyncLoadNewBanner() {
        load(() -> {
            if (titleView != null) {
                titleView.setText("Ad");
            }
            if (textView != null) {
                textView.setText("Native ad");
            }
            if (ctaButton != null) {
                ctaButton.setText("Open");
            }
            if (iconView != null) {
                iconView.setBackgroundColor(Color.LTGRAY);
            }
            if (mainImageView != null) {
                mainImageView.setBackgroundColor(Color.LTGRAY);
            }
        });
    }

    /**
     * Does nothing here, so no impression is counted, unlike the Smaato SDK, which reports it for
     * the loaded ad.
     */
    public void registerImpression() {
    }
}
