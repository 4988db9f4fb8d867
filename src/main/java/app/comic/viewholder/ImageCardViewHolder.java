/*
 * Holds the cover, title, subtitle and placeholder views of a card row. refreshPlaceholder picks a
 * placeholder drawable from the saved language setting, resizes the placeholder view to the
 * drawable's proportions at its current height, then loads that drawable into it by resource URI.
 */
package app.comic.viewholder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.font.LanguageUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.bookcase.R;

public class ImageCardViewHolder extends BaseViewHolder {

    public SimpleDraweeView cover;

    public TextView title;

    public TextView subtitle;

    public SimpleDraweeView placeholder;

    public ImageCardViewHolder(View itemView) {
        super(itemView);
        cover = itemView.findViewById(R.id.cover);
        title = itemView.findViewById(R.id.title);
        subtitle = itemView.findViewById(R.id.subtitle);
        placeholder = itemView.findViewById(R.id.placeholder);
    }

    public void refreshPlaceholder() {
        // 2 is the fallback passed to getSavedLanguage; saved values 1 and 3 get their own
        // drawables, anything else the default one.
        int language = LanguageUtils.Companion.getSavedLanguage(itemView.getContext(), 2);
        int resId;
        switch (language) {
            case 1:
                resId = R.drawable.placeholder_type_one;
                break;
            case 3:
                resId = R.drawable.placeholder_type_three;
                break;
            default:
                resId = R.drawable.placeholder_default;
                break;
        }
        Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), resId);
        // Keep the drawable's aspect ratio at the view's fixed height.
        ViewGroup.LayoutParams params = placeholder.getLayoutParams();
        // Multiplying before dividing means only the result truncates: height 90 with a 320 by 120
        // drawable gives 90 * 320 / 120 = 240. The height must be a pixel size, not a negative
        // LayoutParams constant.
        params.width = params.height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
        placeholder.setLayoutParams(params);
        placeholder.setImageURI("res://drawable/" + resId);
    }
}
