/*
 * Binds native ad entries into a multi-type RecyclerView list. onCreateViewHolder inflates an ad
 * layout and wraps its root in AdViewHolder. onBindViewHolder casts the item to NativeAdHolder and
 * asks that item's loader to render into the holder's frame.
 */
package app.home2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.sysato.comic.home.R;

import com.drakeet.multitype.ItemViewBinder;

public class NativeAdBinder extends ItemViewBinder {

    @Override
    public AdViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        FrameLayout adView = (FrameLayout) inflater.inflate(
                R.layout.home2_native_ad, parent, false);
        return new AdViewHolder(adView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object data) {
        bindAdView((AdViewHolder) holder, (NativeAdHolder) data);
    }

    public void bindAdView(AdViewHolder holder, NativeAdHolder adHolder) {
        adHolder.ad.fillNativeUi(holder.adContainer);
    }

    class AdViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout adContainer;

        public AdViewHolder(View itemView) {
            super(itemView);
            // The inflated root itself serves as the ad container, so the layout's root must be a
            // FrameLayout or this cast fails.
            this.adContainer = (FrameLayout) itemView;
        }
    }
}
