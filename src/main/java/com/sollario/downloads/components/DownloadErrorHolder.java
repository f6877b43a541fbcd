package com.sollario.downloads.components;

/**
 * Why a RequestQueueSingleton download failed.
 */
public class DownloadErrorHolder {

    public enum DownloadError {
        /** Any failure not listed below. */
        UNKNOWN,
        /** No connection to the host. */
        NO_CONNECTION,
        /** The host did not answer in time. */
        TIMEOUT,
        /** The host answered with an error status. */
        SERVER_ERROR
    }
}
