/*
 * Registers ThirdPartyFacebook as a SocialLoginProvider under "SERVICE_ROUTER_FB"; the Google and
 * TikTok registrars bind the same interface with their own keys.
 */
package app.router.registry;

import routing.ServiceLoader;
import com.bravovio.thirdparty.SocialLoginProvider;
import com.bravovio.thirdparty.vendors.ThirdPartyFacebook;

public final class FacebookRegistrar {
    public static final FacebookRegistrar INSTANCE = new FacebookRegistrar();
    private FacebookRegistrar() {}

    public static final void register() {
        ServiceLoader.bind(SocialLoginProvider.class, "SERVICE_ROUTER_FB", ThirdPartyFacebook.class, true);
    }
}
