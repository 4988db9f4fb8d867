/*
 * Binds MusicFloatBtnService as the FloatBtnListener under "SERVICE_MUSIC_FLOAT_BTN", passing
 * false as the last bind argument where the other named-service registrars pass true.
 */
package app.router.registry;

import routing.ServiceLoader;
import app.activity.FloatBtnListener;
import com.sysato.comic.audio.MusicFloatBtnService;

public final class MusicFloatServiceRegistrar {
    public static final MusicFloatServiceRegistrar INSTANCE = new MusicFloatServiceRegistrar();
    private MusicFloatServiceRegistrar() {}

    public static final void register() {
        ServiceLoader.bind(FloatBtnListener.class, "SERVICE_MUSIC_FLOAT_BTN", MusicFloatBtnService.class, false);
    }
}
