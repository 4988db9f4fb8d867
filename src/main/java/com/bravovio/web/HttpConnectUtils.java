/*
 * Holds process-wide default headers and query parameters and applies them to each request sent
 * through the transport. The setters add a default, or remove it when the value is null or empty.
 * HttpRequest appends getDefaultQuery to its own query. connect, connectStream and download each
 * send a copy that has the default headers first and the request's own headers after them, so the
 * caller's header list is left as it was. Both maps are read and written under the class lock.
 */
package com.bravovio.web;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends requests through the transport, adding the process-wide default headers and query that
 * the application sets up at start.
 */
public final class HttpConnectUtils {
    /**
     * Insertion-ordered, so defaults go out in the order they were first added, and a repeated
     * name replaces its value in place.
     */
    private static final Map<String, String> defaultHeaders = new LinkedHashMap<>();
    private static final Map<String, String> defaultQueries = new LinkedHashMap<>();

    private HttpConnectUtils() {
    }

    public static synchronized void addDefaultHeader(String name, String value) {
        if (TextUtils.isEmpty(value)) {
            defaultHeaders.remove(name);
        } else {
            defaultHeaders.put(name, value);
        }
    }

    public static synchronized void addDefaultQuery(String name, String value) {
        if (TextUtils.isEmpty(value)) {
            defaultQueries.remove(name);
        } else {
            defaultQueries.put(name, value);
        }
    }

    /**
     * Keys and values are URI-encoded and joined with '&': {a=1, b=x y} gives "a=1&b=x%20y", and
     * an empty map gives an empty string.
     */
    static synchronized String getDefaultQuery() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : defaultQueries.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
        }
        return sb.toString();
    }

    private static HttpRequest withDefaults(HttpRequest request) {
        // The copy shares the original's header chain, and addHeader appends to the last node.
        // Without this reset, adding the defaults would alter the caller's request.
        HttpRequest copy = new HttpRequest(request);
        copy.headers = null;
        synchronized (HttpConnectUtils.class) {
            for (Map.Entry<String, String> entry : defaultHeaders.entrySet()) {
                copy.addHeader(entry.getKey(), entry.getValue());
            }
        }
        // The request's headers follow the defaults, and addHeader does not merge names, so a
        // header with the same name as a default is sent as well, not in its place.
        for (HttpRequest.Header header = request.headers; header != null; header = header.next) {
            copy.addHeader(header.name, header.value);
        }
        return copy;
    }

    /** The response, or null when the host could not be reached. */
    public static HttpResponse connect(HttpRequest request) {
        if (request == null) {
            return null;
        }
        return OkHttpTransport.getInstance().execute(withDefaults(request));
    }

    public static HttpStreamResponse connectStream(HttpRequest request) {
        if (request == null) {
            return null;
        }
        return OkHttpTransport.getInstance().openStreamResponse(withDefaults(request));
    }

    /** Downloads into partialFile (resuming it) and renames it to targetFile when complete. */
    public static boolean download(HttpRequest request, File targetFile, File partialFile) {
        if (request == null) {
            return false;
        }
        return OkHttpTransport.getInstance().downloadFile(withDefaults(request), targetFile, partialFile);
    }
}
