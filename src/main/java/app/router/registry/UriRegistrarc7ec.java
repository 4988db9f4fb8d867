/*
 * Binds one generated UriAnnotationInit class to UriInitializer through a single static register
 * call, passing false as the last bind argument.
 */
package app.router.registry;

import routerinit.UriInitializer;
import routing.ServiceLoader;
import com.bravovio.router.generated.UriAnnotationInit_c7ec7b2ed5eb86f509d4898f3be040bc;

public final class UriRegistrarc7ec {
    public static final UriRegistrarc7ec INSTANCE = new UriRegistrarc7ec();
    private UriRegistrarc7ec() {}

    public static final void register() {
        String key;
        // The key repeats the bound class's fully qualified name, so edit both together.
        key = "com.bravovio.router.generated.UriAnnotationInit_c7ec7b2ed5eb86f509d4898f3be040bc";
        ServiceLoader.bind(UriInitializer.class, key, UriAnnotationInit_c7ec7b2ed5eb86f509d4898f3be040bc.class, false);
    }
}
