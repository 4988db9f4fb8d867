/*
 * Lays out a settings dialog body with a title, two tappable path choices and a background image
 * behind them. Sizes are worked out in onMeasure on the first pass where width or height is still
 * 0, and the results are cached in the Rect and size fields. onLayout then only places each child
 * at its cached Rect, so createRects must have run before the first measure. setCurSelection
 * rewrites the two labels so that only the chosen one carries the current-selection suffix.
 */
package com.sysato.comic.dialog.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.layouts.AbsViewGroup;
import com.sysato.comic.mine.R;

public class SettingDialogView extends AbsViewGroup {

    /** 边距 */
    public int padding;
    /**
     * Vertical gap between the internal-path row and the export-path row, read in loadDimens.
     */
    public int itemPaddingTop;

    public ImageView bgView;
    public TextView  titleView;
    public TextView  internalPathView;
    public TextView  exportPathView;

    /**
     * The fields from here to exportRect are computed once in onMeasure and reused by later
     * measure and layout passes.
     */
    public int   bgWidth;
    public int   bgHeight;
    public Rect  bgRect;
    public int   titleHeight;
    public int   contentWidth;
    public Rect  titleRect;
    public int   internalWidth;
    public int   internalHeight;
    public Rect  internalRect;
    public int   exportWidth;
    public int   exportHeight;
    public Rect  exportRect;
    public SettingDialogView(Context context) {
        this(context, null);
    }

    public SettingDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 0 marks the internal path and 1 the export path; -1 means nothing is marked yet, so the
     * first setCurSelection call has no old label to reset.
     */
    public int selection = -1;

    @Override
    public final void loadSizes(Context context) {

    }

    @Override
    public final void loadDimens(Context context) {
        Resources resources = context.getResources();
        padding = (int) resources.getDimension(R.dimen.base_ui_dialog_padding);
        itemPaddingTop = (int) resources.getDimension(R.dimen.base_ui_dialog_item_padding_top);
    }

    @Override
    public final void createRects() {
        titleRect = new Rect();
        internalRect = new Rect();
        exportRect = new Rect();
        bgRect = new Rect();
    }

    @Override
    public final void inflateViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mine_dialog_setting_cache_path_view, this);
        titleView = this.findViewById(R.id.title_view);
        internalPathView = this.findViewById(R.id.internal_path_view);
        exportPathView = this.findViewById(R.id.export_path_view);
        bgView = this.findViewById(R.id.bg_view);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutView(titleView,titleRect);
        layoutView(internalPathView,internalRect);
        layoutView(exportPathView,exportRect);
        layoutView(bgView,bgRect);
    }

    public void setInternalListener(OnClickListener listener) {
        internalPathView.setOnClickListener(listener);
    }

    public void setExportListener(OnClickListener listener) {
        exportPathView.setOnClickListener(listener);
    }

    public void  setCurSelection(int curSelection) {
        // Restores the plain label on the previously chosen row before the suffix moves, so at
        // most one row shows it; a new value other than 0 or 1 clears the old mark without setting
        // a new one.
        if (selection==0){
            internalPathView.setText(R.string.mine_setting_setting_dialog_default_cache_path);
        }else if (selection==1){
            exportPathView.setText(R.string.mine_setting_setting_dialog_sdcard_cache_path);
        }
        selection = curSelection;
        final String currentSelection = getContext().getString(R.string.mine_setting_setting_dialog_current_selection);
        if (selection==0){
            internalPathView.setText(getContext().getString(R.string.mine_setting_setting_dialog_default_cache_path)+currentSelection);
        }else if (selection==1){
            exportPathView.setText(getContext().getString(R.string.mine_setting_setting_dialog_sdcard_cache_path)+currentSelection);
        }

    }
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs the size calculation only while width or height is 0; after that the cached values
        // are reused and the incoming width spec is ignored.
        if (width == 0 || height == 0) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            // 标题测量
            measureToZero(titleView);

            // 标题尺寸
            titleHeight = this.titleView.getMeasuredHeight();

            // Child width leaves padding on both sides; with width 360 and padding 16 this is 328.
            contentWidth = width - padding * 2;

            measureToZero(internalPathView);
            internalHeight = this.internalPathView.getMeasuredHeight();
            internalWidth = contentWidth;

            measureToZero(exportPathView);
            exportHeight = this.exportPathView.getMeasuredHeight();
            exportWidth = contentWidth;

            bgWidth = width;

            // Three paddings cover the top, the title-to-internal gap and the bottom. Example:
            // padding 16, itemPaddingTop 8, title 40 and rows of 30 and 30 give 48 + 40 + 30 + 30
            // + 8 = 156.
            height = bgHeight = padding * 3 + titleHeight + internalHeight + exportHeight+itemPaddingTop;

            bgRect.left = 0;
            bgRect.right = bgRect.left + bgWidth;
            bgRect.top = 0;
            bgRect.bottom = bgRect.top + bgHeight;

            titleRect.left = padding;
            titleRect.right = titleRect.left + contentWidth;
            titleRect.top = padding;
            titleRect.bottom = titleRect.top + titleHeight;

            internalRect.left = padding;
            internalRect.right = internalRect.left + internalWidth;
            // With the example numbers the title spans 16 to 56, the internal row 72 to 102 and
            // the export row 110 to 140, leaving the final 16 of padding below.
            internalRect.top = titleRect.bottom + padding;
            internalRect.bottom = internalRect.top + internalHeight;

            exportRect.left = titleRect.left;
            exportRect.right = exportRect.left + exportWidth;
            exportRect.top = internalRect.bottom + itemPaddingTop;
            exportRect.bottom = exportRect.top + exportHeight;

        }
        // Children are measured exactly on every pass, cached or not, so each child's measured
        // size matches the Rect it is laid out in.
        measureExactly(titleView, contentWidth, titleHeight);
        measureExactly(internalPathView, internalWidth, internalHeight);
        measureExactly(exportPathView, exportWidth, exportHeight);
        measureExactly(bgView, bgWidth, bgHeight);
        setMeasuredDimension(width, height);
    }

}
