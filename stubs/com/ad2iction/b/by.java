// Stand-in for the Ad2iction SDK's native-ad view binder builder, under the short name its caller uses: the app's row
// layout and the ids of its title, text, main image, icon and call-to-action views; a() builds it.
package com.ad2iction.b;

public class by {
    final int layoutId;
    int titleId;
    int textId;
    int mainImageId;
    int iconImageId;
    int callToActionId;

    public by(int layoutId) {
        this.layoutId = layoutId;
    }

    public by a(int titleId) {
        this.titleId = titleId;
        return this;
    }

    public by b(int textId) {
        this.textId = textId;
        return this;
    }

    public by c(int callToActionId) {
        this.callToActionId = callToActionId;
        return this;
    }

    public by d(int mainImageId) {
        this.mainImageId = mainImageId;
        return this;
    }

    public by e(int iconImageId) {
        this.iconImageId = iconImageId;
        return this;
    }

    public by a() {
        return this;
    }
}
