package common;

import android.content.Context;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * A native ad's images side by side in a row that scrolls sideways, each at the ad's image size
 * scaled to the row's height.
 */
public class ImageCarouselView extends HorizontalScrollView {
    private final LinearLayout row;

    public ImageCarouselView(Context context) {
        super(context);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void setImages(List<String> urls, int width, int height) {
        row.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int itemHeight = (int) (160 * density);
        // Keeps the images' aspect ratio; square when the ad gives no size.
        int itemWidth = width > 0 && height > 0 ? itemHeight * width / height : itemHeight;
        for (String url : urls) {
            SimpleDraweeView image = new SimpleDraweeView(getContext());
            image.setImageURI(url);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            params.rightMargin = (int) (8 * density);
            row.addView(image, params);
        }
    }
}
