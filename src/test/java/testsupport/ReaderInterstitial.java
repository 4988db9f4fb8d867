package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.InterstitialAdView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ads.api.AdWaterfallConfig;

/** The reader's interstitial, set up as ReadBaseActivity.initAdView does with the one vendor its waterfall names, and what its listener hears. */
public final class ReaderInterstitial {
    public final List<String> events = new ArrayList<>();
    public final Activity activity;
    public final InterstitialAdView adView;

    /** A waterfall with no vendor in any slot yet. */
    public static AdWaterfallConfig waterfall() {
        AdWaterfallConfig config = new AdWaterfallConfig();
        config.intervals = new AdWaterfallConfig.Intervals();
        config.vendors = new AdWaterfallConfig.Vendors();
        return config;
    }

    /** A slot's vendors: this one vendor alone. */
    public static AdWaterfallConfig.Vendor[] only(String vendorName, String vendorKey) {
        AdWaterfallConfig.Vendor vendor = new AdWaterfallConfig.Vendor();
        vendor.vendor = vendorName;
        vendor.key = vendorKey;
        vendor.weight = 1;
        return new AdWaterfallConfig.Vendor[]{vendor};
    }

    public ReaderInterstitial(String vendorName, String vendorKey) {
        AdWaterfallConfig config = waterfall();
        config.vendors.interstitial = only(vendorName, vendorKey);
        AdManager.setConfig(vendorName + "-read-key", config);

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        adView = new InterstitialAdView(activity).setForceLoad(true);
        adView.setAdKey(vendorName + "-read-key");
        adView.setListener(recorder(events));
        adView.show();
        container.addView(adView);
    }

    /** An ad view's listener that writes down what it hears. */
    public static AdListener recorder(List<String> events) {
        return new AdListener() {
            @Override public void onAdReceived(int vendor) { events.add("received " + AdManager.getVendorKey(vendor)); }
            @Override public void onAdFailed(int vendor, int error) { events.add("failed"); }
            @Override public void onAdShown(int vendor) { events.add("shown"); }
            @Override public void onAdClicked(String url) { events.add("clicked"); }
            @Override public void onAdClosed(int vendor) { events.add("closed"); }
            @Override public void onAdStateChanged(int vendor, boolean state) { events.add("dismissed " + state); }
        };
    }

    /** The placeholder the shown ad lays over the screen, the content's last child. */
    public ViewGroup panel() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    /** A vendor's whole case: the ad loads from it, shows its placeholder with these texts, and its close dismisses it. */
    public static void loadsShowsAndCloses(String vendorName, String vendorKey, List<String> placeholderTexts) {
        ReaderInterstitial ad = new ReaderInterstitial(vendorName, vendorKey);
        assertTrue(Screens.waitFor(() -> ad.events.contains("received " + vendorName)));

        assertTrue(ad.adView.showIfReady());
        assertEquals(placeholderTexts, Screens.texts(ad.panel(), new ArrayList<>()));
        ((Button) ad.panel().getChildAt(1)).performClick();

        assertEquals(List.of("received " + vendorName, "shown", "dismissed true"), ad.events);
        assertEquals(1, ((ViewGroup) ad.activity.findViewById(android.R.id.content)).getChildCount());
    }

    /** A video vendor's case: the ad loads, shows its placeholder with these texts, plays for playMillis, and its close is reported as watched to its end or not. */
    public static void playsAndCloses(String vendorName, String vendorKey, List<String> placeholderTexts, long playMillis, boolean watched) {
        ReaderInterstitial ad = new ReaderInterstitial(vendorName, vendorKey);
        assertTrue(Screens.waitFor(() -> ad.events.contains("received " + vendorName)));

        assertTrue(ad.adView.showIfReady());
        assertEquals(placeholderTexts, Screens.texts(ad.panel(), new ArrayList<>()));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(playMillis));
        ((Button) ad.panel().getChildAt(1)).performClick();

        assertEquals(List.of("received " + vendorName, "shown", "dismissed " + watched), ad.events);
    }

    /** The same where the SDK shows the ad in a screen of its own: that screen opens with the placeholder, and its close also ends the screen. */
    public static void playsInSdkScreen(String vendorName, String vendorKey, Class<? extends Activity> screen, List<String> placeholderTexts, long playMillis, boolean watched) {
        ReaderInterstitial ad = new ReaderInterstitial(vendorName, vendorKey);
        assertTrue(Screens.waitFor(() -> ad.events.contains("received " + vendorName)));

        assertTrue(ad.adView.showIfReady());
        Activity sdkScreen = Screens.started(screen).get();
        ViewGroup panel = (ViewGroup) ((ViewGroup) sdkScreen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(placeholderTexts, Screens.texts(panel, new ArrayList<>()));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(playMillis));
        ((Button) panel.getChildAt(1)).performClick();

        assertEquals(List.of("received " + vendorName, "shown", "dismissed " + watched), ad.events);
        assertTrue(sdkScreen.isFinishing());
    }
}
