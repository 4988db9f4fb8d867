/*
 * filter scans the whole editable text again on each call. For every bracketed word, it looks the
 * word up in the two emoji text maps. When the word is found, an ImageSpan of that emoji's
 * drawable is laid over the brackets and the word. The call's text, start, before and after
 * arguments are not read.
 */
package watcher;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.bravovio.emojikeyboard.data.image.DefaultImageLoader;
import com.bravovio.emojikeyboard.emojitext.ChineseEmojiTexts;
import com.bravovio.emojikeyboard.emojitext.ExpressionEmojiTexts;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A filter of the emoji input ({@code EmoticonsEditText.emoticonFilters}): each emoji text in brackets, such as
 * "[OK]", shows as its picture, the text itself staying what is sent.
 */
public class EmoticonTextWatcher {
    /**
     * Matches '[', one or more characters that are not brackets, and ']'; group 1 is the word, so
     * "[[OK]" matches only its "[OK]".
     */
    private static final Pattern EMOJI_TEXT = Pattern.compile("\\[([^\\[\\]]+)]");

    public void filter(EditText editText, CharSequence text, int start, int before, int after) {
        Editable editable = editText.getText();
        Matcher matcher = EMOJI_TEXT.matcher(editable);
        while (matcher.find()) {
            Integer drawableId = drawableOf(matcher.group(1));
            // A range that already holds an ImageSpan is skipped, so repeated calls do not stack
            // spans.
            if (drawableId == null || editable.getSpans(matcher.start(), matcher.end(), ImageSpan.class).length > 0) {
                continue;
            }
            Drawable drawable = DefaultImageLoader.loadDrawable(String.valueOf(drawableId), editText.getContext());
            int size = Math.round(editText.getTextSize() * 1.5f);
            drawable.setBounds(0, 0, size, size);
            editable.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static Integer drawableOf(String word) {
        // Expression texts are searched before the Chinese ones, and the first entry whose value
        // equals the word gives the key.
        for (Map<Integer, String> texts : java.util.Arrays.asList(ExpressionEmojiTexts.emojiTexts, ChineseEmojiTexts.emojiTexts)) {
            for (Map.Entry<Integer, String> emoji : texts.entrySet()) {
                if (emoji.getValue().equals(word)) {
                    return emoji.getKey();
                }
            }
        }
        return null;
    }
}
