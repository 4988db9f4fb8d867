/*
 * Binds one generated UriAnnotationInit class to UriInitializer through a single static register
 * call, passing false as the last bind argument.
 */
package app.router.registry;

import routerinit.UriInitializer;
import routing.ServiceLoader;
import com.bravovio.router.generated.UriAnnotationInit_90872739e150cc6e20baf7b3e7f499d7;

public final class UriRegistrar9087 {
    public static final UriRegistrar9087 INSTANCE = new UriRegistrar9087();
    private UriRegistrar9087() {}

    public static final void register() {
        String key;
        // The key repeats the bound class's fully qualified name, so edit both together.
        key = "com.bravovio.router.generated.UriAnnotationInit_90872739e150cc6e20baf7b3e7f499d7";
        ServiceLoader.bind(UriInitializer.class, key, UriAnnotationInit_90872739e150cc6e20baf7b3e7f499d7.class, false);
    }
}
