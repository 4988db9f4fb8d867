// Stand-in for Facebook app events: takes the app's events and purchases and sends nothing.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
    }
}
