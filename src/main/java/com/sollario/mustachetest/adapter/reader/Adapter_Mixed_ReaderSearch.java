/*
 * Binds the library's search-results list to this app, changing nothing in how it works.
 */
package com.sollario.mustachetest.adapter.reader;

import android.app.Activity;

import com.sollario.infinitypro.adapter.reader.Adapter_V3SearchPro;
import com.sollario.readersdkv3.xml.searchresults.PS_SearchResult;

import java.util.ArrayList;

/**
 * The app's reader search results.
 */
public class Adapter_Mixed_ReaderSearch extends Adapter_V3SearchPro {

    /**
     * The results list and the activity go to Adapter_V3SearchPro unchanged.
     */
    public Adapter_Mixed_ReaderSearch(ArrayList<PS_SearchResult> results, Activity activity) {
        super(results, activity);
    }
}
