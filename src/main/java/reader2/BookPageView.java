/*
 * Renders paginated chapter text and turns pages by tap, fling or drag. Text comes from
 * BookChapterUtils and is laid out line by line with ChapterTextPaint into an off-screen bitmap.
 * Before each redraw the old image is copied into a second bitmap, so a page turn slides one image
 * over the other. A touch first moves the chapter position (tryNextPage/tryPrevPage), then
 * startAnimation and startFlip set offsetX and isSliding, and onDraw advances the slide each
 * frame. When no page is left, the chapter-change listener is told instead, and an optional
 * recommend page acts as one extra page after the last.
 */
package reader2;

import com.blankj.utilcode.util.ScreenUtils;
import com.sysato.comic.logics.book.ReadingStyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.sysato.comic.apps.book.BookReadActivity;
import com.sysato.comic.fiction.R;
import com.sysato.comic.logics.book.BookChapterUtils;
import com.sysato.comic.logics.book.ChapterTextPaint;

public class BookPageView extends View {
    private boolean isSliding;
    private float downX;
    private float downY;
    private int viewWidth;
    private int viewHeight;
    /**
     * Filled by layoutJustified as x,y pairs: char i uses index i*2 for x and i*2+1 for y, so one
     * justified line can hold up to 2048 characters.
     */
    private float[] charPositions = new float[2048 * 2]; // 存储字符坐标值
    /**
     * Built from the display width in initResources, e.g. 1080 px gives 360, 720, 1080; a tap
     * belongs to the first edge its downX is below.
     */
    private float[] pageEdges; // 页面横向三等分的分界点(升序)
    /**
     * Copy of the ACTION_DOWN event, used for the 200 ms hold check and as the start point in
     * handleFling.
     */
    private MotionEvent downEvent;
    private VelocityTracker velocityTracker; // 速度跟踪器
    /**
     * Compared in handleFling against the squared horizontal travel, not the travel itself.
     */
    private int doubleTapSlop; // 双击滑动(的最小距离)
    private MotionEvent lastEvent;
    private long lastFlipTime; // 上一次翻页时间
    /**
     * tryPrevPage sets 0 and tryNextPage sets 1; it picks the branch in drawSlide and the position
     * resetOffset chooses.
     */
    private int flipDirection; // 翻页方向(0朝前, 1朝后)
    /**
     * When offsetX is 0 and no slide runs, drawPages shows nextBitmap instead of curBitmap.
     */
    private boolean showNextOnly; // 完全滑动完后，只显示下一页
    /**
     * Kept between -width and 0 by moveOffset; resetOffset picks one of those two ends as the
     * starting position.
     */
    private float offsetX; // 页面横向偏移量
    private ColorDrawable backgroundDrawable; // 背景Drawable
    private Canvas canvas; // 画布
    /**
     * Set only when the height changes after the first layout; cleared at the end of onDraw so the
     * bitmaps are rebuilt once.
     */
    private boolean sizeChanged; // 标识高度发生变化
    /**
     * Consumed in setBitmapSize: when true, the page text is drawn into the bitmaps on the next
     * onDraw.
     */
    private boolean needsRedraw; // 需要重绘
    private BookChapterUtils chapterUtils; // 获取章节文本工具
    /**
     * While true, the recommend page stands in as an extra page after the last one.
     */
    private boolean recommendShown = false; // 已经展示推荐页
    private Context context;

    private boolean supportRecommend = false; // 是否支持推荐页面
    private boolean touchable = true; // 是否支持触摸
    private boolean isDragging; // 是否正在拖拽

    private int shadowWidth; // 阴影宽
    /**
     * Copy of flipDirection taken in startAnimation; startFlip compares the two to know whether
     * the page move made earlier must be undone.
     */
    private int animationMode; // 动画模式

    public BookReadActivity.UpdateProgressListener progressListener;
    private BookReadActivity.ChangeChapterListener changeChapterListener;
    private OnTapListener onTapListener;
    private OnPageUpdateListener pageUpdateListener;
    /**
     * 0 means no move was seen since the gesture state was reset, so the next move measures from
     * downX.
     */
    private float lastX;
    /**
     * Holds the latest raw Y of the touch, tested against 100 before a drag may start.
     */
    private float lastDy;
    private Drawable edgeShadow; // 边缘阴影Drawable
    /**
     * Pixels per second; slower releases count as zero velocity and are handled like taps.
     */
    private final int minFlingVelocity; // 飞速
    /**
     * True only when the page move tried at drag start succeeded, so offset tracking and startFlip
     * run only when a page exists.
     */
    private boolean flingTriggered; // 拖动翻页已生效
    /**
     * Guard nextBitmap and curBitmap respectively while a field is drawn, replaced or recycled.
     */
    private final Object nextLock = new Object();
    private final Object curLock = new Object();
    private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    /**
     * After each redraw it holds a copy of what curBitmap showed before, that is, the page being
     * left.
     */
    private Bitmap nextBitmap; //下一页的位图对象
    /**
     * Receives the freshly laid-out page text in drawPageContent.
     */
    private Bitmap curBitmap; //当前页位图

    public BookPageView(Context context) {
        this(context, null);
    }

    public BookPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be assigned before initResources, which reads this.context for colors and paint
        // layout.
        this.context = context;

        initResources(context);

        // Makes the first onDraw lay out text.
        needsRedraw = true;
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
    }

    /**
     * 开启动画，翻页前调用此处
     */
    public void startAnimation() {
        // Callers set flipDirection first, as tryNextPage and tryPrevPage do. Until startFlip
        // clears showNextOnly, a still frame keeps the page being left on screen.
        showNextOnly = true;
        resetOffset();
        animationMode = flipDirection;
        needsRedraw = true;
        invalidate();
    }

    public void refreshPage(boolean refreshBitmap) {
        // Before the first onDraw there is no Canvas, so nothing is marked here; that first draw
        // lays out the text anyway.
        if (this.canvas != null) {
            if (refreshBitmap) { // 换了一页幕布
                // A new page: the offset goes back to the starting position for flipDirection.
                resetOffset();
                this.showNextOnly = true;
            }
            this.needsRedraw = true;
        }
        invalidate();
    }

    /**
     * Starts the settling slide from the current offsetX. A nonzero dx fixes the direction by the
     * sweep of the finger; dx 0 decides by how far the drag got.
     */
    private void startFlip(float dx) {
        this.showNextOnly = false;
        this.isSliding = true;
        if (dx > 0) { // 手指从左往右滑动
            this.flipDirection = 0;
        } else if (dx < 0) { // 手指从右往左滑动
            this.flipDirection = 1;
        } else {
            // 按偏移量是否超过五分之一宽度决定翻页方向
            if (this.animationMode == 1) {
                // Forward drag: e.g. width 1000 and offsetX -300 gives 300 > 200, so the slide
                // finishes forward (1); offsetX -100 snaps back (0).
                this.flipDirection = Math.abs(this.offsetX) > ((double) this.canvas.getWidth()) * 0.2 ? 1 : 0;
            } else {
                // Backward drag starts at -width: e.g. width 1000 and offsetX -700 leave 300 px of
                // the new page shown, 300 > 200, so it finishes backward (0).
                this.flipDirection = this.canvas.getWidth() - Math.abs(this.offsetX) > ((double) this.canvas.getWidth()) * 0.2 ? 0 : 1;
            }
        }

        // The slide now runs against the page move made at drag start, so flipByDirection moves
        // the chapter position back and the bitmaps are redrawn to match.
        if (this.animationMode != this.flipDirection) {
            this.flipByDirection();
            this.needsRedraw = true;
        }

        invalidate(); // 重绘
    }

    public void setThemeColor(int colorSchemeIndex) {
        // The color is stored in the ReadingStyle and ChapterTextPaint instances, not in this
        // view.
        ReadingStyle readerTheme = ReadingStyle.getInstance();
        readerTheme.setColorSchemeIndex(colorSchemeIndex);
        ChapterTextPaint.getInstance().setColor(context.getResources().getColor(readerTheme.getTextColor()));
        if (backgroundDrawable != null) {
            backgroundDrawable.setColor(context.getResources().getColor(readerTheme.getBackgroundColor()));
        }
        // false keeps offsetX and showNextOnly; only the text is redrawn.
        refreshPage(false);
    }

    public void setTextSizeIndex(int textSizeIndex) {
        ReadingStyle readerTheme = ReadingStyle.getInstance();
        readerTheme.setTextSizeIndex(textSizeIndex);
        ChapterTextPaint.getInstance().setTextSize(context.getResources().getDimension(readerTheme.getTextSizeRes()));
        // Line breaks depend on glyph size, so they are recomputed before the redraw.
        this.chapterUtils.rebuildBreaks(); // 在重新断句
        refreshPage(false);
    }

    public void setDirection(int direction) {
        flipDirection = direction;
    }

    /**
     * 翻页中：(手动)翻页时不断修改偏移值
     */
    public void moveOffset(float dx) { // 修改偏移值
        // Only the size of dx is used and flipDirection gives the sign. E.g. width 1000, offsetX
        // -950 and dx 80 in direction 1 clamp to -1000.
        float abs = Math.abs(dx);
        if (flipDirection == 1) {
            offsetX -= abs;
            if (offsetX < -canvas.getWidth()) {
                offsetX = -canvas.getWidth();
            }
        } else {
            offsetX += abs;
            if (offsetX > 0) {
                offsetX = 0;
            }
        }
        invalidate();
    }

    public void loadChapterAt(String text, int offset) {
        // The offset is handed to chapterUtils as is; the page is laid out on the next onDraw.
        chapterUtils.appendText(text, offset);
        notifyPageUpdate(false);
        needsRedraw = true;
        invalidate();
    }

    public void reloadChapter(String text) {
        // The first append yields a break count; after reset the text is appended again with count
        // − 1 as the offset, e.g. 12 breaks gives 11.
        chapterUtils.append(text);
        int breakCount = chapterUtils.getBreakCount() - 1; // index
        chapterUtils.reset();
        chapterUtils.appendText(text, breakCount);
        notifyPageUpdate(false);
        needsRedraw = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bitmaps and page text are brought up to date before drawFrame composes them onto the
        // view canvas.
        setBitmapSize(canvas.getWidth(), canvas.getHeight());
        drawFrame(canvas);
        // Cleared only after both bitmaps were rebuilt in this pass.
        sizeChanged = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (oldh 0) and width-only changes are skipped; the bitmaps keep their
        // size until the height changes.
        if (oldh <= 0 || h == oldh) {
            return;
        }

        sizeChanged = true;

        needsRedraw = true;
        invalidate();
    }

    private void setBitmapSize(int ww, int hh) {//重新计算bitmapsize
        // Sizes are taken from the view canvas every frame but only matter when a bitmap is
        // created.
        this.viewWidth = ww;
        this.viewHeight = hh;
        synchronized (nextLock) {
            ensureNextBitmap();
        }
        synchronized (curLock) {
            ensureCurrentBitmap();
        }
        // One Canvas is reused; drawPageContent retargets it with setBitmap.
        if (this.canvas == null) {
            this.canvas = new Canvas();
        }

        if (this.needsRedraw) {
            drawPageContent();
            this.needsRedraw = false;
        }
    }

    private void drawFrame(Canvas canvas) {
        if (this.isSliding) {
            boolean result = this.drawSlide(canvas);
            // drawSlide returns false on the frame the slide ends; offsetX then returns to 0 so
            // later frames take the still path in drawPages.
            this.isSliding = result;
            if (!result) {
                this.offsetX = 0;
            }
        } else {
            this.drawPages(canvas);
        }
    }

    private void ensureNextBitmap() {
        if (this.nextBitmap == null || this.nextBitmap.isRecycled()) {
            // RGB_565 stores no alpha and uses 2 bytes per pixel.
            this.nextBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.RGB_565);
        }

        // A height change replaces even a valid bitmap, because its size is stale.
        if (this.sizeChanged) {
            if (this.nextBitmap != null && !this.nextBitmap.isRecycled()) {
                this.nextBitmap.recycle();
            }
            this.nextBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.RGB_565);
        }
    }

    private void ensureCurrentBitmap() {
        if (this.curBitmap == null || this.curBitmap.isRecycled()) {
            this.curBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.RGB_565);
        }

        if (this.sizeChanged) {
            if (this.curBitmap != null && !this.curBitmap.isRecycled()) {
                this.curBitmap.recycle();
            }
            this.curBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.RGB_565);
        }
    }

    private void drawPageContent() {
        ChapterTextPaint chapterTextPaint = ChapterTextPaint.getInstance();
        // Fills the fontMetrics field; the layout below uses the paint's own charHeight and
        // spacing fields.
        chapterTextPaint.getFontMetrics(this.fontMetrics);

        synchronized (this.nextLock) {
            this.canvas.setBitmap(this.nextBitmap);
        }

        // 把当前页复制到下一页位图，再切换到当前页位图重绘
        synchronized (this.curLock) {
            // Recreated here if recycleBitmaps ran since the last frame, so the copy below has a
            // source.
            this.ensureCurrentBitmap();
            this.canvas.drawBitmap(this.curBitmap, 0, 0, null);
            this.canvas.setBitmap(this.curBitmap);
        }

        // Its bounds were set to the full screen size in initResources, so the whole bitmap is
        // filled with the theme color.
        this.backgroundDrawable.draw(this.canvas);

        this.canvas.save();

        // With the recommend page showing, the bitmap keeps only the background and the listener
        // is told to show it; the text loop and progress callback are skipped.
        if (this.supportRecommend) {
            if (this.recommendShown) {
                if (this.onTapListener != null) {
                    this.onTapListener.onRecommendShow();
                }
                return;
            }
            // Any other page hides the recommend content before text is drawn.
            if (this.onTapListener != null) {
                this.onTapListener.onRecommendHide();
            }
        }

        this.canvas.translate(chapterTextPaint.horizontalMargin, chapterTextPaint.verticalMargin);// 整体偏移左上
        // Line reading restarts from the top of the current page on each redraw.
        this.chapterUtils.resetLine();
        StringBuilder builder = new StringBuilder();
        float yyOffset = 0;
        while (true) {
            // 一行文字一行文字，从上至下画
            byte breakReason = this.chapterUtils.readNextLine(builder);
            // A break reason of 0 means the page has no more lines.
            if (breakReason == 0) {
                break;
            }

            // Bit 2 marks a justified line and bit 4 a paragraph end; both can be set.
            boolean jsutifyed = (breakReason & 2) > 0;
            boolean isParagraphed = (breakReason & 4) > 0;
            if (jsutifyed) {
                // Justified lines are drawn one character at a time at the positions computed for
                // the stretched line.
                chapterTextPaint.layoutJustified(builder, 0, yyOffset, charPositions);
                char[] charAry = builder.toString().toCharArray();
                int charLength = builder.length();
                for (int i = 0; i < charLength; i++) {
                    int index = i * 2;
                    this.canvas.drawText(charAry, i, 1, this.charPositions[index], this.charPositions[index + 1], chapterTextPaint);
                }
            } else {
                this.canvas.drawText(builder, 0, builder.length(), 0, yyOffset, ChapterTextPaint.getInstance());
            }

            // The builder is reused, so it is emptied before the next line is read.
            builder.delete(0, builder.length());
            // E.g. charHeight 40, lineSpacing 10 and paragraphSpacing 30 put lines at 0 and 50,
            // and the line after a paragraph end at 50 + 70 = 120.
            yyOffset = yyOffset + chapterTextPaint.charHeight + (isParagraphed ? chapterTextPaint.paragraphSpacing : chapterTextPaint.lineSpacing);
        }
        // Undoes the margin translation so later drawing starts at the bitmap origin.
        this.canvas.restore();
        if (this.progressListener != null) {
            this.progressListener.onProgressUpdate();
        }
    }

    /**
     * 按幕布样式把bitmap的粘贴到画布上
     *
     * @param canvas, 画布
     */
    private void drawPages(Canvas canvas) {
        // At rest the whole bitmap is drawn, and showNextOnly, set by startAnimation, keeps the
        // page being left on screen until the slide begins.
        if (this.offsetX == 0) { // 静止状况下直接绘制整页
            canvas.drawBitmap(this.showNextOnly ? this.nextBitmap : this.curBitmap, 0, 0, null);
            return;
        }

        // Forward drag: the new page lies still underneath while the old page in nextBitmap moves
        // left by offsetX, with the shadow on its right edge.
        if (animationMode == 1) {
            if (this.offsetX < 0) {
                synchronized (curLock) {
                    canvas.drawBitmap(this.curBitmap, 0, 0, null);
                }
                drawShadow(canvas);
            }
            synchronized (nextLock) {
                canvas.drawBitmap(this.nextBitmap, this.offsetX, 0, null);
            }
        } else {
            // Backward drag: the old page lies still and the new page slides in from the left; at
            // offsetX -width it is fully off screen and skipped.
            synchronized (this.nextLock) {
                canvas.drawBitmap(this.nextBitmap, 0, 0, null);
            }
            if (this.offsetX > -canvas.getWidth()) {
                synchronized (this.curLock) {
                    canvas.drawBitmap(this.curBitmap, this.offsetX, 0, null);
                }
                drawShadow(canvas);
            }
        }
    }

    /**
     * 绘制阴影，专用
     */
    private void drawShadow(Canvas canvas) {
        // The shadow starts at the right edge of the moving bitmap: e.g. width 1000 and offsetX
        // -400 put it at x 600, shadowWidth wide.
        int left = (int) (canvas.getWidth() - Math.abs(offsetX));
        this.edgeShadow.setBounds(left, 0, left + this.shadowWidth, canvas.getHeight());
        this.edgeShadow.draw(canvas);
    }

    /**
     * 滑动bitmap，draw时调用
     */
    private boolean drawSlide(Canvas canvas) {
        // Each frame moves offsetX by half the remaining distance and invalidates for the next
        // frame; once under 2 px remain the step is a fixed 2 px, so the slide ends. E.g. width
        // 1000 forward: 0, -500, -750, -875, and so on.
        if (flipDirection == 1) {
            float x = ((float) canvas.getWidth()) + this.offsetX;
            this.offsetX = this.offsetX - (x / (x < 2 ? x / 2 : 2));
            synchronized (this.curLock) {
                canvas.drawBitmap(this.curBitmap, 0, 0, null);
            }
            // While the old page is still partly on screen it is drawn over the new one; otherwise
            // false ends the slide.
            if (this.offsetX > -canvas.getWidth()) {
                synchronized (this.nextLock) {
                    canvas.drawBitmap(this.nextBitmap, this.offsetX, 0, null);
                }

                drawShadow(canvas);
                invalidate();
                return true;
            }
        } else {
            // Backward slide: offsetX climbs from -width toward 0 by the same halving, e.g. -1000,
            // -500, -250.
            float x = Math.abs(this.offsetX);
            this.offsetX += x / (x < 2 ? x / 2 : 2);
            if (this.offsetX < 0) {
                synchronized (this.nextLock) {
                    canvas.drawBitmap(this.nextBitmap, 0, 0, null);
                }
                synchronized (this.curLock) {
                    canvas.drawBitmap(this.curBitmap, this.offsetX, 0, null);
                }

                drawShadow(canvas);
                invalidate();
                return true;
            }
            // Slide finished: the new page covers the view.
            synchronized (this.curLock) {
                canvas.drawBitmap(this.curBitmap, 0, 0, null);
            }
        }
        return false;
    }

    /**
     * 重置图片填补偏移量
     */
    private void resetOffset() {
        // Forward starts with the old page fully shown (0), backward with the new page fully off
        // to the left (-width). With no Canvas yet, backward leaves offsetX unchanged.
        if (this.flipDirection == 1) {
            this.offsetX = 0;
        } else if (this.canvas != null) {
            this.offsetX = -this.canvas.getWidth();// 所有图像均往左边偏移了整整一页
        }
    }

    private void notifyPageUpdate(boolean truth) {
        if (this.pageUpdateListener != null) {
            this.pageUpdateListener.onPageChanged(truth);
        }
    }

    public boolean flipByDirection() {
        // Moves the chapter position one page in the current flipDirection without refreshing;
        // returns whether a page was there.
        return this.flipDirection == 0 ? this.tryPrevPage(false) : this.tryNextPage(false);
    }

    /**
     * 监听触摸
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch disabled every event is declined.
        if (!touchable) {
            return false;
        }

        // Created lazily and fed every event until ACTION_UP recycles it.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the latest down event is kept; the older copy is released first.
                if (this.downEvent != null) {
                    this.downEvent.recycle();
                }
                this.downEvent = MotionEvent.obtain(event);
                this.downX = event.getX();
                downY = event.getY();
                // Returning true claims the gesture, so the following MOVE and UP events arrive
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (lastX == 0) { // 首次移动时以按下位置为起点
                    lastX = this.downX;
                }
                // dx is the change since the previous move event, not since the down.
                float dx = event.getX() - lastX;
                lastX = event.getX();

                if (lastDy == 0) {
                    lastDy = this.downY;
                }
                lastDy = event.getY();

                // 按下超过200ms后开始拖动翻页
                if (!isDragging && event.getEventTime() - this.downEvent.getEventTime() > 200L) {
                    // 且当前Y坐标 < 100
                    if (Math.abs(lastDy) < 100) {
                        // A drag starts once per gesture, only after the finger has been down over
                        // 200 ms and while its Y is under 100; the page move is tried at once so
                        // the drag can show it.
                        isDragging = true;

                        if (dx > 0) { // 朝前查询成功
                            // Rightward motion (dx > 0) asks for the previous page; if none exists
                            // the listener is asked for the previous chapter and the drag moves
                            // nothing.
                            if (tryPrevPage(false)) {
                                flingTriggered = true;
                                startAnimation();
                            } else {
                                flingTriggered = false;
                                notifyChapterChange(false);
                            }
                        } else if (tryNextPage(false)) { // 朝后查询成功
                            flingTriggered = true;
                            startAnimation();
                        } else {
                            flingTriggered = false;
                            notifyChapterChange(true);
                        }
                    }
                }

                if (isDragging && flingTriggered) {
                    // The direction follows the latest move, so dragging back reverses which way
                    // moveOffset pushes.
                    setDirection(!(dx > 0) ? 1 : 0);// direction
                    moveOffset(dx);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // When the listener consumes the touch the method returns here, before velocity is
                // read and before the gesture state below is reset.
                if (this.onTapListener != null && onTapListener.consumeTouch()) {
                    return true;
                }

                // Units of 1000 give pixels per second, the unit of minFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000);//求手指抬起那刻的X、Y运动速度(/1000速率)
                int absXVelocity = (int) Math.abs(velocityTracker.getXVelocity());
                int absYVelocity = (int) Math.abs(velocityTracker.getYVelocity());
                if (absXVelocity < minFlingVelocity) {
                    absXVelocity = 0;
                }
                if (absYVelocity < minFlingVelocity) {
                    absYVelocity = 0;
                }
                if (absXVelocity == 0 && absYVelocity == 0) {
                    // Sorts downX into a third: e.g. edges 360, 720, 1080 and downX 500 give index
                    // 1; a downX at or past the last edge leaves -1.
                    int length = pageEdges.length;
                    int indexEdge = -1;
                    for (int i = 0; i < length; i++) { // 把控件从左往右分成三份
                        if (this.downX < pageEdges[i]) {
                            indexEdge = i;
                            break;
                        }
                    }

                    // Side taps turn a page only when no drag started; the dx of 1 or -1 passed on
                    // fixes the slide direction in startFlip.
                    if (indexEdge == 0 && !isDragging) { // 点击左边三分之一区域回退一页
                        if (this.onTapListener != null) {
                            this.onTapListener.onFlipStart();
                        }

                        tryFlipPrev(1);
                        notifyPageUpdate(true);
                    } else if (indexEdge == 2 && !isDragging) { // 点击右边三分之一区域前进一页
                        if (this.onTapListener != null) {
                            this.onTapListener.onFlipStart();
                        }

                        tryFlipNext(-1);
                        notifyPageUpdate(true);
                    } else if (indexEdge == 1) { // 点击中间三分之一区域
                        if (this.onTapListener != null) {
                            this.onTapListener.onTapMiddle();
                        }

                        // A slow release in the middle after a drag settles it by how far it got.
                        if (isDragging && flingTriggered) {
                            startFlip(0);
                        }
                    } else if (isDragging && flingTriggered) {
                        // A slow release on a side or past the last edge after a drag also settles
                        // it by offset.
                        startFlip(0);
                    }
                } else {// 手指快速滑动后抬起
                    lastX = 0;
                    lastDy = 0;

                    // Kept as a copy; the previous copy is released after the new one is taken.
                    MotionEvent lastEventTmp = MotionEvent.obtain(event);
                    if (lastEvent != null) {
                        lastEvent.recycle();
                    }
                    lastEvent = lastEventTmp;//保存lastEvent

                    if (!isDragging) {
                        // Without a drag the down and up positions decide the flip; after a drag
                        // the offset decides, not the fling speed.
                        handleFling(downEvent, lastEvent);
                    } else {
                        if (flingTriggered) {
                            startFlip(0);
                        }
                    }
                    notifyPageUpdate(false);//只刷新章节下标

                    if (this.onTapListener != null) {
                        this.onTapListener.onTouchSettled();
                    }
                }
                // 回复到初始状态：isDragging = false; downX = 0;flingTriggered = false;
                isDragging = false;
                // Reset for the next gesture; 0 in downX and lastX is the empty marker the MOVE
                // branch checks.
                downX = 0;
                flingTriggered = false;
                lastX = 0;
                lastDy = 0;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel clears the drag and the still-frame choice but leaves the velocity
                // tracker and offsetX as they are.
                isDragging = false;
                showNextOnly = false;
                return true;
            default:
                break;
        }
        return false;
    }

    private boolean handleFling(MotionEvent event, MotionEvent lastEvent) {
        // dx is up minus down: negative means the finger moved left, which turns to the next page.
        float dx = lastEvent.getX() - event.getX();
        float dy = lastEvent.getY() - event.getY();
        // Squared distances: e.g. a slop of 100 passes any horizontal travel above 10 px, and X
        // wins when |dx| > |dy|.
        float distance = dx * dx;
        float distanceY = dy * dy;

        // X轴

        if (distance > doubleTapSlop) {
            // X轴位移比Y轴多
            if (distance > distanceY) {
                if (dx < 0) { // 手指从右往左滑动
                    tryFlipNext(dx);//朝后
                } else { // 手指从左往右滑动
                    tryFlipPrev(dx);//朝前
                }
            }
            // True means the horizontal travel passed the slop, even when vertical travel was
            // larger and nothing flipped.
            return true;
        }
        return false;
    }

    public boolean tryPrevPage(boolean showRecommend) {
        // Set before any check, so it holds even when false is returned.
        flipDirection = 0;
        // Leaving the recommend page counts as going back one page; the text position does not
        // move.
        if (recommendShown) { // 展示出推荐页，隐藏掉
            recommendShown = false;
            // The parameter only decides whether the page is refreshed here; every call in this
            // view passes false.
            if (showRecommend) {
                refreshPage(true);
            }
            return true;
        }
        if (this.chapterUtils.previousBreak()) {
            if (showRecommend) {
                refreshPage(true);
            }
            return true;
        }
        return false;
    }

    public void tryFlipNext(float dx) { // 前进一页
        // Attempts within 500 ms of the last, by wall-clock time, are ignored; the time is stored
        // before the page check, so a failed attempt also blocks the next 500 ms.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastFlipTime > 500) {
            this.lastFlipTime = currentTime;
            if (tryNextPage(false)) {
                // startAnimation must run first: it sets animationMode and the starting offsetX
                // that startFlip and drawSlide rely on.
                startAnimation();
                startFlip(dx);

            } else { // 没有下一页时通知切换章节
                notifyChapterChange(true);
            }
        }
    }

    private void tryFlipPrev(float dx) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastFlipTime > 500) {
            this.lastFlipTime = currentTime;
            if (tryPrevPage(false)) {
                startAnimation();
                startFlip(dx);
            } else {
                notifyChapterChange(false);
            }
        }
    }

    public boolean tryNextPage(boolean showRecommend) {
        // Set before any check, so it holds even when false is returned.
        this.flipDirection = 1;
        if (chapterUtils.advanceOffset()) {
            if (showRecommend) {
                refreshPage(true);
            }
            return true;
        } else if (supportRecommend && !this.recommendShown) {
            this.recommendShown = true;
            if (showRecommend) {
                refreshPage(true);
            }
            return true;
        }
        return false;
    }

    private void notifyChapterChange(boolean previousOrNext) {
        if (changeChapterListener != null) {
            // true when no next page exists and false when no previous page does; the same value
            // fills both arguments.
            changeChapterListener.onChangeChapter(previousOrNext, previousOrNext);
        }
    }

    private void initResources(Context context) {
        // clearText runs before any text is loaded for this view.
        this.chapterUtils = BookChapterUtils.getInstance();

        ReadingStyle readerTheme = ReadingStyle.getInstance();
        readerTheme.loadSettings();

        this.chapterUtils.clearText();

        ChapterTextPaint chapterTextPaint = ChapterTextPaint.getInstance();
        chapterTextPaint.updateLayout(this.context);
        chapterTextPaint.setColor(this.context.getResources().getColor(readerTheme.getTextColor()));
        chapterTextPaint.setTextSize(this.context.getResources().getDimension(readerTheme.getTextSizeRes()));

        this.backgroundDrawable = new ColorDrawable(this.context.getResources().getColor(readerTheme.getBackgroundColor()));
        // Bounds use the full screen size, not the view size.
        this.backgroundDrawable.setBounds(0, 0, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());

        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        this.doubleTapSlop = viewConfiguration.getScaledDoubleTapSlop();
        this.isDragging = false;

        this.shadowWidth = getContext().getResources().getDimensionPixelSize(R.dimen.book_page_shadow_width);
        this.edgeShadow = getContext().getResources().getDrawable(R.drawable.book_page_shadow);

        this.pageEdges = new float[3];
        //距离由宽度决定
        float step = (float) (context.getResources().getDisplayMetrics().widthPixels / 3);
        for (int c = 0; c < 3; c++) {
            this.pageEdges[c] = ((float) (c + 1)) * step;
        }
    }

    public void setSupportRecommend(boolean support) {
        if (this.supportRecommend != support) {
            // Turning support off also drops a shown recommend page; turning it on changes nothing
            // else.
            if (!support) {
                this.recommendShown = false;
                if (this.onTapListener != null) {
                    this.onTapListener.onRecommendHide();
                }
            }
            this.supportRecommend = support;
        }
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void recycleBitmaps() {
        if (this.edgeShadow != null) {
            // Detaches this view from the shadow drawable's callback.
            this.edgeShadow.setCallback(null);
        }
        synchronized (this.curLock) {
            if (this.curBitmap != null && !this.curBitmap.isRecycled()) {
                // The fields are nulled, so a later onDraw creates fresh bitmaps through
                // ensureNextBitmap and ensureCurrentBitmap.
                this.curBitmap.recycle();
                this.curBitmap = null;
            }
        }
        synchronized (this.nextLock) {
            if (this.nextBitmap != null && !this.nextBitmap.isRecycled()) {
                this.nextBitmap.recycle();
                this.nextBitmap = null;
            }
        }
    }

    public void setChapterData(String text) {
        // Replaces the text; the page is laid out on the next onDraw.
        chapterUtils.setText(text);
        needsRedraw = true;
        invalidate();
    }

    public void setUpdateProgressAccessible(BookReadActivity.UpdateProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setUpdatePageListener(OnPageUpdateListener listener) {
        this.pageUpdateListener = listener;
    }

    public void setChangeChapterListener(BookReadActivity.ChangeChapterListener listener) {
        this.changeChapterListener = listener;
    }

    public void setOnTapListener(OnTapListener listener) {
        this.onTapListener = listener;
    }

    /**
     * Callbacks for taps, settled touches and the recommend page, plus consumeTouch, checked first
     * on ACTION_UP.
     */
    public interface OnTapListener {
        void onFlipStart();

        void onTapMiddle();

        void onTouchSettled();

        void onRecommendShow();

        void onRecommendHide();

        boolean consumeTouch();
    }

    /**
     * Receives true after a tap flip and false after text loads or a fling release.
     */
    public interface OnPageUpdateListener {
        void onPageChanged(boolean nextChapter);
    }
}
