// Stand-in for the mediation SDK's native ad icon view (a plain frame: no icon fetched).
package com.mitavio.sdk.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdIconView extends FrameLayout {
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
