/*
 * Binds one generated UriAnnotationInit class to UriInitializer through a single static register
 * call, passing false as the last bind argument.
 */
package app.router.registry;

import routerinit.UriInitializer;
import routing.ServiceLoader;
import com.bravovio.router.generated.UriAnnotationInit_2f0b6c061a0d5ad5e4e1a9b0d9023e5;

public final class UriRegistrar2f0b {
    public static final UriRegistrar2f0b INSTANCE = new UriRegistrar2f0b();
    private UriRegistrar2f0b() {}

    public static final void register() {
        String key;
        // The key repeats the bound class's fully qualified name, so edit both together.
        key = "com.bravovio.router.generated.UriAnnotationInit_2f0b6c061a0d5ad5e4e1a9b0d9023e5";
        ServiceLoader.bind(UriInitializer.class, key, UriAnnotationInit_2f0b6c061a0d5ad5e4e1a9b0d9023e5.class, false);
    }
}
