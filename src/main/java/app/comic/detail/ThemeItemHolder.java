/*
 * Holds the views of one themed item row and recolours them to one of five schemes, chosen by an
 * EpisodeComment's position field, which SectionAdapter fills with its section's colour index. The
 * constructor only looks up the views. applyColorScheme sets the same eight properties in every
 * case, so none of those eight keeps a colour from an earlier scheme on a recycled row. Schemes 0
 * to 3 share their text colours and differ in the container drawable and the row background.
 * Scheme 4 is the one with light name, count, title and price text. The other views are not
 * recoloured here.
 */
package app.comic.detail;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.base.ui.R;

import app.comic.viewholder.BaseViewHolder;
import app.home.model.EpisodeCommentResult;

public class ThemeItemHolder extends BaseViewHolder {
    /**
     * These are public so binders can fill them directly. Each one is null if the inflated layout
     * lacks its id.
     */
    public SimpleDraweeView coverImage;
    public TextView titleView;
    public TextView subtitleView;

    public SimpleDraweeView avatarImage;
    public ImageView badgeImage;
    public TextView nameText;
    public TextView infoText;
    public ImageView arrowImage;

    public SimpleDraweeView thumbnailOne;
    public SimpleDraweeView thumbnailTwo;
    public SimpleDraweeView thumbnailThree;
    public TextView priceText;
    public TextView countText;
    public TextView ratingText;
    public TextView dateText;

    public TextView tagView;
    public TextView extraView;
    public ImageView iconImage;
    public FrameLayout container;

    /**
     * Looks up each view once. applyColorScheme dereferences the name, count, container, title,
     * subtitle, tag and price views, so the layout must contain all seven.
     */
    public ThemeItemHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.fl_container);
        coverImage = itemView.findViewById(R.id.iv_cover);
        avatarImage = itemView.findViewById(R.id.iv_avatar);
        badgeImage = itemView.findViewById(R.id.iv_badge);
        titleView = itemView.findViewById(R.id.tv_theme_title);
        subtitleView = itemView.findViewById(R.id.tv_theme_subtitle);
        nameText = itemView.findViewById(R.id.tv_name);
        infoText = itemView.findViewById(R.id.tv_info);
        arrowImage = itemView.findViewById(R.id.iv_arrow);
        tagView = itemView.findViewById(R.id.tv_theme_tag);
        extraView = itemView.findViewById(R.id.tv_theme_extra);
        thumbnailOne = itemView.findViewById(R.id.iv_thumbnail_one);
        thumbnailTwo = itemView.findViewById(R.id.iv_thumbnail_two);
        thumbnailThree = itemView.findViewById(R.id.iv_thumbnail_three);
        priceText = itemView.findViewById(R.id.tv_price);
        countText = itemView.findViewById(R.id.tv_count);
        ratingText = itemView.findViewById(R.id.tv_rating);
        dateText = itemView.findViewById(R.id.tv_date);
        iconImage = itemView.findViewById(R.id.iv_icon);
    }

    /**
     * Switches on position rather than a separate colour field, so the caller must first store a
     * value from 0 to 4 there. SectionAdapter's bind and its colour pass both do. Any other value
     * throws RuntimeException before any view changes.
     */
    public void applyColorScheme(EpisodeCommentResult.EpisodeComment comment) {
        switch (comment.position) {
            // The dark scheme: name, count, title and price turn light, subtitle and tag take
            // their own dark-scheme colours, and the row uses theme_bg_4 with container_bg_4
            // inside.
            case 4:
                nameText.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.theme_light));
                countText.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.theme_light));
                // setBackground replaces the container's drawable outright, so each scheme
                // supplies its own container_bg drawable.
                container.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.container_bg_4));

                titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.theme_light));
                subtitleView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.dark_subtitle));
                tagView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.dark_tag));

                priceText.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.theme_light));

                // The row colour is set on itemView itself and is drawn behind the container
                // drawable.
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.theme_bg_4));
                break;
            // Schemes 3 down to 0 differ only in container_bg_N and the row colour. Name uses
            // text_title, price uses text_price, and count, title, subtitle and tag use
            // text_content.
            case 3:
                nameText.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.text_title));
                countText.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.text_content));
                container.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.container_bg_3));

                titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.text_content));
                subtitleView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.text_content));
                tagView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.text_content));

                priceText.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.text_price));

                itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.theme_bg_3));
                break;
            case 2:
                nameText.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.text_title));
                countText.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.text_content));
                container.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.container_bg_2));

                titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.text_content));
                subtitleView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.text_content));
                tagView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.text_content));

                priceText.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.text_price));

                itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.theme_bg_2));
                break;
            case 1:
                nameText.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.text_title));
                countText.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.text_content));
                container.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.container_bg_1));

                titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.text_content));
                subtitleView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.text_content));
                tagView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.text_content));

                priceText.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.text_price));

                itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.theme_bg_1));
                break;
            // Scheme 0 is the only one whose row background is theme_light rather than a numbered
            // theme_bg colour.
            case 0:
                nameText.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.text_title));
                countText.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.text_content));
                container.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.container_bg_0));

                titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.text_content));
                subtitleView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.text_content));
                tagView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.text_content));

                priceText.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.text_price));

                itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.theme_light));
                break;
            default:
                throw new RuntimeException("error color index: "+comment.position);
        }
    }
}
