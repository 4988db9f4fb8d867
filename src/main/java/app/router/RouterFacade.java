package app.router;

import routing.ServiceLoader;
import app.service.ServiceParams;

import app.nav.Router;
import app.nav.RouteResult;
import app.nav.RouterFactoryImpl;
import app.nav.UriRequest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

/**
 * Static entry point for navigation, interceptor registration and service lookup.
 */
public abstract  class RouterFacade {

    private static Router.RouterFactory factory = new RouterFactoryImpl();

    /**
     * Null until setScheme is called.
     */
    private static String scheme ;

    /** Set on the intent of the activity routeActivity routes by a dialog that stays on it. */
    public static final String KEEP_OPEN = "ROUTER_KEEP_OPEN";

    public static void registerInterceptor( int key,  ResponseHandler  handler){
        RouteDispatcher.register(key, handler);
    }

    // ==  navigation
    public static void routeActivity(Activity activity){
        // A null activity is ignored and nothing is finished.
        if (activity == null) {
            return;
        }
        Intent intent = activity.getIntent();
        // Without an intent or data URI there is nothing to route, so the activity just closes.
        if (intent == null) {
            activity.finish();
            return;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            activity.finish();
            return;
        }
        Bundle extra = intent.getExtras();
        // The request gets the activity, so a dialog the link shows (an app link's) is shown on its
        // window. The activity finishes right after the request is enqueued, unless such a dialog
        // keeps it open (KEEP_OPEN) until it closes.
        route(new UriRequest(activity, uri, extra));
        if (!intent.getBooleanExtra(KEEP_OPEN, false)) {
            activity.finish();
        }
    }

    public static void route(UriRequest request){
        // route methods call enqueue and return nothing; resolve methods call execute and return
        // its RouteResult.
        factory.create(request).enqueue();
    }
    public static void route(Context context, String uri){
        factory.create(new UriRequest(context, uri)).enqueue();
    }
    public static RouteResult resolve(UriRequest request){
        return factory.create(request).execute();
    }
    public static RouteResult resolve(Context context, String uri){
        return factory.create(new UriRequest(context, uri)).execute();
    }

    // == scheme
    public static String getScheme() {    return scheme;    }

    public static void setScheme(String scheme) {
        RouterFacade.scheme = scheme;
    }

    // == ServiceLoader
    public static <T> T getService(Class<T> service, String tag) {
        // Each lookup goes through ServiceLoader.forClass for the given service class, selected by
        // tag.
        return ServiceLoader.forClass(service).get(tag);
    }

    public static <T> T getService(Class<T> service, String tag, ServiceParams params) {
        return ServiceLoader.forClass(service).getWith(tag, params);
    }

    public static <T> T getService(Class<T> service, String tag, Context context) {
        return ServiceLoader.forClass(service).getWithContext(tag, context);
    }

    public static <T> List<T> getServices(Class<T> service) {
        return ServiceLoader.forClass(service).getAll();
    }

    public static <T> List<T> getServices(Class<T> service, Context context) {
        return ServiceLoader.forClass(service).getAllWithContext(context);
    }
}
