/*
 * Callback contract for a floating button click carrying a Bundle, plus activity lifecycle
 * notifications and an audio stop request.
 */
package app.activity;

import android.app.Activity;
import android.os.Bundle;

public interface FloatBtnListener {
    void floatBtnClick(Bundle bundle);

    void onActivityStopped();

    void stopAudio();

    void onActivityStarted();

    void onActivityDestroyed();

    void onActivityCreated(Activity activity);
}
