package com.sysato.comic.layouts.items;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravovio.image.ImageLoader;
import com.sysato.comic.R;
import com.sysato.comic.models.ApiCartoonContentAlsoLikesResult;

import java.util.List;

/**
 * One row of works side by side (the detail page's "also like"): each cell shows a cover and a
 * title and carries its work as tag; a null work leaves its cell empty.
 */
public class ComicRowView extends LinearLayout {

    public ComicRowView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setItems(List items, View.OnClickListener listener) {
        removeAllViews();
        for (Object item : items) {
            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            if (item == null) {
                continue;
            }
            ApiCartoonContentAlsoLikesResult.ApiAlsoLikesResult work = (ApiCartoonContentAlsoLikesResult.ApiAlsoLikesResult) item;
            ImageView cover = new ImageView(getContext());
            cover.setAdjustViewBounds(true);
            ImageLoader.loadImage(work.image_url, cover, R.drawable.list_default_cover);
            cell.addView(cover);
            TextView title = new TextView(getContext());
            title.setText(work.title);
            title.setSingleLine();
            cell.addView(title);
            cell.setTag(work);
            cell.setOnClickListener(listener);
        }
    }
}
