package com.sollario.mustachetest.component;

/**
 * Result callback of an asynchronous job: onSuccess with its result, or onFailure.
 */
public interface OnEventListener<T> {
    void onSuccess(T result);

    void onFailure(Exception e);
}
