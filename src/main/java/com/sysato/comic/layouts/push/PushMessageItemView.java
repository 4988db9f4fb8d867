/*
 * Builds one banner row: a text view weighted 9 and an icon weighted 1 in a horizontal layout. The
 * text is built from colored content segments and cut with "..." when their measured width exceeds
 * the screen width minus padding and the icon. setIcon has to run before setContents, because
 * setContents subtracts the icon drawable's width. A click on the row passes the row's tag to the
 * click listener, and a click on the close icon passes the item stored in the icon's tag to the
 * close listener.
 */
package com.sysato.comic.layouts.push;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysato.comic.R;
import com.sysato.comic.logics.push.PushClickListener;
import com.sysato.comic.logics.push.PushCloseListener;
import com.sysato.comic.models.pushmessage.PushMessagesDataResult;

import java.util.ArrayList;

public class PushMessageItemView extends LinearLayout {
    private TextView messageText;
    private ImageView iconView;
    private PushClickListener clickListener;
    private PushCloseListener closeListener;
    /**
     * Screen width minus three paddings: text left, text right and icon right. For example, 1080 -
     * 3 * 24 = 1008.
     */
    private int availableWidth;

    public PushMessageItemView(Context context) {
        this(context, null);
    }

    public PushMessageItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
        this.setOnClickListener(contentClickListener);
        int padding = (int) context.getResources().getDimension(R.dimen.padding_large);
        // message text
        messageText = new TextView(context);
        messageText.setSingleLine();
        messageText.setPadding(padding, padding, padding, padding);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_12_size));
        messageText.setTextColor(context.getResources().getColor(R.color.white_text_color));
        this.addView(messageText);
        LayoutParams textLayoutParams = (LayoutParams) messageText.getLayoutParams();
        textLayoutParams.weight = 9f;
        // close or arrow icon
        iconView = new ImageView(context);
        iconView.setPadding(0, padding, padding, padding);
        this.addView(iconView);
        LayoutParams iconLayoutParams = (LayoutParams) iconView.getLayoutParams();
        iconLayoutParams.weight = 1f;
        // calculate max width
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        availableWidth = displayMetrics.widthPixels - padding * 3;
    }

    public void setClickListener(PushClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCloseListener(PushCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setBgColor(String bgColor) {
        if (!TextUtils.isEmpty(bgColor))
            this.setBackgroundColor(resolveColor(bgColor));
    }

    public void setMessage(String message) {
        this.messageText.setText(message);
    }

    /**
     * Shows the arrow when clickUrl is set. Otherwise it shows the close icon only for closeable
     * items, and leaves the image empty when neither applies.
     */
    public void setIcon(PushMessagesDataResult.PushMessageItem item) {
        if (!TextUtils.isEmpty(item.clickUrl)) {
            iconView.setImageResource(R.drawable.icon_push_message_arrow);
            iconView.setTag(null);
            iconView.setOnClickListener(null);
        } else {
            if (item.isCloseable) {
                iconView.setImageResource(R.drawable.icon_push_message_close);
                iconView.setTag(item);
                iconView.setOnClickListener(closeClickListener);
            }
        }
    }

    public void setContents(PushMessagesDataResult.PushMessageItemContent[] contents, String defaultColor) {
        // A local copy, so the icon deduction is not stored in the field and does not build up
        // over repeated calls.
        int availableWidth = this.availableWidth;
        Drawable imageDrawable = iconView.getDrawable();
        if (imageDrawable != null)
            availableWidth -= imageDrawable.getIntrinsicWidth();
        ArrayList<PushMessagesDataResult.PushMessageItemContent> contentList = new ArrayList<PushMessagesDataResult.PushMessageItemContent>();
        // Works on copies so that truncating text does not change the caller's content objects.
        for (PushMessagesDataResult.PushMessageItemContent c : contents) {
            PushMessagesDataResult.PushMessageItemContent tmp = new PushMessagesDataResult.PushMessageItemContent();
            tmp.text = c.text;
            tmp.color = c.color;
            tmp.ellipsis = c.ellipsis;
            contentList.add(tmp);
        }
        // check text width
        int totalWidth = 0;
        for (PushMessagesDataResult.PushMessageItemContent content : contentList) {
            if (!TextUtils.isEmpty(content.text)) {
                Rect rect = new Rect();
                messageText.getPaint().getTextBounds(content.text, 0, content.text.length(), rect);
                totalWidth += rect.width();
            }
        }
        // handle to ellipsis text
        if (totalWidth > availableWidth) {
            Paint paint = messageText.getPaint();
            String sst = "...";
            Rect rect = new Rect();
            paint.getTextBounds(sst, 0, sst.length(), rect);
            // The width budget for the ellipsis segment is the available width minus "...", minus
            // the width of every segment that is not marked for ellipsis.
            int ellipseContentWidth_max = availableWidth - rect.width();
            int ellipseContentWidth = 0;
            String ellipseContent = null;
            for (PushMessagesDataResult.PushMessageItemContent content : contentList) {
                if (!TextUtils.isEmpty(content.text)) {
                    if (content.ellipsis) {
                        rect = new Rect();
                        paint.getTextBounds(content.text, 0, content.text.length(), rect);
                        ellipseContentWidth = rect.width();
                        ellipseContent = content.text;
                    } else {
                        rect = new Rect();
                        paint.getTextBounds(content.text, 0, content.text.length(), rect);
                        ellipseContentWidth_max -= rect.width();
                    }
                }
            }
            if (ellipseContentWidth > 0 && !TextUtils.isEmpty(ellipseContent)) {
                // the other parts may already fill the width, so never cut below zero
                int ellipseLength = Math.max(0, ellipseContent.length() * ellipseContentWidth_max / ellipseContentWidth);
                for (PushMessagesDataResult.PushMessageItemContent content : contentList) {
                    if (!TextUtils.isEmpty(content.text)) {
                        if (content.ellipsis) {
                            content.text = content.text.substring(0, ellipseLength).trim();
                            content.text += "...";
                            break;
                        }
                    }
                }
            }
        }
        // Appends each segment and colors it with its own color if set, else defaultColor, else
        // white. Null text is appended as an empty string, so its span covers nothing.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        CharacterStyle what;
        for (PushMessagesDataResult.PushMessageItemContent content : contentList) {
            int start = builder.length();
            builder.append(content.text != null ? content.text : "");
            int end = builder.length();
            if (!TextUtils.isEmpty(content.color)) {
                int color = resolveColor(content.color);
                what = new ForegroundColorSpan(color);
            } else if (!TextUtils.isEmpty(defaultColor)) {
                int color = resolveColor(defaultColor);
                what = new ForegroundColorSpan(color);
            } else what = new ForegroundColorSpan(Color.WHITE);
            builder.setSpan(what, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        messageText.setText(builder);
    }

    private int resolveColor(String color) {
        // Adds the '#' when it is absent, so "ff0000" becomes "#ff0000".
        String c = color.contains("#") ? color : ("#" + color);
        return parseColor(c);
    }

    /**
     * Accepts 7 chars (#RRGGBB), which gets full alpha, or 9 chars (#AARRGGBB), which is used as
     * is. Other lengths throw, non-hex digits make Long.parseLong throw, and a string without a
     * leading '#' returns -1, which is opaque white. For example, "#ff0000" becomes 0xff0000 |
     * 0xff000000 = 0xffff0000.
     */
    public static int parseColor(String colorString) {
        if (colorString.charAt(0) == '#') {
            // Use a long to avoid rollovers on #ffXXXXXX
            long color = Long.parseLong(colorString.substring(1), 16);
            if (colorString.length() == 7) {
                // Set the alpha value
                color |= 0x00000000ff000000;
            } else if (colorString.length() != 9) {
                throw new IllegalArgumentException("Unknown color");
            }
            return (int) color;
        }
        return -1;
    }

    /**
     * Reads the row's own tag, which the caller sets to the message item. It does nothing if the
     * tag is not an item or no listener is set.
     */
    private OnClickListener contentClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            if (obj != null && obj instanceof PushMessagesDataResult.PushMessageItem) {
                PushMessagesDataResult.PushMessageItem item = (PushMessagesDataResult.PushMessageItem) obj;
                if (clickListener != null) clickListener.onItemClick(item);
            }
        }
    };

    /**
     * The icon carries the item as its tag only when setIcon chose the close icon, so other icons
     * never reach this listener.
     */
    private OnClickListener closeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            if (obj != null && obj instanceof PushMessagesDataResult.PushMessageItem) {
                PushMessagesDataResult.PushMessageItem item = (PushMessagesDataResult.PushMessageItem) obj;
                if (closeListener != null) closeListener.onItemClose(item);
            }
        }
    };
}
