/*
 * A horizontal bar widget that shows a single-line coloured message and a trailing icon.
 * setSegments measures the text segments against the screen width, less the padding and the
 * current icon. If they are too wide, it cuts the first ellipsizable segment with "...". It then
 * colours each segment with its own colour, the default colour, or white. Tapping the bar forwards
 * the bar's own MessageItem tag to the click listener. setIcon turns the icon into a close button
 * only for closeable messages that have no click URL.
 */
package notice;

import app.notice.ApiResponse.MessageItem;
import app.notice.ApiResponse.StyledText;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.push.PushClickListener;
import app.push.PushCloseListener;

import com.bravovio.comic.base.res.R;

import java.util.ArrayList;

public class NoticeBar extends LinearLayout {

	private TextView messageView;

	private ImageView iconView;

	/**
	 * Room for text, in pixels: the screen width minus three paddings (the message's two sides and
	 * the icon's right side). It is computed once in the constructor.
	 */
	private int textWidth;

	private PushClickListener clickListener;

	private PushCloseListener closeListener;

	/**
	 * Registered on the bar itself, so it reads the bar's tag and ignores a null tag or one that
	 * is not a MessageItem.
	 */
	private OnClickListener rowClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag != null && tag instanceof MessageItem) {
				MessageItem msg = (MessageItem) tag;
				if (clickListener != null) {
					clickListener.onClick(msg);
				}
			}
		}

	};

	/**
	 * Attached to the icon only by setIcon for closeable messages, which also tags the icon with
	 * that message.
	 */
	private OnClickListener iconClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag != null && tag instanceof MessageItem) {
				MessageItem msg = (MessageItem) tag;
				if (closeListener != null) {
					closeListener.onClose(msg);
				}
			}
		}
	};

	public NoticeBar(Context context) {
		this(context, null);
	}

	@SuppressWarnings("deprecation")
	public NoticeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setOnClickListener(rowClickListener);
		int paddingSize = (int) context.getResources().getDimension(
				R.dimen.notice_padding);
		messageView = new TextView(context);
		messageView.setSingleLine();
		messageView.setPadding(paddingSize, paddingSize, paddingSize,
				paddingSize);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
				.getResources().getDimension(R.dimen.notice_text_size));
		messageView.setTextColor(context.getResources().getColor(
				R.color.notice_text));
		addView(messageView);
		((LayoutParams) messageView.getLayoutParams()).weight = 9;

		iconView = new ImageView(context);
		iconView.setPadding(0, paddingSize, paddingSize, paddingSize);
		addView(iconView);
		((LayoutParams) iconView.getLayoutParams()).weight = 1;
		// For example, a 1080 px wide screen with 16 px padding leaves 1080 - 48 = 1032 px.
		textWidth = getResources().getDisplayMetrics().widthPixels
				- paddingSize * 3;
	}

	// parse a color string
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
		return 0xFFFFFFFF;
	}

	private int parseColorWithHash(String colorString) {
		// Only adds '#' when there is none anywhere, so "336699" parses as "#336699". A '#' placed
		// elsewhere falls through to parseColor's white result.
		if (!colorString.contains("#")) {
			return parseColor("#" + colorString);
		}
		return parseColor(colorString);
	}

	/**
	 * Works on copies of the segments, so cutting text never changes the caller's array.
	 */
	public void setSegments(StyledText[] segments, String defaultColor) {
		Drawable iconDrawable = iconView.getDrawable();
		// This local copy is narrowed by the icon's width, so the icon set by setIcon before this
		// call shrinks the room.
		int textWidth = this.textWidth;
		if (iconDrawable != null) {
			textWidth -= iconDrawable.getIntrinsicWidth();
		}
		ArrayList<StyledText> list = new ArrayList<StyledText>();
		for (StyledText s : segments) {
			StyledText ss = new StyledText();
			ss.text = s.text;
			ss.color = s.color;
			ss.ellipsize = s.ellipsize;
			list.add(ss);
		}
		// Adds up the measured bound widths of all non-empty segments to decide whether anything
		// needs cutting.
		int drawWidth = 0;
		for (StyledText s : list) {
			if (!TextUtils.isEmpty(s.text)) {
				Rect bounds = new Rect();
				Paint textPaint = messageView.getPaint();
				textPaint.getTextBounds(s.text, 0, s.text.length(), bounds);
				drawWidth += bounds.width();
			}
		}

		// cut with '...' if the width is too long
		if (drawWidth > textWidth) {
			Paint textPaint = messageView.getPaint();
			Rect bounds = new Rect();
			textPaint.getTextBounds("...", 0, "...".length(), bounds);
			// This starts as the room left after "..." and then loses the width of every segment
			// except the first ellipsizable one. What remains is the space that segment may fill.
			int supportWidth = textWidth - bounds.width();
			int shorten = 0;
			String text = null;
			for (StyledText s : list) {
				if (!TextUtils.isEmpty(s.text)) {
					if (s.ellipsize && text == null) {
						bounds = new Rect();
						textPaint.getTextBounds(s.text, 0, s.text.length(), bounds);
						shorten = bounds.width();
						text = s.text;
					} else {
						bounds = new Rect();
						textPaint.getTextBounds(s.text, 0, s.text.length(), bounds);
						supportWidth -= bounds.width();
					}
				}
			}
			if (shorten > 0 && !TextUtils.isEmpty(text)) {
				// Estimates a character count in proportion to width. For example, 300 px of room
				// for a 40-character text that measures 600 px keeps 300 * 40 / 600 = 20
				// characters.
				int supportCharLen = supportWidth * text.length() / shorten;
				for (StyledText s : list) {
					// Picks the same segment that was measured above: the first non-empty segment
					// marked ellipsize.
					if (!TextUtils.isEmpty(s.text) && s.ellipsize) {
						try {
							// If the estimate is negative or longer than the text, substring
							// throws, the catch swallows it, and the segment stays uncut.
							s.text = s.text.substring(0, supportCharLen).trim();
							s.text += "...";
						} catch (Exception e) {
						}
						break;
					}
				}
			}
		}
		SpannableStringBuilder sb = new SpannableStringBuilder();
		for (StyledText s : list) {
			// Each segment gets a span covering exactly its own character range in the builder.
			int start = sb.length();
			sb.append(s.text);
			int end = sb.length();
			ForegroundColorSpan span = null;
			if (!TextUtils.isEmpty(s.color)) {
				int color = parseColorWithHash(s.color);
				span = new ForegroundColorSpan(color);
			} else if (!TextUtils.isEmpty(defaultColor)) {
				int color = parseColorWithHash(defaultColor);
				span = new ForegroundColorSpan(color);
			} else {
				// Falls back to opaque white, the same value parseColor returns for strings
				// without '#'.
				span = new ForegroundColorSpan(0xFFFFFFFF);
			}
			sb.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		messageView.setText(sb);
	}

	public void setBgColor(String c) {
		// A null or empty colour leaves the current background unchanged.
		if (!TextUtils.isEmpty(c)) {
			setBackgroundColor(parseColorWithHash(c));
		}
	}

	public void setClickListener(PushClickListener l) {
		clickListener = l;
	}

	public void setCloseListener(PushCloseListener l) {
		closeListener = l;
	}

	/**
	 * A click URL takes priority and shows an arrow with no icon listener. A message with neither
	 * a URL nor the closeable flag leaves the icon as it was.
	 */
	public void setIcon(MessageItem msg) {
		if (!TextUtils.isEmpty(msg.clickUrl)) {
			iconView.setImageResource(R.drawable.ic_notice_arrow);
			iconView.setTag(null);
			iconView.setOnClickListener(null);
		} else if (msg.closeable) {
			iconView.setImageResource(R.drawable.ic_notice_close);
			iconView.setTag(msg);
			iconView.setOnClickListener(iconClickListener);
		}
	}

	public void setMessage(String msg) {
		messageView.setText(msg);
	}

}
