/*
 * Binds the library's saved-content list to this app, changing nothing in how it works.
 */
package com.sollario.mustachetest.adapter.reader;

import android.app.Activity;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.adapter.reader.Adapter_SavedContentPro;

/**
 * The app's list of saved (downloaded) editions.
 */
public class Adapter_Mixed_SavedContentPro extends Adapter_SavedContentPro {

    /**
     * Both arguments go to Adapter_SavedContentPro unchanged.
     */
    public Adapter_Mixed_SavedContentPro(InfinityProApplication application, Activity activity) {
        super(application, activity);
    }
}
