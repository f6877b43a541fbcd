package com.sollario.httputils;

/**
 * Checks that a host answers: any HTTP answer counts as reached (finished), no answer as
 * cancelled.
 */
public class PS_Pingler extends PS_HttpRetriever {

    @Override
    protected boolean accepts(int status) {
        return status > 0;
    }
}
