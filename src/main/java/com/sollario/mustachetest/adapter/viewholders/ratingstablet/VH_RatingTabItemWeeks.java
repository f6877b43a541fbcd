/*
 * Binds one weekly row of a channel-share table. Each item is a map entry pairing a week label
 * with an inner map of channel keys to figures. The label goes into the first of eight generic
 * cells, and the inner map's values fill the other seven, matched against seven fixed keys. After
 * the loop, the row background is set and the inner map, not the entry, is stored as the item tag.
 * Recycling blanks all eight cells and clears both tags.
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

    public class VH_RatingTabItemWeeks extends VH_BaseItem {

        /**
         * Cell 0 holds the week label. Cells 1 to 7 hold, in order, the values for the seven keys
         * tested in bindDataToViewHolder, from the first key through to total.
         */
        public TextView mMisc0TV, mMisc1TV, mMisc2TV, mMisc3TV, mMisc4TV, mMisc5TV, mMisc6TV, mMisc7TV;

        public VH_RatingTabItemWeeks(@NonNull View itemView) {
            super(itemView);
            try {
                mMisc0TV = itemView.findViewById(R.id.tableitem_misc0);
                mMisc1TV = itemView.findViewById(R.id.tableitem_misc1);
                mMisc2TV = itemView.findViewById(R.id.tableitem_misc2);
                mMisc3TV = itemView.findViewById(R.id.tableitem_misc3);
                mMisc4TV = itemView.findViewById(R.id.tableitem_misc4);
                mMisc5TV = itemView.findViewById(R.id.tableitem_misc5);
                mMisc6TV = itemView.findViewById(R.id.tableitem_misc6);
                mMisc7TV = itemView.findViewById(R.id.tableitem_misc7);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void bindDataToViewHolder(Object item, int colour, int position) {
            super.bindDataToViewHolder(item, colour, position);
            try {
                // Rows here are map entries rather than maps, so a plain map or any other item
                // binds nothing.
                if (item instanceof Map.Entry) {
                    Map.Entry entry = ((Map.Entry)item);
                    String weeklyKey = (String)entry.getKey();
                    if (mMisc0TV != null) {
                        // The label is set before the inner map is read, so a row whose value
                        // fails the cast below still shows its label.
                        mMisc0TV.setText(weeklyKey);
                    }

                    // The entry's value must be an AbstractMap. Anything else throws
                    // ClassCastException, the catch stops binding, and cells 1 to 7 keep whatever
                    // text they held, which is empty after recycleViewHolder.
                    Set set = ((AbstractMap) entry.getValue()).entrySet();
                    Iterator iterator = set.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry mentry = (Map.Entry) iterator.next();
                        String key = (String)mentry.getKey();
                        String value = (String)mentry.getValue();

                        // Keys must match whole, ignoring case. A key outside the seven, or a
                        // variant spelling with extra spaces, is dropped silently, so adding a
                        // column needs a new cell, a new field and a new branch here.
                        if (key.equalsIgnoreCase("bbc1"))
                        {
                            if (mMisc1TV != null) {
                                mMisc1TV.setText(value);
                            }
                        }
                        else if (key.equalsIgnoreCase("bbc2"))
                        {
                            if (mMisc2TV != null) {
                                mMisc2TV.setText(value);
                            }
                        }
                        else if (key.equalsIgnoreCase("itv1"))
                        {
                            if (mMisc3TV != null) {
                                mMisc3TV.setText(value);
                            }
                        }
                        else if (key.equalsIgnoreCase("c4"))
                        {
                            if (mMisc4TV != null) {
                                mMisc4TV.setText(value);
                            }
                        }
                        else if (key.equalsIgnoreCase("c5"))
                        {
                            if (mMisc5TV != null) {
                                mMisc5TV.setText(value);
                            }
                        }
                        else if (key.equalsIgnoreCase("others"))
                        {
                            if (mMisc6TV != null) {
                                mMisc6TV.setText(value);
                            }
                        }
                        else if (key.equalsIgnoreCase("total"))
                        {
                            if (mMisc7TV != null) {
                                mMisc7TV.setText(value);
                            }
                        }
                    }
                    if (this.itemView != null) {
                        itemView.setBackgroundColor(colour);
                        // The tag holds only the inner map, so a reader of metaItem gets the
                        // figures without the week label, which lives only in cell 0.
                        itemView.setTag(R.id.metaItem, ((AbstractMap) entry.getValue()));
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
                if (mMisc0TV != null) {
                    mMisc0TV.setText("");
                }
                if (mMisc1TV != null) {
                    mMisc1TV.setText("");
                }
                if (mMisc2TV != null) {
                    mMisc2TV.setText("");
                }
                if (mMisc3TV != null) {
                    mMisc3TV.setText("");
                }
                if (mMisc4TV != null) {
                    mMisc4TV.setText("");
                }
                if (mMisc5TV != null) {
                    mMisc5TV.setText("");
                }
                if (mMisc6TV != null) {
                    mMisc6TV.setText("");
                }
                if (mMisc7TV != null) {
                    mMisc7TV.setText("");
                }
                // Clears both tags as well as the text, so a recycled view no longer refers to the
                // earlier row's data.
                if (this.itemView != null){
                    itemView.setTag(R.id.metaItem, null);
                    itemView.setTag(R.id.metaPosition, null);
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
