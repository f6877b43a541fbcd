package com.sollario.infinitypro.adapter.edition;

import android.app.Activity;

import com.sollario.infinitypro.InfinityProApplication;

/**
 * The cover cards of the SingleHighlight template (the base cards).
 */
public class Adapter_EditionContent_SingleHighlight extends Adapter_EditionContent_Basic {

    public Adapter_EditionContent_SingleHighlight(InfinityProApplication application, Activity activity) {
        super(application, activity);
    }
}
