/*
 * Routes a Context to any target URI through RouterFacade, adding from_spmid only when that value
 * is non-empty; a null context routes nothing.
 */
package app.navigation;

import app.nav.UriRequest;
import app.router.RouterFacade;

import android.content.Context;

public final class SpmNavigator {
   public static final SpmNavigator INSTANCE = new SpmNavigator();

   private SpmNavigator() {
   }

   public static final void open(Context context, String target, String fromSpmid) {
      if (context != null) {
         UriRequest request = new UriRequest(context, target);
         if (fromSpmid != null && fromSpmid.length() != 0) {
            request.withString("from_spmid", fromSpmid);
         }

         RouterFacade.route(request);
      }

   }
}
