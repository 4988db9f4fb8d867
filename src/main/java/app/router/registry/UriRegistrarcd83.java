/*
 * Binds one generated UriAnnotationInit class to UriInitializer through a single static register
 * call, passing false as the last bind argument.
 */
package app.router.registry;

import routerinit.UriInitializer;
import routing.ServiceLoader;
import com.bravovio.router.generated.UriAnnotationInit_cd834d5834ecad80428ef3f54717d930;

public final class UriRegistrarcd83 {
    public static final UriRegistrarcd83 INSTANCE = new UriRegistrarcd83();
    private UriRegistrarcd83() {}

    public static final void register() {
        String key;
        // The key repeats the bound class's fully qualified name, so edit both together.
        key = "com.bravovio.router.generated.UriAnnotationInit_cd834d5834ecad80428ef3f54717d930";
        ServiceLoader.bind(UriInitializer.class, key, UriAnnotationInit_cd834d5834ecad80428ef3f54717d930.class, false);
    }
}
