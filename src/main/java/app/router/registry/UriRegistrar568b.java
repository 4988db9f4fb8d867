/*
 * Binds one generated UriAnnotationInit class to UriInitializer through a single static register
 * call, passing false as the last bind argument.
 */
package app.router.registry;

import routerinit.UriInitializer;
import routing.ServiceLoader;
import com.bravovio.router.generated.UriAnnotationInit_568b0554c36e3946eb503adf14c8f678;

public final class UriRegistrar568b {
    public static final UriRegistrar568b INSTANCE = new UriRegistrar568b();
    private UriRegistrar568b() {}

    public static final void register() {
        String key;
        // The key repeats the bound class's fully qualified name, so edit both together.
        key = "com.bravovio.router.generated.UriAnnotationInit_568b0554c36e3946eb503adf14c8f678";
        ServiceLoader.bind(UriInitializer.class, key, UriAnnotationInit_568b0554c36e3946eb503adf14c8f678.class, false);
    }
}
