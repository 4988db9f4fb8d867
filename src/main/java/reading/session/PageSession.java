/*
 * Mutable holder of a single session id, printed by toString.
 */
package reading.session;

public class PageSession {
    public int sessionId;

    @Override
    public String toString() {
        return "PageSession{" + "mSessionId=" + sessionId + '}';
    }
}
