/*
 * Shared by the stand-ins for tracker SDKs that no registry serves (comScore, Cxense, Facebook, Firebase, Spring):
 * the hits a tracker keeps, sent in order on one thread to the endpoint its config names; a hit that fails stays for
 * the next event.
 */
package standin.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HitQueue {

    private final List<String> mPending = new ArrayList<>();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public void add(String hit) {
        synchronized (mPending) {
            mPending.add(hit);
        }
    }

    /** Sends the kept hits in order, on the queue's thread. */
    public void send() {
        mExecutor.execute(this::sendPending);
    }

    private void sendPending() {
        while (true) {
            String hit;
            synchronized (mPending) {
                if (mPending.isEmpty()) return;
                hit = mPending.get(0);
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(hit).openConnection();
                int code = connection.getResponseCode();
                connection.disconnect();
                if (code < 200 || code >= 300) return;
            } catch (Exception e) {
                return;
            }
            synchronized (mPending) {
                mPending.remove(0);
            }
        }
    }

    /** The manifest's meta-data as the SDKs read it: the package manager's copy when the context's has none. */
    public static Bundle metaData(Context context) {
        Bundle meta = context.getApplicationInfo().metaData;
        try {
            return meta != null ? meta : context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
