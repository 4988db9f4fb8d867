/*
 * Static logging facade that forwards each level to a pluggable LogDelegate and drops messages
 * while no delegate is set. The debug and info flags are stored separately and only reported
 * through their getters; the log methods do not consult them. RealRouter reads isDebugEnabled to
 * choose between a toast and a crash report.
 */
package app.nav;

public abstract class Logger {

    private static boolean debugEnabled;
    private static boolean infoEnabled;

    /**
     * Shared by every caller; null means all log calls are no-ops.
     */
    private static LogDelegate delegate;

    /**
     * Pattern and args are passed through unformatted, leaving formatting to the delegate.
     */
    public static void logDebug(String pattern, Object... args) {
        if (delegate != null)
            delegate.debug(pattern, args);
    }

    public static void logDebugThrowable(Throwable throwable) {
        if (delegate != null)
            delegate.debugThrowable(throwable);
    }

    public static void logInfo(String pattern, Object... args) {
        if (delegate != null)
            delegate.info(pattern, args);
    }

    public static void logInfoThrowable(Throwable throwable) {
        if (delegate != null)
            delegate.infoThrowable(throwable);
    }

    public static void logError(String pattern, Object... args) {
        if (delegate != null)
            delegate.error(pattern, args);
    }

    public static boolean isDebugEnabled() {

        return debugEnabled;
    }

    public static boolean isInfoEnabled() {

        return infoEnabled;
    }

    public static void setDebugEnabled(boolean debugEnabled) {

        Logger.debugEnabled = debugEnabled;
    }

    public static void setInfoEnabled(boolean infoEnabled) {

        Logger.infoEnabled = infoEnabled;
    }

    public static void setDelegate(LogDelegate delegate) {

        Logger.delegate = delegate;
    }

    /**
     * Implementations get one pair of methods per level: a pattern-with-args variant and a
     * throwable variant.
     */
    public interface LogDelegate {

        void debug(String pattern, Object... args);

        void debugThrowable(Throwable throwable);

        void info(String pattern, Object... args);

        void infoThrowable(Throwable throwable);

        void error(String pattern, Object... args);

        void errorThrowable(Throwable throwable);
    }

    /**
     * Like the other throwable variants, this does nothing without a delegate.
     */
    public static void logErrorThrowable(Throwable throwable) {
        if (delegate != null)
            delegate.errorThrowable(throwable);
    }


}
