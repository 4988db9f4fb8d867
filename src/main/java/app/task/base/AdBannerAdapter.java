/*
 * Binds a ComicRefreshTask row in a multitype RecyclerView list to a banner ad. Each holder builds
 * its own BannerAdView once, with the banner slot key and padding, and is marked non-recyclable.
 * On bind, the holder stores the task's comic, registers itself as the ad listener, then after a
 * one-second delay adds the ad view to its container if the container is empty. Ad shown and ad
 * received events go to analytics and the cartoon API; attach and detach only log.
 */
package app.task.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import api.RequestCodes;
import app.analytics.ShareTrackerHub;
import app.comic.util.CartoonApi;
import app.task.ComicRefreshTask;

import com.sysato.comic.detail.R;
import com.sysato.comic.models.ComicDetailResult.ComicDetail;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdLog;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.BannerAdView;

import com.drakeet.multitype.ItemViewBinder;

public class AdBannerAdapter extends ItemViewBinder<ComicRefreshTask, AdBannerAdapter.AdBannerViewHolder> {

    private static final String TAG = AdLog.tagFor(AdBannerAdapter.class);

    @Override
    public AdBannerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_detail_ad_banner, parent, false);
        return new AdBannerViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(AdBannerViewHolder holder, ComicRefreshTask task) {
        bindItem(holder, task);
    }

    @Override
    public void onViewAttachedToWindow(AdBannerViewHolder holder) {
        logViewAttached(holder);
    }

    @Override
    public void onViewDetachedFromWindow(AdBannerViewHolder holder) {
        logViewDetached(holder);
    }

    /**
     * bindData runs before scheduleShow so the listener and the comic are set before the ad view
     * is added to the screen.
     */
    public void bindItem(AdBannerViewHolder holder, ComicRefreshTask task) {
        AdLog.logDebug(TAG, "onBindViewHolder: ");
        holder.bindData(task);
        holder.scheduleShow();
    }

    public void logViewAttached(AdBannerViewHolder holder) {
        AdLog.logDebug(TAG, "onViewAttachedToWindow: ");
    }

    public void logViewDetached(AdBannerViewHolder holder) {
        AdLog.logDebug(TAG, "onViewDetachedFromWindow: ");
    }

    class AdBannerViewHolder extends RecyclerView.ViewHolder implements AdListener {
        private FrameLayout container;
        private BannerAdView adView;
        private ComicDetail item;

        /**
         * Adds the ad view only to an empty container, so repeated binds or repeated delayed runs
         * never add it twice; adding a view that already has a parent would throw.
         */
        private Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                if (container.getChildCount() == 0) {
                    container.addView(adView);
                }
            }
        };

        AdBannerViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(R.id.ad_container);
            container.setBackgroundResource(R.color.ad_banner_background);
            adView = new BannerAdView(itemView.getContext());
            adView.setAdKey(RequestCodes.getBannerSlot());
            // One dimension value is used as padding on all four sides of the ad view.
            final int padding = itemView.getContext().getResources()
                    .getDimensionPixelSize(com.bravovio.comic.base.res.R.dimen.dimenRef12);
            adView.setPadding(padding, padding, padding, padding);
            // Each holder owns its ad view and container state; turning off recycling stops
            // RecyclerView from reusing this holder for another item.
            setIsRecyclable(false);
        }

        @Override
        public void onAdShown(int vendor) {
            ShareTrackerHub.trackGenericAd(itemView.getContext(), "banner", AdManager.getVendorKey(vendor),
                    "show");
        }

        @Override
        public void onAdFailed(int vendor, int error) {

        }

        @Override
        public void onAdStateChanged(int vendor, boolean ready) {

        }

        @Override
        public void onAdReceived(int vendor) {
            // Relies on bindData having set item; the report carries the comic id, the vendor's
            // key and the banner placement.
            CartoonApi.reportCartoonView(item.id, AdManager.getVendorKey(vendor), "banner");
        }

        @Override
        public void onAdClosed(int vendor) {

        }

        @Override
        public void onAdClicked(String adUrl) {

        }

        /**
         * Removes any pending insertion before posting a new one, so two binds within a second
         * leave one scheduled run, about one second after the last bind.
         */
        void scheduleShow() {
            itemView.removeCallbacks(refreshTask);
            itemView.postDelayed(refreshTask, 1000);
        }

        void bindData(ComicRefreshTask task) {
            // Runs on every bind, so ad events always reach this holder with the comic from the
            // latest bind.
            this.item = task.model;
            adView.setListener(this);
        }

    }
}
