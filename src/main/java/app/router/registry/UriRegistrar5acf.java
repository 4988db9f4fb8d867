/*
 * Binds one generated UriAnnotationInit class to UriInitializer through a single static register
 * call, passing false as the last bind argument.
 */
package app.router.registry;

import routerinit.UriInitializer;
import routing.ServiceLoader;
import com.bravovio.router.generated.UriAnnotationInit_5acf8f2773a7daaae3380ce6fa4b445b;

public final class UriRegistrar5acf {
    public static final UriRegistrar5acf INSTANCE = new UriRegistrar5acf();
    private UriRegistrar5acf() {}

    public static final void register() {
        String key;
        // The key repeats the bound class's fully qualified name, so edit both together.
        key = "com.bravovio.router.generated.UriAnnotationInit_5acf8f2773a7daaae3380ce6fa4b445b";
        ServiceLoader.bind(UriInitializer.class, key, UriAnnotationInit_5acf8f2773a7daaae3380ce6fa4b445b.class, false);
    }
}
