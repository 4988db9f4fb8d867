/*
 * A LinearLayout that inflates the search_simpledrawee_with_shadow layout into itself and passes
 * image URIs to the SimpleDraweeView found there by id.
 */
package com.sysato.comic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.search.R;

public class SearchSimpleDraweeViewWithShadow extends LinearLayout {

    public SimpleDraweeView simpleDraweeView;

    public SearchSimpleDraweeViewWithShadow(Context context) {
        this(context, null);
    }

    public SearchSimpleDraweeViewWithShadow(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come before findViewById, because findViewById searches the views just
        // inflated into this one.
        LayoutInflater.from(context).inflate(R.layout.search_simpledrawee_with_shadow, this);
        simpleDraweeView = (SimpleDraweeView) findViewById(R.id.simpledrawee);
    }

    public void setImageURI(String uri){
        simpleDraweeView.setImageURI(uri);
    }
}
