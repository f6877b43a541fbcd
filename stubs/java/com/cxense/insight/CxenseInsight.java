/*
 * A stand-in for the Cxense Insight SDK (com.cxense.insight), because no registry serves it. init keeps the
 * context; trackers send their page views to the endpoint named by the app's manifest meta-data
 * "cxense_endpoint".
 */
package com.cxense.insight;

import android.content.Context;

public final class CxenseInsight {

    static Context sContext;

    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Tracker newTracker(String siteId) {
        return new Tracker(sContext, siteId);
    }
}
