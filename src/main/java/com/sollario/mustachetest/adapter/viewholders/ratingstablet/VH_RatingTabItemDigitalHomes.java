/*
 * Binds a two-column table row, channel count and share, from a map whose key spellings vary. Each
 * key has its double spaces collapsed and is matched by substring rather than exactly. The row
 * background and view tags are then set as in the other table rows, and recycling blanks both
 * cells after the base class runs.
 */
package com.sollario.mustachetest.adapter.viewholders.ratingstablet;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.viewholders.ratings.VH_BaseItem;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

    public class VH_RatingTabItemDigitalHomes extends VH_BaseItem {

        public TextView mChannelsTV;
        public TextView mShareTV;

        public VH_RatingTabItemDigitalHomes(@NonNull View itemView) {
            super(itemView);
            try {
                mChannelsTV = itemView.findViewById(R.id.tableitem_channels);
                mShareTV = itemView.findViewById(R.id.tableitem_share);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void bindDataToViewHolder(Object item, int colour, int position) {
            super.bindDataToViewHolder(item, colour, position);
            try {
                if (item instanceof AbstractMap) {

                    AbstractMap abstractMap = (AbstractMap)item;
                    Set set = abstractMap.entrySet();
                    Iterator iterator = set.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry mentry = (Map.Entry) iterator.next();
                        // Each non-overlapping pair of spaces becomes one, so "No.  of channels"
                        // becomes "No. of channels". Three spaces in a row shrink to two, not one.
                        String key = ((String)mentry.getKey()).replace("  "," ");
                        String value = (String)mentry.getValue();

                        // Checked before share, so a key containing both words, such as "share of
                        // channels", fills the channels cell.
                        if (key.toLowerCase().contains("channels"))
                        {
                            if (mChannelsTV != null)
                            {
                                mChannelsTV.setText(value);
                            }
                        }
                        else if (key.toLowerCase().contains("share"))
                        {
                            if (mShareTV != null)
                            {
                                mShareTV.setText(value);
                            }
                        }
                    }
                    // Reached only when the loop ends without an exception. A non-String key or
                    // value throws, and the catch skips this step, leaving background and tags as
                    // they were.
                    if (this.itemView != null) {
                        itemView.setBackgroundColor(colour);
                        itemView.setTag(R.id.metaItem, item);
                        itemView.setTag(R.id.metaPosition, position);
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
                if (mChannelsTV != null) {
                    mChannelsTV.setText("");
                }
                if (mShareTV != null) {
                    mShareTV.setText("");
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }

        }
    }
