/*
 * A selectable tile made of a text and an image inflated from a layout. Changing the selection
 * swaps the text's background and color between a selected and a normal style, and setText changes
 * the label and asks for a new layout pass.
 */
package com.sysato.comic.layouts.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.download.R;

public class DownloadSelectView extends FrameLayout {

    public TextView textView;

    public ImageView imageView;

    public DownloadSelectView(Context context) {
        this(context, null);
    }

    public DownloadSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.download_layout_download_select_view, this, true);
        textView = (TextView) findViewById(R.id.download_select_view_text);
        imageView = (ImageView) findViewById(R.id.download_select_view_image);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Only the text view is restyled; the image keeps whatever it shows in both states.
        if (selected) {
            textView.setBackgroundResource(R.drawable.download_item_view_selected);
            textView.setTextColor(getResources().getColor(R.color.base_ui_read_white_color));
        } else {
            textView.setBackgroundResource(R.drawable.download_view_normal);
            textView.setTextColor(getResources().getColor(R.color.base_ui_tag_text_color));
        }
    }

    public void setText(String text) {
        textView.setText(text);
        // A new layout is requested because the new text may change the measured size.
        requestLayout();
    }
}
