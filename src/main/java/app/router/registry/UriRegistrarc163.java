/*
 * Binds one generated UriAnnotationInit class to UriInitializer through a single static register
 * call, passing false as the last bind argument.
 */
package app.router.registry;

import routerinit.UriInitializer;
import routing.ServiceLoader;
import com.bravovio.router.generated.UriAnnotationInit_c163726e70461f734d78394293306071;

public final class UriRegistrarc163 {
    public static final UriRegistrarc163 INSTANCE = new UriRegistrarc163();
    private UriRegistrarc163() {}

    public static final void register() {
        String key;
        // The key repeats the bound class's fully qualified name, so edit both together.
        key = "com.bravovio.router.generated.UriAnnotationInit_c163726e70461f734d78394293306071";
        ServiceLoader.bind(UriInitializer.class, key, UriAnnotationInit_c163726e70461f734d78394293306071.class, false);
    }
}
