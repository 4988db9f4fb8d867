package com.bravovio.web;

/**
 * Defines the callback interface for {@link WebResponse}.
 */
public interface ResponseCallback {
    /**
     * This method is called when an asynchronous request has processed
     * the data from internet. The {@link WebResponse} object is used
     * to store the processed result.
     *
     * @param response the data return from internet
     */
    void onResponse(WebResponse response);
}
