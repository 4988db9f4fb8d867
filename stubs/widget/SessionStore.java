// Stand-in for the mediation SDK's test suite (com.mitavio.testsuite, its helpers under the package names its screens import):
// the app id the suite was opened for.
package widget;

public final class SessionStore {
    private static final SessionStore INSTANCE = new SessionStore();
    public String appId;

    public static SessionStore getInstance() {
        return INSTANCE;
    }

    public void clear() {
        appId = null;
    }
}
