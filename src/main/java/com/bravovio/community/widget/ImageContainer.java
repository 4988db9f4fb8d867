/*
 * Lays out up to three post thumbnails in one row of equal squares, hiding unused slots and
 * collapsing to zero height when none is shown. setImages decides which slots are visible and
 * starts their image loads. computeLayout sizes the squares from the width, margins and spacing
 * inherited from ContainerView, and onMeasure applies that size. computeChildBounds fills the
 * rectangles that onLayout then applies.
 */
package com.bravovio.community.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.sysato.community.view.ContainerView;
import com.bravovio.community.R;
import com.bravovio.community.models.Post;
import com.bravovio.image.ImageOptions;
import com.bravovio.image.ImageSaver;

import java.util.List;

/**
 * 帖子图片容器
 */
public class ImageContainer extends ContainerView {

    /**
     * Exactly three slots, created and added once in the constructor and reused for every post.
     */
    private ImageView[] images = new ImageView[3];
    
    private Rect[] bounds = new Rect[3];
    
    private int containerHeight;
    
    private int startX;
    
    private int itemSize;
    
    public ImageContainer(Context context) {
        this(context, null);
    }
    
    public ImageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < 3; i++) {
            images[i] = new ImageView(context);
            bounds[i] = new Rect();
            addView(images[i]);
        }
    }
    
    public void setImages(List<Post.Images> data) {
        if (data == null || data.size() == 0) {
            for (ImageView iv : images) {
                iv.setVisibility(View.GONE);
            }
            refreshLayout();
            return;
        }
        
        // Every slot is hidden first so a post with fewer images does not keep thumbnails shown
        // for an earlier one.
        for (int i = 0; i < 3; i++) {
            images[i].setVisibility(View.GONE);
        }
        final int size = data.size();
        for (int i = 0; i < size; i++) {
            images[i].setVisibility(View.VISIBLE);
            ImageSaver.loadImage(data.get(i).url, ImageOptions.defaultOptions(), images[i], R.drawable.icon_post_default);
        }
    }

    @Override
    public void computeLayout() {
        startX = contentLeft;
        // Three squares share the width left after both side margins and four spacings; with
        // viewWidth 1080, sideMargin 30 and spacing 10 this gives (1080 - 60 - 40) / 3 = 326.
        itemSize = (viewWidth - sideMargin * 2 - spacing * 4) / 3; 

        int gones = 0;
        for (ImageView iv : images) {
            if (iv.getVisibility() == View.GONE) {
                gones++;
            }
        }
        // Height is 0 only when all three slots are gone; otherwise the container is one square
        // tall.
        if (gones == 3) {
            containerHeight = 0;
        } else {
            containerHeight = itemSize;
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (images != null) {
            for (ImageView iv : images) {
                iv.measure(MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY), 
                        MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY));
            }
        }

        // Both dimensions come from computeLayout rather than the incoming specs, so they are only
        // as current as the last computeLayout run.
        setMeasuredDimension(viewWidth, containerHeight);
    }

    @Override
    public void computeChildBounds(boolean changed, int l, int t, int r, int b) {
        if (images != null) {
            for (int i = 0; i < images.length; i++) {
                // Each square starts one square plus one spacing right of the previous; with
                // startX 30, itemSize 326 and spacing 10, slot 2 starts at 30 + 20 + 652 = 702.
                bounds[i].left = startX + spacing * i + itemSize * i;
                bounds[i].right = bounds[i].left + itemSize;
                bounds[i].top = 0;
                bounds[i].bottom = bounds[i].top + itemSize;
                
            }
        }
    } 
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (images != null) {
            for (int i = 0; i < images.length; i++) {
                // Hidden slots get bounds too, but being gone they are not drawn.
                images[i].layout(bounds[i].left, bounds[i].top, bounds[i].right, bounds[i].bottom);
            }
        }
    }

    @Override
    public void setupViews() {
    }
}
