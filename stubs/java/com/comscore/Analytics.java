/*
 * A stand-in for the comScore Analytics SDK (5.x API), because no registry serves it. After start, each
 * application start, foreground and background is kept as a usage ping per publisher client and sent to the
 * endpoint named by the app's manifest meta-data "comscore_endpoint"; a ping that fails stays for the next.
 */
package com.comscore;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import standin.sdk.HitQueue;


public class Analytics {

    private static final Configuration sConfiguration = new Configuration();
    private static final HitQueue sHits = new HitQueue();
    private static Context sContext;

    public static Configuration getConfiguration() {
        return sConfiguration;
    }

    public static synchronized void start(Context context) {
        sContext = context.getApplicationContext();
        notify("start");
    }

    public static void notifyEnterForeground() {
        notify("fg");
    }

    public static void notifyExitForeground() {
        notify("bg");
    }

    private static synchronized void notify(String event) {
        if (sContext == null) {
            return;
        }
        Bundle meta = HitQueue.metaData(sContext);
        if (meta == null || meta.getString("comscore_endpoint") == null) {
            return;
        }
        synchronized (sConfiguration) {
            for (PublisherConfiguration client : sConfiguration.mClients) {
                Uri.Builder hit = Uri.parse(meta.getString("comscore_endpoint")).buildUpon()
                        .appendQueryParameter("c1", "19")
                        .appendQueryParameter("c2", client.mPublisherId)
                        .appendQueryParameter("ns_ap_ev", event);
                if (client.mApplicationName != null) {
                    hit.appendQueryParameter("ns_ap_an", client.mApplicationName);
                }
                sHits.add(hit.build().toString());
            }
        }
        sHits.send();
    }


}
