package com.sollario.httputils.simple;

/**
 * The answer to a SimpleHttp request.
 */
public class SimpleResponse {
    public int mStatusCode;
}
