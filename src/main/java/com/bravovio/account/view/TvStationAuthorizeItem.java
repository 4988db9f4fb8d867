/*
 * A row of an icon and a label, whose text size follows the screen height and whose label gets a
 * shadow while the row is selected.
 */
package com.bravovio.account.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bravovio.account.R;

public class TvStationAuthorizeItem extends LinearLayout {

    private ImageView iconView;
    private TextView labelView;

    public TvStationAuthorizeItem(Context context) {
        this(context, null);
    }

    /**
     * Sets the label size to 30 pixels per 1080 of screen height, e.g. 20 px on a 720-high screen;
     * integer division drops any fraction.
     */
    public TvStationAuthorizeItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_tv_station_authorize_item, this);
        iconView = findViewById(R.id.image_icon);
        labelView = findViewById(R.id.text_label);
        // 文字大小设置
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().heightPixels * 30 / 1080);
    }

    /**
     * Replaces both icon and label; id must name a drawable resource.
     */
    public void setItem(int id, String text) {
        iconView.setImageResource(id);
        labelView.setText(text);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            // Selected: a shadow of radius 5, shifted 10 right and 10 down. Unselected: radius 0
            // and a transparent colour remove it.
            labelView.setShadowLayer(5, 10, 10, ContextCompat.getColor(getContext(), R.color.text_shadow));
        } else {
            labelView.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        }
    }

}
