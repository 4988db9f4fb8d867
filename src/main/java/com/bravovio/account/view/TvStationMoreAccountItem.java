/*
 * Draws one entry of an account list as a ViewGroup that creates its children in code: a round
 * avatar on the left and, to its right, a one-line title above a smaller subtitle. Positions and
 * sizes scale from a 1920x1080 reference, using the screen size read in the constructor. onMeasure
 * fixes every size and the item's height. onLayout computes the three Rects from those fields and
 * places each child with layoutChild.
 */
package com.bravovio.account.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravovio.account.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class TvStationMoreAccountItem extends ViewGroup {
    
    public CircleImageView avatarView;
    public TextView titleView;
    public TextView subtitleView;
    
    public Rect avatarRect;
    public Rect titleRect;
    public Rect subtitleRect;
    
    public int avatarWidth;
    public int avatarHeight;
    public int titleWidth;
    public int titleHeight;
    public int subtitleWidth;
    public int subtitleHeight;
    
    public int screenWidth;
    public int screenHeight;
    
    public int avatarGapX;
    public int avatarTop;
    public int titleTop;
    public int subtitleGapY;
    public int avatarLeft;
    
    public TvStationMoreAccountItem(Context context) {
        this(context, null);
    }
    
    public TvStationMoreAccountItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    
        setBackgroundResource(R.drawable.tvstation_more_account_item_bg);
        
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        
        avatarView = new CircleImageView(context);
        addView(avatarView);
        
        titleView = new TextView(context);
        titleView.setIncludeFontPadding(false);
        // The title is limited to one line and ends in an ellipsis when cut. Its text size, like
        // the subtitle's, scales with screen height.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 42/1080);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView);
        
        subtitleView = new TextView(context);
        subtitleView.setIncludeFontPadding(false);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 33/1080);
        addView(subtitleView);
    
        avatarRect = new Rect();
        titleRect = new Rect();
        subtitleRect = new Rect();
    }
    
    /**
     * Forces a child to exactly w by h pixels, whatever size it would choose for itself.
     */
    public final void measureExactly(View view, int w, int h) {
        view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }
    
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        avatarGapX = screenWidth * 23/1920;
        subtitleGapY = screenHeight * 16/1080;
        avatarTop = screenHeight * 25/1080;
        
        avatarLeft = screenWidth * 81/1920;
        
        avatarWidth = screenWidth * 137/1920;
        // Both avatar sides use screen width, which keeps the avatar square: 137 px on a screen
        // 1920 px wide.
        avatarHeight = screenWidth * 137/1920;
        
        titleTop = screenHeight * 52/1080;
        titleHeight = screenHeight * 42/1080;
        // The title is measured first with free width to learn its natural width. measureExactly
        // later measures it again at that width and the fixed height.
        titleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));
        titleWidth = titleView.getMeasuredWidth();
        
        subtitleHeight = screenHeight * 33/1080;
        subtitleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(subtitleHeight, MeasureSpec.EXACTLY));
        subtitleWidth = subtitleView.getMeasuredWidth();
    
        measureExactly(avatarView, avatarWidth, avatarHeight);
        measureExactly(titleView, titleWidth, titleHeight);
        measureExactly(subtitleView, subtitleWidth, subtitleHeight);
    
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height leaves avatarTop above and below the avatar: on a 1080 px high screen that is
        // 25*2 + 137 = 187.
        int height = avatarTop * 2 + avatarHeight;
        setMeasuredDimension(width, height);
    }
    
    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        avatarRect.left = avatarLeft;
        avatarRect.top = avatarTop;
        avatarRect.right = avatarRect.left + avatarWidth;
        avatarRect.bottom = avatarRect.top + avatarHeight;
        
        // The title starts avatarGapX to the right of the avatar: on a 1920 px wide screen that is
        // 81 + 137 + 23 = 241.
        titleRect.left = avatarRect.right + avatarGapX;
        titleRect.top = titleTop;
        titleRect.right = titleRect.left + titleWidth;
        titleRect.bottom = titleRect.top + titleHeight;
        
        subtitleRect.left = titleRect.left;
        // The subtitle shares the title's left edge and starts subtitleGapY below it: on a 1080 px
        // high screen that is 52 + 42 + 16 = 110.
        subtitleRect.top = titleRect.bottom + subtitleGapY;
        subtitleRect.right = subtitleRect.left + subtitleWidth;
        subtitleRect.bottom = subtitleRect.top + subtitleHeight;
        
        layoutChild(avatarView, avatarRect);
        layoutChild(titleView, titleRect);
        layoutChild(subtitleView, subtitleRect);
    }
    
    /**
     * Places a child at the Rect's coordinates, which are relative to this item.
     */
    public final void layoutChild(View view, Rect rect) {
        view.layout(rect.left, rect.top, rect.right, rect.bottom);
    }
    
    
}
