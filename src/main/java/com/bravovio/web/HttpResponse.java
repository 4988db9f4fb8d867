package com.bravovio.web;

/**
 * A response: status code, body as text or raw bytes, and headers as name, value pairs.
 */
public class HttpResponse {
    public final int code;
    public final String body;
    public final byte[] rawData;
    public final String[] headers;

    public HttpResponse(int code, String body, String[] headers) {
        this.code = code;
        this.body = body;
        this.rawData = null;
        this.headers = headers;
    }

    public HttpResponse(int code, byte[] rawData, String[] headers) {
        this.code = code;
        this.body = null;
        this.rawData = rawData;
        this.headers = headers;
    }

    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }
}
