/*
 * A stand-in for the AT Internet Tracker SDK's SetConfigCallback, because no registry serves the SDK.
 */
package com.atinternet.tracker;

public interface SetConfigCallback {
    void setConfigEnd();
}
