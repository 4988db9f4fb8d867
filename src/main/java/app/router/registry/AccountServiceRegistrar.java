/*
 * Binds AccountServiceImpl as the AccountLogoutListener implementation under two keys, a named one
 * and "_service_default_impl", so either key leads to the same class.
 */
package app.router.registry;

import routing.ServiceLoader;
import app.account.AccountLogoutListener;
import accountinfo.AccountServiceImpl;

public final class AccountServiceRegistrar {
    public static final AccountServiceRegistrar INSTANCE = new AccountServiceRegistrar();
    private AccountServiceRegistrar() {}

    public static final void register() {
        ServiceLoader.bind(AccountLogoutListener.class, "account_info_manager_service", AccountServiceImpl.class, true);
        ServiceLoader.bind(AccountLogoutListener.class, "_service_default_impl", AccountServiceImpl.class, true);
    }
}
