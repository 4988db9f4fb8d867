/*
 * Singleton that wipes per-user state and offers an XML character check. clearAppData clears
 * accounts, the session, purchase sessions, caches, third-party logins, cookies, push messages and
 * several stored counters. It then re-registers the push token and finally posts a LogoutEvent.
 */
package app.comic.util2;

import android.content.Context;

import com.bravovio.account.AccountSdk;
import com.bravovio.thirdparty.ThirdPartyRouter;
import com.bravovio.webview.QxWebView;

import app.account2.UserSession;
import app.auth.AppConfig;
import app.dormenix.ComicCache;
import app.dormenix.FavoriteManager;
import app.comic.PurchaseFlow;
import event.LogoutEvent;
import app.push.PushMessageManager;
import app.prefs.PreferenceStore;
import org.greenrobot.eventbus.EventBus;
import push.PushApi;

public final class AppDataResetter {
   public static final AppDataResetter INSTANCE = new AppDataResetter();

   private AppDataResetter() {
   }

   /**
    * Accepts tab, line feed, carriage return, and the ranges from space to U+D7FF and from U+E000
    * to U+FFFD. Surrogates and other control characters return false.
    */
   public final boolean isValidXmlChar(final char ch) {
      return ch == '\t' || ch == '\n' || ch == '\r' || ch >= ' ' && ch <= '\ud7ff'
         || ch >= '\ue000' && ch <= '\ufffd' || ch >= 65536 && ch <= 1114111;
   }

   public final void clearAppData(Context context) {
      AccountSdk.clearAccounts(context);
      UserSession.getInstance().clear(context);
      PurchaseFlow.clearSessions();
      ComicCache.clearAll();
      ThirdPartyRouter.logout(context);
      QxWebView.clearCookies();
      PushMessageManager.clearAllPushMessages(context);
      TidingPreferences.setTidingTimestamp(context, 0L);
      TidingPreferences.setTidingMaxId(context, 0);
      PushApi.registerFcmToken();
      FavoriteManager.setSyncTimestamp(0L);
      AppConfig.setUserId(null);
      PreferenceStore.putInt("community_unread_post_last_time", 0);
      MangaMessageStore.clearMessages();
      // Posted last, so subscribers run after every store above has been reset.
      EventBus.getDefault().post(new LogoutEvent());
   }
}
