/*
 * A purchase dialog whose constructor inflates a layout of rows that share one row layout, finding
 * each row's title and content text inside that row. Callers then fill it piece by piece. They
 * show or hide the rows for content name, batch or whole-book discount, spending discount, VIP,
 * VIP free, VIP exclusive, coupon and balance, set the final and original prices and the pay
 * button, and switch between loading, content and error with setState. setFinalPrice has to come
 * before setOriginalPrice, because the original price is hidden by comparing it with the stored
 * final price.
 */
package com.sysato.comic.layouts.dialog;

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

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.sysato.comic.apps.DownloadSelectActivity;
import com.sysato.comic.download.R;
import com.sysato.comic.layouts.LoadingView;

import config.DiscountConfig;

import vip.VipTextHelper;

import format.DiscountFormatter;

public class DownloadBuyDialogView extends LinearLayout {
    public LinearLayout contentLayout;
    public LoadingView loadingView;
    public LinearLayout errorLayout;
    /**
     * This holds the last value passed to setFinalPrice; setOriginalPrice compares against it, and
     * it stays 0 until set.
     */
    public int finalPrice;
    public RelativeLayout miliLayout;
    public TextView miliBalanceText;
    public TextView miliNotEnoughText;
    public View miliDivider;
    public TextView consumeDiscountText;
    public RelativeLayout batchLayout;
    public RelativeLayout consumeLayout;
    public TextView consumeTitle;
    public TextView batchDiscountText;
    public RelativeLayout payContentLayout;
    public TextView payContentText;
    public RelativeLayout vipLayout;
    public TextView vipText;
    public RelativeLayout vipFreeLayout;
    public TextView vipFreeTitle;
    public TextView vipFreeText;
    public RelativeLayout couponLayout;
    public ImageView backButton;
    public TextView couponDiscountText;
    public RelativeLayout vipExclusiveLayout;
    public TextView vipExclusiveTitle;
    public TextView vipExclusiveText;
    public TextView finalPriceText;
    public TextView totalText;
    public TextView payButton;
    public TextView originalPriceText;

    public DownloadBuyDialogView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.download_buy_dialog_view_layout, this, true);
        contentLayout = findViewById(R.id.content_view);
        loadingView = findViewById(R.id.loading);
        errorLayout = findViewById(R.id.error);
        backButton = findViewById(R.id.dialog_back);
        // Every row uses the same inner layout, so pay_title and pay_content are looked up inside
        // the row rather than on the whole view, where those ids occur once per row.
        payContentLayout = findViewById(R.id.pay_dialog_name);
        ((TextView) payContentLayout.findViewById(R.id.pay_title)).setText(R.string.download_download_buy_dialog_content);
        payContentText = payContentLayout.findViewById(R.id.pay_content);
        payContentText.setTextColor(getContext().getResources().getColor(R.color.base_res_payment_text_light_gray_color));
        batchLayout = findViewById(R.id.pay_dialog_batch);
        ((TextView) batchLayout.findViewById(R.id.pay_title)).setText(R.string.download_download_buy_dialog_batch);
        batchDiscountText = batchLayout.findViewById(R.id.pay_content);
        batchDiscountText.setTextColor(getContext().getResources().getColor(R.color.base_res_payment_text_light_gray_color));
        consumeLayout = findViewById(R.id.pay_dialog_consume_discount);
        // The spending-discount title is kept as a field because updateConsumeSection rewrites it
        // with the discount value.
        consumeTitle = consumeLayout.findViewById(R.id.pay_title);
        consumeDiscountText = consumeLayout.findViewById(R.id.pay_content);
        consumeDiscountText.setTextColor(getContext().getResources().getColor(R.color.base_res_payment_text_light_gray_color));
        vipLayout = findViewById(R.id.pay_dialog_vip);
        // The discount string is filled into the VIP row title's format once, here; no setter
        // changes this title later.
        String vipDiscount = getResources().getString(R.string.download_vip_discount);
        ((TextView) vipLayout.findViewById(R.id.pay_title)).setText(getResources().getString(R.string.download_download_buy_dialog_vip, vipDiscount));
        vipText = vipLayout.findViewById(R.id.pay_content);
        vipText.setTextColor(getContext().getResources().getColor(R.color.base_res_payment_text_light_gray_color));

        vipFreeLayout = findViewById(R.id.pay_dialog_vip_free);
        // These titles are kept as fields because setVipFree, setVipFirst and setVipExclusive
        // write them for the given VIP type.
        vipFreeTitle = vipFreeLayout.findViewById(R.id.pay_title);
        vipFreeText = vipFreeLayout.findViewById(R.id.pay_content);

        couponLayout = findViewById(R.id.pay_dialog_coupon);
        ((TextView) couponLayout.findViewById(R.id.pay_title)).setText(R.string.download_download_buy_dialog_coupon);
        couponDiscountText = couponLayout.findViewById(R.id.pay_content);
        couponDiscountText.setTextColor(getContext().getResources().getColor(R.color.base_res_payment_text_light_gray_color));

        vipExclusiveLayout = findViewById(R.id.pay_dialog_vip_exclusive);
        vipExclusiveTitle = vipExclusiveLayout.findViewById(R.id.pay_title);
        vipExclusiveText = vipExclusiveLayout.findViewById(R.id.pay_content);
        vipExclusiveText.setTextColor(getContext().getResources().getColor(R.color.base_res_payment_text_light_gray_color));

        miliLayout = findViewById(R.id.pay_dialog_mili);
        ((TextView) miliLayout.findViewById(R.id.pay_title)).setText(R.string.download_download_buy_dialog_mili_balance);
        miliBalanceText = miliLayout.findViewById(R.id.pay_content);
        // getDimension yields pixels, so the size is applied in COMPLEX_UNIT_PX to avoid scaling
        // it a second time.
        miliBalanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.base_ui_text_16_size));
        miliBalanceText.getPaint().setFakeBoldText(true);
        // Only the balance row gets a visible arrow and the list item selector background, and
        // setBuyMiliClickListener makes it clickable.
        miliLayout.findViewById(R.id.arrow_right).setVisibility(View.VISIBLE);
        miliNotEnoughText = miliLayout.findViewById(R.id.pay_mili_not_enough);
        miliLayout.setBackgroundResource(R.drawable.base_ui_list_item_selector);
        miliDivider = findViewById(R.id.pay_dialog_mili_interval);
        finalPriceText = findViewById(R.id.pay_dialog_final_price);
        totalText = findViewById(R.id.pay_dialog_total);
        originalPriceText = findViewById(R.id.pay_dialog_original_price);
        // setFlags replaces the paint's flags with the strike-through flag alone, so the original
        // price is drawn crossed out.
        originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        payButton = findViewById(R.id.pay_dialog_pay_btn);
    }

    public void setMiliBalance(int miliBalance) {
        // Showing the balance also shows the divider that goes with it; this class never hides
        // either of them again.
        miliLayout.setVisibility(View.VISIBLE);
        miliDivider.setVisibility(View.VISIBLE);
        miliBalanceText.setText(String.valueOf(miliBalance));
    }

    /**
     * 米粒余额是否足够
     */
    public void setMiliEnough(boolean enough) {
        // When the balance is enough, the shortfall note is hidden and the normal content color is
        // used; otherwise the note shows and the balance turns red.
        if (enough) {
            miliNotEnoughText.setVisibility(View.GONE);
            miliBalanceText.setTextColor(getContext().getResources().getColor(R.color.download_pay_bottom_dialog_item_content_text_color));
        } else {
            miliNotEnoughText.setVisibility(View.VISIBLE);
            miliBalanceText.setTextColor(getContext().getResources().getColor(R.color.base_res_text_red_color));
        }
    }

    /**
     * 会员首次购买
     */
    public void setVipFirst(int vipType) {
        // This shares the exclusive row with setVipExclusive and differs only in the content
        // string, so whichever of the two is called last decides the text.
        vipExclusiveLayout.setVisibility(View.VISIBLE);
        String vipText = VipTextHelper.getVipName(getContext(), vipType);
        // A vipType of 1 picks the read title string, and any other value picks the video one.
        if (vipType == 1) {
            vipExclusiveTitle.setText(R.string.download_download_select_read_vip_exclusive_text);
        } else {
            vipExclusiveTitle.setText(R.string.download_download_select_video_vip_exclusive_text);
        }
        vipExclusiveText.setText(getResources().getString(R.string.download_download_select_buy_vip_first_text, vipText));
    }

    /**
     * 免费章节
     */
    public void setVipFree(int vipType) {
        // The title and the content both take the name VipTextHelper returns for this type.
        vipFreeLayout.setVisibility(View.VISIBLE);
        String vipText = VipTextHelper.getVipName(getContext(), vipType);
        vipFreeTitle.setText(getResources().getString(R.string.download_download_buy_dialog_vip_free, vipText));
        vipFreeText.setText(getResources().getString(R.string.download_download_select_buy_vip_exclusive_text, vipText));
    }

    /**
     * VIP专享章节
     */
    public void setVipExclusive(int vipType) {
        vipExclusiveLayout.setVisibility(View.VISIBLE);
        String vipText = VipTextHelper.getVipName(getContext(), vipType);
        if (vipType == 1) {
            vipExclusiveTitle.setText(R.string.download_download_select_read_vip_exclusive_text);
        } else {
            vipExclusiveTitle.setText(R.string.download_download_select_video_vip_exclusive_text);
        }
        vipExclusiveText.setText(getResources().getString(R.string.download_download_select_buy_vip_exclusive_text, vipText));
    }

    /**
     * 状态：0为loading，1为普通，2为error状态
     */
    public void setState(int state) {
        // 0 shows the loading view, 2 shows the error layout, and any other value shows the
        // content.
        if (state == 0) {
            loadingView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the content's space in the layout while loading or
            // error is shown.
            contentLayout.setVisibility(View.INVISIBLE);
            errorLayout.setVisibility(View.GONE);
        } else if (state == 2) {
            contentLayout.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 整本/批量折扣
     */
    public final void updateBatchSection(boolean allBook, int discount) {
        // A discount of 0 or below hides the row. For example, allBook true with discount 10 shows
        // the whole-book title and the discount string filled with 10.
        if (discount > 0) {
            batchLayout.setVisibility(View.VISIBLE);
            int batchTitleRes;
            if (allBook) {
                batchTitleRes = R.string.download_download_buy_dialog_all_book;
            } else {
                batchTitleRes = R.string.download_download_buy_dialog_batch;
            }
            // The title is reached through the content text's parent, the row that holds both.
            TextView batchTitle = (TextView) ((RelativeLayout) batchDiscountText.getParent()).findViewById(R.id.pay_title);
            batchTitle.setText(batchTitleRes);
            String text = getContext().getResources().getString(R.string.download_download_buy_dialog_discount, discount);
            batchDiscountText.setText(text);
        } else {
            batchLayout.setVisibility(View.GONE);
        }
        // This runs whatever the discount is, and the VIP row is not shown again when allBook is
        // false.
        if (allBook) {
            //整本没有vip会员
            vipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 书币消费折扣
     */
    public final void updateConsumeSection(int consumeDiscount, int consumeDiscountPrice) {
        // The row shows only when the discounted amount is above 0; consumeDiscount only shapes
        // the title text.
        if (consumeDiscountPrice > 0) {
            String discount;
            // Percent mode shows the share taken off, so a consumeDiscount of 85 becomes 15%;
            // otherwise 85 is passed to DiscountFormatter as 8.5f.
            if (DiscountConfig.INSTANCE.usePercentDiscount()) {
                discount = (100 - consumeDiscount) + "%";
            } else {
                discount = DiscountFormatter.format(consumeDiscount / 10.0f);
            }
            consumeLayout.setVisibility(View.VISIBLE);
            consumeTitle.setText(getContext().getResources().getString(R.string.download_download_buy_dialog_consume_discount, discount));
            String text = getContext().getResources().getString(R.string.download_download_buy_dialog_discount, consumeDiscountPrice);
            consumeDiscountText.setText(text);
        } else {
            consumeLayout.setVisibility(View.GONE);
        }
    }

    public void setBuyMiliClickListener(OnClickListener listener) {
        miliLayout.setOnClickListener(listener);
    }

    public void setBuyVipClickListener(OnClickListener listener) {
        vipLayout.setOnClickListener(listener);
    }

    public void setErrorClickListener(OnClickListener listener) {
        errorLayout.setOnClickListener(listener);
    }

    public void setPayBackClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setVipFreeClickListener(OnClickListener listener) {
        vipFreeLayout.setOnClickListener(listener);
    }

    public void setPayBtnText(@StringRes int textResId) {
        payButton.setText(textResId);
    }

    public void setPayBtnClickListener(OnClickListener listener) {
        payButton.setOnClickListener(listener);
    }

    public void setPayType(DownloadSelectActivity.PayType payType) {
        // The pay type is stored as the button's tag, so the click listener can read it from the
        // clicked view.
        payButton.setTag(payType);
    }

    /**
     * 优惠券折扣，小于等于0时隐藏
     */
    public void setCouponDiscount(int couponDiscount) {
        if (couponDiscount > 0) {
            couponLayout.setVisibility(View.VISIBLE);
            // The same discount format string serves the batch, spending and coupon rows.
            couponDiscountText.setText(getContext().getResources().getString(R.string.download_download_buy_dialog_discount, couponDiscount));
        } else {
            couponLayout.setVisibility(View.GONE);
        }
    }

    public void setFinalPrice(int finalPrice) {
        this.finalPrice = finalPrice;
        // The price is stored first so setOriginalPrice can compare against it; the display uses
        // the shared price format string.
        finalPriceText.setText(getResources().getString(R.string.base_res_cmui_all_rice, finalPrice));
    }

    public void setFinalString(@StringRes int text) {
        // The price is replaced with a fixed string: the total label is hidden and the typeface is
        // reset to normal.
        totalText.setVisibility(GONE);
        finalPriceText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        finalPriceText.setText(text);
    }

    public void setOriginalPrice(int originalPrice) {
        // Equal prices hide the line and return, so with a final price of 80 and an original of 80
        // nothing is struck through. An original of 100 sets the text to the formatted 100, and
        // only the text is set in that branch.
        if (originalPrice == finalPrice) {
            originalPriceText.setVisibility(GONE);
            return;
        }
        originalPriceText.setText(getResources().getString(R.string.base_res_cmui_all_rice, originalPrice));
    }

    public void setPayContent(String title) {
        // Showing the content row and setting its text happen together, and nothing in this class
        // hides the row again.
        payContentLayout.setVisibility(VISIBLE);
        payContentText.setText(title);
    }

}
