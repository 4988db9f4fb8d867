/*
 * Sizes and fills a MsgView badge from a count. Zero or negative shows a bare dot, 1 to 9 a fixed
 * square badge, 10 to 99 a padded wrap-content badge, and anything larger the text "99+". Every
 * size is a dp value multiplied by the display density.
 */
package app.badge;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.flyco.tablayout.widget.MsgView;

public abstract class BadgeViewUtils {
    public static void setBadgeCount(MsgView msgView, int badgeCount) {
        if (msgView == null) {
            return;
        }

        // The cast requires the badge's parent to be a RelativeLayout; any other params type
        // throws ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) msgView.getLayoutParams();
        DisplayMetrics dm = msgView.getResources().getDisplayMetrics();
        msgView.setVisibility(View.VISIBLE);

        // No count: show a small dot
        if (badgeCount <= 0) {
            msgView.setStrokeWidth(0);
            msgView.setText("");
            // At density 3.0 the dot is 5 * 3.0 = 15 px on each side.
            params.width = (int) (5 * dm.density);
            params.height = (int) (5 * dm.density);
            msgView.setLayoutParams(params);
            return;
        }

        params.height = (int) (18 * dm.density);
        if (badgeCount > 0 && badgeCount < 10) {
            params.width = (int) (18 * dm.density);
            msgView.setText(badgeCount + "");
        } else if (badgeCount > 9 && badgeCount < 100) {
            // Wrapping content with 6 dp side padding lets two digits fit, where a fixed 18 dp
            // width could clip them.
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            msgView.setPadding((int) (6 * dm.density), 0, (int) (6 * dm.density), 0);
            msgView.setText(badgeCount + "");
        } else {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            msgView.setPadding((int) (6 * dm.density), 0, (int) (6 * dm.density), 0);
            // Counts of 100 and above all show the same capped text.
            msgView.setText("99+");
        }
        msgView.setLayoutParams(params);
    }
}
