/*
 * Callback contract for an operation that reports either a result or an error code and message,
 * each with an optional Bundle. The short overloads pass a fresh empty Bundle, and onStart and
 * onComplete do nothing unless overridden. The nested helpers forward calls and fill in an omitted
 * Bundle according to a bit mask.
 */
package callback;

import android.os.Bundle;

public interface ResultCallback {
    <T> void onSuccess(T result, Bundle args);
    void onError(int error, String message, Bundle errorData);

    /**
     * A new Bundle is made on each call, so implementers never receive null args through this
     * overload.
     */
    default <T> void onSuccess(T result) {
        onSuccess(result, new Bundle());
    }

    default void onError(int error, String message) {
        onError(error, message, new Bundle());
    }

    default void onStart() {
    }

    default void onComplete() {
    }

    abstract class ResultCallbackDefaults {
        // Bit 4 of the mask marks errorData as omitted, so an empty Bundle is used instead
        public static void onErrorWithDefaults(ResultCallback callback, int error, String message, Bundle errorData, int mask, Object map) {
            // A non-null map aborts with UnsupportedOperationException before the callback runs.
            if (map != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onError");
            }
            Bundle bundle;
            // Only this bit is tested; when it is clear, errorData is passed on unchanged, even if
            // it is null.
            if ((mask & 4) != 0) {
                bundle = new Bundle();
            } else {
                bundle = errorData;
            }
            callback.onError(error, message, bundle);
        }
        public static void onStartDefault(ResultCallback callback) {
        }
        public static void onCompleteDefault(ResultCallback callback) {
        }

        // Bit 2 of the mask marks args as omitted, so an empty Bundle is used instead
        public static void onSuccessWithDefaults(ResultCallback callback, Object result, Bundle args, int mask, Object map) {
            if (map != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onSuccess");
            }
            Bundle bundle;
            // Other mask bits are ignored, so the result is always forwarded as given.
            if ((mask & 2) != 0) {
                bundle = new Bundle();
            } else {
                bundle = args;
            }
            callback.onSuccess(result, bundle);
        }
    }

}
