/*
 * Drives a looping banner pager by exposing a list of poster items as a near-endless range of
 * positions and mapping each position back to an item by modulo. Binding a page loads its image
 * through the Fresco pipeline into the drawee view. On the first decoded bitmap it records a
 * background color per real position in colorCache. That color is either one stored in preferences
 * under the image URL or the palette's dominant color, which is then stored. Tapping a page opens
 * its link, reports the click with category and banner data, and notifies the navigator.
 */
package app.home2;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.sysato.comic.home.R;

import java.util.HashMap;
import java.util.List;

import app.home.HomeAnnouncements;
import app.home.MangaNavigator;
import app.home.model.HomePosterListResult;
import app.navigate.Navigator;
import androidx.palette.graphics.Palette;
import app.settings.UserSettings;
import app.comic.util2.Logger;
import app.comic.util2.SpmReporter;

public class BannerAdapter extends RecyclerView.Adapter {
    private static final String TAG = Logger.getTag(BannerAdapter.class);
    /**
     * Raw list of HomePosterListResult.HomePosterListData, null until setItems is called.
     */
    private List items;
    /**
     * Maps a real position, as a boxed Integer, to an ARGB color. It is filled asynchronously by
     * the image callbacks and read by the owning section on page selection. Entries are only added
     * here; existing ones are kept across later binds.
     */
    private HashMap colorCache = new HashMap();
    private int categoryId;

    public BannerAdapter(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Treats a missing list as empty, so counts start at 0 before setItems.
     */
    public int getRealCount() {
        return this.items == null ? 0 : this.items.size();
    }

    // Effectively endless so the banner pager can keep looping
    @Override
    public int getItemCount() {
        // Returning 0 for an empty list means no page is ever bound, so the modulo in
        // getRealPosition is never reached with a zero divisor.
        return getRealCount() == 0 ? 0 : 0x7fffffff;
    }

    public int getRealPosition(int position) {
        // For example, with 4 items position 5002 maps to 5002 % 4 = 2. This is valid only while
        // getRealCount() is above 0.
        int realPosition = position % getRealCount();
        return realPosition;
    }

    public HashMap getColorCache() {
        return colorCache;
    }

    public void bindItem(BannerViewHolder holder, final int position) {
        final int realPosition = getRealPosition(position);
        final HomePosterListResult.HomePosterListData data = (HomePosterListResult.HomePosterListData) items.get(realPosition);
        // Stamps the real position on the item so the click handler can report it without
        // recomputing the modulo.
        data.sortOrder = realPosition;
        holder.bindBanner(data);
    }

    class BannerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SimpleDraweeView imageView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.r);
        }

        public void bindBanner(final HomePosterListResult.HomePosterListData data) {
            // Captured for the subscriber, so the color is cached under the page index seen at
            // bind time.
            final int position = getRealPosition(getAdapterPosition());
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            // FULL_FETCH lets the request go all the way to the network rather than only to
            // caches, at high priority.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(data.imageUrl))
                    .setRequestPriority(Priority.HIGH)
                    .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                    .build();
            // A separate decoded fetch runs alongside the drawee's own request, so the subscriber
            // below receives a Bitmap to take colors from.
            final DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, itemView.getContext());
            imageView.setImageRequest(imageRequest);
            // The immediate UI-thread executor delivers these callbacks on the main thread, so
            // colorCache writes here happen there.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {

                @Override
                public void onCancellation(DataSource dataSource) {
                    super.onCancellation(dataSource);
                    if (dataSource != null) {
                        dataSource.close();
                    }
                }

                // Caches the dominant color of each banner by its position
                @Override
                public void onNewResultImpl(Bitmap bitmap) {
                    if (bitmap == null) {
                        return;
                    }

                    // The first result for a position wins; later rebinds of the same page skip
                    // the palette work.
                    if (colorCache.keySet().contains(position)) {
                        return;
                    }

                    // A stored value of -1 or 0 counts as no saved color; any other value is used
                    // as is. When the palette has no dominant swatch, 0 is cached for the position
                    // and nothing is saved to preferences.
                    int pref = HomeAnnouncements.getIntPref(itemView.getContext(), data.imageUrl);
                    int bgColor = 0;
                    if (pref == -1 || pref == 0) {
                        Palette palette = extractPalette(bitmap);
                        Palette.Swatch dominantSwatch = palette.getDominantSwatch();
                        if (dominantSwatch != null) {
                            bgColor = dominantSwatch.getRgb();
                            HomeAnnouncements.setIntPref(itemView.getContext(), data.imageUrl, bgColor);
                        }
                    } else {
                        bgColor = pref;
                    }
                    colorCache.put(position, bgColor);
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                }
            }, UiThreadImmediateExecutorService.getInstance());
            // The tag carries the item to onClick, which reads it back from the clicked view.
            itemView.setTag(data);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            final HomePosterListResult.HomePosterListData data = (HomePosterListResult.HomePosterListData) view.getTag();
            MangaNavigator.openUrlWithSpmid(itemView.getContext(), data.linkUrl, SpmReporter.buildMainSpm("home_recommend.banner.0"));
            Bundle params = new Bundle();
            params.putInt("category_id", categoryId);
            params.putInt("banner_id", data.id);
            // sortOrder holds the real position stamped in bindItem, not the endless adapter
            // position.
            params.putInt("position", data.sortOrder);
            params.putString("url", data.linkUrl);
            params.putInt("gender", UserSettings.getUserGender(itemView.getContext()));
            SpmReporter.reportClick("home_recommend.banner.0", params);
            Navigator.onBannerClicked(itemView.getContext(), data.linkUrl, data.id);
        }
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home2_poster_page, parent, false);
        return new BannerViewHolder(view);
    }

    /**
     * Palette generation runs synchronously on the calling thread, which here is the main thread.
     */
    public Palette extractPalette(Bitmap bitmap) {
        Palette generate = Palette.from(bitmap).generate();
        return generate;
    }

    /**
     * Does not notify the adapter; callers must call notifyDataSetChanged, as bindPosters does.
     */
    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((BannerViewHolder) viewHolder, position);
    }
}
