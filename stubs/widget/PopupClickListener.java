// Stand-in for the mediation SDK's test suite (com.mitavio.testsuite, its helpers under the package names its screens import):
// the "more" menu's items: 0 closes the suite, 1 shows this device's id (the id a network's test devices are set by).
package widget;

import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

public class PopupClickListener implements View.OnClickListener {
    private final PopupMenuHelper menu;
    private final int item;

    public PopupClickListener(PopupMenuHelper menu, int item) {
        this.menu = menu;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        menu.popupWindow.dismiss();
        if (item == 0) {
            menu.activity.finish();
        } else {
            String id = Settings.Secure.getString(menu.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            Toast.makeText(menu.activity, String.valueOf(id), Toast.LENGTH_LONG).show();
        }
    }
}
