/*
 * Binds recommended-comic entries into fixed-width cards for a MultiType list. The constructor
 * derives one card width from the screen's shorter side. Every full bind sets each card to that
 * width, tags the card with its item and adapter position, and gives it the one shared click
 * listener. A bind then fills the cover, title, subtitle and an optional coloured corner tag, and
 * ends by colouring the texts by the item's rank. A partial update carrying the text-colour
 * payload reruns only that colouring.
 */
package app.comic.detail;


import com.drakeet.multitype.ItemViewBinder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.base.ui.R;
import com.sysato.comic.models.ComicDetailResult;

import java.util.List;

import app.comic.util2.Logger;
import app.home.model.RecommendListResult;
import com.blankj.utilcode.util.ScreenUtils;

/**
 * 作品推荐
 */
public class CartoonsRecommendAdapter extends ItemViewBinder {
    private static final String TAG = Logger.getTag(CartoonsRecommendAdapter.class);
    private int itemWidth = 0;
    /**
     * One listener is shared by every card and is read only while binding, so setting it later
     * affects only cards bound afterwards.
     */
    private View.OnClickListener itemClickListener;
    private ComicDetailResult.ComicDetail recommend;
    private int position;

    public CartoonsRecommendAdapter(Context context) {
        // 按屏幕短边计算条目宽度，一屏约显示 3.5 个
        int width = Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        int space = (int) context.getResources().getDimension(com.bravovio.comic.base.res.R.dimen.item_space);
        int divider = (int) context.getResources().getDimension(com.sysato.comic.base.ui.R.dimen.item_divider);
        // The bracketed pixel count is an int, the division by 3.5 is done in double, and the cast
        // truncates the result. With a 1080 px short side, space 10 and divider 2, (1080 - 70 - 2)
        // / 3.5 = 288.
        itemWidth = (int)((width - space * 7 - divider) / 3.5);
    }

    public void setItemClickListener(View.OnClickListener l) {
        itemClickListener = l;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindItem((RecommendViewHolder) holder, (RecommendListResult.RecommendItem) item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item, List payloads) {
        bindItemWithPayloads((RecommendViewHolder) holder, (RecommendListResult.RecommendItem) item, payloads);
    }

    public void bindItem(RecommendViewHolder holder, RecommendListResult.RecommendItem item) {
        holder.bind(item);
    }

    @SuppressWarnings("unchecked")
    public void bindItemWithPayloads(RecommendViewHolder holder, RecommendListResult.RecommendItem item, List payloads) {
        // No payload means a full update, which the MultiType base class routes to the
        // two-argument onBindViewHolder and so to bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, item, payloads);
        } else {
            // Only the first payload is inspected. If it is not the text-colour marker, nothing is
            // redrawn.
            Object payloadType = payloads.get(0);
            if (payloadType.equals("payload_change_text_color")) {
                holder.applyColorScheme(item);
            }
        }
    }

    @Override
    public RecommendViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Inflating against the parent without attaching gives the root the LayoutParams that bind
        // later resizes. The passed-in inflater is not used.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cartoons_recommend, parent, false);
        return new RecommendViewHolder(view);
    }

    class RecommendViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView coverImage;

        private TextView titleView;
        private TextView subtitleView;
        private TextView tagView;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_recommend_cover);
            titleView = itemView.findViewById(R.id.tv_title);
            tagView = itemView.findViewById(R.id.tv_recommend_tag);
            subtitleView = itemView.findViewById(R.id.tv_recommend_subtitle);
        }

        /**
         * Ranks 0 to 3 share one title and subtitle colour pair, and rank 4 sets both to the light
         * theme colour. Any other rank throws, which also makes bind throw, since bind ends by
         * calling this.
         */
        public void applyColorScheme(RecommendListResult.RecommendItem item) {
            switch (item.rank) {
                case 0:
                case 1:
                case 2:
                case 3:
                    titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.recommend_title));
                    subtitleView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.sysato.comic.base.ui.R.color.recommend_subtitle));
                    break;
                case 4:
                    titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.theme_light));
                    subtitleView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.bravovio.comic.base.res.R.color.theme_light));
                    break;
                default:
                    throw new RuntimeException("error color index: "+item.rank);
            }
        }

        public void bind(RecommendListResult.RecommendItem item) {
            Logger.debug(TAG, "setCartoonsRecommend: "+item.toString());
            // The width is applied again on every bind because a recycled view keeps its previous
            // params.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = itemWidth;
            itemView.setLayoutParams(layoutParams);
            // The click listener can read the item from the plain tag and the adapter position
            // from the tag_position key. The position is the one held at bind time.
            itemView.setTag(item);
            itemView.setTag(R.id.tag_position, Integer.valueOf(getAdapterPosition()));
            itemView.setOnClickListener(itemClickListener);

            coverImage.setImageURI(item.imgUrl);
            titleView.setText(item.title);
            subtitleView.setText(item.subTitle);
            // The tag is hidden when the subscript is missing or lacks either its words or its
            // colour. Visibility is set on every path because a recycled card may still show a
            // previous tag.
            if (item.subscript == null) {
                tagView.setVisibility(View.GONE);
            } else if (TextUtils.isEmpty(item.subscript.words)
                        || TextUtils.isEmpty(item.subscript.color)) {
                tagView.setVisibility(View.GONE);
            } else {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(item.subscript.words);
                try {
                    int color = Color.parseColor(item.subscript.color);
                    // The tag background must be a GradientDrawable for this cast. Calling mutate
                    // keeps the colour change from spreading to other views that share the same
                    // drawable state.
                    GradientDrawable background = (GradientDrawable) tagView.getBackground().mutate();
                    background.setColor(color);
                } catch (IllegalArgumentException parseColorException) {
                    Log.e(TAG, "setCartoonsRecommend: " + parseColorException.getMessage() + " | parseColorException = " + item.subscript.color);
                    tagView.setVisibility(View.GONE);
                }
            }
            applyColorScheme(item);
        }
    }

    public void setRecommend(ComicDetailResult.ComicDetail cartoonsRecommend) {
        recommend = cartoonsRecommend;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
