/*
 * Binds one generated UriAnnotationInit class to UriInitializer through a single static register
 * call, passing false as the last bind argument.
 */
package app.router.registry;

import routerinit.UriInitializer;
import routing.ServiceLoader;
import com.bravovio.router.generated.UriAnnotationInit_7b9c619507fbd2d9b69021df5840fcd4;

public final class UriRegistrar7b9c {
    public static final UriRegistrar7b9c INSTANCE = new UriRegistrar7b9c();
    private UriRegistrar7b9c() {}

    public static final void register() {
        String key;
        // The key repeats the bound class's fully qualified name, so edit both together.
        key = "com.bravovio.router.generated.UriAnnotationInit_7b9c619507fbd2d9b69021df5840fcd4";
        ServiceLoader.bind(UriInitializer.class, key, UriAnnotationInit_7b9c619507fbd2d9b69021df5840fcd4.class, false);
    }
}
