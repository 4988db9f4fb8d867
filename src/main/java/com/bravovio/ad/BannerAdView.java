/*
 * Shows a banner ad that a vendor entry from AdManager supplies, centered inside this frame. A
 * load starts on attach or when re-enabled: it picks an entry, asks that vendor to create the ad
 * view, adds the view and arms a 10 second timeout. A failure of the current entry records the
 * vendor's name and, unless adId names a fixed vendor, posts a retry that drops the provider and
 * loads again, up to a limit. The view becomes visible only when an ad was received, it is not
 * disabled and showing is allowed.
 */
package com.bravovio.ad;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class BannerAdView extends BaseAdView {
    private static final String TAG = AdLog.tagFor(BannerAdView.class);

    private String adId;
    /**
     * Passed to the vendor in the load bundle and to releaseBanner; stays -1 until setVideoId is
     * called.
     */
    private int videoId = -1;
    private boolean bigBanner;

    /**
     * Reports a failure with the current entry's index, so onAdFailed's type check accepts it;
     * loadBanner posts this for 10 seconds.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Debug message is built but not logged
            new StringBuilder().append("AdBanner timeout ").append(AdManager.getVendorKey(AdManager.indexOfEntry(BannerAdView.this.adItem)));
            BannerAdView.this.onAdFailed(AdManager.indexOfEntry(BannerAdView.this.adItem), 0);
        }
    };

    /**
     * The flags are checked again when the task runs, since hideBanner or setDisabled may have
     * been called after it was posted.
     */
    private Runnable showTask = new Runnable() {
        @Override
        public void run() {
            if (!BannerAdView.this.disabled && BannerAdView.this.adReceived && BannerAdView.this.visibleAllowed) {
                BannerAdView.this.setVisibility(VISIBLE);
            }
        }
    };

    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            // Only the provider: releaseAd would also drop the Activity that loadBanner needs.
            BannerAdView.this.releaseProvider();
            BannerAdView.this.removeAllViews();
            if (BannerAdView.this.getLastActivity() != null) {
                // Example: starting from 0, the first two retries raise the count to 1 and 2 and
                // load again; the third raises it to 3 and marks the load failed instead.
                ++BannerAdView.this.retryCount;
                if (BannerAdView.this.retryCount < 3) {
                    BannerAdView.this.loadBanner();
                } else {
                    BannerAdView.this.markAdFailed();
                }
            }
        }
    };

    private int retryCount = 0;
    private boolean disabled = false;
    private boolean attached = false;
    private boolean adReceived = false;
    private boolean visibleAllowed = true;

    public BannerAdView(Context context) {
        this(context, null);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setVisibility(GONE);
    }

    private void loadBanner() {
        // The Activity is passed to createAdView, and the attached and disabled checks keep loads
        // off detached or disabled views.
        if (this.getLastActivity() != null && this.attached && !this.disabled) {
            this.markAdRequested();
            this.removeAllViews();
            // A recognised adId pins one vendor; otherwise an entry is picked by adKey, with the
            // names of vendors that already failed passed along.
            int index = AdManager.indexOfVendor(this.adId);
            if (index >= 0) {
                this.adItem = AdManager.findEntryByName(this.adKey, 1, index);
            } else {
                this.adItem = AdManager.pickEntryByName(this.adKey, 1, this.adKeys);
            }

            if (this.adItem == null) {
                this.markAdFailed();
                return;
            }

            new StringBuilder().append("AdBanner load ").append(this.adItem.vendor);

            // Cleared before the new view exists, so showTask cannot act on an earlier ad's state.
            this.adReceived = false;
            Bundle bundle = new Bundle();
            bundle.putInt("video_id", this.videoId);
            bundle.putString("extra_position", this.getPosition());
            bundle.putBoolean("extra_big_banner", this.bigBanner);
            this.adProvider = AdManager.getVendorByEntry(this.adItem).createAdView(1, this.adItem.key, bundle, this.getLastActivity(), this, this);
            if (this.adProvider != null && this.adProvider.getView() != null) {
                View view = this.adProvider.getView();
                ViewGroup.LayoutParams params = view.getLayoutParams();
                LayoutParams layoutParams;
                // Reuses the vendor view's FrameLayout params when it has them and otherwise wraps
                // the content; either way the view is centered.
                if (params != null && params instanceof LayoutParams) {
                    layoutParams = (LayoutParams) params;
                } else {
                    layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }

                layoutParams.gravity = Gravity.CENTER;
                this.addView(view, layoutParams);
            }

            // Removing the task first keeps a single timeout pending when loadBanner runs again.
            this.removeCallbacks(this.timeoutTask);
            this.postDelayed(this.timeoutTask, 10000L);
        }

    }

    public void hideBanner() {
        // Stays false until showBanner is called, so showTask and setDisabled(false) leave the
        // view hidden meanwhile.
        this.visibleAllowed = false;
        this.setVisibility(GONE);
    }

    public void releaseBanner() {
        if (this.adProvider != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("video_id", this.videoId);
            this.adProvider.onCreateView(bundle);
        }

        // Clears the names of failed vendors, so later picks no longer receive them.
        if (this.adKeys != null) {
            this.adKeys.clear();
        }

    }

    public BannerAdView setAdId(String adId) {
        this.adId = adId;
        return this;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        if (disabled) {
            this.setVisibility(GONE);
            this.releaseAd();
        } else {
            // A previously received ad is shown again at once; loadBanner then requests a new one.
            if (this.adReceived && this.visibleAllowed) {
                this.setVisibility(VISIBLE);
            }
            this.loadBanner();
        }

    }

    public BannerAdView setVideoId(int videoId) {
        this.videoId = videoId;
        return this;
    }

    public void showBanner() {
        this.visibleAllowed = true;
        if (!this.disabled && this.adReceived) {
            this.setVisibility(VISIBLE);
        }

    }

    @Override
    public void onAdFailed(int type, int code) {
        new StringBuilder().append("AdBanner onReceiveAdFailed ").append(AdManager.getVendorKey(type));

        super.onAdFailed(type, code);
        // Failures from entries other than the current one go to the base class and are otherwise
        // ignored.
        if (type == AdManager.indexOfEntry(this.adItem)) {
            this.removeCallbacks(this.timeoutTask);
            this.adReceived = false;
            this.addAdKey(this.adItem);
            // A retry is posted only when no fixed vendor is set.
            if (AdManager.indexOfVendor(this.adId) < 0) {
                this.post(this.retryTask);
            }
        }

    }

    @Override
    public void onAdReceived(int index) {
        new StringBuilder().append("AdBanner onReceiveAd ").append(AdManager.getVendorKey(index));

        this.removeCallbacks(this.timeoutTask);
        super.onAdReceived(index);
        this.adReceived = true;
        // Posted so the visibility change runs from the view's message queue after this callback
        // returns.
        this.post(this.showTask);
        this.markAdShown();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Must be set before loadBanner, which requires it.
        this.attached = true;
        this.loadBanner();
        AdLog.logDebug(TAG, "onAttachedToWindow: ");
    }

    @Override
    protected void onDetachedFromWindow() {
        this.releaseAd();
        this.attached = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected int getAdViewType() {
        // Type 1 matches the type that loadBanner passes to AdManager lookups and createAdView.
        return 1;
    }
}
