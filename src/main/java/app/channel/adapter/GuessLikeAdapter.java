/*
 * Shows recommended items as fixed-width cards with a cover, title, subtitle and an optional
 * colored tag, and turns a tap into a click report, navigation and a tracking event. The host sets
 * the current comic, episode and text colors through the setters; these fields are read later,
 * during binds and clicks. A bind with payload 0 repaints only the text colors of a card already
 * shown. Each bind stores its item as the card view's tag, and the click handler reads the item
 * back from that tag.
 */
package app.channel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.apps.BaseDialogActivity;
import com.sysato.comic.fiction.R;
import com.sysato.comic.models.ComicDetailResult;

import java.util.List;

import app.analytics.ShareTrackerHub;
import app.comic.util2.Logger;
import app.comic.util2.SpmReporter;
import app.home.model.RecommendListResult2;
import app.navigate.ContentTypeNames;
import app.navigation.ReviewRouter;
import com.drakeet.multitype.ItemViewBinder;
import com.blankj.utilcode.util.ScreenUtils;

public class GuessLikeAdapter extends ItemViewBinder<RecommendListResult2.RecommendItem, GuessLikeAdapter.GuessLikeHolder> {
    private static final String TAG = Logger.getTag(GuessLikeAdapter.class);
    /**
     * Computed once from the shorter screen side, so cards keep the same width in both
     * orientations.
     */
    private final int cardWidth;
    /**
     * May stay null; clicks then report cartoon_id 0 and skip the tracking call.
     */
    private ComicDetailResult.ComicDetail cartoon;
    private int episodeId;
    /**
     * Both colors default to 0 (fully transparent) until set, and holders apply them when created,
     * so set them before binding or refresh with payload 0.
     */
    private int titleColor;
    private int subtitleColor;

    /**
     * Example: shorter side 1080, spacing 16, padding 24 gives (1080 - 112 - 24) / 3.5 = 269.7,
     * truncated to 269 px.
     */
    public GuessLikeAdapter(Context context) {
        // Card width so that three and a half cards fit across the shorter screen side
        cardWidth = (int) ((Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
                - (7 * (int) context.getResources().getDimension(com.bravovio.comic.base.res.R.dimen.card_spacing))
                - (int) context.getResources().getDimension(com.sysato.comic.base.ui.R.dimen.content_padding)) / 3.5d);
    }

    @Override
    public GuessLikeHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Inflates without attaching so the RecyclerView adds the view itself and the parent's
        // layout params still apply.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.guess_like_item, parent, false);
        return new GuessLikeHolder(itemView);
    }

    public void setCartoon(ComicDetailResult.ComicDetail cartoon) {
        this.cartoon = cartoon;
    }
    public void setEpisodeId(int episodeId) {
        this.episodeId = episodeId;
    }

    public void setSubtitleColor(int subtitleColor) {
        this.subtitleColor = subtitleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    @Override
    public void onBindViewHolder(GuessLikeHolder holder, RecommendListResult2.RecommendItem item) {
        holder.bind(item);
    }

    @Override
    public void onBindViewHolder(GuessLikeHolder holder, RecommendListResult2.RecommendItem item, List payloads) {
        // With no payload, super falls back to the full bind; otherwise only the first payload is
        // checked and any other value does nothing.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, item, payloads);
        } else {
            Object payload = payloads.get(0);
            // Payload 0 only refreshes the text colors
            if (payload instanceof Integer && ((Integer) payload).intValue() == 0) {
                holder.applyTextColors();
            }
        }
    }


    class GuessLikeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SimpleDraweeView cover;
        private TextView titleText;
        private TextView tagText;
        private TextView subtitleText;

        public GuessLikeHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.guess_like_cover);
            titleText = itemView.findViewById(R.id.guess_like_title);
            tagText = itemView.findViewById(R.id.guess_like_tag);
            subtitleText = itemView.findViewById(R.id.guess_like_subtitle);
            // Applies the colors current at creation; later changes reach existing cards only
            // through payload 0.
            applyTextColors();
        }

        public void bind(RecommendListResult2.RecommendItem item) {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Width is reset on every bind because the inflated params carry the layout's width,
            // not the computed one.
            layoutParams.width = GuessLikeAdapter.this.cardWidth;
            itemView.setLayoutParams(layoutParams);
            itemView.setTag(item);
            itemView.setOnClickListener(this);
            cover.setImageURI(item.imageUrl);
            titleText.setText(item.title);
            subtitleText.setText(item.subTitle);
            // The tag stays hidden when the subscript is missing, has empty text or color, or its
            // color fails to parse.
            if (null == item.subscript) {
                tagText.setVisibility(View.GONE);
            } else if (TextUtils.isEmpty(item.subscript.text) || TextUtils.isEmpty(item.subscript.color)) {
                tagText.setVisibility(View.GONE);
            } else {
                tagText.setVisibility(View.VISIBLE);
                tagText.setText(item.subscript.text);
                try {
                    // Accepts forms such as "#RRGGBB", "#AARRGGBB" or a color name; anything else
                    // throws IllegalArgumentException.
                    int color = Color.parseColor(item.subscript.color);
                    // mutate keeps the recolor from reaching other views sharing the drawable; the
                    // cast requires the tag's background to be a GradientDrawable.
                    GradientDrawable bg = (GradientDrawable) tagText.getBackground().mutate();
                    bg.setColor(color);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "setCartoonsRecommend: " + e.getMessage() + " | parseColorException = " + item.subscript.color);
                    tagText.setVisibility(View.GONE);
                }
            }
        }

        public void applyTextColors() {
            titleText.setTextColor(titleColor);
            subtitleText.setTextColor(subtitleColor);
        }

        @Override
        public void onClick(View v) {
            RecommendListResult2.RecommendItem item = (RecommendListResult2.RecommendItem) v.getTag();
            // Taps in any other kind of context do nothing.
            if (itemView.getContext() instanceof BaseDialogActivity) {
                // With an action URL, the app opens that URL and tracks the target with type -1
                // and id -1; otherwise it builds a URL from the item's id and type.
                if (!TextUtils.isEmpty(item.actionUrl)) {
                    Bundle report = new Bundle();
                    report.putInt("cartoon_id", cartoon != null ? cartoon.id : 0);
                    report.putInt("episode_id", episodeId);
                    report.putString("url", item.actionUrl);
                    // Can be -1 (NO_POSITION) if the adapter changed and layout has not yet run.
                    report.putInt("position", getAdapterPosition());
                    SpmReporter.reportClick("player_fiction.guess_like.item", report);
                    ReviewRouter.openUrlWithSpmId(itemView.getContext(), item.actionUrl, SpmReporter.buildMainSpm("player_fiction.guess_like.item"));
                    if (cartoon != null) {
                        ShareTrackerHub.trackReadGuessLike(itemView.getContext(), ContentTypeNames.getName(cartoon.type),
                                cartoon.id, episodeId, ContentTypeNames.getName(-1), -1);
                    }
                } else {
                    // This branch reports the target's id and type name instead of a URL.
                    Bundle report = new Bundle();
                    report.putInt("cartoon_id", cartoon != null ? cartoon.id : 0);
                    report.putInt("episode_id", episodeId);
                    report.putInt("result_cartoon_id", item.id);
                    report.putString("result_content_type", ContentTypeNames.getName(item.type));
                    report.putInt("position", getAdapterPosition());
                    SpmReporter.reportClick("player_fiction.guess_like.item", report);
                    ReviewRouter.openUrlWithSpmId(itemView.getContext(), ((BaseDialogActivity) itemView.getContext()).buildUrlByType(item.id, item.type, true), SpmReporter.buildMainSpm("player_fiction.guess_like.item"));
                    if (cartoon != null) {
                        ShareTrackerHub.trackReadGuessLike(itemView.getContext(), ContentTypeNames.getName(cartoon.type),
                                cartoon.id, episodeId, ContentTypeNames.getName(item.type), item.id);
                    }
                }
            }
        }
    }
}
