package com.sollario.mustachetest.adapter;

import android.app.Activity;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_ArchiveRecycled;

/**
 * The archive edition templates' edition rows (cover, title and read / download button).
 */
public class Adapter_Mixed_Archive extends Adapter_EditionContent_ArchiveRecycled {

    public Adapter_Mixed_Archive(InfinityProApplication application, Activity activity) {
        super(application, activity);
    }
}
