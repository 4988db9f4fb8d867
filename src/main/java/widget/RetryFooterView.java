package widget;

import android.content.Context;

/**
 * A list's last row after a failed load: its text asks for a tap, and the list's listener loads again.
 */
public class RetryFooterView extends LoadingFooterView {
    public RetryFooterView(Context context) {
        super(context);
        setClickable(true);
    }
}
