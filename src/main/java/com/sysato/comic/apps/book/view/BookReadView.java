/*
 * Renders a book chapter one page at a time and turns pages by drag, fling or tap. onDraw copies
 * the page now shown into nextBitmap, then lays out the page at chapterUtils.position into
 * currentBitmap. drawPages then composites the two bitmaps with a horizontal offset and a shadow,
 * so one page slides over the other. Touch handling moves the reading position through
 * moveToNextPage and moveToPrevPage, and startTurn and finishDrag then set up and run the slide
 * animation, which keeps invalidating itself until it ends. When no page is left in the chapter,
 * switchChapter makes the reading activity load the neighbouring chapter.
 */
package com.sysato.comic.apps.book.view;

import util.StatusBarHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.p_2;
import com.sysato.comic.apps.book.BookReadActivity;
import com.sysato.comic.fiction.R$dimen;
import com.sysato.comic.fiction.R$drawable;
import com.sysato.comic.fiction.R$string;
import com.sysato.comic.logics.book.BookChapterUtils;
import com.sysato.comic.models.ComicDetailEpisodesResult;

import reader.AdDetailPanel;
import reader.AdWebPanel;
import reader.AutoScroller;

import java.util.concurrent.ConcurrentLinkedQueue;

import repository.PersonCenterWatchRecentlyRepository;

/**
 * bitmapCanvas, both bitmaps and the page length are only set up in onDraw, so the view must be
 * drawn before turning pages: finishDrag and the drag handling read bitmapCanvas's width, and
 * moveToNextPage advances by the length of the last drawn page.
 */
public class BookReadView extends View {

    /**
     * Filled with the background colour and sized once in the constructor, then painted under
     * every page.
     */
    public ColorDrawable background;
    /**
     * Holds x,y pairs for the justified characters of one line, so a line can hold at most 2048
     * characters.
     */
    public float[] charPositions = new float[4096];
    public Context context;
    public final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    /**
     * Reused canvas that onDraw points first at nextBitmap and then at currentBitmap; after the
     * first draw its width is the bitmap width, which resetOffset, finishDrag and the drag clamp
     * use as the page width.
     */
    public Canvas bitmapCanvas;

    /**
     * Holds the page shown before the latest redraw, because onDraw copies currentBitmap into it
     * before drawing the new page; onDraw creates it and copies into it under nextLock.
     */
    public Bitmap nextBitmap;
    public final Object nextLock = new Object();
    /**
     * Holds the page at the current reading position, repainted by onDraw when needsRedraw is set
     * and created under currentLock.
     */
    public Bitmap currentBitmap;
    public final Object currentLock = new Object();

    public BookChapterUtils chapterUtils;

    public int viewWidth, viewHeight;
    /**
     * Set when the view height changes after its first layout; it makes both ensure methods
     * rebuild their bitmaps at the new size and is cleared at the end of onDraw.
     */
    public boolean sizeChanged;
    /**
     * True while the slide animation runs; each onDraw advances it by one step through
     * animateSlide.
     */
    public boolean animating;
    /**
     * When set and scrollOffset is 0 outside an animation, drawPages shows nextBitmap, the page
     * from before the redraw, instead of currentBitmap; startTurn and refresh(true) set it, and
     * finishDrag and cancel clear it.
     */
    public boolean showNext;
    /**
     * 1 for a forward turn and 0 for a backward one; moveToNextPage, moveToPrevPage, the drag
     * handling and finishDrag set it.
     */
    public int direction;
    /**
     * The direction recorded when a turn started; finishDrag compares it to detect a reversed
     * turn, and drawPages uses it to choose which bitmap slides.
     */
    public int prevDirection;
    /**
     * Horizontal pixel offset of the sliding page, kept between minus the page width and 0: at 0
     * the sliding page covers the view, and at minus the width it is fully off to the left.
     */
    public float scrollOffset;

    public MotionEvent downEvent, lastEvent;
    /**
     * Time of the last tap or swipe turn in milliseconds; turnNext and turnPrev ignore calls that
     * come less than 500 ms after it.
     */
    public long lastTurnTime;
    /**
     * Used as the minimum horizontal distance a fast release must travel to count as a swipe.
     */
    public int doubleTapSlop;
    /**
     * Set once a move event starts a drag turn, and cleared on release or cancel.
     */
    public boolean isDragging;
    /**
     * Records whether the drag actually moved the position; only then does the page follow the
     * finger and settle on release.
     */
    public boolean isPageTurning;
    /**
     * When false, onTouchEvent returns false for every event.
     */
    public boolean touchable = true;
    public Drawable shadowDrawable;
    public int shadowWidth;
    /**
     * Right edges of the left, middle and right tap zones in ascending order; a release is matched
     * to the first zone whose edge lies to the right of the touch-down x.
     */
    public float[] edgeThresholds;

    public TapListener tapListener;
    public PageUpdateListener pageUpdateListener;
    /**
     * Set whenever the page text or size must be drawn again; onDraw then repaints currentBitmap
     * and clears the flag.
     */
    public boolean needsRedraw;
    /**
     * Release speeds below this, in pixels per second, count as no fling on that axis.
     */
    public final int minFlingVelocity;
    public VelocityTracker velocityTracker;
    /**
     * With supportRecommend on, running past the last page shows one extra recommendation page
     * instead of switching chapter; recommendShown marks that this page is showing.
     */
    public boolean supportRecommend = false;
    public boolean recommendShown = false;
    public float touchDownX;
    /**
     * lastTouchX and lastTouchY are reset to 0 on release, and 0 means no move seen yet, so the
     * first move is measured from the touch-down point.
     */
    public float lastTouchX;
    public float touchDownY;
    public float lastTouchY;
    public BookReadActivity.OnChangeChapterListener changeChapterListener;
    public BookReadActivity.OnUpdateProgressListener progressListener;

    public BookReadView(Context y1) {
        this(y1, null);
    }

    /**
     * Calls AdDetailPanel.load and chapterUtils.init before anything reads the font size, the
     * colours or the chapter, then sizes the text paint's content area from the display so layout
     * is ready before the first draw.
     */
    public BookReadView(Context y1, AttributeSet attrs) {
        super(y1, attrs);
        context = y1;
        chapterUtils = BookChapterUtils.getInstance();

        AdDetailPanel fiction = AdDetailPanel.getInstance();
        fiction.load();
        chapterUtils.init();

        AdWebPanel y = AdWebPanel.getInstance();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The content area is the display minus both margins and the bottom band, and the shift by
        // one doubles each margin: a 1920 px high display with marginVertical 40 and bottomHeight
        // 60 leaves 1920 - (80 + 60) = 1780 px.
        y.contentHeight = displayMetrics.heightPixels - ((y.marginVertical << 1) + y.bottomHeight);
        y.contentWidth = displayMetrics.widthPixels - (y.marginHorizontal << 1);
        y.setColor(context.getResources().getColor(fiction.getTextColorRes()));
        // The text size is the FONT_SIZES entry picked by the stored fontSizeIndex, so that index
        // must be valid for the array.
        y.setTextSize(context.getResources().getDimension(AdDetailPanel.FONT_SIZES[fiction.fontSizeIndex]));
        background = new ColorDrawable(context.getResources().getColor(fiction.getBackgroundColorRes()));
        background.setBounds(0, 0, p_2.c(), p_2.b());
        doubleTapSlop = ViewConfiguration.get(y1).getScaledDoubleTapSlop();
        isDragging = false;
        shadowWidth = getContext().getResources().getDimensionPixelSize(R$dimen.fiction_reading_board_page_shadow_width);
        shadowDrawable = getContext().getResources().getDrawable(R$drawable.fiction_reading_board_page_shadow);
        edgeThresholds = new float[3];

        // Tap zones: left, middle and right third of the screen
        float unit = context.getResources().getDisplayMetrics().widthPixels / 3;
        // m runs from 1 to 3, giving edges at one, two and three thirds of the width: a 1080 px
        // wide display gives 360, 720 and 1080.
        int m = 1;
        for (int i = 0; i < 3; i++) {
            edgeThresholds[i] = unit * m++;
        }
        // Forces the first onDraw to lay out the page.
        needsRedraw = true;
        minFlingVelocity = ViewConfiguration.get(y1).getScaledMinimumFlingVelocity();
    }

    /**
     * Asks the reading activity, reached through the chapter listener, to load the next or
     * previous episode. It does nothing without a listener or when StatusBarHelper reports a fast
     * repeated click. The current index is refreshed from the episode matching currentEpisodeId;
     * if none matches, the stored index is kept unless it is -1. Going forward, the target must be
     * at most bookDetail.total_count. Going back, it must stay above 0, so index 1 is the first
     * episode. Past either end a toast is shown instead.
     */
    public final void switchChapter(boolean next) {
        BookReadActivity.OnChangeChapterListener listener = changeChapterListener;
        if (listener != null) {
            BookReadActivity activity = ((BookReadActivity.ChapterChangeHandler) listener).this$0;
            if (!StatusBarHelper.isFastClick()) {
                activity.turningForward = next;
                activity.startOffset = 0;
                if (next) {
                    // Going forward needs the book detail for total_count; going back does not
                    // check it.
                    if (activity.bookDetail == null) {
                        ToastUtils.d(activity.getString(R$string.base_res_cmui_all_loading_cartoon_fail));
                    } else {
                        ComicDetailEpisodesResult.ComicEpisode episode = activity.findEpisode(activity.currentEpisodeId);
                        if (episode != null) {
                            activity.currentEpisodeIndex = episode.index;
                        }
                        // Without a known episode there is nothing to switch from
                        if (episode != null || activity.currentEpisodeIndex != -1) {
                            activity.targetEpisodeIndex = activity.currentEpisodeIndex + 1;
                            // Example: current index 4 gives target 5, which loads when
                            // total_count is 5 or more.
                            if (activity.targetEpisodeIndex <= activity.bookDetail.total_count) {
                                AutoScroller autoScroller = activity.autoScroller;
                                // A running auto scroller is restarted when the chapter changes.
                                if (autoScroller.running) {
                                    autoScroller.restart();
                                }
                                activity.loadStateView.setState(false, null);
                                activity.setCurrentEpisode(activity.targetEpisodeIndex);
                                // The episode list is fetched only if it is not loaded yet, and
                                // the loading view shows while the chapter loads.
                                if (!activity.isEpisodeListLoaded()) {
                                    activity.loadEpisodeList(activity.bookId);
                                }
                                activity.showLoading();
                                activity.loadChapter();
                            } else {
                                ToastUtils.d(activity.getString(R$string.fiction_book_read_book_read_chapter_end_toast));
                                AutoScroller autoScroller = activity.autoScroller;
                                // At the last chapter a running auto scroller is stopped and
                                // marked finished, since there is nothing further to scroll to.
                                if (autoScroller.running) {
                                    autoScroller.stop();
                                    activity.setAutoScrollFinished(true);
                                }
                            }
                        }
                    }
                } else {
                    ComicDetailEpisodesResult.ComicEpisode episode = activity.findEpisode(activity.currentEpisodeId);
                    if (episode != null) {
                        activity.currentEpisodeIndex = episode.index;
                    }
                    if (episode != null || activity.currentEpisodeIndex != -1) {
                        activity.targetEpisodeIndex = activity.currentEpisodeIndex - 1;
                        // Example: current index 1 gives target 0, which is rejected with the
                        // chapter-start toast.
                        if (activity.targetEpisodeIndex > 0) {
                            activity.loadStateView.setState(false, null);
                            activity.setCurrentEpisode(activity.targetEpisodeIndex);
                            if (!activity.isEpisodeListLoaded()) {
                                activity.loadEpisodeList(activity.bookId);
                            }
                            activity.showLoading();
                            activity.loadChapter();
                        } else {
                            ToastUtils.d(activity.getString(R$string.fiction_book_read_book_read_chapter_start_toast));
                        }
                    }
                }
                // Runs for every switch that passes the fast-click check, including those that
                // ended in a toast.
                PersonCenterWatchRecentlyRepository.record(activity, "all", activity.pageSource);
            }
        }
    }

    /**
     * Stores the new font size, re-paginates the chapter, keeps the reader on the page holding the
     * same text offset, then redraws. The queue is seeded with offset 0, the first page start, and
     * after paginate it serves as the list of page start offsets.
     */
    public final void setFontSize(int index) {
        AdDetailPanel fiction = AdDetailPanel.getInstance();
        fiction.setFontSizeIndex(index);
        AdWebPanel.getInstance().setTextSize(context.getResources().getDimension(AdDetailPanel.FONT_SIZES[fiction.fontSizeIndex]));
        ConcurrentLinkedQueue<Integer> pages = new ConcurrentLinkedQueue<>();
        pages.add(0);
        chapterUtils.paginate(pages);
        synchronized (BookChapterUtils.LOCK) {
            // Find the new page holding the reading position, searching from the nearer end
            int pageIndex = 0;
            // The comparison reads the old pageOffsets before the assignments below replace them.
            // It scans from the start when the reader was in the first half of the chapter and
            // from the end otherwise; both scans pick the last page start not greater than
            // position. Example: starts 0, 400, 800 and position 650 give page 1 either way.
            if (chapterUtils.getCurrentPageIndex() < chapterUtils.pageOffsets.size() >> 1) {
                chapterUtils.pageOffsets = pages;
                Integer[] _result = new Integer[pages.size()];
                pages.toArray(_result);
                int length = _result.length;
                for (int i = 0; i < length; i++) {
                    int start = _result[i];
                    // The last page has no following start, so Integer.MAX_VALUE closes its range.
                    int end = i + 1 < length ? _result[i + 1] : Integer.MAX_VALUE;
                    if (chapterUtils.position >= start && chapterUtils.position < end) {
                        pageIndex = i;
                        break;
                    }
                }
            } else {
                chapterUtils.pageOffsets = pages;
                Integer[] _result = new Integer[pages.size()];
                pages.toArray(_result);
                int length = _result.length;
                for (int i = length - 1; i >= 0; i--) {
                    int p = _result[i];
                    if (chapterUtils.position >= p) {
                        pageIndex = i;
                        break;
                    }
                }
            }
            // Called while LOCK is still held, with pageIndex 0 if no start matched.
            chapterUtils.moveToPage(pageIndex);
        }
        // Redraws without resetting the slide state, since no turn is in progress.
        refresh(false);
    }

    /**
     * Creates nextBitmap at the current view size when it is missing or recycled, and rebuilds it
     * while sizeChanged is set; onDraw calls it under nextLock. RGB_565 has no alpha and uses two
     * bytes per pixel.
     */
    public final void ensureNextBitmap() {
        if (nextBitmap == null || nextBitmap.isRecycled()) {
            nextBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Config.RGB_565);
        }
        if (sizeChanged && nextBitmap != null && !nextBitmap.isRecycled()) {
            nextBitmap.recycle();
            nextBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Config.RGB_565);
        }
    }

    /**
     * Same rule for currentBitmap, called under currentLock.
     */
    public final void ensureCurrentBitmap() {
        if (currentBitmap == null || currentBitmap.isRecycled()) {
            currentBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Config.RGB_565);
        }
        if (sizeChanged && currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
            currentBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Config.RGB_565);
        }
    }

    /**
     * Draws one frame of the slide animation and moves scrollOffset toward its end by half the
     * remaining distance, so the slide eases out; it returns true and invalidates while frames
     * remain. Going forward (direction 1), currentBitmap stays put and nextBitmap slides left
     * until the offset reaches minus the width. Going backward, nextBitmap stays put and
     * currentBitmap slides in from the left until the offset reaches 0.
     */
    public final boolean animateSlide(Canvas canvas) {
        if (direction == 1) {
            float speed = canvas.getWidth() + scrollOffset;
            // speed is the distance left to minus the width. Over 2 px the step is half of it: on
            // a 1080 px page starting at 0 the offset goes to -540, then -810, then -945. Under 2
            // px, speed divided by half of itself is 2, so the last step is a fixed 2 px that
            // overshoots the end and stops the loop.
            scrollOffset -= speed / (speed < 2.0f ? speed / 2.0f : 2.0f);
            synchronized (currentLock) {
                canvas.drawBitmap(currentBitmap, 0.0f, 0.0f, null);
            }
            if (scrollOffset > ((float) (-canvas.getWidth()))) {
                synchronized (nextLock) {
                    canvas.drawBitmap(nextBitmap, scrollOffset, 0.0f, null);
                }
                drawShadow(canvas);
                invalidate();
                return true;
            }
        } else {
            float move = Math.abs(scrollOffset);
            // Same halving toward 0: -1080 becomes -540, then -270; once the offset is under 2 px
            // from 0 the step is a fixed 2 px.
            move /= move < 2.0f ? move / 2.0f : 2.0f;
            scrollOffset += move;
            if (scrollOffset < 0.0f) {
                synchronized (nextLock) {
                    canvas.drawBitmap(nextBitmap, 0.0f, 0.0f, null);
                }
                synchronized (currentLock) {
                    canvas.drawBitmap(currentBitmap, scrollOffset, 0.0f, null);
                }
                drawShadow(canvas);
                invalidate();
                return true;
            } else {
                // The final backward frame shows the new page in place.
                synchronized (currentLock) {
                    canvas.drawBitmap(currentBitmap, 0.0f, 0.0f, null);
                }
            }
        }
        // Returning false lets drawPages end the animation and reset scrollOffset to 0.
        return false;
    }

    /**
     * Composites the two bitmaps onto the view canvas. While animating it hands off to
     * animateSlide, and at offset 0 it shows a single page. During a drag it uses the direction
     * recorded when the turn started, so the finger moves the same bitmap that animateSlide would
     * move.
     */
    public final void drawPages(Canvas canvas) {
        if (animating) {
            animating = animateSlide(canvas);
            if (!animating) {
                scrollOffset = 0.0f;
            }
        } else if (scrollOffset == 0.0f) {
            // With showNext set, the old page stays on screen until the drag moves it.
            canvas.drawBitmap(showNext ? nextBitmap : currentBitmap, 0.0f, 0.0f, null);
        } else if (prevDirection == 1) {
            // Forward drag: the new page lies below and the old page follows the finger; the
            // shadow is only drawn once the old page has moved.
            if (scrollOffset < 0.0f) {
                synchronized (currentLock) {
                    canvas.drawBitmap(currentBitmap, 0.0f, 0.0f, null);
                }
                drawShadow(canvas);
            }
            synchronized (nextLock) {
                canvas.drawBitmap(nextBitmap, scrollOffset, 0.0f, null);
            }
        } else {
            // Backward drag: the old page lies below and the new page enters from the left; at
            // minus the width it is still fully hidden, so nothing more is drawn.
            synchronized (nextLock) {
                canvas.drawBitmap(nextBitmap, 0.0f, 0.0f, null);
            }
            if (scrollOffset > ((float) (-canvas.getWidth()))) {
                synchronized (currentLock) {
                    canvas.drawBitmap(currentBitmap, scrollOffset, 0.0f, null);
                }
                drawShadow(canvas);
            }
        }
    }

    /**
     * Requests a repaint of the page; with dragChanged it also resets the offset and shows the old
     * page image first, as a turn does. Before the first onDraw, when bitmapCanvas is null, only
     * invalidate runs, and onDraw still paints because needsRedraw starts true.
     */
    public final void refresh(boolean dragChanged) {
        if (bitmapCanvas != null) {
            if (dragChanged) {
                resetOffset();
                showNext = true;
            }
            needsRedraw = true;
        }
        invalidate();
    }

    /**
     * Puts the sliding page at its starting point. A forward turn starts at offset 0, where the
     * old page covers the view. A backward turn starts at minus the page width, where the new page
     * waits fully off-screen to the left. Before the first draw, a backward reset leaves the
     * offset unchanged.
     */
    public final void resetOffset() {
        if (direction == 1) {
            scrollOffset = 0.0f;
        } else if (bitmapCanvas != null) {
            scrollOffset = (float) (-bitmapCanvas.getWidth());
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldh > 0 && h != oldh) {
            sizeChanged = true;
            needsRedraw = true;
            invalidate();
        }
    }

    /**
     * Places the shadow just right of the sliding page's right edge, which lies at width minus
     * |scrollOffset|: width 1080 with offset -300 puts it from 780 to 780 plus shadowWidth, in
     * either direction.
     */
    public final void drawShadow(Canvas canvas) {
        int left = (int) (((float) canvas.getWidth()) - Math.abs(scrollOffset));
        shadowDrawable.setBounds(left, 0, left + shadowWidth, canvas.getHeight());
        shadowDrawable.draw(canvas);
    }

    /**
     * Ends a turn by choosing its final direction and starting the slide animation. A positive
     * velocity ends backward and a negative one ends forward. At zero velocity the turn completes
     * only if the page has moved more than 20% of the width; otherwise it springs back.
     */
    public final void finishDrag(float velocity) {
        showNext = false;
        animating = true;
        if (velocity > 0.0f) {
            direction = 0;
        } else if (velocity < 0.0f) {
            direction = 1;
        } else if (prevDirection == 1) {
            // Forward drag on a 1000 px page: at offset -250 the page has moved 250 > 200, so the
            // turn completes; at -150 it has not, and the turn reverses to direction 0.
            direction = ((double) Math.abs(scrollOffset)) > ((double) bitmapCanvas.getWidth()) * 0.2d ? 1 : 0;
        } else {
            // Backward drag: the new page has entered width - |offset| px; offset -700 gives 300 >
            // 200, so direction 0 completes the turn, while -900 gives 100 and returns to
            // direction 1.
            direction = !(((double) (((float) bitmapCanvas.getWidth()) - Math.abs(scrollOffset))) > ((double) bitmapCanvas.getWidth()) * 0.2d) ? 1 : 0;
        }
        // When the turn reverses, the opposite move undoes the position change made at its start
        // and the page is repainted; that move sets direction to the value just chosen.
        if (prevDirection != direction) {
            int i;
            if (direction == 0) {
                i = 1;
            } else {
                i = 0;
            }
            if (i != 0) {
                moveToPrevPage();
            } else {
                moveToNextPage();
            }
            needsRedraw = true;
        }
        invalidate();
    }

    /**
     * Prepares a turn after the position has already moved: it shows the old page image, sets the
     * start offset, records the turn's direction and requests the new page to be painted into
     * currentBitmap.
     */
    public final void startTurn() {
        showNext = true;
        resetOffset();
        prevDirection = direction;
        needsRedraw = true;
        invalidate();
    }

    /**
     * Advances position by the length of the last drawn page and reports whether a page was left.
     * Example: content length 1000, position 600 and pageLength 300 move to 900; from 900 another
     * 300 would reach 1200, which is not below 1000, so it fails. At the chapter end, one
     * recommendation page can still be entered if supported and not yet shown.
     */
    public final boolean moveToNextPage() {
        direction = 1;
        BookChapterUtils utils = chapterUtils;
        boolean hasNext;
        if (utils.position + utils.pageLength < utils.content.length()) {
            utils.position += utils.pageLength;
            hasNext = true;
        } else {
            hasNext = false;
        }
        if (hasNext) {
            return true;
        }
        if (supportRecommend && !recommendShown) {
            recommendShown = true;
            return true;
        }
        return hasNext;
    }

    /**
     * Turns forward for a tap or swipe at most once per 500 ms, and the negative offset makes
     * finishDrag end forward. If no page is left, it requests the next chapter instead.
     */
    public final void turnNext(float offset) {
        long time = System.currentTimeMillis();
        if (time - lastTurnTime > 500) {
            lastTurnTime = time;
            if (moveToNextPage()) {
                startTurn();
                finishDrag(offset);
            } else {
                switchChapter(true);
            }
        }
    }

    /**
     * Steps back to the previous page start. Leaving a recommendation page only clears the flag,
     * returning to the last page without moving. Otherwise position must equal one of the page
     * starts exactly: with starts 0, 412, 830 and position 830 it moves to 412, while at 0 or at a
     * position not among the starts it returns false.
     */
    public final boolean moveToPrevPage() {
        direction = 0;
        if (recommendShown) {
            recommendShown = false;
            return true;
        }
        BookChapterUtils utils = chapterUtils;
        synchronized (BookChapterUtils.LOCK) {
            int size = utils.pageOffsets.size();
            Integer[] offsets = new Integer[size];
            utils.pageOffsets.toArray(offsets);
            int current = utils.position;
            int index = -1;
            for (int i = 0; i < size; i++) {
                if (current == offsets[i]) {
                    index = i;
                    break;
                }
            }
            if (index <= 0) {
                return false;
            }
            utils.position = offsets[index - 1];
            return true;
        }
    }

    /**
     * Backward counterpart of turnNext: the positive offset makes finishDrag end backward, and at
     * the first page the previous chapter is requested.
     */
    public final void turnPrev(float offset) {
        long time = System.currentTimeMillis();
        if (time - lastTurnTime > 500) {
            lastTurnTime = time;
            if (moveToPrevPage()) {
                startTurn();
                finishDrag(offset);
            } else {
                switchChapter(false);
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();

        synchronized (nextLock) {
            ensureNextBitmap();
        }
        synchronized (currentLock) {
            ensureCurrentBitmap();
        }

        if (bitmapCanvas == null) {
            bitmapCanvas = new Canvas();
        }

        if (needsRedraw) {
            float x;

            AdWebPanel fiction = AdWebPanel.getInstance();
            fiction.getFontMetrics(fontMetrics);
            // Before repainting, the page now shown is copied into nextBitmap so a turn can slide
            // it away; bitmapCanvas then targets currentBitmap for the new page.
            synchronized (nextLock) {
                bitmapCanvas.setBitmap(nextBitmap);
            }
            synchronized (currentLock) {
                ensureCurrentBitmap();
                bitmapCanvas.drawBitmap(currentBitmap, 0.0f, 0.0f, null);
                bitmapCanvas.setBitmap(currentBitmap);
            }
            // The background fills the whole bitmap before any text, covering the previous page.
            background.draw(bitmapCanvas);
            bitmapCanvas.save();
            // Text is laid out unless the recommendation page is showing; in that case only the
            // background is painted and the listener gets onRecommendShow.
            if (!supportRecommend || !recommendShown) {
                // In recommend mode, every text repaint calls onRecommendHide, even when the
                // recommendation page was not showing.
                if (supportRecommend) {
                    if (tapListener != null) {
                        tapListener.onRecommendHide();
                    }
                }
                bitmapCanvas.translate(fiction.marginHorizontal, fiction.marginVertical);

                char di;
                // The page counters are zeroed and pageStart is taken from position before reading
                // lines; moveToNextPage and the progress text then use the pageLength left after
                // this loop.
                chapterUtils.lineCount = 0;
                chapterUtils.pageLength = 0;
                chapterUtils.pageStart = chapterUtils.position;
                StringBuilder drawLine = new StringBuilder();
                float textY = 0.0f;
                // readLine fills drawLine and returns a flag byte: 0 ends the page, bit 2 asks for
                // justification and bit 4 selects paragraph spacing after the line.
                byte c1 = chapterUtils.readLine(drawLine);
                while (c1 != 0) {
                    if ((c1 & 2) > 0) {
                        // Justify the line: the free width is shared by the gaps around non-word characters
                        float[] chars;
                        float blankSize;
                        int i, j;
                        int spaceCount;
                        boolean lastSA, sA;
                        chars = charPositions;
                        float textAdvance = 0.0f;
                        i = drawLine.length();
                        spaceCount = 0;
                        lastSA = false;
                        textAdvance = fiction.measureText(drawLine, 0, drawLine.length());
                        for (j = 0; j < i; j++) {
                            // Two neighbouring characters join without a gap only when both are
                            // ideographic spaces or printable ASCII other than space; every other
                            // pair of neighbours gets one share of the free width.
                            sA = (di = drawLine.charAt(j)) == '\u3000' || (di != ' ' && di <= '\u007F');
                            if (j > 0) {
                                if (!sA || !lastSA) {
                                    spaceCount++;
                                }
                            }
                            lastSA = sA;
                        }
                        // Example: two ideographs followed by "ab" get gaps before the second
                        // ideograph and before a, but not before b, so spaceCount is 2; with
                        // contentWidth 1000 and a text width of 900 each gap is 50 px.
                        blankSize = (fiction.contentWidth - textAdvance) / ((float) spaceCount);
                        lastSA = false;
                        for (j = i = 0, x = 0.0f; j < drawLine.length(); j++) {
                            di = drawLine.charAt(j);
                            sA = di == '\u3000' || (di != ' ' && di <= '\u007F');
                            if (j > 0) {
                                if (!sA || !lastSA) {
                                    x += blankSize;
                                }
                            }
                            // Each character's x and the line's baseline y are stored as a pair at
                            // index 2j, which the drawing loop reads back through i << 1.
                            chars[i] = x;
                            chars[i + 1] = textY;
                            textAdvance = fiction.measureText(drawLine, j, j + 1);
                            x += textAdvance;
                            i += 2;
                            lastSA = sA;
                        }
                        char dl[] = drawLine.toString().toCharArray();
                        for (i = 0, j = drawLine.length(); i < j; i++) {
                            bitmapCanvas.drawText(dl, i, 1, charPositions[i << 1], charPositions[(i << 1) + 1], fiction);
                        }
                    } else {
                        // Lines without the justify bit are drawn as one run from the left edge.
                        bitmapCanvas.drawText(drawLine, 0, drawLine.length(), 0.0f, textY, AdWebPanel.getInstance());
                    }
                    drawLine.delete(0, drawLine.length());
                    // The next baseline is one line height further down, plus paragraph spacing
                    // after a paragraph end or line spacing otherwise.
                    textY = textY + fiction.lineHeight + ((c1 & 4) > 0 ? fiction.paragraphSpacing : fiction.lineSpacing);
                    c1 = chapterUtils.readLine(drawLine);
                }
                bitmapCanvas.restore();
                BookReadActivity.OnUpdateProgressListener listener = progressListener;
                if (listener != null) {
                    BookReadActivity activity = ((BookReadActivity.ProgressHandler) listener).this$0;
                    BookChapterUtils utils = activity.chapterUtils;
                    if (utils != null) {
                        // Progress is the share of the chapter up to the end of this page:
                        // position 4000, pageLength 500 and content length 10000 give 45.0, and an
                        // empty chapter shows 0.
                        float progress = utils.content.length() > 0
                                ? (float) (utils.position + utils.pageLength) / utils.content.length() * 100.0F : 0.0F;
                        activity.progressView.setText(activity.getResources()
                                .getString(R$string.fiction_book_read_book_read_progress, Float.valueOf(progress)));
                    }
                }
            } else {
                if (tapListener != null) {
                    tapListener.onRecommendShow();
                }
            }
            // Cleared only after the repaint, so a later refresh or turn triggers the next one.
            needsRedraw = false;
        }
        drawPages(canvas);
        sizeChanged = false;
    }

    /**
     * After a tap turn (pageTurned true) it hides the activity's menu and system bars if the menu
     * is showing; with false it changes nothing. The activity is reached through the page-update
     * listener.
     */
    public final void notifyPageUpdate(boolean pageTurned) {
        PageUpdateListener listener = pageUpdateListener;
        if (listener != null) {
            BookReadActivity activity = (BookReadActivity) ((com.google.firebase.perf.config.a_2) listener).a;
            if (pageTurned && activity.isMenuShowing()) {
                activity.hideMenu(true);
                activity.hideSystemBars();
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return false;
        }
        if (velocityTracker == null) {
            // One velocity tracker collects every event of the gesture, from the first event until
            // a handled release recycles it.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        int action = event.getAction();
        if (action == 0) {
            // The old copy is recycled before a new one is kept, since obtained events come from a
            // pool.
            if (downEvent != null) {
                downEvent.recycle();
            }
            downEvent = MotionEvent.obtain(event);
            touchDownX = event.getX();
            touchDownY = event.getY();
        } else if (action != 1) {
            if (action != 2) {
                if (action != 3) {
                    return false;
                }
                // Cancel drops the drag state and stops showing the old page image.
                isDragging = false;
                showNext = false;
            } else {
                // A zero last position means this is the first move since release, so the step is
                // measured from the touch-down point.
                if (lastTouchX == 0.0f) {
                    lastTouchX = touchDownX;
                }
                float xMove = event.getX() - lastTouchX;
                lastTouchX = event.getX();
                if (lastTouchY == 0.0f) {
                    lastTouchY = touchDownY;
                }
                float yMove = event.getY() - lastTouchY;
                lastTouchY = event.getY();
                // A drag starts only after the finger has been down for over 200 ms and this
                // move's vertical step is under 100 px; the sign of the horizontal step picks the
                // turn, with a rightward move going back.
                if (!isDragging && event.getEventTime() - downEvent.getEventTime() > 200 && Math.abs(yMove) < 100.0f) {
                    isDragging = true;
                    if (xMove > 0.0f) {
                        if (moveToPrevPage()) {
                            isPageTurning = true;
                            startTurn();
                        } else {
                            // If no page is left, the chapter is switched and isPageTurning stays
                            // false, so later moves slide nothing.
                            isPageTurning = false;
                            switchChapter(false);
                        }
                    } else if (moveToNextPage()) {
                        isPageTurning = true;
                        startTurn();
                    } else {
                        isPageTurning = false;
                        switchChapter(true);
                    }
                }
                if (isDragging && isPageTurning) {
                    // Direction follows the latest step, so the finger can reverse mid-drag, and
                    // scrollOffset is clamped between minus the width and 0. Example: offset -1000
                    // on a 1080 px page plus a 120 px leftward step gives -1120, clamped to -1080.
                    direction = !(xMove > 0.0f) ? 1 : 0;
                    float m = Math.abs(xMove);
                    if (direction == 1) {
                        scrollOffset -= m;
                        if (scrollOffset < ((float) (-bitmapCanvas.getWidth()))) {
                            scrollOffset = (float) (-bitmapCanvas.getWidth());
                        }
                    } else {
                        scrollOffset += m;
                        if (scrollOffset > 0.0f) {
                            scrollOffset = 0.0f;
                        }
                    }
                    invalidate();
                }
            }
        } else if (tapListener != null && tapListener.isTapConsumed()) {
            // The tap listener handled the release.
        } else {
            // Velocity is in pixels per second; an axis below minFlingVelocity counts as zero, and
            // a release with both axes at zero is handled as a tap below.
            velocityTracker.computeCurrentVelocity(1000);
            int xv = (int) Math.abs(velocityTracker.getXVelocity());
            int yv = (int) Math.abs(velocityTracker.getYVelocity());
            if (xv < minFlingVelocity) {
                xv = 0;
            }
            if (yv < minFlingVelocity) {
                yv = 0;
            }
            if (xv != 0 || yv != 0) {
                lastTouchX = 0.0f;
                lastTouchY = 0.0f;
                MotionEvent clone = MotionEvent.obtain(event);
                if (lastEvent != null) {
                    lastEvent.recycle();
                }
                lastEvent = clone;
                if (!isDragging) {
                    // Without a drag, a fast release is a swipe only if it moved further
                    // horizontally than doubleTapSlop and more horizontally than vertically. The
                    // signed distance is passed on, so a leftward swipe ends forward. Example with
                    // slop 100: dx -150 and dy 40 turn forward.
                    float swipedDistanceX = clone.getX() - downEvent.getX();
                    float swipedDistanceY = clone.getY() - downEvent.getY();
                    if (swipedDistanceX * swipedDistanceX > ((float) doubleTapSlop) * doubleTapSlop) {
                        if (swipedDistanceX * swipedDistanceX > swipedDistanceY * swipedDistanceY) {
                            if (swipedDistanceX < 0.0f) {
                                turnNext(swipedDistanceX);
                            } else {
                                turnPrev(swipedDistanceX);
                            }
                        }
                    }
                } else if (isPageTurning) {
                    // A fling during a drag settles by the 20% distance rule in finishDrag, not by
                    // the fling's direction.
                    finishDrag(0.0f);
                }
                notifyPageUpdate(false);
                if (tapListener != null) {
                    tapListener.onTouchEnd();
                }
            } else {
                // A slow release picks the tap zone from the touch-down x: on a 1080 px display, x
                // 500 is not below 360 but is below 720, so it falls in zone 1; x at or past the
                // last edge matches no zone.
                int index = -1;
                for (int i = 0; i < 3; i++) {
                    if (touchDownX < edgeThresholds[i]) {
                        index = i;
                        break;
                    }
                }
                switch (index) {
                    case 0:
                        // A slow release after a drag only settles the drag; the turn and
                        // onTurnStart happen only for a real tap.
                        if (isDragging) {
                            if (isPageTurning) {
                                finishDrag(0.0f);
                            }
                            break;
                        }
                        if (tapListener != null) {
                            tapListener.onTurnStart();
                        }
                        turnPrev(1.0f);
                        // notifyPageUpdate(true) runs even when turnPrev ignored the tap because
                        // it came within 500 ms of the last turn.
                        notifyPageUpdate(true);
                        break;
                    case 1:
                        // The centre zone always reports the tap and never turns a page.
                        if (tapListener != null) {
                            tapListener.onCenterTap();
                        }
                        if (isDragging && isPageTurning) {
                            finishDrag(0.0f);
                            break;
                        }
                        break;
                    case 2:
                        if (isDragging) {
                            if (isPageTurning) {
                                finishDrag(0.0f);
                            }
                            break;
                        }
                        if (tapListener != null) {
                            tapListener.onTurnStart();
                        }
                        turnNext(-1.0f);
                        notifyPageUpdate(true);
                        break;
                    default:
                        break;
                }
            }
            // Clearing the gesture state after each release handled here lets the next down start
            // fresh; touchDownX 0 also resets the move baseline.
            isDragging = false;
            touchDownX = 0.0f;
            lastTouchX = 0.0f;
            lastTouchY = 0.0f;
            isPageTurning = false;
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
        }
        return true;
    }

    /**
     * Acts only on a change. Turning support off also leaves any showing recommendation page and
     * tells the listener to hide it, but nothing is repainted until the next refresh.
     */
    public void setSupportRecommend(boolean support) {
        if (supportRecommend != support) {
            if (!support) {
                recommendShown = false;
                if (tapListener != null) {
                    tapListener.onRecommendHide();
                }
            }
            supportRecommend = support;
        }
    }

    public void setTouchable(boolean touch) {
        touchable = touch;
    }

    public void setChangeChapterListener(BookReadActivity.OnChangeChapterListener listener) {
        changeChapterListener = listener;
    }

    public void setOnTapListener(TapListener listener) {
        tapListener = listener;
    }

    public void setUpdatePageListener(PageUpdateListener listener) {
        pageUpdateListener = listener;
    }

    public void setUpdateProgressAccessible(BookReadActivity.OnUpdateProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Has no methods; notifyPageUpdate reaches the activity through the object set here.
     */
    public interface PageUpdateListener {
    }

    /**
     * Callbacks for taps and the recommendation page; isTapConsumed is asked on every release
     * before any turn logic, and returning true skips that logic.
     */
    public interface TapListener {
        void onCenterTap();

        void onTurnStart();

        void onRecommendShow();

        void onRecommendHide();

        void onTouchEnd();

        boolean isTapConsumed();
    }
}
