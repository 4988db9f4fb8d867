/*
 * Binds one generated UriAnnotationInit class to UriInitializer through a single static register
 * call, passing false as the last bind argument.
 */
package app.router.registry;

import routerinit.UriInitializer;
import routing.ServiceLoader;
import com.bravovio.router.generated.UriAnnotationInit_b14bcd988ea3f6d7dc27c9618ede9364;

public final class UriRegistrarb14b {
    public static final UriRegistrarb14b INSTANCE = new UriRegistrarb14b();
    private UriRegistrarb14b() {}

    public static final void register() {
        String key;
        // The key repeats the bound class's fully qualified name, so edit both together.
        key = "com.bravovio.router.generated.UriAnnotationInit_b14bcd988ea3f6d7dc27c9618ede9364";
        ServiceLoader.bind(UriInitializer.class, key, UriAnnotationInit_b14bcd988ea3f6d7dc27c9618ede9364.class, false);
    }
}
