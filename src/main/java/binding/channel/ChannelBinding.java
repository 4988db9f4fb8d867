/*
 * Binds the channel_home layout to its eight required child views. bind looks each child up by id
 * under the given root and throws a NullPointerException naming the first id it cannot find.
 * inflate creates the layout and then calls bind. The root must be a FrameLayout and each child
 * must have the type its field declares, or the casts throw ClassCastException.
 */
package binding.channel;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.sysato.comic.channel.R;
import com.sysato.comic.layouts.LoadingView;
import com.sysato.comic.view.MangaSlidingTabLayout;

public final class ChannelBinding {

    /**
     * Private, and exposed through getRoot.
     */
    private final FrameLayout rootView;
    public final AppBarLayout appBar;
    public final View contentView;
    public final LoadingView loadingView;
    public final ViewPager viewPager;
    public final AppCompatImageView iconFirst;
    public final AppCompatImageView iconSecond;
    public final MangaSlidingTabLayout tabLayout;
    public final View footerView;

    private ChannelBinding(FrameLayout rootView, AppBarLayout appBar,
                           View contentView, LoadingView loadingView,
                           ViewPager viewPager, AppCompatImageView iconFirst,
                           AppCompatImageView iconSecond, MangaSlidingTabLayout tabLayout,
                           View footerView) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.contentView = contentView;
        this.loadingView = loadingView;
        this.viewPager = viewPager;
        this.iconFirst = iconFirst;
        this.iconSecond = iconSecond;
        this.tabLayout = tabLayout;
        this.footerView = footerView;
    }

    /**
     * Lookups run in a fixed order and id is updated before each one. When a lookup returns null,
     * id still holds that lookup's id, control falls out of the nested ifs to break missingId, and
     * the code after the block reports it. For example, if the LoadingView lookup fails, the
     * message names R.id.c and the later views are never looked up.
     */
    public static ChannelBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.a;
            // findChildViewById searches rootView's descendants, not rootView itself.
            AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
            if (appBar != null) {
                id = R.id.b;
                View contentView = ViewBindings.findChildViewById(rootView, id);
                if (contentView != null) {
                    id = R.id.c;
                    LoadingView loadingView = (LoadingView) ViewBindings.findChildViewById(rootView, id);
                    if (loadingView != null) {
                        id = R.id.f;
                        ViewPager viewPager = (ViewPager) ViewBindings.findChildViewById(rootView, id);
                        if (viewPager != null) {
                            id = R.id.g;
                            AppCompatImageView iconFirst = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                            if (iconFirst != null) {
                                id = R.id.j;
                                AppCompatImageView iconSecond = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                                if (iconSecond != null) {
                                    id = R.id.k;
                                    MangaSlidingTabLayout tabLayout = (MangaSlidingTabLayout) ViewBindings.findChildViewById(rootView, id);
                                    if (tabLayout != null) {
                                        id = R.id.s;
                                        View footerView = ViewBindings.findChildViewById(rootView, id);
                                        if (footerView != null) {
                                            // Reached only when all eight lookups have succeeded.
                                            return new ChannelBinding((FrameLayout) rootView, appBar,
                                                    contentView, loadingView, viewPager, iconFirst,
                                                    iconSecond, tabLayout, footerView);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        // getResourceName turns the numeric id into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static ChannelBinding inflate(
            LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false means parent only supplies layout params, and
        // attaching, when asked for, is done by addView. parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.channel_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public FrameLayout getRoot() {
        return rootView;
    }
}
