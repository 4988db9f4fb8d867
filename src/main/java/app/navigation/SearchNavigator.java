/*
 * Builds router requests from a Context and a target URI and hands them to RouterFacade, with the
 * search route carrying the typed word as a string extra. Each entry point does nothing when the
 * context is null, so no request is built or routed.
 */
package app.navigation;

import app.nav.UriRequest;
import app.router.RouterFacade;

import android.content.Context;

public final class SearchNavigator {
   public static final SearchNavigator INSTANCE = new SearchNavigator();

   private SearchNavigator() {
   }

   public final void openSearch(Context context, String searchWord) {
      if (context != null) {
         UriRequest request = new UriRequest(context, "manga://app//search");
         request.withString("search_word", searchWord);
         RouterFacade.route(request);
      }

   }

   // Default-argument bridge: bit 2 of the mask drops the search word.
   public static void openSearch$default(SearchNavigator navigator, Context context, String searchWord, int mask, Object marker) {
      if ((mask & 2) != 0) {
         searchWord = null;
      }

      navigator.openSearch(context, searchWord);
   }

   public static final void open(Context context, String target, String fromSpmid) {
      if (context != null) {
         UriRequest request = new UriRequest(context, target);
         // A null or empty fromSpmid adds no extra, so the target opens with no source tag at all.
         if (fromSpmid != null && fromSpmid.length() != 0) {
            request.withString("from_spmid", fromSpmid);
         }

         RouterFacade.route(request);
      }

   }
}
