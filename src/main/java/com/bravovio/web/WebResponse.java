package com.bravovio.web;

import android.os.Bundle;

/**
 * What a fetch hands to its {@link ResponseCallback}: the caller's request code and extras, the
 * result (or the list of items gathered so far for a paged result) and its paging state.
 */
public class WebResponse {
    public final int code;
    public final int requestCode;
    public final Bundle extras;
    public final Bundle params;
    public final boolean hasMore;
    public final int totalCount;
    public final Object extraData;
    public final Object result;
    public final Object data;

    public WebResponse(int code, Bundle extras, boolean hasMore, int totalCount, Object extraData, Object result) {
        this.code = code;
        this.requestCode = code;
        this.extras = extras;
        this.params = extras;
        this.hasMore = hasMore;
        this.totalCount = totalCount;
        this.extraData = extraData;
        this.result = result;
        this.data = result;
    }
}
