/*
 * Loads interstitial, banner and rewarded ads through one AdManager built from the unit id given
 * to the constructor. The overridden methods e, f and g each build a loader for their format from
 * the context, the request, the shared AdManager, the inherited field d and the caller's callback.
 * Each then wraps the load call in a Runnable handed to l_2.a. For interstitial and rewarded ads,
 * a listener passes the loader to b.put under the request's placement id once onAdLoaded fires.
 * Banners load with a null listener, so no banner loader is recorded.
 */
package ads.unity;

import admodel.AdRequest2;

import admodel.AdLoadListener;

import android.content.Context;
import android.widget.RelativeLayout;

import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.f_2;
import com.unity3d.scar.adapter.common.g_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.l_2;

import adformats.BannerAdLoader;
import adformats.InterstitialAdLoader;
import adformats.RewardedAdLoader;

import queryinfo.QueryInfoGenerator;

import adloading.AdManager;

import adunits.AdUnitId;

public class UnityAdsAdapter extends k_2 implements f_2 {
    /**
     * Created once in the constructor and shared by the QueryInfoGenerator and every loader this
     * adapter builds.
     */
    private AdManager adManager;

    public UnityAdsAdapter(d_2 scarAdapterSpec, String unitId) {
        super(scarAdapterSpec);
        this.adManager = new AdManager(new AdUnitId(unitId));
        this.a = new QueryInfoGenerator(this.adManager);
    }

    @Override
    public void e(final Context context, final AdRequest2 scarAdRequestSpec, final h_2 callback) {
        // The loader is built before the Runnable, so the Runnable and the listener capture the
        // same instance that is later stored under the placement id.
        final InterstitialAdLoader interstitialAd = new InterstitialAdLoader(context, this.adManager, scarAdRequestSpec, this.d, callback);
        l_2.a(new Runnable() {
            @Override
            public void run() {
                interstitialAd.load(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        // Remember the loaded ad so it can be shown later.
                        UnityAdsAdapter.this.b.put(scarAdRequestSpec.getPlacementId(), interstitialAd);
                    }
                });
            }
        });
    }

    @Override
    public void f(final Context context, RelativeLayout relativeLayout, final AdRequest2 adRequest, int width, int height, g_2 callback) {
        final BannerAdLoader bannerAd = new BannerAdLoader(context, relativeLayout, this.adManager, adRequest, width, height, this.d, callback);
        l_2.a(new Runnable() {
            @Override
            public void run() {
                // A null listener means nothing reacts to the banner finishing its load.
                bannerAd.load(null);
            }
        });
    }

    @Override
    public void g(final Context context, final AdRequest2 adRequest, i_2 callback) {
        final RewardedAdLoader rewardedAd = new RewardedAdLoader(context, this.adManager, adRequest, this.d, callback);
        l_2.a(new Runnable() {
            @Override
            public void run() {
                rewardedAd.load(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        UnityAdsAdapter.this.b.put(adRequest.getPlacementId(), rewardedAd);
                    }
                });
            }
        });
    }
}
