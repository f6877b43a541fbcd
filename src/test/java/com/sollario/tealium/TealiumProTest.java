/*
 * Checks that TealiumPro still calls its tracking listener exactly once when the device has no
 * active network.
 */
package com.sollario.tealium;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sollario.tracking.TrackingTestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TealiumProTest {

    @Test
    public void offlineStillReportsReady() {
        ConnectivityManager cm = (ConnectivityManager) TrackingTestServer.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadowed ConnectivityManager reports being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        TealiumPro tealium = new TealiumPro(TrackingTestServer.app(), "account", "main", "dev", "app1");
        int[] ready = {0};
        tealium.mTrackingListener = () -> ready[0]++;
        tealium.loadConfig();
        // The count is read straight after loadConfig with no waiting, so the offline path must
        // report ready within that call.
        assertEquals(1, ready[0]);
    }
}
