/*
 * Binds one generated UriAnnotationInit class to UriInitializer through a single static register
 * call, passing false as the last bind argument.
 */
package app.router.registry;

import routerinit.UriInitializer;
import routing.ServiceLoader;
import com.bravovio.router.generated.UriAnnotationInit_83b7aa93fd1a45ff36a8148ca4b681a;

public final class UriRegistrar83b7 {
    public static final UriRegistrar83b7 INSTANCE = new UriRegistrar83b7();
    private UriRegistrar83b7() {}

    public static final void register() {
        String key;
        // The key repeats the bound class's fully qualified name, so edit both together.
        key = "com.bravovio.router.generated.UriAnnotationInit_83b7aa93fd1a45ff36a8148ca4b681a";
        ServiceLoader.bind(UriInitializer.class, key, UriAnnotationInit_83b7aa93fd1a45ff36a8148ca4b681a.class, false);
    }
}
