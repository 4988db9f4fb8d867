/*
 * Binds one generated UriAnnotationInit class to UriInitializer through a single static register
 * call, passing false as the last bind argument.
 */
package app.router.registry;

import routerinit.UriInitializer;
import routing.ServiceLoader;
import com.bravovio.router.generated.UriAnnotationInit_f240f2be02000696277e6b3003c506c0;

public final class UriRegistrarf240 {
    public static final UriRegistrarf240 INSTANCE = new UriRegistrarf240();
    private UriRegistrarf240() {}

    public static final void register() {
        String key;
        // The key repeats the bound class's fully qualified name, so edit both together.
        key = "com.bravovio.router.generated.UriAnnotationInit_f240f2be02000696277e6b3003c506c0";
        ServiceLoader.bind(UriInitializer.class, key, UriAnnotationInit_f240f2be02000696277e6b3003c506c0.class, false);
    }
}
