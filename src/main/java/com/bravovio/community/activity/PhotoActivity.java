/*
 * Full-screen pager over a list of image urls, with a page counter and a menu action that saves
 * the current image. start refuses a null or empty list and passes the list and a download
 * directory as extras. onCreate builds one preview fragment per url, tracks the selected page in
 * currentIndex and opens at the given position. The save action resolves the directory once,
 * creating it if needed, then hands the current url to ImageSaver and toasts the outcome.
 */
package com.bravovio.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysato.community.activity.DialogActivity;
import com.bravovio.community.R;
import app.preview.ActionDialogFragment;
import app.preview.ImagePreviewFragment;
import com.bravovio.community.models.PicturesJson;
import com.bravovio.image.ImageSaver;

import java.io.File;
import java.util.List;

public class PhotoActivity extends DialogActivity {

    private static final String KEY = "PHOTO_KEY";

    private static final String KEY_DOWN_LOAD = "down_load_dir_path";

    private PicturesJson picturesJson;
    private ViewPager viewPager;
    private TextView detailText;
    private ImageView moreButton;

    /**
     * Base path from the caller; saving appends "downloadImage/" by plain string concatenation.
     */
    private String downloadDirPath;

    public static void start(Activity activity, PicturesJson json, String downLoadDirPath) {
        // Guards here because onCreate reads picturesJson.urls without checking it.
        if (json == null || json.urls == null || json.urls.size() == 0) {
            return;
        }
        Intent intent = new Intent(activity, PhotoActivity.class);
        intent.putExtra(KEY, json);
        intent.putExtra(KEY_DOWN_LOAD, downLoadDirPath);
        activity.startActivity(intent);
    }

    private List<String> imageUrls;
    /**
     * Set in onPageSelected and read by the save action to pick which url to save.
     */
    private int currentIndex;
    /**
     * Cached save directory, kept after the first check succeeds; it is reset to null when mkdirs
     * fails, so the next save checks again.
     */
    private String imageDownloadDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            picturesJson = extras.getParcelable(KEY);
            downloadDirPath = extras.getString(KEY_DOWN_LOAD);
        }

        setContentView(R.layout.community_activity_photo_layout);
        moreButton = findViewById(R.id.iv_more_action);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog id 5 maps to the save dialog in createDialog.
                showDialogFragment(5);
            }
        });
        viewPager = findViewById(R.id.view_pager);
        detailText = findViewById(R.id.photo_detail);
        imageUrls = picturesJson.urls;
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(getSupportFragmentManager(), imageUrls);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateDetailText(position);
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Fills the counter for the first page, then moves the pager to the position requested in
        // the extras.
        updateDetailText(0);
        viewPager.setCurrentItem(picturesJson.position);
    }

    @Override
    protected DialogFragment createDialog(int id, Bundle args) {
        switch (id) {
            case 5:
                ActionDialogFragment photoDetailDialog = new ActionDialogFragment();
                photoDetailDialog.setListener(saveListener);
                return photoDetailDialog;
            default:
                return super.createDialog(id, args);
        }
    }

    private ActionDialogFragment.OnActionListener saveListener = new ActionDialogFragment.OnActionListener() {
        @Override
        public void onAction() {
            // Ignores the action when the list is empty or currentIndex is outside it.
            if (imageUrls == null || imageUrls.size() <= 0 || currentIndex >= imageUrls.size() || currentIndex < 0) {
                return;
            }
            String imageUrl = imageUrls.get(currentIndex);
            if (imageDownloadDir == null) {
                // With downloadDirPath "base/", the directory becomes "base/downloadImage/".
                imageDownloadDir = downloadDirPath + "downloadImage/";

                File dir = new File(imageDownloadDir);
                // An existing directory is used as is. When mkdirs fails, a toast names the path
                // and the cache is cleared before returning.
                if (!(dir.exists() && dir.isDirectory())) {
                    if (dir.mkdirs()) {
                        //success!
                    } else {
                        showToast(getString(R.string.save_photo_mkdir_failed, imageDownloadDir));
                        imageDownloadDir = null;
                        return;
                    }
                }
            }
            // A non-null return toasts success at once, and the callback also toasts: success if a
            // bitmap came back, failure otherwise.
            if (ImageSaver.saveImage(PhotoActivity.this, imageDownloadDir, imageUrl, new ImageSaver.SaveCallback() {
                @Override
                public void onSaveComplete(String imagePath, Bitmap bitmap) {
                    if (bitmap != null) {
                        showToast(getString(R.string.save_photo_success, imageDownloadDir));
                    } else {
                        showToastResId(R.string.save_photo_failed);
                    }
                }
            }) != null) {
                showToast(getString(R.string.save_photo_success, imageDownloadDir));
            }
        }
    };

    private void updateDetailText(int position) {
        // Shows a one-based page number over the list size; for example, position 0 of 3 urls
        // passes 1 and 3 to the format string.
        detailText.setText(getString(R.string.photo_detail_des, position + 1, imageUrls.size()));
    }

    public void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    private void showToastResId(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a new ImagePreviewFragment for each page, with the url as its only argument.
     */
    private class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        List<String> urls;

        PhotoPagerAdapter(FragmentManager fragmentManager, List<String> urls) {
            super(fragmentManager);
            this.urls = urls;
        }

        @Override
        public Fragment getItem(int position) {
            String imageUrl = urls.get(position);
            ImagePreviewFragment fragment = new ImagePreviewFragment();
            Bundle args = new Bundle();
            args.putString("image_key", imageUrl);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return urls == null ? 0 : urls.size();
        }
    }
}
