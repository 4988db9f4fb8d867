/*
 * Binds AgreementDialogHelper as the AgreementHost implementation under both
 * "community_service_tag" and "_service_default_impl", so either key resolves to the same class.
 */
package app.router.registry;

import routing.ServiceLoader;
import app.comic.util2.AgreementHost;
import com.sysato.comic.community.AgreementDialogHelper;

public final class CommunityServiceRegistrar {
    public static final CommunityServiceRegistrar INSTANCE = new CommunityServiceRegistrar();
    private CommunityServiceRegistrar() {}

    public static final void register() {
        ServiceLoader.bind(AgreementHost.class, "community_service_tag", AgreementDialogHelper.class, true);
        ServiceLoader.bind(AgreementHost.class, "_service_default_impl", AgreementDialogHelper.class, true);
    }
}
