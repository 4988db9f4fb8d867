/*
 * Draws one history row with a cover image on the left and a title, actor, episode and record text
 * stacked beside it. A status icon follows the title and a one-pixel divider runs along the
 * bottom. initSizes takes the row width from the display, initSpacing reads the paddings from
 * resources, initRects creates one bounds rect per child and initViews inflates the children.
 * onMeasure computes every size and bounds rect once, in an order where each step reads values set
 * by earlier ones, and onLayout only applies those rects. The setters change the text and the
 * cover afterwards, while the row's geometry stays as first measured.
 */
package com.sysato.comic.layouts.items;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.R;
import com.sysato.comic.history.VideoHistoryUtils;
import view.BaseCompoundView;
import com.bravovio.image.ImageLoader;

public class HistoryItemView extends BaseCompoundView {
    private ImageView coverView;
    private ImageView statusView;
    private ImageView dividingLineView;
    private TextView actorView;
    private TextView episodeView;
    private TextView recordView;
    private TextView titleView;

    private int coverWidth;
    private int coverHeight;
    private int titleWidth;
    private int titleHeight;
    private int actorWidth;
    private int actorHeight;
    private int episodeWidth;
    private int episodeHeight;
    private int dividingLineWidth;
    private int dividingLineHeight;
    private int statusWidth;
    private int statusHeight;
    private int recordWidth;
    private int recordHeight;
    private int coverPaddingLeft;
    private int coverPaddingTop;
    private int coverPaddingBottom;
    private int textPaddingLeft;
    private int actorPaddingTop;
    private int episodePaddingTop;
    private int likePaddingRight;
    private int coverPadding;

    private Rect coverBounds;
    private Rect titleBounds;
    private Rect actorBounds;
    private Rect episodeBounds;
    private Rect dividingLineBounds;
    private Rect statusBounds;
    private Rect recordBounds;


    public HistoryItemView(Context context) {
        this(context, null);
    }

    public HistoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.list_item_selector);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measuredWidth is already set in initSizes. Once measuredHeight is set below, later
        // passes skip this block and never read the parent's specs.
        if (measuredWidth == 0 || measuredHeight == 0) {
            // Cover size comes first because the title width and the divider width both subtract
            // coverWidth.
            computeCoverSize();
            measureTitle();
            titleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));
            measureStatus();
            statusView.measure(MeasureSpec.makeMeasureSpec(statusWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(statusHeight, MeasureSpec.EXACTLY));
            measureActor();
            actorView.measure(MeasureSpec.makeMeasureSpec(actorWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(actorHeight, MeasureSpec.EXACTLY));
            measureEpisode();
            episodeView.measure(MeasureSpec.makeMeasureSpec(episodeWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(episodeHeight, MeasureSpec.EXACTLY));
            computeDividingLine();
            dividingLineView.measure(MeasureSpec.makeMeasureSpec(dividingLineWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(dividingLineHeight, MeasureSpec.EXACTLY));
            measureRecord();
            recordView.measure(MeasureSpec.makeMeasureSpec(recordWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(recordHeight, MeasureSpec.EXACTLY));
            // Height is the cover with its top and bottom padding plus the one-pixel divider: 20 +
            // 413 + 20 + 1 = 454.
            measuredHeight = coverPaddingTop + coverHeight + coverPaddingBottom + dividingLineHeight;
            // Layout order matters. The title reads the cover's right edge, status and actor read
            // the title bounds, episode reads the actor's bottom and record reads the cover's
            // bottom.
            layoutCover();
            layoutTitle();
            layoutStatus();
            layoutActor();
            layoutEpisode();
            layoutDividingLine();
            layoutRecord();
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        coverView.layout(coverBounds.left, coverBounds.top, coverBounds.right, coverBounds.bottom);
        titleView.layout(titleBounds.left, titleBounds.top, titleBounds.right, titleBounds.bottom);
        statusView.layout(statusBounds.left, statusBounds.top, statusBounds.right, statusBounds.bottom);
        actorView.layout(actorBounds.left, actorBounds.top, actorBounds.right, actorBounds.bottom);
        episodeView.layout(episodeBounds.left, episodeBounds.top, episodeBounds.right, episodeBounds.bottom);
        dividingLineView.layout(dividingLineBounds.left, dividingLineBounds.top, dividingLineBounds.right, dividingLineBounds.bottom);
        recordView.layout(recordBounds.left, recordBounds.top, recordBounds.right, recordBounds.bottom);
    }

    @Override
    public void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.activity_history_item_view, this);
        coverView = (ImageView) findViewById(R.id.cover_view);
        statusView = (ImageView) findViewById(R.id.status_view);
        dividingLineView = (ImageView) findViewById(R.id.dividing_line_view);
        episodeView = (TextView) findViewById(R.id.episode_view);
        titleView = (TextView) findViewById(R.id.title_view);
        actorView = (TextView) findViewById(R.id.actor_view);
        recordView = (TextView) findViewById(R.id.record_view);
    }

    @Override
    public void initSizes(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        // measuredWidth is the full display width, so the row assumes it spans the screen.
        measuredWidth = metrics.widthPixels;
    }

    @Override
    public void initSpacing(Context context) {
        Resources resources = context.getResources();
        coverPaddingLeft = (int) resources.getDimension(R.dimen.category_item_cover_padding_left);
        coverPaddingTop = (int) resources.getDimension(R.dimen.category_item_cover_padding_top);
        coverPaddingBottom = (int) resources.getDimension(R.dimen.category_item_cover_padding_bottom);
        textPaddingLeft = (int) resources.getDimension(R.dimen.category_item_text_padding_left);
        actorPaddingTop = (int) resources.getDimension(R.dimen.category_item_actor_padding_top);
        episodePaddingTop = (int) resources.getDimension(R.dimen.category_item_episode_padding_top);
        likePaddingRight = (int) resources.getDimension(R.dimen.category_item_like_padding_right);
        coverPadding = (int) resources.getDimension(R.dimen.cover_padding);
    }

    @Override
    public void initRects(Context context) {
        coverBounds = new Rect();
        statusBounds = new Rect();
        titleBounds = new Rect();
        actorBounds = new Rect();
        episodeBounds = new Rect();
        dividingLineBounds = new Rect();
        recordBounds = new Rect();

    }

    private void computeCoverSize() {
        // Four cover paddings come off the width and the rest is divided by 3.3: a width of 1080
        // with coverPadding 10 gives (1080 - 40) / 3.3 = 315 after truncation.
        coverWidth = (int) ((measuredWidth - (coverPadding << 2)) / 3.3f);
        // Height keeps a fixed 1.3125 ratio to the width, so 315 gives 413 after truncation.
        coverHeight = (int) (coverWidth * 1.3125f);
    }

    private void measureTitle() {
        // Measured unspecified only to get the natural height of the text; the width measured here
        // is replaced below.
        titleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // The title gets all the room right of the cover minus the text and right paddings: 1080 -
        // 20 - 315 - 20 - 40 = 685, whatever the text length.
        titleWidth = measuredWidth - coverPaddingLeft - coverWidth - textPaddingLeft - likePaddingRight;

        titleHeight = titleView.getMeasuredHeight();
    }

    private void measureStatus() {
        Drawable drawable = statusView.getDrawable();
        // Without a drawable the status size keeps its earlier values, zero on the first pass, so
        // the status view takes no room.
        if (drawable != null) {
            statusWidth = drawable.getIntrinsicWidth();
            statusHeight = drawable.getIntrinsicHeight();
        }
    }

    private void measureActor() {
        // Actor, episode and record each take their natural size from an unspecified measure.
        actorView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        actorWidth = actorView.getMeasuredWidth();
        actorHeight = actorView.getMeasuredHeight();
    }

    private void measureEpisode() {
        episodeView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        episodeWidth = episodeView.getMeasuredWidth();
        episodeHeight = episodeView.getMeasuredHeight();
    }

    private void computeDividingLine() {
        // Spans from the cover's right edge to the row's right edge, since layoutDividingLine
        // right-aligns it: 1080 - 20 - 315 = 745.
        dividingLineWidth = measuredWidth - coverPaddingLeft - coverWidth;
        dividingLineHeight = 1;
    }

    private void measureRecord() {
        recordView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        recordWidth = recordView.getMeasuredWidth();
        recordHeight = recordView.getMeasuredHeight();
    }

    private void layoutCover() {
        coverBounds.left = coverPaddingLeft;
        coverBounds.right = coverPaddingLeft + coverWidth;
        coverBounds.top = coverPaddingTop;
        coverBounds.bottom = coverBounds.top + coverHeight;
    }

    private void layoutTitle() {
        // The title starts textPaddingLeft past the cover and shares the cover's top.
        titleBounds.left = coverBounds.right + textPaddingLeft;
        titleBounds.right = titleBounds.left + titleWidth;
        titleBounds.top = coverBounds.top;
        titleBounds.bottom = titleBounds.top + titleHeight;
    }

    private void layoutStatus(){
        // The status icon sits directly after the title's fixed-width box, which already leaves
        // likePaddingRight free toward the row's end.
        statusBounds.left = titleBounds.right;
        statusBounds.right = statusBounds.left + statusWidth;
        // Shift binds looser than plus and minus, so this is (top + bottom - statusHeight) / 2,
        // which centers the icon on the title. A title from 20 to 60 with an icon 16 high gives a
        // top of 32 and a bottom of 48.
        statusBounds.top = titleBounds.top+ titleBounds.bottom - statusHeight >> 1;
        statusBounds.bottom = statusBounds.top + statusHeight;
    }

    private void layoutActor() {
        // Actor goes actorPaddingTop below the title and the episode goes episodePaddingTop below
        // the actor, all left-aligned with the title.
        actorBounds.top = actorPaddingTop + titleBounds.bottom;
        actorBounds.bottom = actorBounds.top + actorHeight;
        actorBounds.left = titleBounds.left;
        actorBounds.right = actorBounds.left + actorWidth;
    }

    private void layoutEpisode() {
        episodeBounds.left = titleBounds.left;
        episodeBounds.right = episodeBounds.left + episodeWidth;
        episodeBounds.top = episodePaddingTop + actorBounds.bottom;
        episodeBounds.bottom = episodeBounds.top + episodeHeight;
    }

    private void layoutDividingLine() {
        dividingLineBounds.right = measuredWidth;
        // Right-aligned, so its left edge falls on the cover's right edge.
        dividingLineBounds.left = dividingLineBounds.right - dividingLineWidth;
        // With measuredHeight 500 the line covers row 498, leaving the last pixel row clear.
        dividingLineBounds.bottom = measuredHeight - 1;
        dividingLineBounds.top = dividingLineBounds.bottom - dividingLineHeight;
    }

    private void layoutRecord() {
        recordBounds.left = titleBounds.left;
        recordBounds.right = recordBounds.left + recordWidth;
        // The record text is bottom-aligned with the cover, however tall the text above it is.
        recordBounds.bottom = coverBounds.bottom;
        recordBounds.top = recordBounds.bottom - recordHeight;
    }

    public final void setCover(String url) {
        // Loads the image for url into the cover view, passing list_default_cover as the third
        // argument to ImageLoader.
        ImageLoader.loadImage(url, coverView, R.drawable.list_default_cover);
    }

    //视频历史记录
    public void setVideoHistory(int episode) {
        // The record text comes from VideoHistoryUtils for this episode. It is drawn within the
        // width measured on the first pass, since later passes do not measure it again.
        String historyVideo = VideoHistoryUtils.getHistoryText(context, episode);
        recordView.setText(historyVideo);
    }

    public final void setTitle(String title) {
        titleView.setText(title);
    }

    public final void setActor(String actor) {
        actorView.setText(actor);
    }
}
