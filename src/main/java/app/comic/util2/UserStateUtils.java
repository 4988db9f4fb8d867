/*
 * Returns true only when UserSession reports VIP or audio VIP status.
 */
package app.comic.util2;

import app.account2.UserSession;

public abstract class UserStateUtils {
    public static boolean isLoggedIn() {
        return UserSession.isVip() || UserSession.isAudioVip();
    }
}
