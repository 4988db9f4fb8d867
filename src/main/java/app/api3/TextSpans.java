/*
 * Builds styled text in which a number stands out: the number gets one resource color, 1.4x size
 * and bold, and the rest of the text gets a second resource color. Two builders format a string
 * resource and need the number's start offset. The other two place the number first, followed by a
 * space and a label.
 */
package app.api3;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.bravovio.comic.base.res.R;

/**
 * Span utilities
 */

public abstract class TextSpans {
    /**
     * Formats the string resource text with countStr as its argument. startCount must be the index
     * where countStr lands in that result, because the highlight covers startCount to startCount
     * plus countStr.length(), and a range past the end makes setSpan throw
     * IndexOutOfBoundsException. Example: "Read %1$s times" with "42" gives "Read 42 times" and
     * needs startCount 5, which styles characters 5 to 7.
     */
    public static SpannableStringBuilder buildHighlightedText(Context c, int startCount, String countStr, int text) {
        String res = c.getString(text, countStr);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(res);
        // The base color covers the whole text, and the count range then gets its own color span
        // on top of it.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(c.getResources().getColor(R.color.colorRef13)), 0, spannableStringBuilder.toString().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(c.getResources().getColor(R.color.colorRef9)), startCount, startCount + countStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new RelativeSizeSpan(1.4f), startCount, startCount + countStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), startCount, startCount + countStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Builds exactly the same spans as buildHighlightedText, with the same startCount
     * precondition.
     */
    public static SpannableStringBuilder buildHighlightedTitle(Context c, int startCount, String countStr, int text) {
        String res = c.getString(text, countStr);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(res);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(c.getResources().getColor(R.color.colorRef13)), 0, spannableStringBuilder.toString().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(c.getResources().getColor(R.color.colorRef9)), startCount, startCount + countStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new RelativeSizeSpan(1.4f), startCount, startCount + countStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), startCount, startCount + countStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Example: count 5 with a label reading "chapters" gives "5 chapters" with "5" highlighted.
     */
    public static SpannableStringBuilder buildCountText(Context c, int count, int text) {
        return buildNumberWithLabel(c, String.valueOf(count), text);
    }

    /**
     * The number always comes first, so its spans start at 0 and no offset is needed; trimmed is
     * inserted exactly as passed.
     */
    public static SpannableStringBuilder buildNumberWithLabel(Context c, String trimmed, int label) {
        StringBuilder sb = new StringBuilder();
        sb.append(trimmed);
        sb.append(" ");
        sb.append(c.getResources().getString(label));

        SpannableStringBuilder sp = new SpannableStringBuilder(sb.toString());
        sp.setSpan(new ForegroundColorSpan(c.getResources().getColor(R.color
                .colorRef9)), 0, trimmed.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sp.setSpan(new RelativeSizeSpan(1.4f), 0, trimmed.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sp.setSpan(new StyleSpan(Typeface.BOLD), 0, trimmed.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Example: "12" plus the label "chapters" gives "12 chapters"; the number spans cover 0 to
        // 2, and this color covers 2 to 11, including the separating space.
        sp.setSpan(new ForegroundColorSpan(c.getResources().getColor(R.color
                .colorRef13)), trimmed.length(), sb.toString().length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        return sp;
    }
}
