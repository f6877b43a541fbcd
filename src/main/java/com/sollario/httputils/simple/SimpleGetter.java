/*
 * Sends mUrl as a GET with no body through SimpleHttp's execute.
 */
package com.sollario.httputils.simple;

import okhttp3.Request;

/**
 * A GET of mUrl.
 */
public class SimpleGetter extends SimpleHttp {

    @Override
    protected Request.Builder addMethod(Request.Builder builder) {
        return builder.get();
    }
}
