/*
 * Binds one generated UriAnnotationInit class to UriInitializer through a single static register
 * call, passing false as the last bind argument.
 */
package app.router.registry;

import routerinit.UriInitializer;
import routing.ServiceLoader;
import com.bravovio.router.generated.UriAnnotationInit_6f2467b83c7ad31fb1b8bbf9bbb7ab24;

public final class UriRegistrar6f24 {
    public static final UriRegistrar6f24 INSTANCE = new UriRegistrar6f24();
    private UriRegistrar6f24() {}

    public static final void register() {
        String key;
        // The key repeats the bound class's fully qualified name, so edit both together.
        key = "com.bravovio.router.generated.UriAnnotationInit_6f2467b83c7ad31fb1b8bbf9bbb7ab24";
        ServiceLoader.bind(UriInitializer.class, key, UriAnnotationInit_6f2467b83c7ad31fb1b8bbf9bbb7ab24.class, false);
    }
}
