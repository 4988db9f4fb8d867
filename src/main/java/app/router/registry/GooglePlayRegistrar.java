/*
 * Registers ThirdPartyGoogle as a SocialLoginProvider under "SERVICE_ROUTER_GP", sharing that
 * interface with the Facebook and TikTok registrars and differing only in key and class.
 */
package app.router.registry;

import routing.ServiceLoader;
import com.bravovio.thirdparty.SocialLoginProvider;
import com.bravovio.thirdparty.vendors.ThirdPartyGoogle;

public final class GooglePlayRegistrar {
    public static final GooglePlayRegistrar INSTANCE = new GooglePlayRegistrar();
    private GooglePlayRegistrar() {}

    public static final void register() {
        ServiceLoader.bind(SocialLoginProvider.class, "SERVICE_ROUTER_GP", ThirdPartyGoogle.class, true);
    }
}
