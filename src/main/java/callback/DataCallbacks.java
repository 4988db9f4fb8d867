package callback;

/**
 * Callbacks that hand loaded data back to a screen.
 */
public final class DataCallbacks {

    private DataCallbacks() {
    }

    /** Receives a loaded result; null when nothing was loaded. */
    public interface CountCallback {
        void onResult(Object result);
    }
}
