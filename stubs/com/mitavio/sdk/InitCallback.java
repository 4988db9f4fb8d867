// Stand-in for the mediation SDK's init callback.
package com.mitavio.sdk;

import com.mitavio.sdk.utils.error.Error;

public interface InitCallback {
    void onSuccess();

    void onError(Error error);
}
