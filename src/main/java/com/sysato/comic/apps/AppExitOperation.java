/*
 * One-method contract that BaseDialogActivity fetches from RouterFacade to exit from an Activity.
 */
package com.sysato.comic.apps;

import android.app.Activity;

public interface AppExitOperation {

    void exit(Activity activity);

}
