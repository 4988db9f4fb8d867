// Stand-in for the Facebook SDK's activity-result router: the stand-in dialogs answer at once, so
// no activity result is ever theirs.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
