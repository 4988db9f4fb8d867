/*
 * Shows up to five navigation buttons, each with an icon and a name taken from a menu item. Icons
 * load through ImageTaskManager using one transform and one display callback shared by all rows.
 * Both check the screen's horizontal density, and at exactly 320 dpi the bitmap is shrunk and then
 * drawn unscaled. A tap opens the item's URL, sends a tracking event and reports a click with the
 * category, nav id, name, position, URL and gender.
 */
package app.home2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sysato.comic.home.R;

import java.util.List;

import app.analytics.ShareTrackerHub;
import app.home.MangaNavigator;
import image.loader.ImageTaskManager;
import app.home.model.HomePosterListResult;
import app.settings.UserSettings;
import app.comic.util2.SpmReporter;

public class NavAdapter extends RecyclerView.Adapter {
    private List items;
    private int categoryId;
    /**
     * Read once at construction and compared for exact equality with 320 in both the transform and
     * the display callback.
     */
    private float xdpi;

    public NavAdapter(Context context, int categoryId) {
        this.categoryId = categoryId;
        xdpi = context.getResources().getDisplayMetrics().xdpi;
    }

    public void bindItem(NavViewHolder holder, int position) {
        // getItemCount caps the count, so position stays below 5 even for longer lists.
        HomePosterListResult.HomePosterMenuData data = (HomePosterListResult.HomePosterMenuData) items.get(position);
        ImageTaskManager.loadBitmapWithCallback(
                data.imageUrl, imageProcessor, imageLoadCallback, holder.icon, 0);
        holder.titleView.setText(data.name);
        holder.bindNav(data);
    }

    // Shrinks nav icons to 5/6 of their size on 320 dpi screens
    private ImageTaskManager.BitmapTransform imageProcessor = new ImageTaskManager.BitmapTransform() {
        @Override
        public Bitmap transform(Bitmap bitmap) {
            if (NavAdapter.this.xdpi == 320) {
                // For example, a 96x96 icon becomes 80x80; integer division floors, so a width of
                // 100 becomes 83.
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmap,
                        width * 5 / 6, height * 5 / 6, true);
                // The original bitmap is recycled once the scaled copy exists, so only the copy is
                // returned to the loader.
                bitmap.recycle();
                return resizeBitmap;
            } else {
                return bitmap;
            }
        }
    };

    private ImageTaskManager.DisplayCallback imageLoadCallback = new ImageTaskManager.DisplayCallback() {
        @Override
        public void showPlaceholder(Object container, int res) {

        }

        @Override
        public void showBitmap(Object container, Bitmap result) {
            if (container != null) {
                // The container is the ImageView passed to loadBitmapWithCallback in bindItem.
                ImageView imageView = (ImageView) container;
                if (NavAdapter.this.xdpi == 320) {
                    // CENTER draws the already shrunk bitmap at its own pixel size instead of
                    // scaling it back up to the view.
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                }
                imageView.setImageBitmap(result);
            }
        }
    };

    class NavViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView titleView;

        public NavViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.x);
            titleView = itemView.findViewById(R.id.Y);
        }

        public void bindNav(HomePosterListResult.HomePosterMenuData data) {
            // The tag lets onClick read the item back from the clicked view.
            itemView.setTag(data);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            HomePosterListResult.HomePosterMenuData data = (HomePosterListResult.HomePosterMenuData) view.getTag();
            MangaNavigator.openUrlWithSpmid(itemView.getContext(), data.url, SpmReporter.buildMainSpm("home_recommend.nav_btn.0"));
            ShareTrackerHub.trackHomeNavButtonClick(itemView.getContext(), data.id, categoryId, data.name);
            Bundle params = new Bundle();
            params.putInt("category_id", categoryId);
            params.putInt("nav_id", data.id);
            params.putString("nav_name", data.name);
            // The adapter position at click time, which is 0 to 4 because of the cap.
            params.putInt("position", getAdapterPosition());
            params.putString("url", data.url);
            params.putInt("gender", UserSettings.getUserGender(itemView.getContext()));
            SpmReporter.reportClick("home_recommend.nav_btn.0", params);
        }
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home2_nav_item, parent, false);
        return new NavViewHolder(view);
    }

    /**
     * Does not notify; callers must refresh the adapter themselves.
     */
    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // For example, 8 items show as 5, 3 items as 3, and a null list as 0.
        return items == null ? 0 : items.size() > 5 ? 5 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((NavViewHolder) viewHolder, position);
    }
}
