/*
 * Shows the cartoon items of one home recommendation section, using one of three row layouts
 * chosen by the constructor's type (1, 2 or 3). setItems stores the list, getItemCount reads it,
 * and onBindViewHolder hands each position to bindItem, which has the nested holder fill the
 * cover, title, image badge and text label. A click opens either the item's own url or a url that
 * the hosting BaseDialogActivity builds from the item's id and type. The click is then tracked and
 * reported with the section's categoryId and sectionId, under an spm key that matches the layout
 * type.
 */
package app.home2;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.apps.BaseDialogActivity;
import com.sysato.comic.home.R;

import java.util.List;

import app.analytics.ShareTrackerHub;
import app.comic.util2.Logger;
import app.comic.util2.SpmReporter;
import app.home.MangaNavigator;
import app.home.model.HomeListResult;
import app.navigate.ContentTypeNames;
import app.navigate.Navigator;
import app.settings.UserSettings;

import image.loader.ImageTaskManager;

public class RecommendAdapter extends RecyclerView.Adapter{

    private static final String TAG = Logger.getTag(RecommendAdapter.class);
    /**
     * Null until setItems is called; getItemCount treats null as an empty list.
     */
    private List<HomeListResult.CartoonItem> items;

    /**
     * Layout variant 1, 2 or 3 for every row: onCreateViewHolder uses it to pick the layout and
     * onClick uses it to pick the spm key, while the viewType argument is not consulted.
     */
    private int type;
    /**
     * categoryId and sectionId are read only when a click is tracked and reported.
     */
    private int categoryId;
    private int sectionId;

    public RecommendAdapter(int type, int categoryId, int sectionId) {
        this.type = type;
        this.categoryId = categoryId;
        this.sectionId = sectionId;
    }

    /**
     * Expects items to be non-null and position to be in range; RecyclerView only binds positions
     * below getItemCount, which is 0 while items is null.
     */
    public void bindItem(RecommendViewHolder holder, int position) {
        HomeListResult.CartoonItem data = items.get(position);
        holder.bindData(data);
    }
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
    @Override
    public RecommendViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View holderView = null;
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params are resolved.
        switch (type) {
            case 1:
                holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home2_recommend_item_one, parent, false);
                break;

            case 2:
                holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home2_recommend_item_two, parent, false);
                break;

            case 3:
                holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home2_recommend_item_three, parent, false);
                break;

        }


        return new RecommendViewHolder(holderView);
    }

    /**
     * Stores the caller's list itself and sends no change notification, so the caller must notify
     * the adapter before rows redraw.
     */
    public void setItems(List<HomeListResult.CartoonItem> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RecommendViewHolder) holder, position);
    }

    /**
     * Holder for one cartoon tile that is also its own click listener, reading the bound item back
     * from the view tag.
     */
    class RecommendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private SimpleDraweeView cover;
        private TextView title;
        private ImageView badgeView;
        private ImageView badgeBackground;
        private TextView labelView; // 角标

        public RecommendViewHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.k);
            title =  (TextView) itemView.findViewById(R.id.c0);
            badgeView = (ImageView) itemView.findViewById(R.id.A);
            badgeBackground = (ImageView) itemView.findViewById(R.id.B);
            labelView = (TextView) itemView.findViewById(R.id.R);
        }

        public void bindData(HomeListResult.CartoonItem data) {
            // A url that contains ".gif" anywhere, for example one ending in cover.gif, gets a
            // Fresco controller with auto-play so the animation runs; any other url, and a null or
            // empty one, goes to setImageURI.
            if (!TextUtils.isEmpty(data.imageUrl) && data.imageUrl.contains(".gif")) {
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(data.imageUrl)
                        .setAutoPlayAnimations(true)
                        .build();
                cover.setController(controller);
            } else {
                cover.setImageURI(data.imageUrl);
            }

            title.setText(data.title);

            // The tag carries the item bound last, so onClick acts on the row's current item even
            // after the holder has been recycled for another position.
            itemView.setTag(data);
            itemView.setOnClickListener(this);

            // The two badge views are always switched together, and each branch sets their
            // visibility explicitly so a recycled row never keeps the previous item's badge.
            if (!TextUtils.isEmpty(data.superscriptImage)) {
                badgeView.setVisibility(View.VISIBLE);
                badgeBackground.setVisibility(View.VISIBLE);
                ImageTaskManager.loadBitmapInto(data.superscriptImage, badgeView, R.drawable.a);
            } else {
                badgeBackground.setVisibility(View.GONE);
                badgeView.setVisibility(View.GONE);
            }


            // 文字角标
            if (data.subscript != null) {
                // The label shows only when both text and color are non-empty; every other path
                // hides it, again so that recycled rows start clean.
                if (!TextUtils.isEmpty(data.subscript.text) && !TextUtils.isEmpty(data.subscript.color)) {
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setText(data.subscript.text);
                    // mutate gives this label its own background instance, so tinting one row does
                    // not recolor others sharing the drawable; the cast needs that background to
                    // be a GradientDrawable.
                    try {
                        // parseColor accepts forms such as "#FF5500", which gives 0xFFFF5500; an
                        // unparsable string throws IllegalArgumentException, and the label is then
                        // hidden rather than shown uncolored.
                        int color = Color.parseColor(data.subscript.color);
                        ((GradientDrawable) labelView.getBackground().mutate()).setColor(color);
                    } catch (IllegalArgumentException e) {
                        Log.e(TAG, "setCartoonsRecommend: " + e.getMessage() + " | parseColorException = " + data.subscript.color );
                        labelView.setVisibility(View.GONE);
                    }
                } else {
                    labelView.setVisibility(View.GONE);
                }
            } else {
                labelView.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View v) {
            // The item is taken from the tag set in bindData, not from items, so it matches what
            // the row currently shows.
            HomeListResult.CartoonItem item = (HomeListResult.CartoonItem) v.getTag();

            Logger.debug(TAG, "onClick: data.url = " + item.url);
            // Clicks do nothing unless the holder sits in a BaseDialogActivity, whose
            // buildUrlByType the no-url branch needs.
            if (itemView.getContext() instanceof BaseDialogActivity) {
                // Items with a url open it directly and are tracked with type -1 and id -1; items
                // without one open a url built from their id and type and are tracked with their
                // real type name and id.
                if (!TextUtils.isEmpty(item.url)) {

                    // Type 1 uses item_column_one, 2 uses item_column_two and 3 uses
                    // item_column_three; any other type opens nothing but still tracks and builds
                    // the bundle.
                    switch (type) {
                        case 1:
                            MangaNavigator.openUrlWithSpmid(itemView.getContext(), item.url,
                                    SpmReporter.buildMainSpm("home_recommend.item_column_one.0"));
                            break;
                        case 2:
                            MangaNavigator.openUrlWithSpmid(itemView.getContext(), item.url,
                                    SpmReporter.buildMainSpm("home_recommend.item_column_two.0"));
                            break;
                        case 3:
                            MangaNavigator.openUrlWithSpmid(itemView.getContext(), item.url,
                                    SpmReporter.buildMainSpm("home_recommend.item_column_three.0"));
                            break;
                    }

                    ShareTrackerHub.trackHomeCartoonClick(itemView.getContext(), categoryId, sectionId,
                            ContentTypeNames.getName(-1), -1);
                    // The report bundle for url items carries url in place of cartoon_id and
                    // content_type.
                    Bundle bundle = new Bundle();
                    bundle.putInt("category_id", categoryId);
                    bundle.putInt("section_id", sectionId);
                    bundle.putString("url", item.url);
                    // Read at click time, so it gives the row's current adapter position, or
                    // RecyclerView.NO_POSITION (-1) while updates are pending.
                    bundle.putInt("position", getAdapterPosition());
                    bundle.putInt("gender", UserSettings.getUserGender(itemView.getContext()));
                    switch (type) {
                        case 1:
                            SpmReporter.reportClick("home_recommend.item_column_one.0", bundle);
                            break;
                        case 2:
                            SpmReporter.reportClick("home_recommend.item_column_two.0", bundle);
                            break;
                        case 3:
                            SpmReporter.reportClick("home_recommend.item_column_three.0", bundle);
                            break;
                    }

                } else {
                    // Each case casts the context again; the instanceof check above guarantees
                    // that the cast succeeds.
                    switch (type) {
                        case 1:
                            MangaNavigator.openUrlWithSpmid(itemView.getContext(),
                                    ((BaseDialogActivity) itemView.getContext()).buildUrlByType(item.id, item.type, true),
                                    SpmReporter.buildMainSpm("home_recommend.item_column_one.0")
                            );
                            break;
                        case 2:
                            MangaNavigator.openUrlWithSpmid(itemView.getContext(),
                                    ((BaseDialogActivity) itemView.getContext()).buildUrlByType(item.id, item.type, true),
                                    SpmReporter.buildMainSpm("home_recommend.item_column_two.0")
                            );
                            break;
                        case 3:
                            MangaNavigator.openUrlWithSpmid(itemView.getContext(),
                                    ((BaseDialogActivity) itemView.getContext()).buildUrlByType(item.id, item.type, true),
                                    SpmReporter.buildMainSpm("home_recommend.item_column_three.0")
                            );
                            break;
                    }

                    // For example, an item with type 2 and id 500 is tracked as
                    // ContentTypeNames.getName(2) and 500, and the same values go into the bundle
                    // below.
                    ShareTrackerHub.trackHomeCartoonClick(itemView.getContext(), categoryId, sectionId,
                            ContentTypeNames.getName(item.type), item.id);
                    Bundle bundle = new Bundle();
                    bundle.putInt("category_id", categoryId);
                    bundle.putInt("section_id", sectionId);
                    bundle.putString("content_type", ContentTypeNames.getName(item.type));
                    bundle.putInt("position", getAdapterPosition());
                    bundle.putInt("cartoon_id", item.id);
                    bundle.putInt("gender", UserSettings.getUserGender(itemView.getContext()));
                    switch (type) {

                        case 1:
                            SpmReporter.reportClick("home_recommend.item_column_one.0", bundle);
                            break;
                        case 2:
                            SpmReporter.reportClick("home_recommend.item_column_two.0", bundle);
                            break;
                        case 3:
                            SpmReporter.reportClick("home_recommend.item_column_three.0", bundle);
                            break;
                    }

                }

            }
        }
    }
}
