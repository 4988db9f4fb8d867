/*
 * Builds the book reading screen, a full-screen page view with a title bar on top and a function
 * bar at the bottom, plus full-screen loading, network-error and two ad containers. inflateLayout
 * finds the child views, loads the four slide animations and wires the page view's callbacks. A
 * centre tap toggles the bars, and a page turn hides them. The boolean barsVisible is shared by
 * the tap handler, hideBars and the animation-end listener, and it decides whether a finished
 * out-animation may set a bar to GONE. Child sizes and rectangles are worked out on the first
 * measure with a known screen size, then reused by every later measure and layout.
 */
package com.sysato.comic.apps.book.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sysato.comic.R;
import com.sysato.comic.apps.book.BookReadActivity;
import com.sysato.comic.layouts.BaseItemLayout;
import com.sysato.comic.layouts.LoadingView;
import com.sysato.comic.layouts.read.ReadTitleView;
import com.sysato.comic.logics.book.BookChapterUtils;

public class BookReadLayout extends BaseItemLayout {
    public BookReadView readView;
    public LinearLayout networkErrorLayout;
    public RelativeLayout loadingLayout;
    private LoadingView loadingAnimView;

    public BookReadFunctionView functionView;
    public ReadTitleView titleView;
    public FrameLayout interstitialAdContainer, missionAdContainer;

    /**
     * Holds the state the bars are heading to, not what is on screen now: it changes as soon as an
     * animation starts.
     */
    private boolean barsVisible;
    private Animation titleInAnim, titleOutAnim, functionInAnim, functionOutAnim;
    private Animation.AnimationListener animListener;

    /**
     * Filled once in onMeasure and reused after that, so they keep the first measured screen size.
     */
    private int readWidth, readHeight;
    private int functionWidth, functionHeight;
    private int titleWidth, titleHeight;
    private int loadingWidth, loadingHeight;
    private int errorWidth, errorHeight;
    private Rect readRect, functionRect, titleRect, loadingRect, errorRect, adRect, missionAdRect;

    private BookReadActivity.ChangeChapterListener changeChapterListener;
    // A chapter button opens that chapter at its start, as a jump from the catalogue does.
    private View.OnClickListener prevClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            changeChapterListener.onChangeChapter(false, true);
        }

    };
    /**
     * Passing true selects the following chapter, where the previous-chapter listener passes
     * false. changeChapterListener is always set here, because these listeners are attached only
     * in setChangeChapterListener, after the field is assigned.
     */
    private View.OnClickListener nextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            changeChapterListener.onChangeChapter(true, true);
        }

    };

    protected BookReadLayout() {
        super(null);
    }

    @Override
    public void beforeInflate(Context context) {

    }

    @Override
    public void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(
                R.layout.activity_book_reading_layout, this);
        readView = (BookReadView) findViewById(R.id.book_read_view);
        functionView = (BookReadFunctionView) findViewById(R.id.book_read_function_view);
        titleView = (ReadTitleView) findViewById(R.id.book_read_title_view);
        interstitialAdContainer = (FrameLayout) findViewById(R.id.read_book_ad_interstitial_container);
        missionAdContainer = (FrameLayout) findViewById(R.id.read_book_ad_mission_interstitial_container);

        // The page index is zero-based, so the first of 12 pages shows as 1 of 12.
        readView.setUpdatePageListener(new UpdatePageListener() {

            @Override
            public void onUpdatePage() {
                BookChapterUtils utils = BookChapterUtils.getInstance();
                functionView.setPageText(utils.getPageIndex() + 1,
                        utils.getPageCount());
            }

        });

        readView.setOnTapListener(new BookReadView.TapListener() {

            @Override
            public void onCenterTap() {
                // Toggles the bars. Unlike hideBars, this does not clear a running animation
                // first, so a new animation replaces the one in progress.
                if (barsVisible) {
                    barsVisible = false;
                    titleOutAnim.setAnimationListener(animListener);
                    titleView.startAnimation(titleOutAnim);
                    functionOutAnim.setAnimationListener(animListener);
                    functionView.startAnimation(functionOutAnim);
                } else {
                    barsVisible = true;
                    // A bar must be made VISIBLE before its in-animation, because a finished
                    // out-animation left it GONE.
                    titleView.setVisibility(VISIBLE);
                    titleInAnim.setAnimationListener(animListener);
                    titleView.startAnimation(titleInAnim);
                    functionView.setVisibility(VISIBLE);
                    functionInAnim.setAnimationListener(animListener);
                    functionView.startAnimation(functionInAnim);
                }
            }

            @Override
            public void onPageTurned() {
                hideBars();
            }

            @Override
            public void onPrePageTurn() {

            }

        });

        // Bars start hidden, so the first centre tap shows them.
        barsVisible = false;

        titleInAnim = AnimationUtils.loadAnimation(context,
                R.anim.top_in);
        titleOutAnim = AnimationUtils.loadAnimation(context,
                R.anim.top_out);
        functionInAnim = AnimationUtils.loadAnimation(context,
                R.anim.bottom_in);
        functionOutAnim = AnimationUtils.loadAnimation(context,
                R.anim.bottom_out);
        // This is created after the tap listener is registered. That is fine, because animListener
        // is first read in a tap or hideBars call, which comes after inflation.
        animListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // If the bars were shown again before an out-animation ended, its late end must
                // not hide them.
                if (barsVisible) {
                    return;
                }
                // Matches by identity, so only the two out-animations set a view to GONE, and
                // in-animations change nothing here.
                if (animation == titleOutAnim) {
                    titleView.setVisibility(GONE);
                } else if (animation == functionOutAnim) {
                    functionView.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        };

        loadingLayout = (RelativeLayout) findViewById(R.id.loading);
        loadingAnimView = (LoadingView) loadingLayout.findViewById(R.id.loading_anim_view);
        networkErrorLayout = (LinearLayout) findViewById(R.id.network_error_btn);

        // Loading and error overlays start hidden, and callers show them as needed.
        networkErrorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void afterInflate(Context context) {

    }

    @Override
    public void initRects(Context context) {
        readRect = new Rect();
        functionRect = new Rect();
        titleRect = new Rect();
        loadingRect = new Rect();
        errorRect = new Rect();
        adRect = new Rect();
        missionAdRect = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs only while a screen dimension is unknown. Once both are non-zero, later measure
        // passes skip this block and reuse the cached sizes.
        if (screenWidth == 0 || screenHeight == 0) {
            screenWidth = MeasureSpec.getSize(widthMeasureSpec);
            // Above API 22 the display height is used instead of the spec height. For example, a
            // spec height that excludes a system bar still gives a full 1920-pixel page on a
            // 1920-pixel display.
            if (Build.VERSION.SDK_INT > 22) {
                screenHeight = getResources().getDisplayMetrics().heightPixels;
            } else {
                screenHeight = MeasureSpec.getSize(heightMeasureSpec);
            }
            measureChild(titleView);
            titleWidth = titleView.getMeasuredWidth();
            titleHeight = titleView.getMeasuredHeight();

            measureChild(functionView);
            functionWidth = functionView.getMeasuredWidth();
            functionHeight = functionView.getMeasuredHeight();

            readWidth = screenWidth;
            readHeight = screenHeight;

            loadingWidth = screenWidth;
            loadingHeight = screenHeight;

            errorWidth = screenWidth;
            errorHeight = screenHeight;

            titleRect.left = 0;
            titleRect.right = titleWidth;
            titleRect.top = 0;
            titleRect.bottom = titleHeight;

            functionRect.left = 0;
            functionRect.right = functionWidth;
            // Pins the function bar to the bottom edge. With a screen height of 1920 and a bar
            // height of 150, the bar spans 1770 to 1920.
            functionRect.bottom = screenHeight;
            functionRect.top = functionRect.bottom - functionHeight;

            readRect.left = 0;
            readRect.right = readWidth;
            readRect.top = 0;
            readRect.bottom = readHeight;

            loadingRect.left = 0;
            loadingRect.right = loadingWidth;
            loadingRect.top = 0;
            loadingRect.bottom = loadingHeight;

            errorRect.left = 0;
            errorRect.right = errorWidth;
            errorRect.top = 0;
            errorRect.bottom = errorHeight;

            // Stretches the loading animation to the full screen, just as its parent overlay is.
            loadingAnimView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight));

            adRect.left = 0;
            adRect.right = screenWidth;
            adRect.top = 0;
            adRect.bottom = screenHeight;

            missionAdRect.left = 0;
            missionAdRect.right = screenWidth;
            missionAdRect.top = 0;
            missionAdRect.bottom = screenHeight;
        }

        // Every measure pass re-applies the cached sizes, even when the block above was skipped.
        setChildSize(titleView, titleWidth, titleHeight);
        setChildSize(functionView, functionWidth, functionHeight);
        setChildSize(readView, readWidth, readHeight);
        setChildSize(loadingLayout, loadingWidth, loadingHeight);
        setChildSize(networkErrorLayout, errorWidth, errorHeight);
        setChildSize(interstitialAdContainer, screenWidth, screenHeight);
        setChildSize(missionAdContainer, screenWidth, screenHeight);
        // Always reports the cached screen size, whatever the incoming specs ask for.
        setMeasuredDimension(screenWidth, screenHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Ignores the l, t, r and b bounds and places each child at the rectangle fixed during the
        // first measure.
        layoutChild(readView, readRect);
        layoutChild(titleView, titleRect);
        layoutChild(functionView, functionRect);
        layoutChild(loadingLayout, loadingRect);
        layoutChild(networkErrorLayout, errorRect);
        layoutChild(interstitialAdContainer, adRect);
        layoutChild(missionAdContainer, missionAdRect);
    }

    /**
     * Does nothing if the bars are already hidden. clearAnimation stops an in-animation that is
     * still sliding before the out-animations start.
     */
    public void hideBars() {
        if (barsVisible) {
            barsVisible = false;
            titleView.clearAnimation();
            titleOutAnim.setAnimationListener(animListener);
            titleView.startAnimation(titleOutAnim);
            functionView.clearAnimation();
            functionOutAnim.setAnimationListener(animListener);
            functionView.startAnimation(functionOutAnim);
        }
    }

    /**
     * networkErrorLayout is assigned in inflateLayout, so this must be called after inflation.
     */
    public void setErrorClickListener(OnClickListener l) {
        this.networkErrorLayout.setOnClickListener(l);
    }

    /**
     * Dereferences functionView, so this needs inflateLayout to have run. Calling it again
     * replaces the listener, and the same two click listeners are reused.
     */
    public void setChangeChapterListener(
            BookReadActivity.ChangeChapterListener changeChapterListener) {
        this.changeChapterListener = changeChapterListener;

        functionView.nextEpisodeView.setOnClickListener(nextClickListener);
        functionView.lastEpisodeView.setOnClickListener(prevClickListener);

    }

    /**
     * Implemented in inflateLayout to refresh the page counter in the function bar each time the
     * page view reports a new page.
     */
    public interface UpdatePageListener {
        void onUpdatePage();
    }

}
