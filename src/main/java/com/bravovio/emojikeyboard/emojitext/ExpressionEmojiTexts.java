/*
 * Maps each expression emoji drawable id to its caption, filled once when the class first loads,
 * with emoji_dont_understand as the default id.
 */
package com.bravovio.emojikeyboard.emojitext;

import com.bravovio.emojikeyboard.R;

import java.util.HashMap;

public class ExpressionEmojiTexts {
    public static HashMap<Integer,String> emojiTexts = new HashMap<>();
    static {
        emojiTexts.put(R.drawable.emoji_dont_understand,"不懂");
        emojiTexts.put(R.drawable.emoji_crying,"大哭");
        emojiTexts.put(R.drawable.emoji_happy,"開心");
        emojiTexts.put(R.drawable.emoji_angry,"生氣2");
        emojiTexts.put(R.drawable.emoji_anthomaniac,"花痴");
        emojiTexts.put(R.drawable.emoji_fear,"驚恐2");
        emojiTexts.put(R.drawable.emoji_bored,"無聊");
        emojiTexts.put(R.drawable.emoji_hi,"HI");
    }
    /**
     * The default is one of the keys put above; captions are used exactly as written, digits
     * included.
     */
    public static final int defaultEmojiId = R.drawable.emoji_dont_understand;

}
