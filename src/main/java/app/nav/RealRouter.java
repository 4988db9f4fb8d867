/*
 * Single-use router that sends one UriRequest through a fixed interceptor chain. execute returns
 * the result, while enqueue dispatches the result itself. Both entry points share the executed
 * flag, so a RealRouter instance runs only once in total. On enqueue, a successful result goes to
 * a launcher found by RouteDispatcher. Non-200 codes from the launcher or the chain are then shown
 * as a toast when debug logging is enabled, or recorded in Crashlytics otherwise.
 */
package app.nav;

import app.router2.RouterCompatInterceptor;
import router.error.RouterHandlerException;
import router.interceptor.RouterDowngradeInterceptor;
import router.interceptor.RouterNotFoundInterceptor;
import router.interceptor.RouterQueryToBundleInterceptor;
import router.interceptor.RouterUriFormatInterceptor;
import router.interceptor.RouterUriInterceptor;
import app.router.ResponseHandler;
import app.router.RouteDispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class RealRouter implements Router {
    private final UriRequest request;
    private boolean executed;

    public RealRouter(UriRequest request) {
        this.request = request;
    }

    /**
     * A fresh list is built on each run; interceptors execute in list order, so reordering changes
     * which one sees the request first.
     */
    private List createInterceptors() {
        List interceptors = new ArrayList();
        interceptors.add(new RouterUriFormatInterceptor());
        interceptors.add(new RouterQueryToBundleInterceptor());
        interceptors.add(new RouterCompatInterceptor());
        interceptors.add(new RouterUriInterceptor());
        interceptors.add(new RouterDowngradeInterceptor());
        return interceptors;
    }

    private RouteResult runInterceptors() {
        List interceptors = createInterceptors();
        // Placed at the end of the list; InterceptorChain throws AssertionError if this last
        // interceptor itself calls proceed.
        interceptors.add(RouterNotFoundInterceptor.instance);
        // The first chain starts at index 0 with the original request, and interceptors may pass a
        // different request onward.
        return new InterceptorChain(interceptors, 0, request).proceed(request);
    }

    private static void showToast(String content) {
        ToastUtils.showShort(content);
    }

    /**
     * Maps a response code to a message; 200 maps to an empty message and returns early, so
     * success produces neither a toast nor a report.
     */
    private void handleResponse(Context context, int responseCode) {
        String message;
        switch (responseCode) {
            case 200: {
                message = "";
                break;
            }
            case 403: {
                message = "TcRouter 403 Forbidden";
                break;
            }
            case 404: {
                message = "TcRouter 404 Not Found request:" + request.toString();
                break;
            }
            default: {
                message = "TcRouter jump error";
                break;
            }
        }

        if (TextUtils.isEmpty(message)) {
            return;
        }

        // Toasts have to be shown on the main thread, so a caller on another thread posts the
        // toast to a main-looper Handler.
        if (Logger.isDebugEnabled()) {
            if (Looper.getMainLooper() == Looper.myLooper())
                showToast(message);
            else {
                new Handler(Looper.getMainLooper()).post(() -> showToast(message));
            }
        } else {
            // Without debug logging, failures are recorded as non-fatal exceptions instead of
            // being shown to the user.
            FirebaseCrashlytics.getInstance().recordException(new RouterHandlerException(message));
        }
    }

    @Override
    public void enqueue() {
        RouteResult routeResult;
        // Checking and setting the flag under the instance lock makes a second enqueue or execute
        // throw, even when it comes from another thread.
        synchronized (this) {
            if (executed) {
                throw new IllegalStateException("Already Executed");
            }
            executed = true;
        }

        // The chain runs on the calling thread, outside the lock.
        routeResult = runInterceptors();
        Context context = routeResult.getRequest().getContext();
        if (routeResult.isSuccess()) {
            ResponseHandler launcher = RouteDispatcher.findLauncher(routeResult);
            if (launcher != null) {
                // The launcher's return code goes through the same reporting, so a launcher that
                // returns 404 is reported like a chain failure.
                handleResponse(context, launcher.handle(routeResult));
                return;
            }
            // A successful result with no matching launcher is only logged, not toasted or
            // reported.
            Logger.logDebug("no launcher found for create intent");
        } else {
            handleResponse(context, routeResult.getResponseCode());
        }
    }

    @Override
    public RouteResult execute() {
        synchronized (this) {
            if (executed) {
                throw new IllegalStateException("Already Executed");
            }
            executed = true;
        }

        // Returns the raw result without dispatching or reporting; the caller decides what to
        // launch.
        return runInterceptors();
    }
}
