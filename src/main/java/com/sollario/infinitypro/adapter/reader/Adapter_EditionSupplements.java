/*
 * Binds the archive's edition cards through ArchiveAdapter, then switches each card's title to
 * mTypeface.
 */
package com.sollario.infinitypro.adapter.reader;

import android.graphics.Typeface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.readersdk.adapters.ArchiveAdapter;

/**
 * The supplements list: the archive's edition cards with their titles in mTypeface.
 */
public class Adapter_EditionSupplements extends ArchiveAdapter {

    public Typeface mTypeface;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The base bind runs first so the typeface set after it is not overwritten; with mTypeface
        // null or no textView the base font stays.
        super.onBindViewHolder(holder, i);
        if (mTypeface != null && holder instanceof EditionViewHolder && ((EditionViewHolder) holder).textView != null) {
            ((EditionViewHolder) holder).textView.setTypeface(mTypeface);
        }
    }
}
