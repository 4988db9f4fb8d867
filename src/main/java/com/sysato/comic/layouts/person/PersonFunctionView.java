/*
 * Lays out a column of four fixed rows (download, wallet, welfare, feedback) plus a LinearLayout
 * that holds rows added at runtime. createChildViews inflates the rows, loadDimens reads the
 * paddings and initRects allocates the rects. onMeasure then measures the children, fills the
 * rects top to bottom and derives the total height, and onLayout places each child at its rect.
 * The rects and height are computed only while mViewWidth or mViewHeight is zero and are reused
 * afterwards. setVisibleFlag chooses a four-row or three-row arrangement and must be set before
 * that computation to take effect.
 */
package com.sysato.comic.layouts.person;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.sysato.comic.R;
import com.sysato.comic.layouts.BaseItemLayout;
import com.sysato.comic.layouts.items.PersonFunctionItemView;
import com.sysato.comic.models.ApiMyCenterResult;

public class PersonFunctionView extends BaseItemLayout {

    private PersonFunctionItemView downloadItemView;
    private PersonFunctionItemView walletItemView;
    private PersonFunctionItemView welfareItemView;
    private PersonFunctionItemView feedBackItemView;
    private LinearLayout itemContainer;

    private int itemWidth; // SUPPRESS CHECKSTYLE
    private int itemHeight; // SUPPRESS CHECKSTYLE
    private int containerHeight; // SUPPRESS CHECKSTYLE

    private int signInPaddingTop; // SUPPRESS CHECKSTYLE
    private int messagePaddingTop; // SUPPRESS CHECKSTYLE
    private int containerPaddingTop; // SUPPRESS CHECKSTYLE
    private int logoutPaddingTop; // SUPPRESS CHECKSTYLE
    private int logoutPaddingLeft; // SUPPRESS CHECKSTYLE
    private int itemLeftPadding; // SUPPRESS CHECKSTYLE

    private Rect downloadRect;
    private Rect walletRect;
    private Rect welfareRect;
    private Rect feedBackRect;
    private Rect containerRect;

    /**
     * Zero lays out all four fixed rows; any other value puts the welfare row directly below the
     * download row and counts only three rows in the height.
     */
    private int visibleFlag;

    public PersonFunctionView(Context context) {
        this(context, null);
    }

    public PersonFunctionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.item_press_color);
    }

    @Override
    public void createChildViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.activity_person_function_view, this);
        downloadItemView = (PersonFunctionItemView) findViewById(R.id.person_download_view);
        walletItemView = (PersonFunctionItemView) findViewById(R.id.person_my_wallet_view);
        welfareItemView = (PersonFunctionItemView) findViewById(R.id.person_welfare_view);
        feedBackItemView = (PersonFunctionItemView) findViewById(R.id.person_feed_back_view);
        itemContainer = (LinearLayout) findViewById(R.id.item_container_view);

        setItemNames();
        // The findViewById lookups above must run first, because these calls replace the layout
        // IDs. API levels above JELLY_BEAN_MR1 get generated IDs, and older ones get fixed
        // resource IDs.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            downloadItemView.setId(View.generateViewId());
            walletItemView.setId(View.generateViewId());
            welfareItemView.setId(View.generateViewId());
            feedBackItemView.setId(View.generateViewId());
        } else {
            downloadItemView.setId(R.id.person_download_index);
            walletItemView.setId(R.id.person_wallet_index);
            welfareItemView.setId(R.id.person_welfware_index);
            feedBackItemView.setId(R.id.person_feedback_index);
        }
    }

    private void setItemNames() {
        downloadItemView.getNameView().setText(R.string.person_campaign_text);
        walletItemView.getNameView().setText(R.string.person_my_wallet_text);
        welfareItemView.getNameView().setText(R.string.person_welfare_text);
        feedBackItemView.getNameView().setText(R.string.person_feed_back_text);
    }

    @Override
    public void initScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Only the width comes from the screen; the height stays zero until onMeasure computes it.
        mViewWidth = metrics.widthPixels;
    }

    @Override
    public void loadDimens(Context context) {
        Resources res = context.getResources();
        signInPaddingTop = (int) res.getDimension(R.dimen.person_sign_in_padding_top);
        messagePaddingTop = (int) res.getDimension(R.dimen.person_message_padding_top);
        containerPaddingTop = (int) res.getDimension(R.dimen.person_item_container_padding_top);
        logoutPaddingTop = (int) res.getDimension(R.dimen.person_logout_padding_top);
        logoutPaddingLeft = (int) res.getDimension(R.dimen.person_logout_padding_left);
        itemLeftPadding = logoutPaddingLeft;
    }

    @Override
    public void initRects(Context context) {
        downloadRect = new Rect();
        walletRect = new Rect();
        welfareRect = new Rect();
        feedBackRect = new Rect();
        containerRect = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes are computed once and cached; they are recomputed only when mViewWidth or
        // mViewHeight is zero again.
        if (mViewWidth == 0 || mViewHeight == 0) {
            measureItems();

            layoutDownloadRect();
            layoutWalletRect();
            layoutWelfareRect();
            layoutContainerRect();
            layoutFeedBackRect();

            // With itemHeight 100, messagePaddingTop 20, logoutPaddingTop 30, an empty container
            // and visibleFlag 0, the height is 4*100 + 20 + 30 + 0 = 450.
            if (visibleFlag == 0) {
                mViewHeight = (itemHeight * 4) +  messagePaddingTop + logoutPaddingTop + containerHeight;
            } else {
                mViewHeight = (itemHeight * 3) +  messagePaddingTop + logoutPaddingTop + containerHeight;
            }
        }
        // The children are measured to the shared item size on every pass, even when the cached
        // rects are reused.
        measureViewSize(downloadItemView, itemWidth, itemHeight);
        measureViewSize(walletItemView, itemWidth, itemHeight);
        measureViewSize(welfareItemView, itemWidth, itemHeight);
        measureViewSize(feedBackItemView, itemWidth, itemHeight);
        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    @Override
     protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutView(downloadItemView, downloadRect);
        layoutView(walletItemView, walletRect);
        layoutView(welfareItemView, welfareRect);
        layoutView(feedBackItemView,feedBackRect);
        layoutView(itemContainer, containerRect);
    }

    private void measureItems() {
        measureView(downloadItemView);
        measureView(walletItemView);
        measureView(welfareItemView);
        measureView(feedBackItemView);
        // The container is measured without constraints, so containerHeight follows the rows added
        // by addMenuItems; layoutFeedBackRect treats zero as an empty container.
        itemContainer.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        containerHeight = itemContainer.getMeasuredHeight();
        // All four fixed rows share the download row's measured size.
        itemWidth = downloadItemView.getMeasuredWidth();
        itemHeight = downloadItemView.getMeasuredHeight();
    }

    private void layoutDownloadRect() {
        downloadRect.left = 0;
        downloadRect.right = itemWidth;
        downloadRect.top = 0;
        downloadRect.bottom = downloadRect.top + itemHeight;
    }

    private void layoutWalletRect() {
        walletRect.left = 0;
        walletRect.right = itemWidth;
        walletRect.top = downloadRect.bottom;
        walletRect.bottom = walletRect.top + itemHeight;
    }

    private void layoutWelfareRect() {
        welfareRect.left = 0;
        welfareRect.right = itemWidth;
        // With itemHeight 100, the welfare row starts at 200 when the flag is 0, and at 100
        // otherwise, which is the same slot as the wallet row.
        if (visibleFlag == 0) {
            welfareRect.top = walletRect.bottom;
        } else {
            welfareRect.top = downloadRect.bottom;
        }
        welfareRect.bottom = welfareRect.top + itemHeight;
    }

    private void layoutContainerRect() {
        containerRect.left = 0;
        containerRect.right = itemWidth;
        // The container starts containerPaddingTop below the welfare row, so layoutWelfareRect
        // must run first.
        containerRect.top = welfareRect.bottom + containerPaddingTop;
        containerRect.bottom = containerRect.top + containerHeight;
    }

    private void layoutFeedBackRect() {
        feedBackRect.left = 0;
        feedBackRect.right = itemWidth;
        // Skipping an empty container avoids its padding gap. With the welfare bottom at 300,
        // containerPaddingTop 10 and messagePaddingTop 20, feedback starts at 320 instead of 330.
        if (containerHeight > 0) {
            feedBackRect.top = containerRect.bottom + messagePaddingTop;
        } else {
            feedBackRect.top = welfareRect.bottom + messagePaddingTop;
        }
        feedBackRect.bottom = feedBackRect.top + this.itemHeight;
    }

    public final int getSignCenterPos() {
        // The sign-in padding plus half the item height; for example, 40 + (100 >> 1) = 90.
        return signInPaddingTop + (this.itemHeight >> 1);
    }

    public final void setVisibleFlag(int visibleFlag) {
        this.visibleFlag = visibleFlag;
    }

    public final PersonFunctionItemView getCampaignView() {
        return downloadItemView;
    }

    public final PersonFunctionItemView getMyWalletView() {
        return walletItemView;
    }

    public final PersonFunctionItemView getWelfareView() {
        return welfareItemView;
    }

    public final PersonFunctionItemView getFeedBackView() {
        return feedBackItemView;
    }

    public final LinearLayout getItemContainerView() {
        return itemContainer;
    }

    /**
     * 添加若干项菜单
     */
    public final void addMenuItems(ApiMyCenterResult.ApiMyCenterItem[] items, OnClickListener listener) {
        // A null array throws on items.length, and null entries are skipped. Each new row is
        // tagged with its entry, so the shared listener can tell which entry was tapped through
        // getTag. Rows are appended after any rows already in the container.
        int length = items.length;
        for (int i = 0; i < length; i++) {
            if (items[i] != null) {
                PersonFunctionItemView item = new PersonFunctionItemView(context);
                item.setData(items[i]);
                item.setTag(items[i]);
                item.setOnClickListener(listener);
                itemContainer.addView(item);
            }
        }
        requestRelayout();
    }

    /**
     * Resets the download, welfare and feedback rows; the wallet row and the added container rows
     * are left as they are.
     */
    public final void resetItems() {
        downloadItemView.reset();
        welfareItemView.reset();
        feedBackItemView.reset();
    }
}
