package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;

import app.auth.AppConfig;
import app.download3.DownloadPathHelper;
import app.download3.DownloadStore;
import com.sysato.comic.download.service.DownloadComicService;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.sysato.comic.models.ComicDetailResult;

/** What the download tests share: a device ready to download from the stand-in server, episodes chosen, the download service run. */
public final class Downloads {
    private Downloads() {
    }

    /** The manifest's providers created (as at the process's start), Wi-Fi, storage mounted with room on it, and the stand-in server. */
    public static void prepareDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppConfig.init(app, "1", "test");
        ShadowStatFs.registerStats(DownloadPathHelper.getDownloadDirectory(), 100000, 50000, 50000);
        Screens.useStubServer();
    }

    /** What the episode picker hands the store: comic "Harbor Lights" and the chosen episodes, "Chapter 1" on. */
    public static void chooseEpisodes(int comicId, int... episodeIds) {
        ComicDetailResult.ComicDetail comic = new ComicDetailResult.ComicDetail();
        comic.id = comicId;
        comic.type = 1;
        comic.title = "Harbor Lights";
        ArrayList<ComicDetailEpisodesResult.Episode> episodes = new ArrayList<>();
        for (int i = 0; i < episodeIds.length; i++) {
            ComicDetailEpisodesResult.Episode episode = new ComicDetailEpisodesResult.Episode();
            episode.id = episodeIds[i];
            episode.index = i + 1;
            episode.title = "Chapter " + (i + 1);
            episodes.add(episode);
        }
        DownloadStore.saveComicDownload(RuntimeEnvironment.getApplication(), comic, episodes);
    }

    /** Runs every start of the comic download service the app asked for, as the system does; returns the service (made at its first start). */
    public static DownloadComicService runService(DownloadComicService service) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(DownloadComicService.class, intent).create().get();
            }
            service.onStartCommand(intent, 0, 1);
        }
        return service;
    }
}
