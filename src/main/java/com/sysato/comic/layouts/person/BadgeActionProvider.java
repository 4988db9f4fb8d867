/*
 * Supplies an action-bar item made of an icon with a count badge. The host sets the icon and click
 * listener, onCreateActionView inflates the view and applies both, and setBadgeCount then updates
 * the badge inside that view.
 */
package com.sysato.comic.layouts.person;

import android.content.Context;
import androidx.core.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.R;

public class BadgeActionProvider extends ActionProvider {

    private int iconResId;

    private View.OnClickListener clickListener;

    private TextView badgeView;
    private ImageView iconView;

    public BadgeActionProvider(Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        ViewGroup.LayoutParams layoutParams;

        // The view is a square whose side is the default action-bar height.
        int size = getContext().getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        layoutParams = new ViewGroup.LayoutParams(size, size);

        // Inflate the action view to be shown on the action bar.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.badge_action_view, null, false);
        view.setLayoutParams(layoutParams);
        iconView = (ImageView) view.findViewById(R.id.icon_view);
        badgeView = (TextView) view.findViewById(R.id.tv_badge);
        // The icon and listener are read only here, so values set after the view exists do not
        // reach it.
        iconView.setImageResource(iconResId);

        view.setOnClickListener(clickListener);

        return view;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setIconResource(int resourceId) {
        this.iconResId = resourceId;
    }

    /**
     * Must run after onCreateActionView, which assigns badgeView; a count of 5 shows "5", while
     * zero or a negative count hides the badge with GONE.
     */
    public void setBadgeCount(int count) {
        if (count > 0) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(String.valueOf(count));
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }
}
