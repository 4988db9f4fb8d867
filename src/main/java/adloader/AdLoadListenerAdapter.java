/*
 * Partial AdLoader.Callback whose success hook does nothing, so subclasses only implement the two
 * error callbacks.
 */
package adloader;

import adrequest.AdLoadRequest;

public abstract class AdLoadListenerAdapter implements AdLoader.Callback {
  public AdLoadListenerAdapter() {
    super();
  }

  /**
   * Empty on purpose: a subclass that ignores successful loads inherits this no-op.
   */
  @Override
  public void onAdLoaded(AdLoadRequest _req, int _vendor) {
  }
}
