/*
 * Builds a payment summary panel with a pay button, final and struck-through original prices, and
 * optional rows for content, coupons, discount, VIP price, VIP-free and VIP-exclusive notes,
 * coupon discount and coin balance. Each row is a RelativeLayout from the inflated layout, and
 * initViews looks up its item_title and item_value children once. The setters then show or hide
 * rows and fill in their text and colours, and setState switches among the loading, error and
 * content panes. The only shared state is mAllTotalPrice: setFinalPrice records it and
 * setOriginalPrice compares against it, so the final price must be set first.
 */
package app.dialog4;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysato.comic.apps.DownloadSelectActivity;
import com.sysato.comic.download.R;
import com.sysato.comic.layouts.LoadingView;

import app.font.LanguageUtils;

import app.comic.util2.NumberFormatter;
import app.comic.util2.LevelLabels;

public class PayOptionsView extends LinearLayout {
    private LinearLayout mContentView;
    private LoadingView mLoadingView;
    private LinearLayout mErrorView;
    private ImageView mBackView;
    private RelativeLayout mPayContent;
    private RelativeLayout mPayCoupon;
    private RelativeLayout mDiscount;
    private RelativeLayout mVip;
    private RelativeLayout mVipFree;
    private RelativeLayout mCouponDiscount;
    private RelativeLayout mVipExclusive;
    private RelativeLayout mMiliCoin;
    private TextView mPayContentView;
    private TextView mCouponCount;
    private TextView mDiscountCount;
    private TextView mDiscountText;
    private TextView mVipPrice;
    private TextView mVipFreeTitle;
    private TextView mVipFreeText;
    private TextView mCouponDiscountCount;
    private TextView mFinalPrice;
    private View mMCoinDivider;
    private TextView mOriginalPrice;
    private TextView mMCoinNotEnough;
    private TextView mTip;
    private TextView mButton;
    private TextView mVipExclusiveTitle;
    private TextView mVipExclusiveText;
    private TextView mMiliCoinText;
    /**
     * Last value passed to setFinalPrice; zero until then.
     */
    private int mAllTotalPrice;

    public PayOptionsView(Context context){
        super(context);

        // The inflated children are attached to this view before initViews runs, which is what
        // lets findViewById find them.
        LayoutInflater.from(context).inflate(R.layout.pay_option_view, this, true);
        initViews();
    }

    private void initViews() {
        mContentView = (LinearLayout) findViewById(R.id.content_layout);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        mErrorView = (LinearLayout) findViewById(R.id.error_layout);
        mBackView = (ImageView) findViewById(R.id.back_button);

        mPayContent = (RelativeLayout) findViewById(R.id.pay_content_item);
        ((TextView) mPayContent.findViewById(R.id.item_title)).setText(R.string.pay_content_title);
        mPayContentView = (TextView) mPayContent.findViewById(R.id.item_value);
        mPayContentView.setTextColor(getContext().getResources().getColor(com.bravovio.comic.base.res.R.color.value_text));

        mPayCoupon = (RelativeLayout) findViewById(R.id.coupon_item);
        ((TextView) mPayCoupon.findViewById(R.id.item_title)).setText(R.string.coupon_title);
        mCouponCount = (TextView) mPayCoupon.findViewById(R.id.item_value);
        mCouponCount.setTextColor(getContext().getResources().getColor(com.bravovio.comic.base.res.R.color.value_text));

        mDiscount = (RelativeLayout) findViewById(R.id.discount_item);
        mDiscountText = (TextView) mDiscount.findViewById(R.id.item_title);
        mDiscountCount = (TextView) mDiscount.findViewById(R.id.item_value);
        mDiscountCount.setTextColor(getContext().getResources().getColor(com.bravovio.comic.base.res.R.color.value_text));

        mVip = (RelativeLayout) findViewById(R.id.vip_item);
        ((TextView) mVip.findViewById(R.id.item_title)).setText(getResources().getString(R.string.vip_title_format, getResources().getString(R.string.vip_name)));
        mVipPrice = (TextView) mVip.findViewById(R.id.item_value);
        mVipPrice.setTextColor(getContext().getResources().getColor(com.bravovio.comic.base.res.R.color.value_text));

        mVipFree = (RelativeLayout) findViewById(R.id.vip_free_item);
        mVipFreeTitle = (TextView) mVipFree.findViewById(R.id.item_title);
        mVipFreeText = (TextView) mVipFree.findViewById(R.id.item_value);

        mCouponDiscount = (RelativeLayout) findViewById(R.id.coupon_discount_item);
        ((TextView) mCouponDiscount.findViewById(R.id.item_title)).setText(R.string.coupon_discount_title);
        mCouponDiscountCount = (TextView) mCouponDiscount.findViewById(R.id.item_value);
        mCouponDiscountCount.setTextColor(getContext().getResources().getColor(com.bravovio.comic.base.res.R.color.value_text));

        mVipExclusive = (RelativeLayout) findViewById(R.id.vip_exclusive_item);
        mVipExclusiveTitle = (TextView) mVipExclusive.findViewById(R.id.item_title);
        mVipExclusiveText = (TextView) mVipExclusive.findViewById(R.id.item_value);
        mVipExclusiveText.setTextColor(getContext().getResources().getColor(com.bravovio.comic.base.res.R.color.value_text));

        mMiliCoin = (RelativeLayout) findViewById(R.id.mili_coin_item);
        ((TextView) mMiliCoin.findViewById(R.id.item_title)).setText(R.string.mili_coin_title);
        mMiliCoinText = ((TextView) mMiliCoin.findViewById(R.id.item_value));
        // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        mMiliCoinText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(com.sysato.comic.base.ui.R.dimen.mili_coin_text_size));
        mMiliCoinText.getPaint().setFakeBoldText(true);
        // The coin row shows its arrow from the start, while the VIP row's arrow is toggled by
        // setVipPrice.
        mMiliCoin.findViewById(R.id.item_arrow).setVisibility(VISIBLE);
        mMCoinNotEnough = (TextView) mMiliCoin.findViewById(R.id.item_not_enough);

        mMiliCoin.setBackgroundResource(com.sysato.comic.base.ui.R.drawable.item_background);

        mMCoinDivider = findViewById(R.id.mili_coin_divider);

        mFinalPrice = (TextView) findViewById(R.id.final_price);
        mTip = (TextView) findViewById(R.id.tip);
        mOriginalPrice = (TextView) findViewById(R.id.original_price);
        mOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mButton = (TextView) findViewById(R.id.pay_button);
    }


    /**
     * needHide selects the title variant without VIP and also hides the VIP row, and a zero or
     * negative count hides the coupon row. A later setVipPrice call sets the VIP row's visibility
     * again from isVipEnabled, so it can undo this hiding.
     */
    public void setCouponCount(boolean needHide, int couponCount) {
        if(couponCount > 0){
            mPayCoupon.setVisibility(VISIBLE);
            ((TextView) ((RelativeLayout) mCouponCount.getParent())
                    .findViewById(R.id.item_title))
                    .setText(needHide ? R.string.coupon_title_without_vip : R.string.coupon_title);
            mCouponCount.setText(getContext().getResources().getString(R.string.amount_format, couponCount));
        } else {
            mPayCoupon.setVisibility(GONE);
        }

        if(needHide) {
            mVip.setVisibility(GONE);
        }
    }

    public void setDiscount(int discount, int discountCount) {
        // A zero or negative count hides the whole discount row.
        if(discountCount > 0){
            String discountText;
            // discount is read as a value out of 100. With 85, the percent form shows 100 - 85 =
            // 15%, while the other form passes 85 / 10 = 8.5 to formatDecimal.
            if(LanguageUtils.helper.usesPercentDiscount()){
                discountText = (100 - discount) + "%";
            } else {
                discountText = NumberFormatter.formatDecimal((float)discount / 10);
            }
            mDiscount.setVisibility(VISIBLE);
            mDiscountText.setText(getContext().getResources().getString(R.string.discount_title_format, discountText));
            mDiscountCount.setText(getContext().getResources().getString(R.string.amount_format, discountCount));
        } else {
            mDiscount.setVisibility(GONE);
        }
    }

    /**
     * Row visibility depends on isVipEnabled alone. A positive price shows the amount in the
     * normal colour and disables the row with its arrow hidden. A price of zero or less instead
     * shows the required level in the highlight colour, enables the row, shows the arrow and sets
     * the item background.
     */
    public void setVipPrice(int vipPrice, int vipLevel) {
        if(LanguageUtils.helper.isVipEnabled()) {
            mVip.setVisibility(VISIBLE);
        }else {
            mVip.setVisibility(GONE);
        }
        if(vipPrice > 0){
            mVipPrice.setText(getContext().getResources().getString(R.string.amount_format, vipPrice));
            mVip.findViewById(R.id.item_arrow).setVisibility(INVISIBLE);
            mVipPrice.setTextColor(getContext().getResources().getColor(com.bravovio.comic.base.res.R.color.value_text));
            mVip.setEnabled(false);
        } else {
            String vipLevelString = LevelLabels.getLabel(getContext(), vipLevel);
            mVipPrice.setText(getContext().getResources().getString(R.string.vip_level_required_format, vipLevelString));

            mVip.findViewById(R.id.item_arrow).setVisibility(VISIBLE);
            mVipPrice.setTextColor(getContext().getResources().getColor(com.bravovio.comic.base.res.R.color.highlight_text));
            mVip.setEnabled(true);
            mVip.setBackgroundResource(com.sysato.comic.base.ui.R.drawable.item_background);
        }
    }

    public void setBuyMiliClickListener(View.OnClickListener listener) {
        mMiliCoin.setOnClickListener(listener);
    }

    public void setBuyVipClickListener(View.OnClickListener listener) {
        mVip.setOnClickListener(listener);
    }

    /**
     * Same show-or-hide rule as setDiscount: only a positive amount shows the row.
     */
    public void setCouponDiscount(int couponDiscount) {
        if(couponDiscount > 0){
            mCouponDiscount.setVisibility(VISIBLE);
            mCouponDiscountCount.setText(getContext().getResources().getString(R.string.amount_format, couponDiscount));
        } else {
            mCouponDiscount.setVisibility(GONE);
        }
    }

    public void setErrorClickListener(View.OnClickListener listener) {
        mErrorView.setOnClickListener(listener);
    }

    public void setFinalPrice(int finalPrice) {
        // Recorded so setOriginalPrice can tell whether the original price differs from it.
        mAllTotalPrice = finalPrice;
        mFinalPrice.setText(getResources().getString(com.bravovio.comic.base.res.R.string.price_format, finalPrice));
    }

    /**
     * Replaces the price text with a string resource, hides the tip and switches to a normal-style
     * typeface; mAllTotalPrice keeps its previous value.
     */
    public void setFinalString(int stringRes) {
        mTip.setVisibility(GONE);
        mFinalPrice.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mFinalPrice.setText(stringRes);
    }

    /**
     * Calling this is what makes the coin row and its divider visible; nothing here hides them
     * again.
     */
    public void setMiliBalance(int miliBalance) {
        mMiliCoin.setVisibility(VISIBLE);
        mMCoinDivider.setVisibility(VISIBLE);
        mMiliCoinText.setText(String.valueOf(miliBalance));
    }

    /**
     * When the balance is short, shows the not-enough label and uses the highlight colour;
     * otherwise hides the label and uses the enough colour.
     */
    public void setMiliEnough(boolean isEnough) {
        if(isEnough) {
            mMCoinNotEnough.setVisibility(GONE);
            mMiliCoinText.setTextColor(getContext().getResources().getColor(R.color.mili_enough));
        } else {
            mMCoinNotEnough.setVisibility(VISIBLE);
            mMiliCoinText.setTextColor(getContext().getResources().getColor(com.bravovio.comic.base.res.R.color.highlight_text));
        }
    }

    public void setOriginalPrice(int originalPrice) {
        // Equal prices leave nothing to strike through, so the original price is hidden. For
        // example, a final price of 100 and an original of 100 hide it, while an original of 120
        // shows it.
        if(originalPrice == mAllTotalPrice) {
            mOriginalPrice.setVisibility(GONE);
        } else {
            mOriginalPrice.setText(getResources().getString(com.bravovio.comic.base.res.R.string.price_format, originalPrice));
        }
    }

    public void setPayBackClickListener(View.OnClickListener listener) {
        mBackView.setOnClickListener(listener);
    }

    public void setPayBtnClickListener(View.OnClickListener listener) {
        mButton.setOnClickListener(listener);
    }

    public void setPayBtnText(int stringRes) {
        mButton.setText(stringRes);
    }

    public void setPayContent(String content) {
        mPayContent.setVisibility(VISIBLE);
        mPayContentView.setText(content);
    }

    /**
     * The pay type travels as the button's tag, so the click listener can read it from the clicked
     * view.
     */
    public void setPayType(DownloadSelectActivity.PayType payType) {
        mButton.setTag(payType);
    }

    public void setState(int viewState) {
        // 0: loading, 2: error, anything else: content
        switch (viewState){
            // Loading and error make the content INVISIBLE rather than GONE, so it keeps its space
            // while hidden.
            case 0:
                mLoadingView.setVisibility(VISIBLE);
                mContentView.setVisibility(INVISIBLE);
                mErrorView.setVisibility(GONE);
                break;
            case 2:
                mContentView.setVisibility(INVISIBLE);
                mLoadingView.setVisibility(GONE);
                mErrorView.setVisibility(VISIBLE);
                break;
            default:
                mContentView.setVisibility(VISIBLE);
                mLoadingView.setVisibility(GONE);
                mErrorView.setVisibility(GONE);
                break;
        }
    }

    /**
     * Level 1 gets its own title string and other levels use the general title. This method and
     * setVipFirst share the exclusive row and differ only in the value format, so whichever is
     * called last decides the text.
     */
    public void setVipExclusive(int vipLevel) {
        mVipExclusive.setVisibility(VISIBLE);
        String vipLevelString = LevelLabels.getLabel(getContext(), vipLevel);
        if(vipLevel == 1) {
            mVipExclusiveTitle.setText(R.string.vip_exclusive_title_level_one);
        } else {
            mVipExclusiveTitle.setText(R.string.vip_exclusive_title);
        }
        mVipExclusiveText.setText(getResources().getString(R.string.vip_exclusive_format, vipLevelString));
    }


    public void setVipFirst(int vipLevel) {
        mVipExclusive.setVisibility(VISIBLE);
        String vipLevelString = LevelLabels.getLabel(getContext(), vipLevel);
        if(vipLevel == 1) {
            mVipExclusiveTitle.setText(R.string.vip_exclusive_title_level_one);
        } else {
            mVipExclusiveTitle.setText(R.string.vip_exclusive_title);
        }
        mVipExclusiveText.setText(getResources().getString(R.string.vip_first_format, vipLevelString));
    }

    /**
     * Uses its own row, and the level label fills both the title format and the same value format
     * that setVipExclusive uses.
     */
    public void setVipFree(int vipLevel) {
        mVipFree.setVisibility(VISIBLE);
        String vipLevelString = LevelLabels.getLabel(getContext(), vipLevel);
        mVipFreeTitle.setText(getResources().getString(R.string.vip_free_title_format, vipLevelString));
        mVipFreeText.setText(getResources().getString(R.string.vip_exclusive_format, vipLevelString));
    }

    public void setVipFreeClickListener(View.OnClickListener listener) {
        mVipFree.setOnClickListener(listener);
    }
}
