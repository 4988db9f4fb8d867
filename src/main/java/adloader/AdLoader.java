/*
 * Contract for loading an ad for a request, reporting the result through Callback as an error
 * code, an error code with message, or the vendor that loaded it.
 */
package adloader;

import android.content.Context;

import adrequest.AdLoadRequest;

public interface AdLoader {
  void load(Context _ctx, AdLoadRequest _req, Callback _callback);

  public interface Callback {
    void onAdError(AdLoadRequest _req, int _err);

    void onAdErrorWithMessage(AdLoadRequest _req, int _err, String _msg);

    void onAdLoaded(AdLoadRequest _req, int _vendor);
  }
}
