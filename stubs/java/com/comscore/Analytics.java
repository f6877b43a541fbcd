/*
 * A stand-in for the comScore Analytics SDK (5.x API), because no registry serves it. After start, each
 * application start, foreground and background is kept as a usage ping per publisher client and sent to the
 * endpoint named by the app's manifest meta-data "comscore_endpoint"; a ping that fails stays for the next.
 */
package com.comscore;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Analytics {

    private static final Configuration sConfiguration = new Configuration();
    private static final List<String> sPending = new ArrayList<>();
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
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
        Bundle meta = metaData(sContext);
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
                synchronized (sPending) {
                    sPending.add(hit.build().toString());
                }
            }
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                send();
            }
        });
    }

    private static void send() {
        while (true) {
            String hit;
            synchronized (sPending) {
                if (sPending.isEmpty()) return;
                hit = sPending.get(0);
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(hit).openConnection();
                int code = connection.getResponseCode();
                connection.disconnect();
                if (code < 200 || code >= 300) return;
            } catch (Exception e) {
                return;
            }
            synchronized (sPending) {
                sPending.remove(0);
            }
        }
    }

    /** The manifest's meta-data as the SDK reads it: the package manager's copy when the context's has none. */
    private static Bundle metaData(Context context) {
        Bundle meta = context.getApplicationInfo().metaData;
        try {
            return meta != null ? meta : context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
