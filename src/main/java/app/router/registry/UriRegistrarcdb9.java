/*
 * Binds one generated UriAnnotationInit class to UriInitializer through a single static register
 * call, passing false as the last bind argument.
 */
package app.router.registry;

import routerinit.UriInitializer;
import routing.ServiceLoader;
import com.bravovio.router.generated.UriAnnotationInit_cdb96c9ccb9529bb6843f754aa5120a2;

public final class UriRegistrarcdb9 {
    public static final UriRegistrarcdb9 INSTANCE = new UriRegistrarcdb9();
    private UriRegistrarcdb9() {}

    public static final void register() {
        String key;
        // The key repeats the bound class's fully qualified name, so edit both together.
        key = "com.bravovio.router.generated.UriAnnotationInit_cdb96c9ccb9529bb6843f754aa5120a2";
        ServiceLoader.bind(UriInitializer.class, key, UriAnnotationInit_cdb96c9ccb9529bb6843f754aa5120a2.class, false);
    }
}
