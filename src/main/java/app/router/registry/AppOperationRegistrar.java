/*
 * Registers App as the AppExitOperation implementation under "app_operation"; register is static,
 * and the private constructor leaves INSTANCE as the only instance.
 */
package app.router.registry;

import routing.ServiceLoader;
import com.sysato.comic.apps.App;
import com.sysato.comic.apps.AppExitOperation;

public final class AppOperationRegistrar {
    public static final AppOperationRegistrar INSTANCE = new AppOperationRegistrar();
    private AppOperationRegistrar() {}

    public static final void register() {
        ServiceLoader.bind(AppExitOperation.class, "app_operation", App.class, true);
    }
}
