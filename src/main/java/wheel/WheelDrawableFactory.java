/*
 * Picks the wheel background drawable for a skin: Common and Holo get their own drawables, and any
 * other skin gets the plain one-color background.
 */
package wheel;

import android.graphics.drawable.Drawable;

import com.sysato.comic.view.wheelview.widget.WheelView;

public abstract class WheelDrawableFactory {
    public static Drawable createDrawable(WheelView.Skin type, int width, int height,
                                          WheelView.WheelViewStyle config, int visibleItems, int itemHeight) {
        // equals is called on type, so a null skin throws NullPointerException.
        if (type.equals(WheelView.Skin.Common))
            return new CommonWheelDrawable(width, height, config, visibleItems, itemHeight);
        if (type.equals(WheelView.Skin.Holo))
            return new HoloWheelDrawable(width, height, config, visibleItems, itemHeight);

        return new WheelDrawable(width, height, config);
    }
}
