// Stand-in for the Pollfish survey SDK. initWith() "receives" a survey at once (reported on the main
// looper); show() covers the activity with a plain placeholder survey panel with a Close button and a
// "Finish survey" button. Finishing reports the survey completed, then closed; Close reports only the
// close, so a survey closed unanswered is not completed. No network is used.
package com.pollfish.main;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pollfish.classes.SurveyInfo;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishCompletedSurveyListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishReceivedSurveyListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.interfaces.PollfishUserRejectedSurveyListener;

public final class PollFish {
    private static Activity activity;
    private static ParamsBuilder params;
    private static SurveyInfo survey;
    private static FrameLayout panel;

    private PollFish() {
    }

    public static final class ParamsBuilder {
        private final String apiKey;
        private PollfishReceivedSurveyListener receivedListener;
        private PollfishCompletedSurveyListener completedListener;
        private PollfishOpenedListener openedListener;
        private PollfishClosedListener closedListener;

        public ParamsBuilder(String apiKey) {
            this.apiKey = apiKey;
        }

        /**
         * The flag is ignored here; the panel appears only through show(), while the Pollfish SDK
         * uses custom mode to decide whether it shows its own survey indicator.
         */
        public ParamsBuilder customMode(boolean customMode) {
            return this;
        }

        /**
         * Dropped here, as are the not-available and rejected listeners below, so those outcomes
         * are never reported, unlike the Pollfish SDK, which calls them when they happen.
         */
        public ParamsBuilder pollfishUserNotEligibleListener(PollfishUserNotEligibleListener listener) {
            return this;
        }

        public ParamsBuilder pollfishSurveyNotAvailableListener(PollfishSurveyNotAvailableListener listener) {
            return this;
        }

        public ParamsBuilder pollfishReceivedSurveyListener(PollfishReceivedSurveyListener listener) {
            receivedListener = listener;
            return this;
        }

        public ParamsBuilder pollfishUserRejectedSurveyListener(PollfishUserRejectedSurveyListener listener) {
            return this;
        }

        public ParamsBuilder pollfishOpenedListener(PollfishOpenedListener listener) {
            openedListener = listener;
            return this;
        }

        public ParamsBuilder pollfishClosedListener(PollfishClosedListener listener) {
            closedListener = listener;
            return this;
        }

        public ParamsBuilder pollfishCompletedSurveyListener(PollfishCompletedSurveyListener listener) {
            completedListener = listener;
            return this;
        }

        public ParamsBuilder build() {
            return this;
        }
    }

    public static void initWith(Activity host, ParamsBuilder builder) {
        activity = host;
        params = builder;
        survey = null;
        // Always yields a survey, so setup never ends without one, as it can in the SDK.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (params != builder) {
                return;
            }
            survey = new SurveyInfo(builder.apiKey);
            if (builder.receivedListener != null) {
                builder.receivedListener.onPollfishSurveyReceived(survey);
            }
        });
    }

    public static void show() {
        if (survey == null || panel != null) {
            return;
        }
        final ParamsBuilder shown = params;
        final SurveyInfo info = survey;
        final ViewGroup root = activity.findViewById(android.R.id.content);
        panel = new FrameLayout(activity);
        panel.setBackgroundColor(Color.rgb(20, 60, 110));
        TextView label = new TextView(activity);
        label.setText("Survey " + shown.apiKey);
        label.setTextColor(Color.WHITE);
        panel.addView(label, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        Button close = new Button(activity);
        close.setText("Close");
        panel.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        Button finish = new Button(activity);
        finish.setText("Finish survey");
        panel.addView(finish, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        close.setOnClickListener(v -> dismiss(root, shown));
        finish.setOnClickListener(v -> {
            if (shown.completedListener != null) {
                shown.completedListener.onPollfishSurveyCompleted(info);
            }
            survey = null;
            dismiss(root, shown);
        });
        root.addView(panel, new FrameLayout.LayoutParams(-1, -1));
        if (shown.openedListener != null) {
            shown.openedListener.onPollfishOpened();
        }
    }

    public static void hide() {
        if (panel != null) {
            ((ViewGroup) panel.getParent()).removeView(panel);
            panel = null;
        }
    }

    private static void dismiss(ViewGroup root, ParamsBuilder shown) {
        root.removeView(panel);
        panel = null;
        if (shown.closedListener != null) {
            shown.closedListener.onPollfishClosed();
        }
    }
}
