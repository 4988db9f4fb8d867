package com.sysato.comic.layouts.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravovio.image.ImageLoader;
import com.sysato.comic.R;
import com.sysato.comic.layouts.coupon.ObtainCouponButton;

import image.loader.ImageTaskManager;

/**
 * A work's row in the older lists: cover with its corner picture, title (or the title's picture),
 * author, likes and episodes, an optional line of text, and the read-coupon button (hidden until
 * showCoupon). The button carries the row's id as its tag once refresh has run.
 */
public class CategoryItemView extends LinearLayout {
    private final ImageView coverView;
    private final ImageView coverTopLeftView;
    private final ImageView markView;
    private final TextView titleView;
    private final ImageView titleImageView;
    private final TextView actorView;
    private final TextView infoView;
    private final TextView contentView;
    private final ObtainCouponButton couponButton;
    private int likes;
    private int episodes;
    private int watchCount;

    public CategoryItemView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.category_item_view, this, true);
        coverView = findViewById(R.id.category_item_cover);
        coverTopLeftView = findViewById(R.id.category_item_cover_top_left);
        markView = findViewById(R.id.category_item_mark);
        titleView = findViewById(R.id.category_item_title);
        titleImageView = findViewById(R.id.category_item_title_image);
        actorView = findViewById(R.id.category_item_actor);
        infoView = findViewById(R.id.category_item_info);
        contentView = findViewById(R.id.category_item_content);
        couponButton = findViewById(R.id.category_item_coupon);
    }

    public void setCover(String url) {
        ImageLoader.loadImage(url, coverView, R.drawable.list_default_cover);
    }

    public void setCoverTopLeftImage(String url) {
        showPicture(coverTopLeftView, url);
    }

    public void setMark(String url) {
        showPicture(markView, url);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** The title's picture, changed by the transform, in place of the title text; none keeps the text. */
    public void setTitleImageWithCallback(String url, ImageLoader.BitmapTransform transform) {
        boolean hasImage = !TextUtils.isEmpty(url);
        titleView.setVisibility(hasImage ? GONE : VISIBLE);
        titleImageView.setVisibility(hasImage ? VISIBLE : GONE);
        if (hasImage) {
            ImageTaskManager.loadBitmapWithKey(url, transform, titleImageView, 0);
        }
    }

    public void setActor(String actor) {
        actorView.setText(actor);
    }

    public void setLike(int likes) {
        this.likes = likes;
    }

    public void setEpisode(int episodes, int status) {
        this.episodes = episodes;
    }

    public void setWatchInfo(int type, int watchCount) {
        this.watchCount = watchCount;
    }

    public void setContent(String content) {
        contentView.setVisibility(TextUtils.isEmpty(content) ? GONE : VISIBLE);
        contentView.setText(content);
    }

    public void showCoupon() {
        couponButton.setVisibility(VISIBLE);
    }

    public void resetCoupon() {
        couponButton.showAvailable();
    }

    public void setCouponInfo(int count, long endTime) {
        couponButton.showObtained(count, endTime);
    }

    public void setObtainBtnClickListener(View.OnClickListener listener) {
        couponButton.setOnClickListener(listener);
    }

    /** Shows the likes, episodes and reads set above, and hands the row's id to its coupon button, whose tap names the work by it. */
    public void refresh() {
        infoView.setText(getResources().getString(R.string.category_item_info, likes, episodes, watchCount));
        couponButton.setTag(getId());
    }

    private static void showPicture(ImageView view, String url) {
        view.setVisibility(TextUtils.isEmpty(url) ? GONE : VISIBLE);
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.loadImage(url, view, 0);
        }
    }
}
