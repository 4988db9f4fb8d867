package com.bravovio.emojikeyboard.data.image;

import android.widget.ImageView;

/**
 * Shows an emoji's picture from its source string (EmojiModel.iconUri) in a view.
 */
public interface ImageLoader {
    void display(String resData, ImageView target);
}
