/*
 * Keeps one loader per service interface in a static map. bind records each key's implementation
 * class and whether it is shared, and the first forClass call runs the generated init class that
 * makes those bindings. Lookups build instances by reflection, through params, a Context
 * constructor or the no-argument constructor, and cache shared ones per implementation class. The
 * static maps are touched only under the class lock.
 */
package routing;

import android.content.Context;

import app.nav.Logger;
import app.service.ServiceParams;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Service locator: implementations are bound to an interface under a key by the registrars of
 * app/router/registry, and created on lookup. A singleton binding hands out one shared instance.
 */
public class ServiceLoader<I> {
    private static final String INIT_CLASS = "com.bravovio.router.generated.ServiceLoaderInit";
    private static final Map<Class<?>, ServiceLoader<?>> LOADERS = new HashMap<>();
    private static final Map<Class<?>, Object> SINGLETONS = new HashMap<>();
    private static boolean initialized;

    /**
     * A LinkedHashMap keeps binding order, so getAll returns services in the order the registrars
     * bound them.
     */
    private final Map<String, Class<?>> impls = new LinkedHashMap<>();
    private final Map<String, Boolean> singletons = new HashMap<>();

    public static synchronized void bind(Class<?> service, String key, Class<?> impl, boolean singleton) {
        ServiceLoader<?> loader = loaderOf(service);
        loader.impls.put(key, impl);
        loader.singletons.put(key, singleton);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> ServiceLoader<T> forClass(Class<T> service) {
        // The generated ServiceLoaderInit runs every registrar once, before the first lookup.
        if (!initialized) {
            // The flag is set before the call, so a failing or re-entrant init is never run twice.
            // A failure is only logged.
            initialized = true;
            try {
                Class.forName(INIT_CLASS).getMethod("init").invoke(null);
            } catch (Exception e) {
                Logger.logErrorThrowable(e);
            }
        }
        return (ServiceLoader<T>) loaderOf(service);
    }

    private static ServiceLoader<?> loaderOf(Class<?> service) {
        ServiceLoader<?> loader = LOADERS.get(service);
        // Loaders are made on demand, so bind may come before any lookup of the service.
        if (loader == null) {
            loader = new ServiceLoader<>();
            LOADERS.put(service, loader);
        }
        return loader;
    }

    public <T extends I> T get(String key) {
        return create(key, null, null);
    }

    public <T extends I> T getWith(String key, ServiceParams params) {
        return create(key, params, null);
    }

    public <T extends I> T getWithContext(String key, Context context) {
        return create(key, null, context);
    }

    public <T extends I> List<T> getAll() {
        return getAllWithContext(null);
    }

    public <T extends I> List<T> getAllWithContext(Context context) {
        List<T> services = new ArrayList<>();
        // Loops over a copy of the keys, so a bind made while a service is being created doesn't
        // disturb the loop.
        for (String key : new ArrayList<>(impls.keySet())) {
            T service = create(key, null, context);
            // Two keys bound to the same singleton class yield one instance, and contains keeps it
            // from being listed twice.
            if (service != null && !services.contains(service)) {
                services.add(service);
            }
        }
        return services;
    }

    @SuppressWarnings("unchecked")
    private <T extends I> T create(String key, ServiceParams params, Context context) {
        Class<?> impl;
        boolean singleton;
        // Only the map reads and the cache check are locked. Construction runs outside the lock,
        // so a slow constructor doesn't block other lookups.
        synchronized (ServiceLoader.class) {
            impl = impls.get(key);
            if (impl == null) {
                return null;
            }
            singleton = Boolean.TRUE.equals(singletons.get(key));
            if (singleton && SINGLETONS.containsKey(impl)) {
                return (T) SINGLETONS.get(impl);
            }
        }
        try {
            Object service;
            if (params != null) {
                service = params.create(impl);
            } else if (context != null && hasContextConstructor(impl)) {
                service = impl.getConstructor(Context.class).newInstance(context);
            } else {
                Constructor<?> constructor = impl.getDeclaredConstructor();
                constructor.setAccessible(true);
                service = constructor.newInstance();
            }
            if (singleton) {
                synchronized (ServiceLoader.class) {
                    // Another thread may have built the same singleton in the meantime. The first
                    // stored instance wins and this one is dropped, so every caller gets one
                    // object.
                    if (SINGLETONS.containsKey(impl)) {
                        return (T) SINGLETONS.get(impl);
                    }
                    SINGLETONS.put(impl, service);
                }
            }
            return (T) service;
        } catch (Exception e) {
            // Any reflection or constructor failure is logged and returns null, the same result as
            // an unbound key.
            Logger.logErrorThrowable(e);
            return null;
        }
    }

    private static boolean hasContextConstructor(Class<?> impl) {
        try {
            impl.getConstructor(Context.class);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }
}
