/*
 * Binds the generated ActionAnnotationInit class to ActionRouteMarker, passing false as the last
 * bind argument where the named-service registrars pass true.
 */
package app.router.registry;

import routing.ServiceLoader;
import app.router2.ActionRouteMarker;
import com.bravovio.router.generated.ActionAnnotationInit_2bf54e07e9c736c0845673070c92990c;

public final class ActionAnnotationRegistrar {
    public static final ActionAnnotationRegistrar INSTANCE = new ActionAnnotationRegistrar();
    private ActionAnnotationRegistrar() {}

    public static final void register() {
        String key;
        // The key repeats the bound class's fully qualified name, so edit both together.
        key = "com.bravovio.router.generated.ActionAnnotationInit_2bf54e07e9c736c0845673070c92990c";
        ServiceLoader.bind(ActionRouteMarker.class, key, ActionAnnotationInit_2bf54e07e9c736c0845673070c92990c.class, false);
    }
}
