/*
 * Generates Google Mobile Ads query info for an ad type. A request is built from the injected
 * factory, and the signal listener and load callback are wrapped into one AdLoadCallbackWrapper
 * inside a QueryInfoCallback tagged with the ad unit id. The type is then mapped to an AdFormat
 * and QueryInfo.generate is called. loadQueryInfo looks up the unit id for the type through the
 * base adapter, then hands off to loadQueryInfoForAdUnit.
 */
package queryinfo;

import adtype.AdType;

import scaradapter.AdLoadCallback;
import scaradapter.AdLoadCallbackWrapper;
import scaradapter.BaseAdAdapter;
import scaradapter.QueryInfoLoader;

import scarrequest.AdRequestFactory;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

public class QueryInfoGenerator extends BaseAdAdapter implements QueryInfoLoader {
  public QueryInfoGenerator(AdRequestFactory requestFactory) {
    this.requestFactory = requestFactory;
  }

  @Override
  public void loadQueryInfo(
      Context context,
      AdType adType,
      com.unity3d.scar.adapter.common.a_2 signalListener,
      AdLoadCallback adLoadCallback) {
    loadQueryInfoForAdUnit(context, getAdUnitId(adType), adType, signalListener, adLoadCallback);
  }

  @Override
  public void loadQueryInfoForAdUnit(
      Context context,
      String adUnitId,
      AdType adType,
      com.unity3d.scar.adapter.common.a_2 signalListener,
      AdLoadCallback adLoadCallback) {

    // A fresh request for each call; the factory decides its contents.
    final AdRequest adRequest = requestFactory.createAdRequest();
    QueryInfoCallback queryInfoLoadCallback =
            new QueryInfoCallback(
                    adUnitId, new AdLoadCallbackWrapper(signalListener, adLoadCallback));

    AdFormat adFormat = toAdFormat(adType);
    // Generation is asynchronous: this returns at once and results reach the wrapped callbacks
    // through QueryInfoCallback.
    QueryInfo.generate(context, adFormat, adRequest, queryInfoLoadCallback);
  }

  /**
   * Any type other than the three listed maps to AdFormat.UNKNOWN; a null adType throws
   * NullPointerException at the switch.
   */
  public AdFormat toAdFormat(AdType adType) {
    switch (adType) {
      case BANNER:
        return AdFormat.BANNER;
      case INTERSTITIAL:
        return AdFormat.INTERSTITIAL;
      case REWARDED:
        return AdFormat.REWARDED;
    }

    return AdFormat.UNKNOWN;
  }

  /**
   * Set only in the constructor and used to build every request.
   */
  private AdRequestFactory requestFactory;
}
