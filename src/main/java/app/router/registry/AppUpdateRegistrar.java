/*
 * Binds AppUpdateServiceImpl to the AppUpdateService interface under the key "app_update" with a
 * single static ServiceLoader.bind call.
 */
package app.router.registry;

import routing.ServiceLoader;
import appupdate.AppUpdateService;
import appupdate.AppUpdateServiceImpl;

public final class AppUpdateRegistrar {
    public static final AppUpdateRegistrar INSTANCE = new AppUpdateRegistrar();
    private AppUpdateRegistrar() {}

    public static final void register() {
        ServiceLoader.bind(AppUpdateService.class, "app_update", AppUpdateServiceImpl.class, true);
    }
}
