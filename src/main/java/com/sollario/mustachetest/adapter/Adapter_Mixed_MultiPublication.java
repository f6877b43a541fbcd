/*
 * Gives the MultiPublication edition cards an optional title colour: the base binding runs first,
 * then the title text view is recoloured.
 */
package com.sollario.mustachetest.adapter;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_MultiPublication;

/**
 * The MultiPublication template's edition cards; titles take mTitleColour when it is set.
 */
public class Adapter_Mixed_MultiPublication extends Adapter_EditionContent_MultiPublication {

    public int mTitleColour;

    public Adapter_Mixed_MultiPublication(InfinityProApplication application, Activity activity) {
        super(application, activity);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {
        super.onBindViewHolder(genericHolder, position);
        try {
            // A value of 0 counts as unset, so fully transparent black cannot be chosen. When
            // unset, nothing is changed here. Only EditionViewHolder cards that have a title view
            // are recoloured.
            if (mTitleColour != 0 && genericHolder instanceof EditionViewHolder && ((EditionViewHolder) genericHolder).textView != null) {
                ((EditionViewHolder) genericHolder).textView.setTextColor(mTitleColour);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
