package com.sollario.infinitypro.adapter.edition;

import android.app.Activity;

import com.sollario.infinitypro.InfinityProApplication;

/**
 * The cover cards of the MultiPublication template (the base cards).
 */
public class Adapter_EditionContent_MultiPublication extends Adapter_EditionContent_Basic {

    public Adapter_EditionContent_MultiPublication(InfinityProApplication application, Activity activity) {
        super(application, activity);
    }
}
