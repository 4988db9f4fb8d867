package app.page;

import android.os.Bundle;

/**
 * A dock tab that takes the arguments of a deep link opened while it is already shown.
 */
public interface RouteArgsReceiver {
    void receiveArgs(Bundle args);
}
