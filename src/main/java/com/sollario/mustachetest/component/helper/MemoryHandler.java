package com.sollario.mustachetest.component.helper;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

/**
 * Notes when the app's UI goes to the background (all its screens hidden). The application reads
 * and clears isBackground when a screen comes back.
 */
public class MemoryHandler implements ComponentCallbacks2 {

    public boolean isBackground;

    @Override
    public void onTrimMemory(int level) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            isBackground = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
