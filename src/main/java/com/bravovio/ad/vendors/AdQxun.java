/*
 * Supplies one ad vendor. It registers its factory with AdManager when the class loads and builds
 * one ad view per request. The constructor picks behaviour by ad type: types 1, 3, 4 and 8 wrap a
 * web, GIF or splash view, while type 5 requests native ad data through AdCacheManager. Both the
 * constructor and onCreateView store the response in the shared data and adInfo fields, then
 * report received or failed to the listener. isReady and canShow read that state, and addToLayout
 * later inflates a native layout from data when the stored UI type is 1000 or 1001.
 */
package com.bravovio.ad.vendors;

import ads.api.ApiAdsResult;
import image.loader.ImageTaskManager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravovio.ad.AdBaseView;
import com.bravovio.ad.AdCacheManager;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdLog;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdNativeInfo;
import com.bravovio.ad.AdVendor;
import com.bravovio.ad.video.AdGifView;
import com.bravovio.ad.video.AdWebView;
import com.bravovio.ad.video.SplashAdView;
import com.bravovio.ad.base.R;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;

import java.lang.ref.SoftReference;

public class AdQxun extends AdBaseView {
    private static final String TAG = AdLog.tagFor(AdQxun.class);

    /**
     * Created lazily by getFactory and shared by every instance; the static block below stores it
     * here through that call.
     */
    private static AdVendor factory;

    static {
        // Runs once at class load, so the vendor is registered under vendor key 0 before any
        // instance exists; the object registered is the same one getFactory returns later.
        AdVendor factory = AdQxun.getFactory();
        AdManager.registerVendor(AdManager.getVendorKey(0), factory);
    }

    /**
     * Ignores adContainer and forwards the rest to the private constructor, so other classes get
     * instances only through this factory.
     */
    private static class Factory extends AdVendor {
        @Override
        public AdBaseView createAdView(int adType, final String uniqueId, Bundle params, Activity activity, ViewGroup adContainer, AdListener listener) {
            return new AdQxun(adType, uniqueId, params, activity, listener);
        }
    }

    /**
     * The first call creates the factory; later calls return that same instance.
     */
    public static AdVendor getFactory() {
        if (factory == null) {
            factory = new AdQxun.Factory();
        }
        return factory;
    }

    /**
     * Kept so onCreateView can fetch again with the same id the constructor used.
     */
    private String key;
    /**
     * A soft reference does not keep the activity reachable by itself, so get can return null once
     * it is cleared; callers check getActivity for null before using it.
     */
    private SoftReference activityRef;
    private Activity getActivity() {
        return (Activity) activityRef.get();
    }

    /**
     * Derived copy of the response fields; data below holds the raw response, and data being
     * non-null is what isReady reports and what addToLayout renders.
     */
    private AdNativeInfo adInfo;
    private ApiAdsResult.AdData data;
    private static final String NATIVE_UI_TYPE_KEY = "NATIVE_UI_TYPE_KEY";

    /**
     * Stays -1 unless the constructor runs for type 5 with the key present; addToLayout draws only
     * for 1000 or 1001.
     */
    private int nativeUiType = -1;
    /**
     * Does nothing if the activity is gone or no data has loaded; otherwise it sends the click
     * track for adInfo.id before choosing how to open the url.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() == null || data == null)
                return;
            String url = data.clickUrl != null ? data.clickUrl : "";
            Activity activity = getActivity();
            AdCacheManager.sendClickTrack(activity, Integer.toString(adInfo.id));
            // urls prefixed with "out" are opened outside the app
            if (url.startsWith("out")) {
                // Strips the three-character prefix, e.g. "outabc" becomes "abc", which is handed
                // to the system viewer; if no activity can handle it, the exception is swallowed
                // and the click ends here.
                url = url.substring(3);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            } else {
                // Any other url, including the empty string used when clickUrl is null, goes to
                // the listener instead of being opened here.
                AdListener al = listener;
                if (al != null) {
                    al.onAdClicked(Uri.parse(url).toString());
                }
            }
        }
    };

    /**
     * Each wrapped type assigns view and returns at once; a type other than 1, 3, 4, 5 or 8 leaves
     * view unset and fetches nothing.
     */
    private AdQxun(
        int adType,
        final String uniqueId,
        Bundle params,

        Activity activity,
        AdListener listener) {
        super(0, listener);
        AdLog.logDebug(TAG, "AdQxun: key = " + uniqueId + " | type = " + adType);
        activityRef = new SoftReference(activity);

        this.key = uniqueId;

        final String extraPosition = getBundleString(params, "extra_position");

        if (adType == 1) {
            // video_id defaults to -1 when the bundle lacks it.
            final int videoId = getBundleInt(params, "video_id", -1);
            AdWebView ad = new AdWebView(activity, uniqueId, videoId, extraPosition);
            ad.setAdListener(listener);
            view = ad;
            return;
        }

        if (adType == 3) {
            int videoId = getBundleInt(params, "video_id", -1);
            // The close button stays enabled unless the bundle turns it off.
            boolean closeBtnEnable = getBundleBoolean(params, "close_btn_enable", true);
            AdGifView ad = new AdGifView(activity, uniqueId, videoId, extraPosition);
            ad.setCloseBtnEnable(closeBtnEnable);
            ad.setAdListener(listener);
            view = ad;
            return;
        }

        // Types 4 and 8 share the splash view; is_vip defaults to false.
        if (adType == 4 || adType == 8) {
            final boolean isVip = getBundleBoolean(params, "is_vip", false);
            SplashAdView ad = new SplashAdView(activity, uniqueId, isVip, extraPosition);
            ad.setAdListener(listener);
            view = ad;
            return;
        }

        if (adType == 5) {
            // Unlike the helper calls, this reads params directly, so type 5 needs a non-null
            // Bundle.
            nativeUiType = params.getInt(NATIVE_UI_TYPE_KEY, -1);

            final String type = getBundleString(params, "type");
            final String order = getBundleString(params, "order");
            final String tag = getBundleString(params, "tag");
            final String area = getBundleString(params, "area");
            final String year = getBundleString(params, "year");

            // A null response, a result that is not an ApiAdsResult, or null data all count as
            // failure with code 0. On success the fields are copied into adInfo and data is stored
            // before the listener is told, so isReady is already true when onAdReceived runs.
            ResponseCallback ll = new ResponseCallback() {
                @Override
                public void onResponse(WebResponse response) {
                    ApiAdsResult.AdData data = null;
                    if (response != null && response.result instanceof ApiAdsResult) {
                        data = ((ApiAdsResult) response.result).data;
                    }

                    if (data == null) {
                        if (AdQxun.this.listener != null)
                            AdQxun.this.listener.onAdFailed(AdQxun.this.adType, 0);
                    } else {
                        AdLog.logDebug(TAG, "onDataLoadFinished: " + data.toString());
                        adInfo = new AdNativeInfo();
                        adInfo.id = data.id;
                        adInfo.iconUrl = data.image;
                        adInfo.title = data.name;
                        adInfo.desc = data.description;
                        adInfo.score = data.score;
                        adInfo.clickUrl = data.clickUrl;
                        adInfo.width = data.width;
                        adInfo.height = data.height;
                        adInfo.position = data.position;
                        adInfo.isBrand = data.isBrand;
                        AdQxun.this.data = data;

                        if (AdQxun.this.listener != null)
                            AdQxun.this.listener.onAdReceived(AdQxun.this.adType);
                    }
                }
            };
            // The constructor returns right after starting the fetch; the ad is known only once
            // this callback runs.
            AdCacheManager.fetchNativeAds(activity, uniqueId, type, order, tag, area, year, extraPosition, ll);
            return;
        }
    }

    @Override
    public void onCreateView(Bundle params) {
        if (getActivity() == null)
            return;

        final String type = getBundleString(params, "type");
        final String order = getBundleString(params, "order");
        final String tag = getBundleString(params, "tag");
        final String area = getBundleString(params, "area");
        final String year = getBundleString(params, "year");
        final String extraPosition = getBundleString(params, "extra_position");

        ResponseCallback r = new ResponseCallback() {
            @Override
            public void onResponse(WebResponse response) {
                ApiAdsResult result = null;
                ApiAdsResult.AdData data = null;
                if (response != null && response.result instanceof ApiAdsResult) {
                    result = (ApiAdsResult) response.result;
                    data = result.data;
                }

                if (data != null) {
                    adInfo = new AdNativeInfo();
                    adInfo.id = data.id;
                    adInfo.iconUrl = data.image;
                    adInfo.title = data.name;
                    adInfo.desc = data.description;
                    adInfo.score = data.score;
                    adInfo.clickUrl = data.clickUrl;
                    adInfo.width = data.width;
                    adInfo.height = data.height;
                    adInfo.position = data.position;
                    adInfo.isBrand = data.isBrand;
                    adInfo.showAdLabel = data.isAd;
                    AdQxun.this.data = data;

                    if (listener != null)
                        listener.onAdReceived(adType);
                } else {
                    if (listener != null)
                        listener.onAdFailed(adType, 0);
                }
            }
        };
        AdCacheManager.fetchNativeAds(getActivity(), key, type, order, tag, area, year, extraPosition, r);
    }

    @Override
    public boolean isReady() {
        // True when the GIF view reports ready or native data is stored; for web and splash types
        // it is true only if a fetch through onCreateView has stored data.
        return ((view instanceof AdGifView) && ((AdGifView) view).isAdReady()) || data != null;
    }

    @Override
    public boolean canShow() {
        // Only a ready GIF view is shown here, as a side effect of the check; native data returns
        // false and is rendered through addToLayout instead.
        if ((view instanceof AdGifView) && ((AdGifView) view).isAdReady()) {
            ((AdGifView) view).show();
            return true;
        }
        return false;
    }

    @Override
    protected Object getPayload() {
        // The same object reaches addToLayout as its second argument.
        return data;
    }

    @Override
    protected void addToLayout(FrameLayout adBanner, Object data) {
        // A null or non-AdData payload fails the instanceof test and leaves the banner untouched.
        if (!(data instanceof ApiAdsResult.AdData))
            return;

        if (this.data == null)
            return;

        AdLog.logDebug(TAG, "fillNativeUi: type = " + nativeUiType + " data = " + this.data.toString());

        // 1000 and 1001 build the same UI from different layouts; only 1000 hides the image view
        // found by R.id.e. Any other value, including -1, returns without clearing adBanner.
        if (nativeUiType == 1000) {
            // Clears the banner first so repeated calls replace the layout instead of stacking
            // copies.
            adBanner.removeAllViews();

            final View view = LayoutInflater.from(adBanner.getContext()).inflate(R.layout.b, null);
            TextView textViewNativeTitle = (TextView) view.findViewById(R.id.g);
            TextView textViewNativeDesc = (TextView) view.findViewById(R.id.d);
            TextView textViewNativeButton = (TextView) view.findViewById(R.id.f);

            TextView textViewNativeAdMark = (TextView) view.findViewById(R.id.i);
            // The ad mark colour and the four colours below come from resources; they are applied
            // to the root and the three text views.
            textViewNativeAdMark.setTextColor(view.getResources().getColor(R.color.j));

            int colorBackground = view.getResources().getColor(R.color.l);
            int colorTitle = view.getResources().getColor(R.color.n);
            int colorDesc = view.getResources().getColor(R.color.m);
            int colorButton = view.getResources().getColor(R.color.k);

            view.setBackgroundColor(colorBackground);
            textViewNativeTitle.setTextColor(colorTitle);
            textViewNativeDesc.setTextColor(colorDesc);
            textViewNativeButton.setTextColor(colorButton);

            final ImageView imageViewNativeContent = (ImageView) view.findViewById(R.id.c);
            // The content image is loaded from data.image; title, description and button text come
            // from the same stored data.
            ImageTaskManager.loadBitmapInto(this.data.image, imageViewNativeContent, 0);
            final ImageView imageViewClose = (ImageView) view.findViewById(R.id.e);
            imageViewClose.setVisibility(View.GONE);

            textViewNativeTitle.setText(this.data.name);
            textViewNativeDesc.setText(this.data.description);
            textViewNativeButton.setText(this.data.titleForClickButton);
            // Reads data.clickUrl at click time, so a later fetch changes the target. The launch
            // is skipped if the activity is gone, and a missing handler is swallowed; onAdClosed
            // is reported in every one of these cases.
            textViewNativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AdQxun.this.data.clickUrl));
                    // Added because the intent may be started from a context outside an existing
                    // task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        if (getActivity() != null)
                            getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }

                    if (listener != null)
                        listener.onAdClosed(adType);
                }
            });

            adBanner.addView(view);
        } else if (nativeUiType == 1001) {
            // Same steps as the 1000 branch, using R.layout.c and leaving the R.id.e view as the
            // layout defines it.
            adBanner.removeAllViews();

            final View view = LayoutInflater.from(adBanner.getContext()).inflate(R.layout.c, null);
            TextView textViewNativeTitle = (TextView) view.findViewById(R.id.g);
            TextView textViewNativeDesc = (TextView) view.findViewById(R.id.d);
            TextView textViewNativeButton = (TextView) view.findViewById(R.id.f);

            TextView textViewNativeAdMark = (TextView) view.findViewById(R.id.i);
            textViewNativeAdMark.setTextColor(view.getResources().getColor(R.color.j));

            int colorBackground = view.getResources().getColor(R.color.l);
            int colorTitle = view.getResources().getColor(R.color.n);
            int colorDesc = view.getResources().getColor(R.color.m);
            int colorButton = view.getResources().getColor(R.color.k);

            view.setBackgroundColor(colorBackground);
            textViewNativeTitle.setTextColor(colorTitle);
            textViewNativeDesc.setTextColor(colorDesc);
            textViewNativeButton.setTextColor(colorButton);

            final ImageView imageViewNativeContent = (ImageView) view.findViewById(R.id.c);
            ImageTaskManager.loadBitmapInto(this.data.image, imageViewNativeContent, 0);
            textViewNativeTitle.setText(this.data.name);
            textViewNativeDesc.setText(this.data.description);
            textViewNativeButton.setText(this.data.titleForClickButton);
            // Same click behaviour as the 1000 branch: open clickUrl if possible, then report
            // onAdClosed.
            textViewNativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AdQxun.this.data.clickUrl));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        if (getActivity() != null)
                            getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }

                    if (listener != null)
                        listener.onAdClosed(adType);
                }
            });

            // The new layout becomes the banner's only child because of the removeAllViews call
            // above.
            adBanner.addView(view);
        }
    }
}
