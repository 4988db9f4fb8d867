/*
 * Carries a status code, the body's length and an open stream for reading the body.
 */
package com.bravovio.web;

import java.io.InputStream;

/**
 * A response whose body is read as a stream.
 */
public class HttpStreamResponse {
    public final int code;
    public final long contentLength;
    public final InputStream inputStream;

    public HttpStreamResponse(int code, long contentLength, InputStream inputStream) {
        this.code = code;
        this.contentLength = contentLength;
        this.inputStream = inputStream;
    }

    /**
     * Only codes 200 through 299 count as success.
     */
    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }
}
