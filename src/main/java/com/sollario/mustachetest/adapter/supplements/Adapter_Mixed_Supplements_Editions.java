package com.sollario.mustachetest.adapter.supplements;

import android.app.Activity;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.mustachetest.adapter.Adapter_Mixed_MultiPublication;

/**
 * A supplement's edition cards (titles in mTitleColour, button on mainBackgroundColor).
 */
public class Adapter_Mixed_Supplements_Editions extends Adapter_Mixed_MultiPublication {

    public Adapter_Mixed_Supplements_Editions(InfinityProApplication application, Activity activity) {
        super(application, activity);
    }
}
