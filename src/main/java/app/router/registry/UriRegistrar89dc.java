/*
 * Binds one generated UriAnnotationInit class to UriInitializer through a single static register
 * call, passing false as the last bind argument.
 */
package app.router.registry;

import routerinit.UriInitializer;
import routing.ServiceLoader;
import com.bravovio.router.generated.UriAnnotationInit_89dc14bdab34275b0c758c1a8f68d843;

public final class UriRegistrar89dc {
    public static final UriRegistrar89dc INSTANCE = new UriRegistrar89dc();
    private UriRegistrar89dc() {}

    public static final void register() {
        String key;
        // The key repeats the bound class's fully qualified name, so edit both together.
        key = "com.bravovio.router.generated.UriAnnotationInit_89dc14bdab34275b0c758c1a8f68d843";
        ServiceLoader.bind(UriInitializer.class, key, UriAnnotationInit_89dc14bdab34275b0c758c1a8f68d843.class, false);
    }
}
