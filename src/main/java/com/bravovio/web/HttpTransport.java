/*
 * Declares the HTTP operations a transport must offer: file download, body stream, stream with
 * status, full response.
 */
package com.bravovio.web;

import java.io.File;
import java.io.InputStream;

interface HttpTransport
{
    boolean downloadFile(HttpRequest request, File downloadFile, File partialFile);

    InputStream openStream(HttpRequest request);

    HttpStreamResponse openStreamResponse(HttpRequest request);

    HttpResponse execute(HttpRequest request);
}
