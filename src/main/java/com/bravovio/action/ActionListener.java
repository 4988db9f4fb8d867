package com.bravovio.action;

import android.content.Context;
import android.os.Bundle;

/**
 * What an action of the old action router tells while it runs (the community module's
 * LoadingDialogHandler shows a progress dialog between the two): it has started, and it has
 * finished, each with the arguments it was given.
 */
public interface ActionListener {
    void onStart(Context context, Bundle args);

    void onFinish(Context context, Bundle args);
}
