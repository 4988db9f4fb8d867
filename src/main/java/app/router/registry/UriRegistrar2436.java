/*
 * Binds one generated UriAnnotationInit class to UriInitializer through a single static register
 * call, passing false as the last bind argument.
 */
package app.router.registry;

import routerinit.UriInitializer;
import routing.ServiceLoader;
import com.bravovio.router.generated.UriAnnotationInit_24365e0f8fd5cc0105486d63924dfa4d;

public final class UriRegistrar2436 {
    public static final UriRegistrar2436 INSTANCE = new UriRegistrar2436();
    private UriRegistrar2436() {}

    public static final void register() {
        String key;
        // The key repeats the bound class's fully qualified name, so edit both together.
        key = "com.bravovio.router.generated.UriAnnotationInit_24365e0f8fd5cc0105486d63924dfa4d";
        ServiceLoader.bind(UriInitializer.class, key, UriAnnotationInit_24365e0f8fd5cc0105486d63924dfa4d.class, false);
    }
}
