/*
 * Binds one generated UriAnnotationInit class to UriInitializer through a single static register
 * call, passing false as the last bind argument.
 */
package app.router.registry;

import routerinit.UriInitializer;
import routing.ServiceLoader;
import com.bravovio.router.generated.UriAnnotationInit_14431328b32557125744655050ac268b;

public final class UriRegistrar1443 {
    public static final UriRegistrar1443 INSTANCE = new UriRegistrar1443();
    private UriRegistrar1443() {}

    public static final void register() {
        String key;
        // The key repeats the bound class's fully qualified name, so edit both together.
        key = "com.bravovio.router.generated.UriAnnotationInit_14431328b32557125744655050ac268b";
        ServiceLoader.bind(UriInitializer.class, key, UriAnnotationInit_14431328b32557125744655050ac268b.class, false);
    }
}
