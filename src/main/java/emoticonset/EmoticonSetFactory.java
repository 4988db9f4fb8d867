package emoticonset;

import com.bravovio.emojikeyboard.data.bean.EmojiModel;
import com.bravovio.emojikeyboard.data.bean.EmoticonSetEntity;

import java.util.Map;
import java.util.TreeMap;

/**
 * Makes one tab of the comment input's emoji panel from its emoji texts (drawable id to the emoji's word).
 */
public final class EmoticonSetFactory {
    private EmoticonSetFactory() {
    }

    /** The set named {@code name}: each emoji's picture by its drawable id, and its word in brackets as the text it puts in. */
    public static EmoticonSetEntity create(String name, Map<Integer, String> emojiTexts) {
        EmoticonSetEntity set = new EmoticonSetEntity();
        set.name = name;
        for (Map.Entry<Integer, String> emoji : new TreeMap<>(emojiTexts).entrySet()) {
            EmojiModel model = new EmojiModel();
            model.iconUri = String.valueOf(emoji.getKey());
            model.content = "[" + emoji.getValue() + "]";
            set.emojiModels.add(model);
        }
        set.setIconUri = set.emojiModels.isEmpty() ? null : set.emojiModels.get(0).iconUri;
        return set;
    }
}
