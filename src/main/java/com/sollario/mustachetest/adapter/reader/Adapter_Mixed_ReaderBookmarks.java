/*
 * Binds the library's bookmark list to this app, changing nothing in how it works.
 */
package com.sollario.mustachetest.adapter.reader;

import android.app.Activity;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.adapter.reader.Adapter_ReaderBookmarks;

/**
 * The app's list of bookmarked reader pages.
 */
public class Adapter_Mixed_ReaderBookmarks extends Adapter_ReaderBookmarks {

    /**
     * Both arguments go to Adapter_ReaderBookmarks unchanged.
     */
    public Adapter_Mixed_ReaderBookmarks(InfinityProApplication application, Activity activity) {
        super(application, activity);
    }
}
