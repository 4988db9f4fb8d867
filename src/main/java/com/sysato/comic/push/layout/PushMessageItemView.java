/*
 * Builds one row of an in-app push banner in code: a single-line white message TextView next to an
 * icon on the right, sized by layout weights 9:1. A caller fills the row with setBgColor,
 * setMessage and setIcon, and registers the two listener interfaces. The row click handler and the
 * icon click handler each read a PushMessageItem back from a view tag and forward it only when a
 * listener is set. Background colors arrive as hex strings and go through toColorInt and
 * parseColor.
 */
package com.sysato.comic.push.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sysato.comic.base.push.R;
import com.sysato.comic.push.model.PushMessagesDataResult.PushMessageItem;

import pushlistener.MessageClickListener;
import pushlistener.MessageCloseListener;

public class PushMessageItemView extends LinearLayout {

    public TextView messageView;
    public ImageView closeIconView;
    public MessageClickListener clickListener;
    public MessageCloseListener closeListener;

    public int maxTextWidth;

    public PushMessageItemView(Context context) {
        this(context, null);
    }

    public PushMessageItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The row is its own click target, but itemClickListener only forwards when this view's
        // tag holds a PushMessageItem, so that tag must be set for row taps to reach
        // clickListener.
        setOnClickListener(itemClickListener);

        // This one dimension sets every padding here and also the margin used for maxTextWidth
        // below.
        int padding = (int)context.getResources().getDimension(R.dimen.base_res_padding_large);

        //添加文本
        messageView = new TextView(context);
        messageView.setSingleLine();
        messageView.setPadding(padding, padding, padding, padding);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.base_res_text_12_size));
        messageView.setTextColor(context.getResources().getColor(R.color.base_res_white_text_color));
        // addView without params gives LinearLayout.LayoutParams, which is why the casts to
        // LayoutParams are valid; weight 9 against the icon's 1 gives the text nine tenths of the
        // leftover width.
        addView(messageView);
        ((LayoutParams)messageView.getLayoutParams()).weight = 9;

        //添加关闭icon
        closeIconView = new ImageView(context);
        // No left padding, so the icon sits right after the text's own right padding.
        closeIconView.setPadding(0, padding, padding, padding);
        addView(closeIconView);

        ((LayoutParams)closeIconView.getLayoutParams()).weight = 1;

        // Screen width minus three paddings: a 1080 px screen with 30 px padding gives 1080 - 90 =
        // 990 px.
        maxTextWidth = getResources().getDisplayMetrics().widthPixels - padding * 3;
    }

    public void setBgColor(String bgColor) {
        // A null or empty value leaves the current background untouched.
        if(!TextUtils.isEmpty(bgColor)) {
            setBackgroundColor(toColorInt(bgColor));
        }
    }

    /**
     * A leading '#' is added only when the string has none anywhere: "ff0000" becomes "#ff0000". A
     * '#' that is not the first character makes parseColor return white.
     */
    public final int toColorInt(String colorStr) {
        int color;
        if (!colorStr.contains("#")) {
            colorStr = "#" + colorStr;
            color = parseColor(colorStr);
        } else {
            color = parseColor(colorStr);
        }
        return color;
    }

    public static int parseColor(String colorString) {
        // "#ff0000" has length 7, so the alpha is OR'd in and 0xff0000 becomes 0xFFFF0000;
        // "#80ff0000" has length 9 and keeps its own alpha. Valid hex of any other length throws
        // IllegalArgumentException, and non-hex digits throw NumberFormatException from parseLong.
        if (colorString.charAt(0) == '#') {
            long color = Long.parseLong(colorString.substring(1), 16);
            if (colorString.length() == 7) {
                // 没有 alpha 时补成不透明
                color |= 0xFF000000L;
            } else if (colorString.length() != 9) {
                throw new IllegalArgumentException("Unknown color");
            }

            return (int)color;
        } else {
            return Color.WHITE;
        }
    }

    public void setIcon(PushMessageItem messageItem) {
        // A click URL takes priority over closeability: the arrow gets no tag and no listener, so
        // closeClickListener never fires for it. If neither branch matches, the icon keeps its
        // previous image, tag and listener.
        if(!TextUtils.isEmpty(messageItem.click_url)) {
            closeIconView.setImageResource(R.drawable.base_push_icon_push_message_arrow);
            closeIconView.setTag(null);
            closeIconView.setOnClickListener(null);
        } else if(messageItem.is_closeable) {
            closeIconView.setImageResource(R.drawable.base_push_icon_push_message_close);
            // closeClickListener reads this tag to learn which message to close.
            closeIconView.setTag(messageItem);
            closeIconView.setOnClickListener(closeClickListener);
        }
    }

    public void setClickListener(MessageClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCloseListener(MessageCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            // instanceof is false for null, so this check also covers a missing tag; a tag of any
            // other type is ignored without notice.
            if(object == null || !(object instanceof PushMessageItem)) {
                return;
            }

            PushMessageItem item = (PushMessageItem)object;
            if(clickListener != null) {
                clickListener.onMessageClick(item);
            }
        }
    };

    public OnClickListener closeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            if(object == null || !(object instanceof PushMessageItem)) {
                return;
            }

            PushMessageItem item = (PushMessageItem)object;

            if(closeListener != null) {
                closeListener.onMessageClose(item);
            }
        }
    };

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
