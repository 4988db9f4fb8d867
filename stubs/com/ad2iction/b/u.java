// Stand-in for the Ad2iction SDK's native-ad renderer, under the short name its caller uses: draws a plain placeholder
// ad into the app's row layout (title, text and call to action; no images fetched).
package com.ad2iction.b;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class u {
    private final by binder;

    public u(by binder) {
        this.binder = binder;
    }

    View render(ViewGroup parent, String unitId) {
        View row = LayoutInflater.from(parent.getContext()).inflate(binder.layoutId, parent, false);
        setText(row, binder.titleId, "Ad: native " + unitId);
        setText(row, binder.textId, "Sponsored");
        setText(row, binder.callToActionId, "Open");
        return row;
    }

    private static void setText(View row, int id, String text) {
        View view = row.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }
}
