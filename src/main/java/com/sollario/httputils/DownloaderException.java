/*
 * Wraps a download failure reason in a checked exception whose message is the reason's name.
 */
package com.sollario.httputils;

/**
 * A failed download, with the reason as an ERROR value.
 */
public class DownloaderException extends Exception {
    private static final long serialVersionUID = 1L;

    public enum ERROR {
        EXCEPTION,
        FILE_NO_STORAGE,
        FILE_NOTFOUND,
        IOEXCEPTION,
        REQUEST_TOO_SLOW,
        REQUEST_TIMEOUT_SLOW,
        REQUEST_CANCELLED,
        BADDOWNLOAD_NOCACHE,
        NO_NETWORK_NOCACHE,
        NO_NETWORK_WITHCACHE,
        NO_NETWORK_PROGRESS_UNFINISHED
    }

    protected final ERROR mError;

    public DownloaderException(ERROR error) {
        // A null reason gives the message "null", since String.valueOf is given a null object.
        super(String.valueOf(error));
        mError = error;
    }

    public ERROR error() {
        return mError;
    }
}
