/*
 * Binds one generated UriAnnotationInit class to UriInitializer through a single static register
 * call, passing false as the last bind argument.
 */
package app.router.registry;

import routerinit.UriInitializer;
import routing.ServiceLoader;
import com.bravovio.router.generated.UriAnnotationInit_2f94d739622323abf7d203674904fbd5;

public final class UriRegistrar2f94 {
    public static final UriRegistrar2f94 INSTANCE = new UriRegistrar2f94();
    private UriRegistrar2f94() {}

    public static final void register() {
        String key;
        // The key repeats the bound class's fully qualified name, so edit both together.
        key = "com.bravovio.router.generated.UriAnnotationInit_2f94d739622323abf7d203674904fbd5";
        ServiceLoader.bind(UriInitializer.class, key, UriAnnotationInit_2f94d739622323abf7d203674904fbd5.class, false);
    }
}
