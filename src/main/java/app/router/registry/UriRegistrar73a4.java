/*
 * Binds one generated UriAnnotationInit class to UriInitializer through a single static register
 * call, passing false as the last bind argument.
 */
package app.router.registry;

import routerinit.UriInitializer;
import routing.ServiceLoader;
import com.bravovio.router.generated.UriAnnotationInit_73a4f4f20f2e356236aa762bee4bfdfe;

public final class UriRegistrar73a4 {
    public static final UriRegistrar73a4 INSTANCE = new UriRegistrar73a4();
    private UriRegistrar73a4() {}

    public static final void register() {
        String key;
        // The key repeats the bound class's fully qualified name, so edit both together.
        key = "com.bravovio.router.generated.UriAnnotationInit_73a4f4f20f2e356236aa762bee4bfdfe";
        ServiceLoader.bind(UriInitializer.class, key, UriAnnotationInit_73a4f4f20f2e356236aa762bee4bfdfe.class, false);
    }
}
