// Stand-in for the Hami Pass carrier sign-in SDK: the listener the app hands it.
package com.bravovio.hamipass;

public interface HamipassListener {
    void onSuccess(String subNo);

    void onFailed(int errorCode, String message);
}
