/*
 * Declares one HTTP exchange over a Connection: sending headers, writing a sized body through a
 * Sink, flushing and finishing the request, reading response headers and body, and cancelling.
 */
package net.solsalio;

import http.Request;
import http.Response;

import connection.Connection;

import stream.ResponseBody;
import stream.Sink;

public interface HttpExchange {
    Connection connection();

    Response.Builder readResponseHeaders(boolean expectContinue);

    ResponseBody openResponseBody(Response response);

    long measureResponse(Response response);

    Sink writeRequest(Request request, long contentLength);

    void sendRequest(Request request);

    void flushRequest();

    void finishRequest();

    void cancel();
}
