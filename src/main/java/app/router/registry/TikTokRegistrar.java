/*
 * Registers ThirdPartyTikTok as a SocialLoginProvider under "SERVICE_ROUTER_TIKTOK", alongside the
 * Facebook and Google providers bound to that interface with their own keys.
 */
package app.router.registry;

import routing.ServiceLoader;
import com.bravovio.thirdparty.SocialLoginProvider;
import com.bravovio.thirdparty.vendors.ThirdPartyTikTok;

public final class TikTokRegistrar {
    public static final TikTokRegistrar INSTANCE = new TikTokRegistrar();
    private TikTokRegistrar() {}

    public static final void register() {
        ServiceLoader.bind(SocialLoginProvider.class, "SERVICE_ROUTER_TIKTOK", ThirdPartyTikTok.class, true);
    }
}
