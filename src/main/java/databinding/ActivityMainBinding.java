/*
 * Inflates the main activity layout with no parent and keeps its root and dock bar. The root is
 * cast to LinearLayout, and the dock bar is looked up once in the constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.sysato.comic.R;
import com.sysato.comic.main.AppDockBar;

/**
 * Views of layout/activity_main: the tab container above the dock bar.
 */
public final class ActivityMainBinding {
    private final LinearLayout rootView;
    public final AppDockBar dockBar;

    private ActivityMainBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // findViewById leaves dockBar null when the layout has no dock_bar.
        this.dockBar = rootView.findViewById(R.id.dock_bar);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return new ActivityMainBinding((LinearLayout) inflater.inflate(R.layout.activity_main, null, false));
    }
}
