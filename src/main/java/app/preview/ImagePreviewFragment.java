/*
 * Shows one image in a zoomable PhotoView. The image key comes from the "image_key" argument. The
 * view shows a progress bar while ImageTaskManager loads the bitmap asynchronously, and the
 * callback puts the bitmap into the PhotoView and hides the bar. Both BaseFragment hooks are left
 * empty.
 */
package app.preview;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.sysato.comic.community.R;

import image.loader.ImageTaskManager;

import uk.co.senab.photoview.PhotoView;

public class ImagePreviewFragment extends BaseFragment {
    String imageKey;

    PhotoView photoView;
    ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments imageKey stays null and is passed to the loader as null.
            imageKey = bundle.getString("image_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        photoView = (PhotoView) view.findViewById(R.id.image_preview_photo);
        progressBar = (ProgressBar) view.findViewById(R.id.image_preview_progress);

        // The bar stays visible until the loader calls back.
        progressBar.setVisibility(View.VISIBLE);

        ImageTaskManager.loadBitmapAsync(imageKey, new ImageTaskManager.LoadListener() {
            @Override
            public void onLoaded(final String key, final Bitmap bitmap) {
                // The key passed to the callback is not compared with imageKey.
                photoView.setImageDrawable(new BitmapDrawable(bitmap));
                progressBar.setVisibility(View.GONE);

            }
        });

    }

    @Override
    protected void onActivityCreatedWork() {

    }

    @Override
    protected void onPauseWork() {

    }
}
