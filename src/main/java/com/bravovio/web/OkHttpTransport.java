package com.bravovio.web;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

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

import l9.B_2;
import l9.C_2;
import l9.D_2;
import l9.E_2;
import l9.d_2;
import l9.e_2;
import l9.q_2;
import l9.u_2;
import l9.x_2;
import l9.y_2;
import l9.z_2;

public class OkHttpTransport implements HttpTransport
{
    private static final x_2 octetStreamType = x_2.g("application/octet-stream");
    private static final x_2 textPlainType = x_2.g("text/plain");
    private static final x_2 formUrlEncodedType = x_2.g("application/x-www-form-urlencoded");
    private SparseArray plainClients = new SparseArray();
    private SparseArray trustAllClients = new SparseArray();

    private static OkHttpTransport instance;
    private q_2 hostRuleResolver = new q_2()
    {
        @Override
        public List a(String hostname)
        {
            List list = HostRuleCache.getCachedList(hostname);
            if (list != null && !list.isEmpty())
                return list;

            // 由系统进行 DNS 查询
            return q_2.b.a(hostname);
        }
    };

    private OkHttpTransport()
    {
    }

    private B_2 newRequest(HttpRequest request)
    {
        return buildRequest(request, 0);
    }

    private B_2 buildRequest(HttpRequest request, long offset)
    {
        B_2.a_2 reqBuilder = new B_2.a_2().k(request.getUriStr())
                .c(d_2.o);

        // 设置 HTTP 头
        FolderDao header = request.headers;
        if (header != null)
        {
            reqBuilder.e(header.name, header.value);
            for (header = header.next; header != null; header = header.next)
            {
                reqBuilder.a(header.name, header.value);
            }
        }

        if (offset > 0)
            reqBuilder.a("Range", "bytes=" + offset + "-");

        String query = request.getQuery();
        if (request.parts != null)
        {
            x_2 type;

            y_2.a_2 multipartBuilder = (new y_2.a_2()).g(y_2.l);
            ArrayList items = request.parts;
            String[] params;

            for (Iterator iterator = items.iterator(); iterator.hasNext(); )
            {
                HttpRequest.FormPart part = (HttpRequest.FormPart) iterator.next();
                if (part == null)
                    continue;

                File file = part.file;
                C_2 formValue;

                // 直接发送数据
                if (file == null)
                {
                    type = TextUtils.isEmpty(part.contentType) ? null : x_2.g(part.contentType);
                    if (type == null)
                        type = textPlainType;

                    if (TextUtils.isEmpty(part.name))
                    {
                        formValue = C_2.create(type, part.value);
                        multipartBuilder.e(formValue);
                    }
                    else
                    {
                        formValue = C_2.create(type, part.value);
                        multipartBuilder.b(part.name, (String) null, formValue);
                    }
                }
                // 发送文件
                else
                {
                    type = TextUtils.isEmpty(part.contentType) ? null : x_2.g(part.contentType);
                    if (type == null)
                        type = octetStreamType;

                    if (TextUtils.isEmpty(part.name))
                    {
                        formValue = C_2.create(textPlainType, part.file);
                        multipartBuilder.e(formValue);
                    }
                    else
                    {
                        formValue = C_2.create(type, part.file);
                        multipartBuilder.b(part.name, part.file.getName(), formValue);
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
                    multipartBuilder.a(pair[0], pair[1]);
                }
            }

            reqBuilder.h(multipartBuilder.f());
        }
        else
        {
            byte[] data = request.data;

            if (data != null)
            {
                C_2 body;

                if (request.dataLength > 0)
                    body = C_2.create(octetStreamType, data, request.dataOffset, request.dataLength);
                else
                    body = C_2.create(octetStreamType, data);

                if (!TextUtils.isEmpty(query))
                {
                    y_2.a_2 multipartBuilder = new y_2.a_2();
                    multipartBuilder.e(body);
                    String[] params = query.split("&");
                    String[] paramList = params;
                    int paramCount = params.length;

                    for (int index = 0; index < paramCount; ++index)
                    {
                        String param = paramList[index];
                        String[] pair = param.split("=");
                        multipartBuilder.a(pair[0], pair[1]);
                    }

                    reqBuilder.h(multipartBuilder.f());
                }
                else
                {
                    reqBuilder.h(body);
                }
            }
            else if (!TextUtils.isEmpty(request.bodyString))
            {
                C_2 body = C_2.create(formUrlEncodedType, request.bodyString);

                if (!TextUtils.isEmpty(query))
                {
                    y_2.a_2 multipartBuilder = new y_2.a_2();
                    multipartBuilder.e(body);
                    String[] params = query.split("&");
                    String[] paramList = params;
                    int paramCount = params.length;

                    for (int index = 0; index < paramCount; ++index)
                    {
                        String param = paramList[index];
                        String[] pair = param.split("=");
                        multipartBuilder.a(pair[0], pair[1]);
                    }

                    reqBuilder.h(multipartBuilder.f());
                }
                else
                {
                    reqBuilder.h(body);
                }
            }
            else if ("POST".equalsIgnoreCase(request.method))
            {
                reqBuilder.h(C_2.create(formUrlEncodedType, TextUtils.isEmpty(query) ? "" : query));
            }
        }

        return reqBuilder.b();
    }

    private z_2 buildClient(int timeOut, boolean followRedirect, boolean acceptInvalidCert)
    {
        z_2.a_2 builder = new z_2.a_2();

        if (timeOut > 0)
        {
            builder.d((long) timeOut, TimeUnit.SECONDS);
            builder.V((long) timeOut, TimeUnit.SECONDS);
            builder.S((long) timeOut, TimeUnit.SECONDS);
        }
        else
        {
            builder.d(3L, TimeUnit.SECONDS);
            builder.V(5L, TimeUnit.SECONDS);
            builder.S(5L, TimeUnit.SECONDS);
        }

        if (!followRedirect)
        {
            builder.i(false);
            builder.j(false);
        }

        // 替换默认 DNS 解析
        builder.g(hostRuleResolver);

        // 允许安全连接不匹配
        if (acceptInvalidCert)
        {
            SSLContext sslContext = null;
            try
            {
                SSLContext context = SSLContext.getInstance("SSL");
                context.init(null, new TrustManager[]{new X509TrustManager()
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
                }}, new SecureRandom());
                sslContext = context;
            }
            catch (NoSuchAlgorithmException | KeyManagementException ignored)
            {
            }
            if (sslContext != null)
                builder.T(sslContext.getSocketFactory());

            // 不对主机名验证
            builder.O(new HostnameVerifier()
            {
                @Override
                public boolean verify(String hostname, SSLSession session)
                {
                    return true;
                }
            });
        }
        return builder.b();
    }

    private z_2 getClient(HttpRequest request, boolean disableSslCheck)
    {
        int timeOut = request.timeout;
        if (timeOut < 0)
            timeOut = 0;

        if (disableSslCheck)
        {
            return buildClient(timeOut, request.followRedirects, true);
        }
        else
        {
            SparseArray map = request.followRedirects ? this.trustAllClients : this.plainClients;
            z_2 client = (z_2) map.get(timeOut);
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

    @Override
    public boolean downloadFile(HttpRequest request, File targetFile, File partialFile)
    {
        if (request == null || targetFile == null)
            return false;

        try
        {
            z_2 client;
            D_2 response;

            while (true)
            {
                long startPos = (partialFile != null) ? partialFile.length() : 0;
                B_2 r = buildRequest(request, startPos);
                client = getClient(request, false);
                e_2 call = client.a(r);
                response = FirebasePerfOkHttpClient.execute(call);

                if (response.isSuccessful())
                    break;

                if (response.m() == 416 && partialFile != null)
                    // 服务器返回 416 时删除已下载部分，重头下载
                    partialFile.delete();
                else
                    return false;
            }
            E_2 responseBody = response.d();
            if (responseBody == null)
                return false;

            InputStream in = responseBody.byteStream();
            byte[] buffer = new byte[65536];
            int numread;
            FileOutputStream out = partialFile != null ? new FileOutputStream(partialFile, true) :
                    new FileOutputStream(targetFile, true);
            do
            {
                numread = in.read(buffer);
                if (numread > 0)
                    out.write(buffer, 0, numread);
            }
            while (numread != -1);
            out.close();
            in.close();
            if (partialFile != null)
                return partialFile.renameTo(targetFile);
            return true;
        }
        catch (IllegalArgumentException | IOException ignored)
        {
        }
        return false;
    }

    @Override
    public InputStream openStream(HttpRequest request)
    {
        if (request == null)
            return null;

        try
        {
            B_2 req = newRequest(request);
            e_2 call = getClient(request, false).a(req);
            D_2 response = FirebasePerfOkHttpClient.execute(call);
            if (response.d() == null)
                return null;
            return response.d().byteStream();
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
            B_2 req = newRequest(request);
            e_2 call = getClient(request, false).a(req);
            D_2 response = FirebasePerfOkHttpClient.execute(call);
            E_2 responseBody = response.d();
            if (responseBody == null)
                return null;
            long partialLength = responseBody.contentLength();
            int statusCode = response.m();
            return new HttpStreamResponse(statusCode, partialLength, responseBody.byteStream());
        }
        catch (IllegalArgumentException | IOException ignored)
        {
            return null;
        }
    }

    @Override
    public HttpResponse execute(HttpRequest request)
    {
        if (request == null)
            return null;

        // SSL 握手失败时，可忽略证书校验再重试一次
        boolean disableSslCheck = false;
        boolean reTry;
        do
        {
            reTry = false;
            try
            {
                B_2 req = newRequest(request);
                e_2 call = getClient(request, disableSslCheck).a(req);
                if (call == null)
                    break;
                D_2 response = FirebasePerfOkHttpClient.execute(call);
                String content;
                u_2 headers = response.u();
                int headerCount = headers == null ? 0 : headers.size();
                String[] header = null;

                // 有 HTTP 头
                if (headerCount > 0)
                {
                    ArrayList headerList = new ArrayList();
                    for (int i = 0; i < headers.size(); i++)
                    {
                        headerList.add(headers.b(i));       // 添加属性名
                        headerList.add(headers.g(i));       // 添加属性值
                    }

                    // 转成字符串数组
                    if (headerList.size() > 0)
                    {
                        header = new String[headerList.size()];
                        headerList.toArray(header);
                    }
                }

                if (request.isRawData())
                {
                    byte[] bytes = response.d() != null ? response.d().bytes() : null;
                    return new HttpResponse(response.m(), bytes, header);
                }
                else
                {
                    content = response.d() != null ? response.d().string() : null;
                    return new HttpResponse(response.m(), content, header);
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
