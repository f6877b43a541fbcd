/*
 * A stand-in for the AT Internet Tracker SDK's offline store, because no registry serves the SDK. It keeps the
 * hits that could not be sent, oldest first.
 */
package com.atinternet.tracker;

import java.util.ArrayList;
import java.util.List;

public class Offline {

    private final Tracker mTracker;
    private final List<String> mHits = new ArrayList<>();

    Offline(Tracker tracker) {
        mTracker = tracker;
    }

    synchronized void store(String hit) {
        mHits.add(hit);
    }

    public synchronized int count() {
        return mHits.size();
    }

    /** Sends the stored hits in order; those that fail again stay stored. */
    public void dispatch() {
        mTracker.runInOrder(new Runnable() {
            @Override
            public void run() {
                List<String> hits;
                synchronized (Offline.this) {
                    hits = new ArrayList<>(mHits);
                    mHits.clear();
                }
                for (String hit : hits) {
                    if (!Tracker.get(hit)) {
                        store(hit);
                    }
                }
            }
        });
    }
}
