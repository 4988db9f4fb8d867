package appupdate;

import android.app.Activity;
import android.content.Context;

/**
 * The in-app update service the router binds under "app_update": set up when the app starts,
 * asked by the main screen whether an update is waiting.
 */
public interface AppUpdateService {
    void init(Context context);

    void checkAppUpdate(Activity activity);
}
