/*
 * Implements HttpTransport on OkHttp: each operation turns an HttpRequest into an OkHttp Request
 * through buildRequest, gets a client from getClient, runs the call synchronously and converts the
 * Response. Clients come from buildClient and are cached per timeout in one of two SparseArrays
 * chosen by request.followRedirects, so requests that share both settings reuse one client. Every
 * client resolves names through hostRuleResolver, which tries HostRuleCache before system DNS. IO
 * and URL-parsing failures are caught and reported as null or false rather than thrown.
 */
package com.bravovio.web;

import android.text.TextUtils;
import android.util.SparseArray;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Dns;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpTransport implements HttpTransport
{
    /**
     * Default type for raw byte bodies and for file parts with no usable content type.
     */
    private static final MediaType octetStreamType = MediaType.parse("application/octet-stream");
    /**
     * Default type for multipart text parts with no usable content type.
     */
    private static final MediaType textPlainType = MediaType.parse("text/plain");
    private static final MediaType formUrlEncodedType = MediaType.parse("application/x-www-form-urlencoded");
    /**
     * Clients for requests with followRedirects false, keyed by the clamped timeout in seconds.
     */
    private SparseArray plainClients = new SparseArray();
    /**
     * Clients for requests with followRedirects true, keyed the same way as plainClients.
     */
    private SparseArray trustAllClients = new SparseArray();

    /**
     * Created on first getInstance call; that method takes no lock.
     */
    private static OkHttpTransport instance;
    /**
     * A null or empty list from HostRuleCache (blank host, expired or unknown entry) falls through
     * to Dns.SYSTEM, which throws UnknownHostException when the name cannot be resolved.
     */
    private Dns hostRuleResolver = new Dns()
    {
        @Override
        public List lookup(String hostname) throws java.net.UnknownHostException
        {
            List list = HostRuleCache.getCachedList(hostname);
            if (list != null && !list.isEmpty())
                return list;

            // 由系统进行 DNS 查询
            return Dns.SYSTEM.lookup(hostname);
        }
    };

    private OkHttpTransport()
    {
    }

    private Request newRequest(HttpRequest request)
    {
        // Offset 0 means no Range header is added.
        return buildRequest(request, 0);
    }

    /**
     * The body is chosen in this order: multipart parts, raw data, bodyString, then a bare POST of
     * the query. When none applies and the method is not POST, the builder keeps its default GET.
     */
    private Request buildRequest(HttpRequest request, long offset)
    {
        // FORCE_NETWORK skips OkHttp's response cache, so every call reaches the server.
        Request.Builder reqBuilder = new Request.Builder().url(request.getUriStr())
                .cacheControl(CacheControl.FORCE_NETWORK);

        // 设置 HTTP 头
        HttpRequest.Header header = request.headers;
        if (header != null)
        {
            // The first header uses header(), which replaces any value of that name. Later ones
            // use addHeader, so repeated names such as two Cookie entries are all sent.
            reqBuilder.header(header.name, header.value);
            for (header = header.next; header != null; header = header.next)
            {
                reqBuilder.addHeader(header.name, header.value);
            }
        }

        // Resumes from a byte position: offset 1024 sends "Range: bytes=1024-".
        if (offset > 0)
            reqBuilder.addHeader("Range", "bytes=" + offset + "-");

        String query = request.getQuery();
        // A parts list forces a multipart/form-data POST, even when data or bodyString are also
        // set.
        if (request.parts != null)
        {
            MediaType type;

            MultipartBody.Builder multipartBuilder = (new MultipartBody.Builder()).setType(MultipartBody.FORM);
            ArrayList items = request.parts;
            String[] params;

            for (Iterator iterator = items.iterator(); iterator.hasNext(); )
            {
                HttpRequest.FormPart part = (HttpRequest.FormPart) iterator.next();
                // Null entries in the parts list are skipped, not sent as empty parts.
                if (part == null)
                    continue;

                File file = part.file;
                RequestBody formValue;

                // 直接发送数据
                if (file == null)
                {
                    // A missing or unparsable contentType makes MediaType.parse yield null, so
                    // text/plain is used.
                    type = TextUtils.isEmpty(part.contentType) ? null : MediaType.parse(part.contentType);
                    if (type == null)
                        type = textPlainType;

                    // A part without a name is added with no Content-Disposition header.
                    if (TextUtils.isEmpty(part.name))
                    {
                        formValue = RequestBody.create(type, part.value);
                        multipartBuilder.addPart(formValue);
                    }
                    else
                    {
                        formValue = RequestBody.create(type, part.value);
                        // Named text parts are sent with no filename.
                        multipartBuilder.addFormDataPart(part.name, (String) null, formValue);
                    }
                }
                // 发送文件
                else
                {
                    // File parts fall back to application/octet-stream when contentType is missing
                    // or invalid.
                    type = TextUtils.isEmpty(part.contentType) ? null : MediaType.parse(part.contentType);
                    if (type == null)
                        type = octetStreamType;

                    if (TextUtils.isEmpty(part.name))
                    {
                        formValue = RequestBody.create(type, part.file);
                        multipartBuilder.addPart(formValue);
                    }
                    else
                    {
                        formValue = RequestBody.create(type, part.file);
                        // The file's own name becomes the filename in the part header, so
                        // "/x/a.png" is sent as "a.png".
                        multipartBuilder.addFormDataPart(part.name, part.file.getName(), formValue);
                    }
                }
            }

            // 附带URL参数
            if (!TextUtils.isEmpty(query))
            {
                params = query.split("&");
                String[] paramList = params;
                int paramCount = params.length;

                for (int index = 0; index < paramCount; ++index)
                {
                    String param = paramList[index];
                    String[] pair = param.split("=");
                    multipartBuilder.addFormDataPart(pair[0], pair.length > 1 ? pair[1] : "");
                }
            }

            reqBuilder.post(multipartBuilder.build());
        }
        else
        {
            // Raw data is used only when there are no parts.
            byte[] data = request.data;

            if (data != null)
            {
                RequestBody body;

                // A positive dataLength sends only data[dataOffset, dataOffset + dataLength).
                // Otherwise the whole array is sent.
                if (request.dataLength > 0)
                    body = RequestBody.create(octetStreamType, data, request.dataOffset, request.dataLength);
                else
                    body = RequestBody.create(octetStreamType, data);

                // With a query, the raw body and the query fields share one multipart body of the
                // builder's default multipart/mixed type.
                if (!TextUtils.isEmpty(query))
                {
                    MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
                    multipartBuilder.addPart(body);
                    String[] params = query.split("&");
                    String[] paramList = params;
                    int paramCount = params.length;

                    for (int index = 0; index < paramCount; ++index)
                    {
                        String param = paramList[index];
                        String[] pair = param.split("=");
                        multipartBuilder.addFormDataPart(pair[0], pair.length > 1 ? pair[1] : "");
                    }

                    reqBuilder.post(multipartBuilder.build());
                }
                else
                {
                    reqBuilder.post(body);
                }
            }
            else if (!TextUtils.isEmpty(request.bodyString))
            {
                RequestBody body = RequestBody.create(formUrlEncodedType, request.bodyString);

                // Same query handling as the raw-data branch: the form body becomes the first part
                // of a multipart/mixed body.
                if (!TextUtils.isEmpty(query))
                {
                    MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
                    multipartBuilder.addPart(body);
                    String[] params = query.split("&");
                    String[] paramList = params;
                    int paramCount = params.length;

                    for (int index = 0; index < paramCount; ++index)
                    {
                        String param = paramList[index];
                        String[] pair = param.split("=");
                        multipartBuilder.addFormDataPart(pair[0], pair.length > 1 ? pair[1] : "");
                    }

                    reqBuilder.post(multipartBuilder.build());
                }
                else
                {
                    reqBuilder.post(body);
                }
            }
            else if ("POST".equalsIgnoreCase(request.method))
            {
                reqBuilder.post(RequestBody.create(formUrlEncodedType, TextUtils.isEmpty(query) ? "" : query));
            }
        }

        return reqBuilder.build();
    }

    /**
     * A timeOut above zero, in seconds, applies to connect, write and read alike. Zero selects 3s
     * connect and 5s write and read.
     */
    private OkHttpClient buildClient(int timeOut, boolean followRedirect, boolean acceptInvalidCert)
    {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        if (timeOut > 0)
        {
            builder.connectTimeout((long) timeOut, TimeUnit.SECONDS);
            builder.writeTimeout((long) timeOut, TimeUnit.SECONDS);
            builder.readTimeout((long) timeOut, TimeUnit.SECONDS);
        }
        else
        {
            builder.connectTimeout(3L, TimeUnit.SECONDS);
            builder.writeTimeout(5L, TimeUnit.SECONDS);
            builder.readTimeout(5L, TimeUnit.SECONDS);
        }

        // Both plain and HTTPS-crossing redirects are turned off, so 3xx responses reach the
        // caller.
        if (!followRedirect)
        {
            builder.followRedirects(false);
            builder.followSslRedirects(false);
        }

        // 替换默认 DNS 解析
        builder.dns(hostRuleResolver);

        // 允许安全连接不匹配
        if (acceptInvalidCert)
        {
            SSLContext sslContext = null;
            X509TrustManager trustManager = new X509TrustManager()
            {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType)
                    {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType)
                    {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers()
                    {
                        return new X509Certificate[0];
                    }
                };
            // If the context cannot be created, the default socket factory stays in place but the
            // hostname verifier is still replaced.
            try
            {
                SSLContext context = SSLContext.getInstance("SSL");
                context.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                sslContext = context;
            }
            catch (NoSuchAlgorithmException | KeyManagementException ignored)
            {
            }
            if (sslContext != null)
                builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);

            // 不对主机名验证
            builder.hostnameVerifier(new HostnameVerifier()
            {
                @Override
                public boolean verify(String hostname, SSLSession session)
                {
                    return true;
                }
            });
        }
        return builder.build();
    }

    /**
     * A negative timeout is clamped to 0, which buildClient turns into its defaults. This also
     * keeps the cache keys non-negative.
     */
    private OkHttpClient getClient(HttpRequest request, boolean disableSslCheck)
    {
        int timeOut = request.timeout;
        if (timeOut < 0)
            timeOut = 0;

        // A true flag builds a fresh client on every call and never stores it in either cache.
        if (disableSslCheck)
        {
            return buildClient(timeOut, request.followRedirects, false);
        }
        else
        {
            // Example: timeout 10 with followRedirects true reads trustAllClients.get(10),
            // building and storing a client on a miss. The SparseArrays have no lock of their own.
            SparseArray map = request.followRedirects ? this.trustAllClients : this.plainClients;
            OkHttpClient client = (OkHttpClient) map.get(timeOut);
            if (client == null)
            {
                client = buildClient(timeOut, request.followRedirects, false);
                map.put(timeOut, client);
            }
            return client;
        }
    }

    public static OkHttpTransport getInstance()
    {
        if (instance == null)
            instance = new OkHttpTransport();
        return instance;
    }

    /**
     * Downloads into partialFile when one is given, resuming from its current length, and renames
     * it to targetFile at the end. Without partialFile, the body is appended straight to
     * targetFile.
     */
    @Override
    public boolean downloadFile(HttpRequest request, File targetFile, File partialFile)
    {
        if (request == null || targetFile == null)
            return false;

        try
        {
            OkHttpClient client;
            Response response;

            while (true)
            {
                // File.length() is 0 for a missing file, so a first download sends no Range
                // header.
                long startPos = (partialFile != null) ? partialFile.length() : 0;
                Request r = buildRequest(request, startPos);
                client = getClient(request, false);
                Call call = client.newCall(r);
                response = call.execute();

                // Any 2xx status, including 206 Partial Content, ends the loop.
                if (response.isSuccessful())
                    break;
                // The failed response is closed before the next attempt so its connection is
                // released.
                response.close();

                // 416 means the saved offset is not valid for the server. The partial file is
                // deleted and the loop asks again from byte 0. Any other failure status returns
                // false.
                if (response.code() == 416 && partialFile != null)
                    // 服务器返回 416 时删除已下载部分，重头下载
                    partialFile.delete();
                else
                    return false;
            }
            ResponseBody responseBody = response.body();
            if (responseBody == null)
                return false;

            InputStream in = responseBody.byteStream();
            try
            {
                // Copies in 64 KiB chunks until read() returns -1.
                byte[] buffer = new byte[65536];
                int numread;
                // The partial file is appended to only on 206, when the server honoured the Range.
                // A 200 carries the full body, so the old partial content is overwritten.
                FileOutputStream out = partialFile != null ? new FileOutputStream(partialFile, response.code() == 206) :
                        new FileOutputStream(targetFile, true);
                try
                {
                    do
                    {
                        numread = in.read(buffer);
                        if (numread > 0)
                            out.write(buffer, 0, numread);
                    }
                    while (numread != -1);
                }
                finally
                {
                    out.close();
                }
            }
            finally
            {
                in.close();
            }
            // The result is that of renameTo, so a failed rename reports false even though the
            // data was written.
            if (partialFile != null)
                return partialFile.renameTo(targetFile);
            return true;
        }
        catch (IllegalArgumentException | IOException ignored)
        {
        }
        return false;
    }

    /**
     * Returns the body stream whatever the status code, so error pages are streamed too. Closing
     * the stream releases the response.
     */
    @Override
    public InputStream openStream(HttpRequest request)
    {
        if (request == null)
            return null;

        try
        {
            Request req = newRequest(request);
            Call call = getClient(request, false).newCall(req);
            Response response = call.execute();
            if (response.body() == null)
                return null;
            return response.body().byteStream();
        }
        catch (IllegalArgumentException | IOException ignored)
        {
            return null;
        }
    }

    @Override
    public HttpStreamResponse openStreamResponse(HttpRequest request)
    {
        if (request == null)
            return null;

        try
        {
            Request req = newRequest(request);
            Call call = getClient(request, false).newCall(req);
            Response response = call.execute();
            ResponseBody responseBody = response.body();
            if (responseBody == null)
                return null;
            // contentLength is -1 when the server gives no length.
            long partialLength = responseBody.contentLength();
            int statusCode = response.code();
            return new HttpStreamResponse(statusCode, partialLength, responseBody.byteStream());
        }
        catch (IllegalArgumentException | IOException ignored)
        {
            return null;
        }
    }

    /**
     * Builds an HttpResponse from the status, the flattened headers and the body as bytes or text.
     * Any failure yields null.
     */
    @Override
    public HttpResponse execute(HttpRequest request)
    {
        if (request == null)
            return null;

        // SSL 握手失败时，可使用新建的客户端再重试一次
        boolean disableSslCheck = false;
        boolean reTry;
        do
        {
            reTry = false;
            try
            {
                Request req = newRequest(request);
                Call call = getClient(request, disableSslCheck).newCall(req);
                if (call == null)
                    break;
                Response response = call.execute();
                String content;
                Headers headers = response.headers();
                int headerCount = headers == null ? 0 : headers.size();
                String[] header = null;

                // 有 HTTP 头
                if (headerCount > 0)
                {
                    ArrayList headerList = new ArrayList();
                    for (int i = 0; i < headers.size(); i++)
                    {
                        headerList.add(headers.name(i));       // 添加属性名
                        headerList.add(headers.value(i));       // 添加属性值
                    }

                    // 转成字符串数组
                    if (headerList.size() > 0)
                    {
                        header = new String[headerList.size()];
                        headerList.toArray(header);
                    }
                }

                // bytes() and string() read the whole body and close it. string() decodes with the
                // Content-Type charset, defaulting to UTF-8.
                if (request.isRawData())
                {
                    byte[] bytes = response.body() != null ? response.body().bytes() : null;
                    return new HttpResponse(response.code(), bytes, header);
                }
                else
                {
                    content = response.body() != null ? response.body().string() : null;
                    return new HttpResponse(response.code(), content, header);
                }
            }
            catch (SSLHandshakeException e)
            {
                if (!disableSslCheck && request.retryOnSslError)
                {
                    reTry = true;
                    disableSslCheck = true;
                }
            }
            catch (Exception ignored)
            {
            }
        }
        while (reTry);
        return null;
    }
}
