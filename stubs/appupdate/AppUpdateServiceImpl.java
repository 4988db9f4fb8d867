// Stand-in for the app-store in-app update service: no store can be had here, so no update is
// ever offered.
package appupdate;

import android.app.Activity;
import android.content.Context;

public class AppUpdateServiceImpl implements AppUpdateService {
    @Override
    public void init(Context context) {
    }

    @Override
    public void checkAppUpdate(Activity activity) {
    }
}
