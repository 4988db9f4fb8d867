/*
 * Coupon claim button that inflates its layout into this LinearLayout and switches it between two
 * display states. showAvailable enables the button with the claim icon and text. showObtained
 * disables it and shows either the number of coupons held with the days left until expiry, or a
 * grey no-coupon message. Both methods set the enabled flag, background, icon, title text and
 * colour, and expiry visibility, so the last call fully decides the look.
 */
package com.sysato.comic.layouts.coupon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysato.comic.R;

/**
 * 领取礼券按钮
 */
public class ObtainCouponButton extends LinearLayout {

    private TextView titleView;
    private TextView expireView;

    public ObtainCouponButton(Context context) {
        super(context);
        initViews();
    }

    public ObtainCouponButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Called from both constructors. attachToRoot is true, so this LinearLayout becomes the parent
     * of the inflated views and the two lookups below search them directly.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_obtain_read_coupon_button, this, true);
        titleView = (TextView)findViewById(R.id.coupon_title);
        expireView = (TextView)findViewById(R.id.coupon_expire);
    }

    public void showAvailable() {
        setEnabled(true);
        setBackgroundResource(R.drawable.obtain_read_coupon_button_bg);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_coupon_obtain);
        titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        titleView.setText(R.string.obtain_read_coupon);
        titleView.setTextColor(getResources().getColor(R.color.read_coupon_btn_text_color));
        expireView.setVisibility(GONE);
    }

    public void showObtained(int num, long expireTime) {
        setEnabled(false);
        setBackgroundResource(R.drawable.obtained_read_coupon_button_bg);
        // A count of zero or below is treated as "none left": grey text and no expiry line, though
        // the button stays disabled.
        if ( num > 0 ) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_coupon_obtained);
            titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            titleView.setText(getResources().getString(R.string.read_coupon_has_num, num));
            titleView.setTextColor(getResources().getColor(R.color.read_coupon_btn_text_color));
            expireView.setVisibility(VISIBLE);
            expireView.setText(formatExpireTime(expireTime));
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_coupon_no_available);
            titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            titleView.setText(R.string.no_obtain_read_coupon);
            titleView.setTextColor(getResources().getColor(R.color.gray_text_color));
            expireView.setVisibility(GONE);
        }
    }

    /**
     * expireTime is compared with the current time in seconds, so it must be an epoch time in
     * seconds; the gap is turned into days and rounded up. Example: 90000 seconds left gives 90000
     * / 86400 = 1.04, shown as 2 days; a time already passed by less than a day gives ceil(-0.04)
     * = 0.
     */
    private String formatExpireTime(long expireTime) {
        int after = (int)Math.ceil((expireTime - System.currentTimeMillis()/1000)/(24*60*60f));
        return getResources().getString(R.string.obtained_expire_time, after);
    }
}
