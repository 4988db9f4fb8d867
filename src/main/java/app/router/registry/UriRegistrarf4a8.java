/*
 * Binds one generated UriAnnotationInit class to UriInitializer through a single static register
 * call, passing false as the last bind argument.
 */
package app.router.registry;

import routerinit.UriInitializer;
import routing.ServiceLoader;
import com.bravovio.router.generated.UriAnnotationInit_f4a8062917a2e2da920e3e8070c94695;

public final class UriRegistrarf4a8 {
    public static final UriRegistrarf4a8 INSTANCE = new UriRegistrarf4a8();
    private UriRegistrarf4a8() {}

    public static final void register() {
        String key;
        // The key repeats the bound class's fully qualified name, so edit both together.
        key = "com.bravovio.router.generated.UriAnnotationInit_f4a8062917a2e2da920e3e8070c94695";
        ServiceLoader.bind(UriInitializer.class, key, UriAnnotationInit_f4a8062917a2e2da920e3e8070c94695.class, false);
    }
}
