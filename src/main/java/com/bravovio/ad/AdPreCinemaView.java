/*
 * Hosts a pre-roll ad of type 3 inside a FrameLayout. showAd picks a waterfall entry, builds a
 * Bundle of playback parameters and has the matching vendor create the provider. The entry is
 * either the one at the index of a forced vendor id or one picked by AdManager. onAttachedToWindow
 * places the provider's view in the centre, and detaching releases it. Provider callbacks come
 * back through the overridden listener methods, which mark the ad as shown or failed.
 */
package com.bravovio.ad;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdPreCinemaView extends BaseAdView {
    private int videoId = -1;
    private int videoDuration = -1;
    private boolean canSkip = false;
    private String vendorId;

    private String skipText;
    private int skipTextNormalSize = -1;
    private int skipTextSmallSize = -1;

    @Override
    public void onAdFailed(int qid, int code) {
        new StringBuilder("AdPreCinema onReceiveAdFailed ").append(AdManager.getVendorKey(qid));
        super.onAdFailed(qid, code);
        markAdFailed();
    }

    @Override
    public void onAdReceived(int qid) {
        new StringBuilder("AdPreCinema onReceiveAd ").append(AdManager.getVendorKey(qid));
        super.onAdReceived(qid);
        markAdShown();
    }

    @Override
    protected boolean isPreloadEnabled() {
        return true;
    }

    public AdPreCinemaView(Context context) {
        super(context);
        setVisibility(View.VISIBLE);
    }

    @Override
    protected int getAdViewType() {
        return 3;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The provider view is placed only here. If showAd creates an ad after this view is
        // already attached, this class does not add it until the view is attached again.
        attachAdView();
    }

    @Override
    protected void onDetachedFromWindow() {
        releaseAd();
        super.onDetachedFromWindow();
    }

    private void loadPreCinemaAd() {
        if (getLastActivity() == null) {
            return;
        }
        // A vendor id that resolves to an index forces that exact entry. Otherwise AdManager picks
        // one, with no vendors excluded.
        int index = AdManager.indexOfVendor(this.vendorId);
        if (index >= 0) {
            this.adItem = AdManager.findEntryByName(this.adKey, 3, index);
        } else {
            this.adItem = AdManager.pickEntryByNameAt(this.adKey, 3, null, 16);
        }

        if (this.adItem != null) {
            new StringBuilder("AdPreCinema init ").append(this.adItem.vendor);
            Bundle params = new Bundle();
            params.putInt("video_id", this.videoId);
            params.putInt("video_duration", this.videoDuration);
            params.putString("skip_string", this.skipText);
            params.putBoolean("can_skip", this.canSkip);
            params.putString("extra_position", getPosition());
            params.putInt("skip_text_normal_size", this.skipTextNormalSize);
            params.putInt("skip_text_small_size", this.skipTextSmallSize);

            // The suffix is cut off by its length. "-vast-pre" has 9 characters, so a vendor named
            // "abc-vast-pre" sends "abc" as vast_vendor, and the vendor at index 31 creates the
            // ad.
            if (this.adItem.vendor.endsWith("-vast-pre")) {
                String vendor = this.adItem.vendor;
                params.putString("vast_vendor", vendor.substring(0, vendor.length() - 9));
                this.adProvider = AdManager.getVendorByIndex(31)
                        .createAdView(3, this.adItem.key, params, getLastActivity(), this, this);
            } else if (this.adItem.vendor.endsWith("-ima-pre")) {
                String vendor = this.adItem.vendor;
                params.putString("vast_vendor", vendor.substring(0, vendor.length() - 8));
                this.adProvider = AdManager.getVendorByIndex(38)
                        .createAdView(3, this.adItem.key, params, getLastActivity(), this, this);
            } else {
                this.adProvider = AdManager.getVendorByEntry(this.adItem)
                        .createAdView(3, this.adItem.key, params, getLastActivity(), this, this);
            }

        } else {
            // When there is no entry, the listener gets -1 for both qid and code, because no
            // vendor took part.
            markAdFailed();
            if (getListener() != null) {
                getListener().onAdFailed(-1, -1);
            }
        }
    }

    private void attachAdView() {
        if (getLastActivity() != null) {
            // The container is cleared first, so repeated attaches never stack more than one ad
            // view.
            removeAllViews();
            if (this.adProvider != null && this.adProvider.getView() != null) {
                new StringBuilder("AdPreCinema load ").append(this.adItem.vendor);
                View adView = this.adProvider.getView();
                ViewGroup.LayoutParams lp = adView.getLayoutParams();
                FrameLayout.LayoutParams params;
                // Existing FrameLayout params are reused and changed in place, so the view keeps
                // its own size settings. Params of another type, or none at all, are replaced by
                // wrap_content.
                if(lp != null && lp instanceof FrameLayout.LayoutParams){
                    params = (FrameLayout.LayoutParams) lp;
                }else{
                    params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                params.gravity = Gravity.CENTER;
                addView(adView, params);
            }
        }
    }

    public AdPreCinemaView setVendorId(String vendorId) {
        this.vendorId = vendorId;
        return this;
    }

    public AdPreCinemaView setVideoId(int videoId) {
        this.videoId = videoId;
        return this;
    }

    @Override
    public boolean performClick() {
        // A click goes to the provider's view when one exists; otherwise this container handles it
        // as a normal click.
        if (!(this.adProvider == null || this.adProvider.view == null)) {
            return this.adProvider.view.performClick();
        }
        return super.performClick();
    }

    public void pauseAd() {
        if (this.adProvider != null) {
            // This only closes the provider. The reference is kept, so isAdLoaded2 still returns
            // true afterwards.
            this.adProvider.close();
        }
    }

    public boolean isAdLoaded2() {
        // Returns true as soon as a provider has been created, whether or not its ad has been
        // received.
        return this.adProvider != null;
    }

    public void showAd() {
        showAd(true);
    }

    public void showAd(boolean checkIntervel) {
        if (getLastActivity() == null) {
            return;
        }
        // The interval check runs only when no vendor is forced and the caller asks for it. When
        // the check fails, the listener gets -1, -1 and no load happens.
        if (TextUtils.isEmpty(this.vendorId) && checkIntervel && !AdManager.isIntervalElapsed(getLastActivity(), null, 3)) {
            if (getListener() != null) {
                getListener().onAdFailed(-1, -1);
            }
            return;
        }

        loadPreCinemaAd();
        markAdRequested();
    }

}
