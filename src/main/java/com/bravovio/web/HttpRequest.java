package com.bravovio.web;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import com.bravovio.util.SecurityUtils;

/**
 * One HTTP request: its URL, query, headers and body, and how WebTasks fetches and caches it.
 * The query is kept apart from the URL, so the cache key and paging see the request as built.
 */
public class HttpRequest {
    /** One header; headers form a list through next. */
    public static class Header {
        public String name;
        public String value;
        public Header next;

        Header(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /** One part of a multipart form: a value or a file. */
    public static class FormPart {
        public String name;
        public String value;
        public File file;
        public String contentType;
    }

    public String url;
    public String method = "GET";
    private final StringBuilder query = new StringBuilder();
    public Header headers;
    public ArrayList parts;
    public byte[] data;
    public int dataOffset;
    public int dataLength;
    public String bodyString;
    /** Seconds; 0 or less uses the transport's defaults. */
    public int timeout;
    public boolean followRedirects = true;
    public boolean retryOnSslError;

    public boolean forceRefresh;
    public boolean loadMore;
    public boolean singleTask;
    public boolean usePriorHosts = true;
    public boolean preferHttps;
    private boolean rawData;

    public HttpRequest(String url) {
        this.url = url;
    }

    /** A copy for one attempt: its own URL, the same query, headers and body. */
    public HttpRequest(HttpRequest other) {
        url = other.url;
        method = other.method;
        query.append(other.query);
        headers = other.headers;
        parts = other.parts;
        data = other.data;
        dataOffset = other.dataOffset;
        dataLength = other.dataLength;
        bodyString = other.bodyString;
        timeout = other.timeout;
        followRedirects = other.followRedirects;
        retryOnSslError = other.retryOnSslError;
        forceRefresh = other.forceRefresh;
        loadMore = other.loadMore;
        singleTask = other.singleTask;
        usePriorHosts = other.usePriorHosts;
        preferHttps = other.preferHttps;
        rawData = other.rawData;
    }

    /** A request that is sent as GET, or as POST once a body is set. */
    public static HttpRequest create(String url) {
        return new HttpRequest(url);
    }

    public static HttpRequest get(String url) {
        return new HttpRequest(url);
    }

    public static HttpRequest post(String url) {
        HttpRequest request = new HttpRequest(url);
        request.method = "POST";
        return request;
    }

    public HttpRequest addQuery(String name, Object value) {
        if (TextUtils.isEmpty(name) || value == null) {
            return this;
        }
        if (query.length() > 0) {
            query.append('&');
        }
        query.append(Uri.encode(name)).append('=').append(Uri.encode(String.valueOf(value)));
        return this;
    }

    public HttpRequest addHeader(String name, String value) {
        Header header = new Header(name, value);
        if (headers == null) {
            headers = header;
        } else {
            Header last = headers;
            while (last.next != null) {
                last = last.next;
            }
            last.next = header;
        }
        return this;
    }

    public HttpRequest setBody(byte[] body) {
        data = body;
        method = "POST";
        return this;
    }

    public HttpRequest setBody(String body) {
        bodyString = body;
        method = "POST";
        return this;
    }

    /** Adds "sign", computed over the URL and the query as it stands. */
    public HttpRequest addSignQuery() {
        return addQuery("sign", SecurityUtils.createSign(url, getQuery()));
    }

    public HttpRequest setSupportHttps(boolean supportHttps) {
        preferHttps = supportHttps;
        return this;
    }

    public HttpRequest setRefresh(boolean refresh) {
        forceRefresh = refresh;
        return this;
    }

    public HttpRequest setGetMore(boolean getMore) {
        loadMore = getMore;
        return this;
    }

    public HttpRequest setSerialProcess(boolean serial) {
        singleTask = serial;
        return this;
    }

    public HttpRequest setTimeout(int seconds) {
        timeout = seconds;
        return this;
    }

    public HttpRequest setRawData(boolean raw) {
        rawData = raw;
        return this;
    }

    public boolean isRawData() {
        return rawData;
    }

    /** The query with the process-wide default query after it. */
    public String getQuery() {
        String defaults = HttpConnectUtils.getDefaultQuery();
        if (query.length() == 0) {
            return defaults;
        }
        return defaults.isEmpty() ? query.toString() : query + "&" + defaults;
    }

    /** The full URL; a POST request sends its query in the body instead. Without a URL there is none (null). */
    public String getUriStr() {
        String q = getQuery();
        if (url == null || q.isEmpty() || "POST".equals(method)) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + q;
    }

    /** The cache key: method, URL, the request's own query and its body (posts of other bodies are other requests). */
    public String getUriKey() {
        return method + " " + url + "?" + query + (data != null ? " " + Arrays.hashCode(data) : "")
                + (bodyString != null ? " " + bodyString.hashCode() : "");
    }
}
