/*
 * Extends the default tablet table row with two gain columns. Binding runs the default row's
 * binding first, which fills the shared columns, the background and the tags. It then walks the
 * same map again and fills only the two gain cells. Recycling likewise clears the shared cells
 * through the superclass before blanking the gain cells.
 */
package com.sollario.mustachetest.adapter.viewholders.ratingstablet;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sollario.mustachetest.R;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

    public class VH_RatingTabItemConsolidated extends VH_RatingTabItemDefault {

        protected TextView mGainMTV;
        protected TextView mGainPerTV;

        public VH_RatingTabItemConsolidated(@NonNull View itemView, int textColour) {
            super(itemView, textColour);
            try {
                mGainMTV = itemView.findViewById(R.id.tableitem_gainm);
                mGainPerTV = itemView.findViewById(R.id.tableitem_gainper);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void bindDataToViewHolder(Object item, int colour, int position) {
            // Must run before the loop, so the row's common columns, background and tags are set
            // even if a gain entry throws below.
            super.bindDataToViewHolder(item, colour, position);
            try {
                if (item instanceof AbstractMap) {
                    Set set = ((AbstractMap) item).entrySet();
                    Iterator iterator = set.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry mentry = (Map.Entry) iterator.next();
                        // A key or value that is not a String throws ClassCastException. The catch
                        // absorbs it and ends the loop, so any gain entry after it stays unbound.
                        String key = (String)mentry.getKey();
                        String value = (String)mentry.getValue();
                        // Keys must match whole, ignoring case: "Gain (M)" matches but "gain(m)"
                        // without the space does not. The default binding ignores both keys, so
                        // each gain cell has a single writer.
                        if (key.equalsIgnoreCase("gain (m)"))
                        {
                            if (mGainMTV != null) {
                                mGainMTV.setText(value);
                            }
                        }
                        else if (key.equalsIgnoreCase("gain (%)"))
                        {
                            if (mGainPerTV != null) {
                                mGainPerTV.setText(value);
                            }
                        }
                    }
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void recycleViewHolder() {
            super.recycleViewHolder();
            try {
                if (mGainMTV != null) {
                    mGainMTV.setText("");
                }
                if (mGainPerTV != null) {
                    mGainPerTV.setText("");
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
