/*
 * Binds one generated UriAnnotationInit class to UriInitializer through a single static register
 * call, passing false as the last bind argument.
 */
package app.router.registry;

import routerinit.UriInitializer;
import routing.ServiceLoader;
import com.bravovio.router.generated.UriAnnotationInit_a562b55c5e9d3add78d84f1c93aa32ac;

public final class UriRegistrara562 {
    public static final UriRegistrara562 INSTANCE = new UriRegistrara562();
    private UriRegistrara562() {}

    public static final void register() {
        String key;
        // The key repeats the bound class's fully qualified name, so edit both together.
        key = "com.bravovio.router.generated.UriAnnotationInit_a562b55c5e9d3add78d84f1c93aa32ac";
        ServiceLoader.bind(UriInitializer.class, key, UriAnnotationInit_a562b55c5e9d3add78d84f1c93aa32ac.class, false);
    }
}
