package com.sollario.utilities;

import android.os.Looper;
import android.util.Log;

/**
 * Thread checks for code that must not run on the main thread.
 */
public class ThreadUtils {
    public static final String TAG = "ThreadUtils";

    /**
     * Logs, with a stack trace, a call made on the main (UI) thread; returns whether it was one.
     */
    public static boolean checkForUiThread() {
        boolean isUiThread = Looper.myLooper() == Looper.getMainLooper();
        if (isUiThread && Consts.isDebug)
            Log.w(TAG, "Called on the UI thread", new Exception("UI thread"));
        return isUiThread;
    }
}
