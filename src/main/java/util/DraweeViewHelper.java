package util;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/** Sets up a user's picture view: the picture shows as a circle. */
public final class DraweeViewHelper {
    private DraweeViewHelper() {
    }

    public static void setup(SimpleDraweeView view) {
        view.getHierarchy().setRoundingParams(RoundingParams.asCircle());
    }
}
