/*
 * Maps each bundled emoji drawable id to its Traditional Chinese caption, filled once when the
 * class first loads, and names emoji_lovey as the default.
 */
package com.bravovio.emojikeyboard.emojitext;

import com.bravovio.emojikeyboard.R;

import java.util.HashMap;

public class ChineseEmojiTexts {
    public static HashMap<Integer,String> emojiTexts = new HashMap<>();
    static {
        emojiTexts.put(R.drawable.emoji_lovey,"愛你");
        emojiTexts.put(R.drawable.emoji_kneel,"給跪");
        emojiTexts.put(R.drawable.emoji_memeda,"麼麼噠");
        emojiTexts.put(R.drawable.emoji_thx,"謝謝");
        emojiTexts.put(R.drawable.emoji_good,"好的");
        emojiTexts.put(R.drawable.emoji_cry,"哭");
        emojiTexts.put(R.drawable.emoji_interesting,"因缺思廳");
        emojiTexts.put(R.drawable.emoji_ok,"OK");
    }
    /**
     * The default is one of the keys put above, so it has a caption unless the public map is
     * altered.
     */
    public static final int defaultEmojiId = R.drawable.emoji_lovey;
}
