// Stand-in for the Vungle SDK's player screen (see com.vungle.warren.Vungle): a plain placeholder
// video (adstub.AdPanel); Close ends the ad and the screen.
package com.vungle.warren.ui;

import android.app.Activity;
import android.os.Bundle;

import com.vungle.warren.Vungle;

import adstub.AdPanel;

public class VungleActivity extends Activity {
    public static final String EXTRA_PLACEMENT = "placement";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String placementId = getIntent().getStringExtra(EXTRA_PLACEMENT);
        final boolean[] clicked = {false};
        AdPanel.show(this, "video " + placementId, true, new AdPanel.Events() {
            @Override
            public void clicked() {
                clicked[0] = true;
            }

            @Override
            public void closed(boolean ended) {
                finish();
                Vungle.onPlayerEvent(placementId, false, ended, clicked[0]);
            }
        });
        Vungle.onPlayerEvent(placementId, true, false, false);
    }
}
