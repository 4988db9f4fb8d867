/*
 * Draws one row of a linked-account list: an icon on the left, a name next to it, a bound-state
 * label on the right and a one-pixel divider along the bottom. loadSizes fixes the row width to
 * the screen width. onMeasure sizes each child from its own content and computes its Rect on every
 * pass, and onLayout places each child into its Rect. Callers fill the row through setItemImage,
 * setItemName and setItemBindState.
 */
package com.sysato.comic.layouts.settings;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.layouts.AbsViewGroup;
import com.sysato.comic.mine.R;

public class OtherAccountLoginItem extends AbsViewGroup {

    public ImageView itemImage; 	// 左边icon
    public TextView itemName;		// 名称
    public TextView itemState;		// 绑定状态
    public ImageView itemLine;     // 下划线

    /**
     * Serves as the icon's top and left margin, the gap between icon and name, and the state
     * label's right margin, and it is counted twice in the row height.
     */
    public int itemPadding;		// 侧边距

    public Rect imageRect;
    public Rect nameRect;
    public Rect stateRect;
    public Rect lineRect;

    public int imageWidth;
    public int imageHeight;
    public int nameWidth;
    public int nameHeight;
    public int stateWidth;

    public OtherAccountLoginItem(Context context) {
        this(context, null);
    }

    public OtherAccountLoginItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.base_ui_list_item_selector);
    }

    @Override
    public final void createRects() {
        imageRect = new Rect();
        nameRect = new Rect();
        stateRect = new Rect();
        lineRect = new Rect();
    }

    @Override
    public final void loadSizes(Context context) {
        // 宽度为屏幕宽度
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        // The row width is the full display width; onMeasure never reads the width spec, so the
        // parent cannot narrow it.
        width = outMetrics.widthPixels;
    }

    @Override
    public final void loadDimens(Context context) {
        itemPadding = (int) getResources().getDimension(R.dimen.mine_other_account_login_item_padding);
    }

    @Override
    public final void inflateViews(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.mine_activity_other_account_login_item_view, this);

        itemImage = (ImageView) findViewById(R.id.item_img);
        itemName = (TextView) findViewById(R.id.item_name);
        itemState = (TextView) findViewById(R.id.item_state);
        itemLine = (ImageView) findViewById(R.id.item_line);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutView(itemImage, imageRect);
        layoutView(itemName, nameRect);
        layoutView(itemState, stateRect);
        layoutView(itemLine, lineRect);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 测量内部的高度
        measureToZero(itemImage);
        imageWidth = itemImage.getMeasuredWidth();
        imageHeight = itemImage.getMeasuredHeight();

        measureToZero(itemName);
        nameWidth = itemName.getMeasuredWidth();
        nameHeight = itemName.getMeasuredHeight();

        measureToZero(itemState);
        stateWidth = itemState.getMeasuredWidth();
        int stateHeight = itemState.getMeasuredHeight();

        // 确定item的高度
        height = imageHeight + 1 + (itemPadding << 1);

        // -> 确定位置
        // 确定左边图片
        imageRect.left = itemPadding;
        imageRect.top = itemPadding;
        imageRect.right = imageRect.left + imageWidth;
        imageRect.bottom = imageHeight + imageRect.top;

        // 确定名称的位置
        nameRect.left = imageRect.right + itemPadding;
        // Name and state are centered vertically on the whole row height, divider pixel included.
        nameRect.top = (height - nameHeight) / 2 ;
        nameRect.right = nameRect.left + nameWidth;
        nameRect.bottom = nameHeight + nameRect.top;

        // 确定绑定状态的位置， 默认右边空余空间为一个 itemPadding
        stateRect.right = width - itemPadding;
        stateRect.left = stateRect.right - stateWidth;
        stateRect.top = (height - stateHeight) / 2 ;
        stateRect.bottom = stateHeight + stateRect.top;

        // item下面的分割线, 显示一个像素
        lineRect.bottom = height;
        lineRect.left = nameRect.left;
        lineRect.right = width;
        lineRect.top = height - 1;

        setMeasuredDimension(width, height);
    }

    public void setItemImage(int item) {
        itemImage.setImageResource(item);
    }

    public void setItemName(int name) {
        itemName.setText(name);
    }

    /**
     * 设置item绑定的状态
     * @param bindState		绑定的状态，true : 已绑定， false: 未绑定
     */
    public void setItemBindState(boolean bindState) {
        // Unbound rows hide the label with INVISIBLE, so it is still measured and keeps its space,
        // and its text stays as it was.
        if (bindState) {
            itemState.setVisibility(View.VISIBLE);
            itemState.setText(R.string.mine_setting_setting_other_account_bind_bound);
        } else {
            itemState.setVisibility(View.INVISIBLE);
        }
    }
}
