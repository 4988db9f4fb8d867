/*
 * Binds FastLoginServiceImpl to FastLoginService under the key "service_fast_login" with one
 * static ServiceLoader.bind call.
 */
package app.router.registry;

import routing.ServiceLoader;
import fastlogin.FastLoginService;
import fastlogin.FastLoginServiceImpl;

public final class FastLoginRegistrar {
    public static final FastLoginRegistrar INSTANCE = new FastLoginRegistrar();
    private FastLoginRegistrar() {}

    public static final void register() {
        ServiceLoader.bind(FastLoginService.class, "service_fast_login", FastLoginServiceImpl.class, true);
    }
}
