package com.sollario.infinitypro.adapter.edition;

import android.app.Activity;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;

/**
 * The archive template's editions as list rows: cover, title and button side by side.
 */
public class Adapter_EditionContent_ArchiveRecycled extends Adapter_EditionContent_Basic {

    public Adapter_EditionContent_ArchiveRecycled(InfinityProApplication application, Activity activity) {
        super(application, activity);
    }

    @Override
    protected int getLayout(int viewType) {
        if (viewType == 1) {
            return R.layout.card_edition_archiverowdownloading;
        }
        return R.layout.card_edition_archiverow;
    }
}
