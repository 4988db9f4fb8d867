/*
 * Binds one generated UriAnnotationInit class to UriInitializer through a single static register
 * call, passing false as the last bind argument.
 */
package app.router.registry;

import routerinit.UriInitializer;
import routing.ServiceLoader;
import com.bravovio.router.generated.UriAnnotationInit_991eb42a3df6b866d11d1462e6a797de;

public final class UriRegistrar991e {
    public static final UriRegistrar991e INSTANCE = new UriRegistrar991e();
    private UriRegistrar991e() {}

    public static final void register() {
        String key;
        // The key repeats the bound class's fully qualified name, so edit both together.
        key = "com.bravovio.router.generated.UriAnnotationInit_991eb42a3df6b866d11d1462e6a797de";
        ServiceLoader.bind(UriInitializer.class, key, UriAnnotationInit_991eb42a3df6b866d11d1462e6a797de.class, false);
    }
}
