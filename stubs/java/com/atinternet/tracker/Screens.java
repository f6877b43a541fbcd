/*
 * A stand-in for the AT Internet Tracker SDK's Screens, because no registry serves the SDK.
 */
package com.atinternet.tracker;

public class Screens {

    private final Tracker mTracker;

    Screens(Tracker tracker) {
        mTracker = tracker;
    }

    public Screen add(String name) {
        return new Screen(mTracker, name);
    }
}
