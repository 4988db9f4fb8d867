/*
 * Shows a list of comic pictures as one vertical strip, each picture scaled to the view width, and
 * scrolls it by drag and fling. Page heights and cumulative offsets are derived from the pictures'
 * sizes. Each scroll change reaches onScrollChanged, which chooses a window of pages near the
 * viewport, gives entering pages ComicPageView children from a reuse pool and releases the views
 * and bitmaps of leaving pages. Bitmaps come straight from the cache or later through
 * pictureLoadCallback into setPageBitmap. Four watermark images are repositioned around the scroll
 * position on each layout.
 */
package com.sysato.comic.layouts.read;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.Scroller;

import com.sysato.comic.R;
import com.sysato.comic.logics.PicturesCacheUtils;
import com.sysato.comic.logics.PictureLoadCallback;
import com.sysato.comic.models.ApiComicPicturesResult;

import java.util.LinkedList;

public class ReadComicView extends ViewGroup {

    /**
     * Shared by every instance and handed to the Scroller, so fling deceleration follows this
     * interpolator's curve.
     */
    private static final Interpolator scrollInterpolator = new FlingInterpolator();

    /**
     * 滚动器
     */
    private Scroller scroller;

    /**
     * 用来计算是否处于拖动滚动的范围。
     */
    private int touchSlop;

    /**
     * 用来计算拖动时的滚动速度。
     */
    private VelocityTracker velocityTracker;

    /**
     * 从快速滑动状态判断为快速拖动的最小速度限制
     */
    private int minFlingVelocity;

    /**
     * 快速拖动的最大速度限制
     */
    private int maxFlingVelocity;

    /**
     * May be null; every callback site checks it first.
     */
    private ComicTapListener tapListener;

    private float lastTouchX;
    private float lastTouchY;

    /**
     * Last measured size. onMeasure recalculates the layout only when it changes, and the
     * scroll-driven methods do nothing while viewHeight is 0.
     */
    private int viewWidth;
    private int viewHeight;
    // 水印之间的纵向间隔
    private int pageStep;

    private float scale = 1f;

    // 四个水印，偶数个在左侧，奇数个在右侧
    private ImageView[] watermarkViews;

    // 仅使用卷动后可见的部分，没有初始化
    private ComicPageView[] pageViews;
    // 保存已经读取的图片。
    private Bitmap[] pageBitmaps;

    // 回收的ComicPageView放在这里
    private LinkedList<ComicPageView> recycledPages = new LinkedList<>();

    // 当前范围在这两页之间，和scrollY加viewHeight共同决定只载入哪页
    private int loadedStartPage = -1;
    private int loadedEndPage = -1;

    /**
     * The pages at the viewport's top and bottom edges as last reported to tapListener; -1 until
     * the first report.
     */
    private int firstVisiblePage = -1;
    private int lastVisiblePage = -1;

    /**
     * 待跳转的页，-1表示没有
     */
    private int pendingScrollPage = -1;

    private ApiComicPicturesResult.ApiPictureResult[] pictures;

    /**
     * Parallel arrays indexed by page: each height is the picture scaled to the view width, each
     * offset the sum of the heights before it. Heights {1620, 1350} give offsets {0, 1620} and a
     * contentHeight of 2970.
     */
    private int[] pageHeights;
    private int[] pageOffsets;
    private int contentHeight;

    /**
     * The range clamp keeps scroll positions in. When max is not above min, clamp pins that
     * coordinate to 0.
     */
    private int minScrollX;
    private int maxScrollX;
    private int minScrollY;
    private int maxScrollY;

    /**
     * Selects how loadPagesInRange fills a page that has no bitmap. The initial -1 takes the
     * default branch, which calls loadPicture.
     */
    private int downloadStatus = -1;

    int episodeId;

    private static final int DRAG_NONE = 0;
    private static final int DRAG_TOUCHING = 1;
    private int dragState = DRAG_NONE;
    /**
     * Created once per view, with this view as its argument, and passed to every loadPicture call.
     */
    private PictureLoadCallback pictureLoadCallback = new ReadComicLoadListener(this);

    public ReadComicView(Context context) {
        this(context, null);
    }

    public ReadComicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, scrollInterpolator);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        addWatermarks();
    }

    /**
     * An empty or inverted range returns 0 rather than min: clamp(50, 0, 0) is 0, clamp(−10, 0,
     * 1320) is 0 and clamp(2000, 0, 1320) is 1320.
     */
    private static int clamp(int v, int min, int max) {
        if (max <= min) {
            return 0;
        }
        if (v < min) {
            return min;
        }
        if (v > max) {
            return max;
        }
        return v;
    }

    /**
     * The watermarks are added in the constructor before any page. obtainPageView inserts each
     * page at child index 0, so pages are drawn first and the watermarks on top.
     */
    private void addWatermarks() {
        watermarkViews = new ImageView[4];
        for (int i = 0; i < 4; ++i) {
            watermarkViews[i] = new ImageView(getContext());
            watermarkViews[i].setImageResource(R.drawable.logo_watermark);
            addView(watermarkViews[i]);
        }
    }

    /**
     * Listeners fire only when an index actually changes. The bottom is probed at scrollY +
     * viewHeight, the first pixel below the view, so with offsets {0, 1620}, viewHeight 1620 and
     * scrollY 0 the last page reported is 1.
     */
    private void updateVisiblePages(int scrollY) {
        if (viewHeight > 0) {
            int first = pageIndexAt(scrollY);
            if (first != firstVisiblePage) {
                firstVisiblePage = first;
                if (tapListener != null) {
                    tapListener.onFirstVisiblePageChanged(firstVisiblePage);
                }
            }
            int last = pageIndexAt(scrollY + viewHeight);
            if (last != lastVisiblePage) {
                lastVisiblePage = last;
                if (tapListener != null) {
                    tapListener.onLastVisiblePageChanged(lastVisiblePage);
                }
            }
        }
    }

    /**
     * dx and dy are relative. The target is clamped to the scroll range, and scrollTo then
     * triggers onScrollChanged, and with it page loading, when the position moves.
     */
    private void scrollClamped(int dx, int dy) {
        final int oldX = getScrollX();
        final int oldY = getScrollY();
        final int x = clamp(oldX + dx, minScrollX, maxScrollX);
        final int y = clamp(oldY + dy, minScrollY, maxScrollY);
        scrollTo(x, y);
        if (tapListener != null) {
            tapListener.onScroll();
        }
    }

    /**
     * A bitmap for a page that has no view, or that arrives after the page arrays were cleared, is
     * recycled at once. page must be a valid index while the arrays exist.
     */
    private void setPageBitmap(int page, Bitmap bitmap) {
        if (bitmap != null) {
            if (pageViews == null || pageViews[page] == null) {
                bitmap.recycle();
            } else {
                pageBitmaps[page] = bitmap;
                pageViews[page].setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Package-level static route to the private setPageBitmap, for callers outside this class.
     */
    static void access$2000(ReadComicView view, int page, Bitmap bitmap) {
        view.setPageBitmap(page, bitmap);
    }

    /**
     * Released views stay attached as invisible children. push puts them at the head of the list
     * and obtainPageView polls from the head, so the most recently released view is reused first.
     */
    private void recyclePage(ComicPageView view) {
        if (view != null) {
            view.reset();
            view.setVisibility(View.INVISIBLE);
            recycledPages.push(view);
        }
    }

    /**
     * Returns the last page whose top offset is not greater than offsetY. Values past every offset
     * give the last page, negative values give 0, and -1 is returned only when there is no layout
     * or no page. Example with offsets {0, 800, 1500}: 900 gives 1, -50 gives 0, 5000 gives 2.
     */
    private int pageIndexAt(int offsetY) {
        if (pageOffsets == null || pageOffsets.length == 0) {
            return -1;
        }
        int i = 1;
        int n = pageOffsets.length;
        while (i < n && offsetY >= pageOffsets[i]) {
            ++i;
        }
        return i - 1;
    }

    /**
     * Does nothing until both pictures and a width exist. The arrays are reallocated only when the
     * page count changes.
     */
    private void recalculateLayout() {
        if (pictures != null && viewWidth > 0) {
            int width = viewWidth;
            int len = pictures.length;
            if (pageHeights == null || pageHeights.length != len) {
                pageHeights = new int[len];
                pageOffsets = new int[len];
            }
            contentHeight = 0;
            for (int i = 0; i < len; ++i) {
                // Integer scaling to the view width: an 800×1200 picture at width 1080 gives 1200
                // × 1080 / 800 = 1620.
                pageHeights[i] = pictures[i].height * width / pictures[i].width;
                pageOffsets[i] = contentHeight;
                contentHeight += pageHeights[i];
            }
            // With scale 1 the X branch sets both bounds to 0, so horizontal scrolling stays at 0.
            // Vertically, content of 2970 in a 1920 view gives a range of 0 to 1050. Content
            // shorter than the view gives min above max, which clamp turns into 0.
            final int scaledViewWidth = (int) (viewWidth * scale);
            final int scaledContentHeight = (int) (contentHeight * scale);
            if (scaledViewWidth > viewWidth) {
                minScrollX = 0;
                maxScrollX = scaledViewWidth - viewWidth;
            } else {
                maxScrollX = 0;
                minScrollX = viewWidth - scaledViewWidth;
            }

            if (scaledContentHeight > viewHeight) {
                minScrollY = 0;
                maxScrollY = scaledContentHeight - viewHeight;
            } else {
                maxScrollY = 0;
                minScrollY = viewHeight - scaledContentHeight;
            }

        }
    }

    /**
     * 载入[top, bottom]范围内的页，并回收之前已载入但不在范围内的页。
     */
    private void loadPagesInRange(int top, int bottom) {
        // Both ends go through pageIndexAt, so a negative top gives page 0 and a bottom past the
        // content gives the last page. With no pages both are -1 and neither loop runs.
        int newStart = pageIndexAt(top);
        int newEnd = pageIndexAt(bottom);
        int oldStart = loadedStartPage;
        int oldEnd = loadedEndPage;
        // Leaving pages are released first, so their views go back to the pool before entering
        // pages draw from it. Their bitmaps are recycled.
        if (oldStart >= 0) {
            for (int i = oldStart; i <= oldEnd; ++i) {
                if (i >= newStart && i <= newEnd) {
                    continue;
                }
                if (pageViews[i] != null) {
                    recyclePage(pageViews[i]);
                    if (pageBitmaps[i] != null) {
                        pageBitmaps[i].recycle();
                        pageBitmaps[i] = null;
                    }
                    pageViews[i] = null;
                }
            }
        }
        if (newStart >= 0) {
            for (int i = newStart; i <= newEnd; ++i) {
                if (pageViews[i] == null) {
                    pageViews[i] = obtainPageView();
                    if (pageBitmaps[i] != null) {
                        pageViews[i].setImageBitmap(pageBitmaps[i]);
                    } else {
                        // Status 2 gets the bitmap directly from loadCachedBitmap and sets it now.
                        // Status 1 only shows the comic_download_tips text. Any other value calls
                        // loadPicture, whose result returns through pictureLoadCallback.
                        switch (downloadStatus) {
                            case 2:
                                pageViews[i].setPage(i);
                                pageViews[i].setTipViewText(R.string.comic_tips);
                                Bitmap bitmap = PicturesCacheUtils.loadCachedBitmap(pictures[i], viewWidth);
                                setPageBitmap(i, bitmap);
                                break;
                            case 1:
                                pageViews[i].setPage(i);
                                pageViews[i].setTipViewText(R.string.comic_download_tips);
                                break;
                            default:
                                pageViews[i].setPage(i);
                                pageViews[i].setTipViewText(R.string.comic_tips);
                                PicturesCacheUtils.loadPicture(pictures[i], episodeId, i, viewWidth,
                                        pictureLoadCallback);
                                break;
                        }
                    }
                }
            }
        }
        // Stored only now, so the release loop above compares against the previous window.
        loadedStartPage = newStart;
        loadedEndPage = newEnd;
    }

    /**
     * 如果指定了某个页面跳转，需要在适当的时候自动滚动过去。
     * 通过ReadComicView的接口设定了页面和图像信息，并且在读取到观察范围内的时候要滚动过去
     */
    private void applyPendingScroll() {
        // Waits until pageOffsets exist and the view has a height; pendingScrollPage must index
        // into pageOffsets. Pages around the target are loaded here because scrollTo reports no
        // change when the clamped target equals the current position, as with page 0 right after a
        // reset.
        if (pendingScrollPage >= 0 && viewHeight > 0 && pageOffsets != null) {
            final int top = pageOffsets[pendingScrollPage];
            loadPagesInRange(top - viewHeight / 2, top + viewHeight * 3 / 2);
            scroller.forceFinished(true);
            scrollTo(0, clamp(top, minScrollY, maxScrollY));
            pendingScrollPage = -1;
        }
    }

    /**
     * A new view is created only when the pool is empty, so the child count grows to the largest
     * window needed so far.
     */
    private ComicPageView obtainPageView() {
        ComicPageView page = recycledPages.poll();
        if (page == null) {
            page = new ComicPageView(getContext());
            addView(page, 0);
        } else {
            page.setVisibility(View.VISIBLE);
        }
        return page;
    }

    /**
     * Walks the current arrays, so it must run before they are replaced or dropped. Views go back
     * to the pool and bitmaps are recycled.
     */
    private void recycleAllPages() {
        if (pageViews != null) {
            int len = pageViews.length;
            for (int i = 0; i < len; ++i) {
                recyclePage(pageViews[i]);
                if (pageBitmaps[i] != null) {
                    pageBitmaps[i].recycle();
                    pageBitmaps[i] = null;
                }
                pageViews[i] = null;
            }
        }
    }

    /**
     * 由外部传入每张图像的地址信息
     */
    public void setComicPictures(int episodeId, int page, ApiComicPicturesResult picturesResult) {
        // The requested page becomes a pending jump. It is applied here if the view is already
        // measured, otherwise by the next onMeasure that sees a new size.
        this.episodeId = episodeId;
        pendingScrollPage = page;
        if (picturesResult != null) {
            pictures = picturesResult.pictures;
            int len = 0;
            if (pictures != null) {
                len = pictures.length;
            }
            // Old views and bitmaps are released before the arrays are replaced with empty ones
            // sized for the new pictures.
            recycleAllPages();
            loadedStartPage = -1;
            loadedEndPage = -1;
            minScrollX = minScrollY = maxScrollX = maxScrollY = 0;
            pageBitmaps = new Bitmap[len];
            pageViews = new ComicPageView[len];
            recalculateLayout();
            applyPendingScroll();
            postInvalidate();
        } else {
            pictures = null;
            recycleAllPages();
            loadedStartPage = -1;
            loadedEndPage = -1;
            minScrollX = minScrollY = maxScrollX = maxScrollY = 0;
            pageBitmaps = null;
            pageViews = null;
            contentHeight = 0;
            pageHeights = null;
            pageOffsets = null;
            postInvalidate();
        }
    }

    /**
     * 按滚动器的当前位置卷动，限制在可卷动的范围内
     */
    @Override
    public void computeScroll() {
        // The fling was started with an unbounded range, so this clamp is what keeps it inside the
        // content. tapListener hears about each step, as it does for drags.
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            scrollTo(clamp(x, minScrollX, maxScrollX), clamp(y, minScrollY, maxScrollY));
            if (tapListener != null) {
                tapListener.onScroll();
            }
        }
    }

    /**
     * 通过拦截位置的Move事件，自行处理滚动位置计算
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returns true only for moves after onTouchEvent has started a drag, which takes the rest
        // of the gesture from the children. At ACTION_DOWN it stores the touch point that
        // onTouchEvent uses as its drag reference.
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_MOVE && dragState != DRAG_NONE) {
            return true;
        }
        final float x = event.getX();
        final float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = x;
                lastTouchY = y;
                dragState = DRAG_NONE;
                break;

            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragState = DRAG_NONE;
                break;
        }
        return dragState != DRAG_NONE;
    }

    /**
     * 根据情况调整好Child的Layout
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Pages are placed at their content offsets, not relative to the scroll position;
        // scrolling shifts which part is shown.
        if (loadedStartPage >= 0) {
            for (int i = loadedStartPage; i <= loadedEndPage; ++i) {
                if (pageViews[i] != null) {
                    pageViews[i].layout(
                            0, pageOffsets[i],
                            viewWidth, pageOffsets[i] + pageHeights[i]
                    );
                }
            }
        }
        if (watermarkViews != null) {
            // Only watermark 0 is measured in onMeasure, and its size is used for all four.
            int watermarkWidth = watermarkViews[0].getMeasuredWidth();
            int watermarkHeight = watermarkViews[0].getMeasuredHeight();
            int scrollY = getScrollY();
            // The top snaps down to a multiple of pageStep. With pageStep 1920 and scrollY 2500 it
            // is 1920. Watermark 0 starts at 1920 on the left, 1 ends at 3840 on the right, 2
            // starts at 3840 on the left and 3 ends at 5760 on the right.
            int watermarkTop = scrollY / pageStep * pageStep;
            for (int i = 0; i < 4; ++i) {
                if (i % 2 == 0) {
                    watermarkViews[i].layout(
                            0, watermarkTop,
                            watermarkWidth, watermarkTop + watermarkHeight
                    );
                    watermarkTop += pageStep;
                } else {
                    watermarkViews[i].layout(viewWidth - watermarkWidth, watermarkTop - watermarkHeight,
                            viewWidth, watermarkTop);
                }
            }
        }
    }

    /**
     * 根据情况调整好Child的尺寸
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spec sizes are taken as they come, whatever the mode. Only a size change recomputes the
        // layout, applies a pending jump and resets pageStep.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (viewWidth != w || viewHeight != h) {
            viewWidth = w;
            viewHeight = h;
            recalculateLayout();
            applyPendingScroll();
            // Portrait uses the height. Otherwise w × w / h, e.g. 1920 × 1920 / 1080 = 3413 for a
            // 1920×1080 view.
            if (h > w) {
                pageStep = h;
            } else {
                pageStep = w * w / h;
            }
        }
        // Loaded pages are measured exactly at the view width and their scaled height, matching
        // the rectangles onLayout assigns.
        if (loadedStartPage >= 0) {
            for (int i = loadedStartPage; i <= loadedEndPage; ++i) {
                if (pageViews[i] != null) {
                    pageViews[i].measure(
                            MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(pageHeights[i], MeasureSpec.EXACTLY)
                    );
                }
            }
        }
        if (watermarkViews != null && watermarkViews[0] != null) {
            watermarkViews[0].measure(
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            );
        }
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * 卷动位置改变时载入附近的页
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (viewHeight > 0) {
            // Scrolling up loads from half a screen above the top to the bottom edge. Otherwise it
            // loads from the top edge to half a screen below the bottom; e.g. viewHeight 1920
            // moving down to 3000 loads 3000 to 5880.
            if (t < oldt) {
                loadPagesInRange(t - viewHeight / 2, t + viewHeight);
            } else {
                loadPagesInRange(t, t + viewHeight * 3 / 2);
            }
            updateVisiblePages(t);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * 响应拖动和点击事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        final float x = event.getX();
        final float y = event.getY();
        switch (event.getAction()) {
            // A touch stops any running fling at its current position.
            case MotionEvent.ACTION_DOWN:
                if (scroller != null) {
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }
                }
                // Only X is stored here. The Y reference comes from onInterceptTouchEvent at the
                // same ACTION_DOWN.
                lastTouchX = x;
                break;

            case MotionEvent.ACTION_MOVE:
                // A drag starts only after movement from the down point exceeds touchSlop on
                // either axis. From then on, both axes follow the finger.
                int dx = (int) (lastTouchX - x);
                int dy = (int) (lastTouchY - y);
                // The move that crosses the slop scrolls nothing, and the reference still holds
                // the down point, so the next move scrolls by the whole distance from it.
                if (dragState == DRAG_TOUCHING) {
                    scrollClamped(dx, (int) (lastTouchY - y));
                    lastTouchX = x;
                    lastTouchY = y;
                } else if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    dragState = DRAG_TOUCHING;
                }
                break;

            case MotionEvent.ACTION_UP:
                final VelocityTracker outVelocityTracker = velocityTracker;
                // Velocity is in pixels per second. Each axis under minFlingVelocity counts as 0.
                // A remaining fling is capped at maxFlingVelocity and negated, because content
                // scrolls opposite to the finger.
                outVelocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) outVelocityTracker.getXVelocity();
                int velocityY = (int) outVelocityTracker.getYVelocity();
                if (Math.abs(velocityX) < minFlingVelocity) {
                    velocityX = 0;
                }
                if (Math.abs(velocityY) < minFlingVelocity) {
                    velocityY = 0;
                }
                // A release that is slow on both axes counts as a tap only if no drag started. A
                // slow release after a drag just ends it.
                if (velocityX != 0 || velocityY != 0) {
                    velocityX = Math.max(-maxFlingVelocity, Math.min(velocityX, maxFlingVelocity));
                    velocityY = Math.max(-maxFlingVelocity, Math.min(velocityY, maxFlingVelocity));
                    // The limits are unbounded here. computeScroll clamps each step, and
                    // postInvalidate starts the redraws that drive it.
                    scroller.fling(getScrollX(), getScrollY(), -velocityX, -velocityY,
                            Integer.MIN_VALUE, Integer.MAX_VALUE,
                            Integer.MIN_VALUE, Integer.MAX_VALUE
                    );
                    postInvalidate();
                } else if (dragState == DRAG_NONE) {
                    if (tapListener != null) {
                        tapListener.onTap();
                    }
                }
                // The tracker is recycled after each release and obtained again on the next event.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                dragState = DRAG_NONE;
                break;

            case MotionEvent.ACTION_CANCEL:
                dragState = DRAG_NONE;
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Read only when a page gets a view in loadPagesInRange, so pages already showing are not
     * reloaded by a change.
     */
    public final void setEpisodeDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    /**
     * Null is accepted and turns off all callbacks.
     */
    public void setOnTapListener(ComicTapListener listener) {
        tapListener = listener;
    }
}
