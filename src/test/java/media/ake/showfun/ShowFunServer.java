package media.ake.showfun;

import org.junit.rules.ExternalResource;

import core.network.request.ApiProvider;
import media.ake.showfun.manager.AccountManager;
import media.ake.showfun.video.episode.VideoEpisodeFragment;
import stubserver.StubServer;

/**
 * What the ShowFun tests share: the app's server is the stand-in server (its ShowFun area), the
 * test starts logged out with no episode played before, and the server stops after it.
 */
public final class ShowFunServer extends ExternalResource {
    @Override
    protected void before() {
        ApiProvider.Companion.setBaseUrl(StubServer.start() + "/api.showfun.example/");
        AccountManager.INSTANCE.logout();
        // The episode pages' autoplay (after the viewer moved to another episode) starts afresh.
        VideoEpisodeFragment.Companion.setAutoPlayPending(false);
        VideoEpisodeFragment.Companion.setLastEpisodeId("");
    }

    @Override
    protected void after() {
        AccountManager.INSTANCE.logout();
        StubServer.stop();
    }
}
