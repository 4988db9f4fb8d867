/*
 * Shows four wallet rows stacked vertically, with extra spacing before the last one, and reports
 * taps on them by index. inflateViews creates the ItemViews, sets their icons and labels and wires
 * their clicks. loadSizes takes the screen size and loadDimens the gap. onMeasure measures the
 * rows, fills the rects from the first row's height and reports the full screen size, and onLayout
 * places each row at its rect.
 */
package com.sysato.comic.layouts.person;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.sysato.comic.R;
import com.sysato.comic.layouts.AbsViewGroup;

import app.ui.ItemView;

public class PersonWalletView extends AbsViewGroup {

    private ItemView riceRechargeView;
    private ItemView vipRechargeView;
    private ItemView monthCardRechargeView;
    private ItemView buyRecordView;

	private Rect riceRect;
	private Rect vipRect;
	private Rect monthCardRect;
	private Rect buyRecordRect;

	private int measuredWidth; // SUPPRESS CHECKSTYLE
	private int itemHeight; // SUPPRESS CHECKSTYLE
	private int itemSpacing; // SUPPRESS CHECKSTYLE

    /**
     * Read at tap time, so it can be set or replaced at any point; while it is null, taps are
     * ignored.
     */
    private WalletItemClickListener itemClickListener;

    public PersonWalletView(Context context) {
        this(context, null);

    }

    public PersonWalletView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.item_press_color);
    }

    @Override
    public void inflateViews(Context context) {
        riceRechargeView = new ItemView(context);
        vipRechargeView = new ItemView(context);
        monthCardRechargeView = new ItemView(context);
        buyRecordView = new ItemView(context);

        addView(riceRechargeView);
        addView(vipRechargeView);
        addView(monthCardRechargeView);
        addView(buyRecordView);

        riceRechargeView.setItemImage(R.drawable.person_wallet_rice_recharge);
        monthCardRechargeView.setItemImage(R.drawable.person_wallet_coupon);
        vipRechargeView.setItemImage(R.drawable.person_wallet_vip);
        buyRecordView.setItemImage(R.drawable.person_wallet_buy_record);

        riceRechargeView.setItemName(R.string.pay_title_text);
        monthCardRechargeView.setItemName(R.string.pay_month_card_title_text);
        vipRechargeView.setItemName(R.string.vip_title);
        buyRecordView.setItemName(R.string.my_wallet_buy_record_text);
        // The indices follow the top-to-bottom order: rice 0, VIP 1, month card 2 and buy record
        // 3.
        setupClickListeners();
    }

    /*
     * 设置点击事件
     */
    private void setupClickListeners() {
        monthCardRechargeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check lets taps arrive before setItemClickListener is called without
                // failing.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(2);
                }
            }
        });

        vipRechargeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(1);
                }
            }
        });

        riceRechargeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(0);
                }
            }
        });

        buyRecordView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(3);
                }
            }
        });
    }

    @Override
    public void loadSizes(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // The view claims the whole screen in both directions, whatever the rows need.
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    @Override
    public void loadDimens(Context context) {
        Resources res = getResources();
        itemSpacing = (int) res.getDimension(R.dimen.padding_x_large);
    }

    @Override
    public void createRects() {
        riceRect = new Rect();
        vipRect = new Rect();
        monthCardRect = new Rect();
        buyRecordRect = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        riceRechargeView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        monthCardRechargeView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        vipRechargeView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        buyRecordView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Every row spans the full width, and all rows share the rice row's measured height.
        measuredWidth = width;
        itemHeight = riceRechargeView.getMeasuredHeight();
        layoutItemRects();
        // The reported size is the full screen size rather than the sum of the rows.
        setMeasuredDimension(width, height);
    }

    private void layoutItemRects() {
        riceRect.top = 0;
        riceRect.left = 0;
        riceRect.right = measuredWidth;
        riceRect.bottom = riceRect.top + itemHeight;

        vipRect.top = riceRect.bottom;
        vipRect.left = 0;
        vipRect.right = measuredWidth;
        vipRect.bottom = vipRect.top + itemHeight;

        monthCardRect.top = vipRect.bottom;
        monthCardRect.left = 0;
        monthCardRect.right = measuredWidth;
        monthCardRect.bottom = monthCardRect.top + itemHeight;

        // Only the last row gets the extra gap. With itemHeight 120 and itemSpacing 24: rice
        // 0–120, VIP 120–240, month card 240–360 and buy record 384–504.
        buyRecordRect.top = monthCardRect.bottom + itemSpacing;
        buyRecordRect.left = 0;
        buyRecordRect.right = measuredWidth;
        buyRecordRect.bottom = buyRecordRect.top + itemHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutView(riceRechargeView,riceRect);
        layoutView(vipRechargeView,vipRect);
        layoutView(monthCardRechargeView,monthCardRect);
        layoutView(buyRecordView,buyRecordRect);
    }

    public ItemView getRiceRechargeView() {
        return riceRechargeView;
    }

    public ItemView getVipRechargeView() {
        return vipRechargeView;
    }

    public ItemView getMonthCardRechargeView() {
        return monthCardRechargeView;
    }

    public ItemView getBuyRecordView() {
        return buyRecordView;
    }

    /**
     * set the item click listener.
     *
     * @param listener
     */
    public void setItemClickListener(WalletItemClickListener listener) {
        // Passing null stops the callbacks; the click handlers check for it on every tap.
        itemClickListener = listener;
    }

    // 钱包item的点击接口，用于回调
    public interface WalletItemClickListener {
        /**
         * Callback method on item click.
         *
         * @param index
         *            item index
         */
        void onItemClick(int index);
    }
}
