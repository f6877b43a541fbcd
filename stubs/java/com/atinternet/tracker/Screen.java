/*
 * A stand-in for the AT Internet Tracker SDK's Screen, because no registry serves the SDK. sendView sends the
 * screen name with its custom objects.
 */
package com.atinternet.tracker;

public class Screen {

    private final Tracker mTracker;
    private final String mName;
    private final CustomObjects mCustomObjects = new CustomObjects();

    Screen(Tracker tracker, String name) {
        mTracker = tracker;
        mName = name;
    }

    public CustomObjects CustomObjects() {
        return mCustomObjects;
    }

    public void sendView() {
        try {
            mTracker.send(mTracker.buildHit(mName, mCustomObjects.toJson()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
