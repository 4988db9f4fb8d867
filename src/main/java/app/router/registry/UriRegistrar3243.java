/*
 * Binds one generated UriAnnotationInit class to UriInitializer through a single static register
 * call, passing false as the last bind argument.
 */
package app.router.registry;

import routerinit.UriInitializer;
import routing.ServiceLoader;
import com.bravovio.router.generated.UriAnnotationInit_3243e4ac80b7d8ff1b400414d7b5c019;

public final class UriRegistrar3243 {
    public static final UriRegistrar3243 INSTANCE = new UriRegistrar3243();
    private UriRegistrar3243() {}

    public static final void register() {
        String key;
        // The key repeats the bound class's fully qualified name, so edit both together.
        key = "com.bravovio.router.generated.UriAnnotationInit_3243e4ac80b7d8ff1b400414d7b5c019";
        ServiceLoader.bind(UriInitializer.class, key, UriAnnotationInit_3243e4ac80b7d8ff1b400414d7b5c019.class, false);
    }
}
