/*
 * Keeps an in-memory route table for the singleton INSTANCE: register files each RouteRequest
 * under a key built from scheme and host, then under its path. getRouteTable returns the path map
 * for a Uri's scheme and authority, or null if none was registered. Class registration is passed
 * to the shared RouterConfig handler.
 */
package app.router;

import app.nav.Logger;

import app.router3.RouteRequest;

import app.interceptor.Interceptor;

import app.router.util.ClassChecks;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class Router {
    public static final Router INSTANCE = new Router();
    private static final RouteHandler registry = RouterConfig.defaultHandler;
    // keyed by scheme and host, then by path
    private final Map<String,Map<String, RouteRequest>> routes = new HashMap<>();

    public static  void registerClass(Router router,Class<?> clazz)  {
        registry.registerClass(router,clazz);
    }

    public Map<String, RouteRequest> getRouteTable(Uri uri){
        String key  = ClassChecks.buildKey(uri.getScheme(),uri.getAuthority());
        return  routes.get(key);
    }


    public void register(String scheme,String host, String path, String clazz,
                         boolean interceptor, Interceptor ... interceptors){
        Logger.logError("register router host = "+ host+" path = "+ path+"clazz = "+ clazz);
        String key  = ClassChecks.buildKey(scheme,host);
        Map<String, RouteRequest> map = routes.get(key);
        if (map == null) {
            map = new HashMap<>();
        }
        // An existing request for the same path is kept, so a repeated registration is ignored,
        // including its interceptors.
        RouteRequest request = map.get(path);
        if (request == null) {
            request = new RouteRequest(scheme,host,path,interceptor,clazz,interceptors);
            map.put(path,request);
        }

        // Storing the map back is what adds a newly created map; for an existing one it rewrites
        // the same entry.
        routes.put(key,map);
    }
}
