/*
 * Each method first checks UserSession.hasAccessToken. Only when a token is present does it call
 * EventReporter.report, passing the session's user id, a fixed event number and
 * RequestCodes.defaultCode(); without a token the method does nothing. Four methods choose between
 * two event numbers depending on whether LanguageUtils.helper reports the default language; the
 * others always send one number. In the paired names, the non-default-language number comes first.
 */
package app.comic.util2;

import api.RequestCodes;
import app.account2.UserSession;
import app.event.EventReporter;
import app.font.LanguageUtils;

/**
 * Reports numbered user events for the current session, when one is present.
 */
public abstract class MessageSender {
    public static void sendEvent221() {
        if (UserSession.hasAccessToken()) {
            // The user id is read from the session instance only after the token check passes, at
            // the moment of reporting.
            EventReporter.report(UserSession.getInstance()
                    .userId, 221, RequestCodes.defaultCode());
        }
    }

    public static void sendEvent10() {
        if (UserSession.hasAccessToken()) {
            EventReporter.report(UserSession.getInstance()
                    .userId, 10, RequestCodes.defaultCode());
        }
    }

    /**
     * Sends 262 when the current language is not the default and 3 when it is; without an access
     * token neither is sent.
     */
    public static void sendEvent262Or3() {
        if (UserSession.hasAccessToken()) {
            if (!LanguageUtils.helper.isDefaultLanguage()) {
                EventReporter.report(UserSession.getInstance()
                        .userId, 262, RequestCodes.defaultCode());
            } else {
                EventReporter.report(UserSession.getInstance()
                        .userId, 3, RequestCodes.defaultCode());
            }
        }
    }

    public static void sendEvent7() {
        if (UserSession.hasAccessToken()) {
            EventReporter.report(UserSession.getInstance()
                    .userId, 7, RequestCodes.defaultCode());
        }
    }

    public static void sendEvent220() {
        if (UserSession.hasAccessToken()) {
            EventReporter.report(UserSession.getInstance()
                    .userId, 220, RequestCodes.defaultCode());
        }
    }

    public static void sendEvent235() {
        if (UserSession.hasAccessToken()) {
            EventReporter.report(UserSession.getInstance()
                    .userId, 235, RequestCodes.defaultCode());
        }
    }

    public static void sendEvent8() {
        if (UserSession.hasAccessToken()) {
            EventReporter.report(UserSession.getInstance()
                    .userId, 8, RequestCodes.defaultCode());
        }
    }

    public static void sendEvent1() {
        if (UserSession.hasAccessToken()) {
            EventReporter.report(UserSession.getInstance()
                    .userId, 1, RequestCodes.defaultCode());
        }
    }

    public static void sendEvent222() {
        if (UserSession.hasAccessToken()) {
            EventReporter.report(UserSession.getInstance()
                    .userId, 222, RequestCodes.defaultCode());
        }
    }

    public static void sendEvent9() {
        if (UserSession.hasAccessToken()) {
            EventReporter.report(UserSession.getInstance()
                    .userId, 9, RequestCodes.defaultCode());
        }
    }

    public static void sendEvent2() {
        if (UserSession.hasAccessToken()) {
            EventReporter.report(UserSession.getInstance()
                    .userId, 2, RequestCodes.defaultCode());
        }
    }

    /**
     * Sends 259 outside the default language and 23 in it, and only when an access token is
     * present.
     */
    public static void sendEvent259Or23() {
        if (UserSession.hasAccessToken()) {
            if (!LanguageUtils.helper.isDefaultLanguage()) {
                EventReporter.report(UserSession.getInstance()
                        .userId, 259, RequestCodes.defaultCode());
            } else {
                EventReporter.report(UserSession.getInstance()
                        .userId, 23, RequestCodes.defaultCode());
            }
        }
    }

    /**
     * Sends 274 outside the default language and 273 in it, and only when an access token is
     * present.
     */
    public static void sendEvent274Or273() {
        if (UserSession.hasAccessToken()) {
            if (!LanguageUtils.helper.isDefaultLanguage()) {
                EventReporter.report(UserSession.getInstance()
                        .userId, 274, RequestCodes.defaultCode());
            } else {
                EventReporter.report(UserSession.getInstance()
                        .userId, 273, RequestCodes.defaultCode());
            }
        }
    }

    public static void sendEvent6() {
        if (UserSession.hasAccessToken()) {
            EventReporter.report(UserSession.getInstance()
                    .userId, 6, RequestCodes.defaultCode());
        }
    }

    /**
     * Sends 263 outside the default language and 5 in it, and only when an access token is
     * present.
     */
    public static void sendEvent263Or5() {
        if (UserSession.hasAccessToken()) {
            if (!LanguageUtils.helper.isDefaultLanguage()) {
                EventReporter.report(UserSession.getInstance()
                        .userId, 263, RequestCodes.defaultCode());
            } else {
                EventReporter.report(UserSession.getInstance()
                        .userId, 5, RequestCodes.defaultCode());
            }
        }
    }
}
