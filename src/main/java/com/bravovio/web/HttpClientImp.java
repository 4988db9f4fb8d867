/*
 * Turns an HttpRequest into an Apache HttpClient GET or POST, runs it, and hands back the result
 * as a string response, a file on disk or a raw stream. Each public call builds a fresh client
 * with its own connection manager from the request's timeout, so no connection is shared between
 * calls; the class itself holds no request state. connect and download shut that manager down in
 * finally, while getConnectStream leaves it running so the returned stream stays readable. Only
 * 200 (and 206 for download) count as success; any other status or an IO error gives null or
 * false.
 */
package com.bravovio.web;

import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.a.a.a.a.a.b_2;
import org.a.a.a.a.a.e;
import org.a.a.a.a.h;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpClientImp implements Connector {
    private static final String TAG = HttpClientImp.class.getCanonicalName();
    private final static boolean DEBUG = false;

    private static HttpClientImp sConnector = null;

    /**
     * Private so instances come only from getInstance.
     */
    private HttpClientImp() {
    }

    //创建HttpClient
    private static DefaultHttpClient createHttpClient(int timeout, boolean isRedirect) {
        // Registers plain http on port 80 and https on 443 with the default socket factories; no
        // other scheme is registered with this client.
        SchemeRegistry registry = new SchemeRegistry();

        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        BasicHttpParams params = new BasicHttpParams();
        // Stale checking is off; each client serves a single request before being dropped.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);

        // Timeout is in seconds and sets both the connect and read limits: 10 gives 10000 ms each,
        // while 0 or less falls back to 5000 ms to connect and 20000 ms between packets.
        if (timeout > 0) {
            HttpConnectionParams.setConnectionTimeout(params, timeout * 1000);
            HttpConnectionParams.setSoTimeout(params, timeout * 1000);
        } else {
            HttpConnectionParams.setConnectionTimeout(params, 5000);   //连接超时时间
            HttpConnectionParams.setSoTimeout(params, 20000);        //数据包的间隔超时时间
        }
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        // Redirects are followed only when isRedirect is false; download and getConnectStream
        // always pass false, so they follow redirects.
        HttpClientParams.setRedirecting(params, !isRedirect);

        // One thread-safe manager per client; connect and download release it with shutdown().
        ThreadSafeClientConnManager mgr = new ThreadSafeClientConnManager(params, registry);

        DefaultHttpClient httpClient = new DefaultHttpClient(mgr, params);

        return httpClient;
    }

    //创建HttpRequest
    private static HttpRequestBase createHttpRequest(HttpRequest request) {
        // A null request or an empty URI string yields null, which each public method turns into
        // its failure result.
        if (request != null && !TextUtils.isEmpty(request.getUriStr())) {
            HttpRequestBase httpRequest = null;

            // POST is matched case-insensitively; any other method, including null, becomes a GET.
            if ("POST".equalsIgnoreCase(request.method)) {
                httpRequest = new HttpPost(request.getUriStr());
            } else {
                httpRequest = new HttpGet(request.getUriStr());
            }

            // With no header list, a keep-alive Connection header and a fixed User-Agent are sent;
            // a given list replaces both and is walked through its next links in order.
            if (request.headers == null) {
                httpRequest.addHeader("Connection", "keep-alive");
                httpRequest.addHeader("User-Agent", "stagefright/1.2 (Linux;Android 4.4.2)");
            } else {
                HttpValue headers = request.headers;
                while (headers != null) {
                    httpRequest.addHeader(headers.key, headers.value);
                    headers = headers.next;
                }
            }

            // Only a POST gets a body, chosen by first match: multipart parts, then raw bodyData,
            // then the body string, then the query string.
            if (httpRequest instanceof HttpPost) {
                HttpEntity entity = null;
                HttpPost post = (HttpPost) httpRequest;
                if (request.multiPartList != null) {
                    // 如果存在有set file请求方式
                    h mutipartEntity = new h();
                    // Null parts are skipped; a part without a file is added from its value's
                    // bytes and its name, and a part with a file from the file itself.
                    for (HttpRequest$MultiPart part : request.multiPartList) {
                        if (part != null) {
                            if (part.file == null) {
                                mutipartEntity.a(part.name, new b_2(part.value.getBytes(), part.name));
                            } else {
                                mutipartEntity.a(part.name, new e(part.file));
                            }
                        }
                    }
                    entity = mutipartEntity;
                } else if (request.bodyData != null) {
                    // A positive bodyDataLength sends just that slice: offset 4 and length 10 copy
                    // bytes 4 through 13; otherwise the whole array is sent and the offset is
                    // ignored.
                    if (request.bodyDataLength > 0) {
                        byte[] bodyData = new byte[request.bodyDataLength];
                        System.arraycopy(request.bodyData, request.bodyDataOffset, bodyData, 0, request.bodyDataLength);
                        entity = new ByteArrayEntity(bodyData);
                    } else {
                        entity = new ByteArrayEntity(request.bodyData);
                    }
                } else if (!TextUtils.isEmpty(request.body)) {
                    // The body is URI-encoded before sending; if the encoding is unsupported the
                    // exception is swallowed and the POST goes out with no entity.
                    try {
                        entity = new StringEntity(Uri.encode(request.body));
                    } catch (UnsupportedEncodingException e) {
                    }
                } else if ("POST".equalsIgnoreCase(request.method)) {
                    // Falls back to the request's query string, encoded the same way.
                    String query = request.getQuery();
                    try {
                        entity = new StringEntity(Uri.encode(query));
                    } catch (UnsupportedEncodingException e) {
                    }
                }

                if (entity != null) {
                    post.setEntity(entity);
                }
            }
            return httpRequest;
        }
        return null;
    }

    public static HttpClientImp getInstance() {
        if (sConnector == null) {
            sConnector = new HttpClientImp();
        }
        return sConnector;
    }

    @Override
    public HttpResponse connect(HttpRequest request) {
        // Stays null unless the server answers 200 and the whole body is read.
        HttpResponse httpResponse = null;
        if (request != null) {
            HttpRequestBase httpRequest = createHttpRequest(request);
            if (httpRequest != null) {
                DefaultHttpClient httpClient = createHttpClient(request.timeout, request.isRedirect);

                try {
                    httpClient.getConnectionManager().closeExpiredConnections();
                    org.apache.http.HttpResponse response = httpClient.execute(httpRequest);
                    int statusCode = response.getStatusLine().getStatusCode();
                    // Only 200 is handled; any other status falls through and the method returns
                    // null.
                    switch (statusCode) {
                        case HttpStatus.SC_OK:
                            try {
                                InputStream in = response.getEntity().getContent();
                                byte[] tmpData = new byte[8192];
                                int readSize = -1;

                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                // Reads in 8 KB chunks until end of stream, holding the whole body
                                // in memory.
                                do {
                                    readSize = in.read(tmpData);
                                    if (readSize > 0) {
                                        bos.write(tmpData, 0, readSize);
                                    }
                                } while (readSize != -1);

                                // 响应头按 name, value 依次存放
                                String[] headers = null;
                                // Two headers such as Content-Type and Date give a four-entry
                                // array; headers stays null when the response has none.
                                Header[] httpHeaders = response.getAllHeaders();
                                if (httpHeaders != null) {
                                    ArrayList<String> headerList = new ArrayList<String>();

                                    for (Header header : httpHeaders) {
                                        if (header != null) {
                                            headerList.add(header.getName());
                                            headerList.add(header.getValue());
                                        }
                                    }

                                    if (headerList.size() > 0) {
                                        headers = new String[headerList.size()];
                                        headerList.toArray(headers);
                                    }
                                }

                                // bos.toString() decodes the bytes with the platform default
                                // charset.
                                httpResponse = new HttpResponse(statusCode, bos.toString(), headers);
                            } catch (IOException ex) {
                                // A read failure aborts the request and leaves httpResponse null.
                                httpRequest.abort();
                            }
                            break;
                    }
                } catch (IOException ex) {
                    httpRequest.abort();
                } finally {
                    // Runs on every path and releases this call's client connections.
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }
        return httpResponse;
    }

    @Override
    public boolean download(HttpRequest request, File file, File partialFile) {
        // True only when the body was fully written and, if a partialFile was given, renamed onto
        // file.
        boolean success = false;

        if (request != null) {
            HttpRequestBase httpRequest = createHttpRequest(request);
            if (httpRequest != null) {
                DefaultHttpClient httpClient = createHttpClient(request.timeout, false);

                try {
                    httpClient.getConnectionManager().closeExpiredConnections();

                    org.apache.http.HttpResponse response = httpClient.execute(httpRequest);
                    int statusCode = response.getStatusLine().getStatusCode();

                    switch (statusCode) {
                        case HttpStatus.SC_PARTIAL_CONTENT:
                        case HttpStatus.SC_OK:
                            InputStream in = response.getEntity().getContent();
                            byte[] tmpData = new byte[1024 * 8];
                            int readSize = -1;
                            // For a 206 response the file is opened in append mode, so a partial
                            // download continues after the bytes already on disk.
                            FileOutputStream fos = new FileOutputStream(
                                    (partialFile != null ? partialFile : file),
                                    statusCode == HttpStatus.SC_PARTIAL_CONTENT);
                            // Both streams are closed even when a read or write fails; the
                            // IOException then reaches the outer catch and the result stays false.
                            try {
                                do {
                                    readSize = in.read(tmpData);
                                    if (readSize > 0) {
                                        fos.write(tmpData, 0, readSize);
                                    }
                                } while (readSize != -1);
                            } finally {
                                fos.close();
                                in.close();
                            }

                            // With a partialFile the result is whether renaming it onto file
                            // succeeded; returning inside try still runs the finally shutdown.
                            if (partialFile != null) {
                                return success = partialFile.renameTo(file);
                            }
                            success = true;
                            break;
                    }
                } catch (IOException ex) {
                    httpRequest.abort();
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }

        return success;
    }

    @Override
    public InputStream getConnectStream(HttpRequest request) {
        if (request != null) {
            HttpRequestBase httpRequest = createHttpRequest(request);
            if (httpRequest != null) {
                DefaultHttpClient httpClient = createHttpClient(request.timeout, false);

                // Unlike connect and download, the connection manager is not shut down here, so
                // the returned stream stays tied to its live connection and closing it is left to
                // the caller.
                try {
                    httpClient.getConnectionManager().closeExpiredConnections();
                    org.apache.http.HttpResponse response = httpClient.execute(httpRequest);
                    int statusCode = response.getStatusLine().getStatusCode();
                    switch (statusCode) {
                        case HttpStatus.SC_OK:
                            // Returns the entity stream unread on 200; any other status or an IO
                            // error gives null.
                            return response.getEntity().getContent();
                    }
                } catch (IOException ex) {
                    httpRequest.abort();
                }
            }
        }

        return null;
    }
}
